/*
 * Holds one camera entry with a URL and optional login and password. It converts to and from the
 * stored layout: an int kind, then name, url, user and password as UTF strings. The byte-array
 * constructor rebuilds a stored favourite and keeps its record id. The field constructors build
 * new entries, such as the built-in public list, which passes a null URL for folders.
 */
package pl.gallarel.camviewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import pl.gallarel.camviewer.util.AlertUtil;

/**
 * Represents single entry of the images list
 */
public class LocalCamItem
  extends CamItem
{
  // location of favourites list item
  int recordId = -1;

  /**
   * A null URL marks a folder, as isLeaf shows.
   */
  String url;
  
  String user;
  
  String password;
  
  
  public LocalCamItem(int serverId, int parentId, String name, String url)
  {
    this(serverId, parentId, name, url, null, null);
  }
  
  
  public LocalCamItem(int serverId, int parentId, String name, String url, String user, String password)
  {
    super(serverId, parentId, URL_REMOTE, name);

    this.url = url;
    
    // Null credentials become empty strings so that writeUTF in serialize and the equals calls in
    // matches never receive null.
    if(user == null) this.user = "";
    else this.user = user;
    
    if(password == null) this.password = "";
    else this.password = password; 
  }
  
  
  public LocalCamItem(int id, byte[] raw)
    throws IOException
  {
    super(-1, -1, URL_REMOTE, null);
    
    this.recordId = id;
    
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
    in.readInt(); // ignore entry kind
    name = in.readUTF();
    url = in.readUTF();
    user = in.readUTF();
    password = in.readUTF();
  }


  /**
   * Items are compared only by recordId, so two items not yet stored, both -1, count as equal.
   */
  public boolean equals(Object o)
  {
    if(!(o instanceof LocalCamItem)) return false;
    
    // items are equal when stored under the same record
    if(((LocalCamItem)o).recordId == recordId) return true;
    
    return false;
  }
  
  
  /**
   * Name is ignored: two entries with different names but the same URL and credentials match.
   */
  public boolean matches(Object o)
  {
    if(!(o instanceof LocalCamItem)) return false;
    
    if(!((LocalCamItem)o).url.equals(url)) return false;
    if(!((LocalCamItem)o).user.equals(user)) return false;
    if(!((LocalCamItem)o).password.equals(password)) return false;
    
    return true;
  }
  
  
  /**
   * The field order here must stay the same as the reads in the byte-array constructor.
   */
  public byte[] serialize()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    
    DataOutputStream out = new DataOutputStream(bytes);
    
    try
    {
      out.writeInt(kind);
      out.writeUTF(name);
      out.writeUTF(url);
      out.writeUTF(user);
      out.writeUTF(password);
    }
    catch(IOException exc) {AlertUtil.showError(exc);}
    
    return bytes.toByteArray();
  }
  
  
  public boolean isLeaf()
  {
    return url != null;
  }
}
