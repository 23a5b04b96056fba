/*
 * Holds a folder or camera entry received from the server, identified by serverId, with a leaf
 * flag and the server setting in force when it was loaded. The stored layout is an int kind, UTF
 * name, int serverId, int parentId, boolean leaf and boolean customServer. The byte-array
 * constructor reads the fields in that order and accepts records that end before the last flag.
 */
package pl.gallarel.camviewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import pl.gallarel.camviewer.util.AlertUtil;

/**
 * Represents single entry 
 * of the images list stored on remote server
 */
public class RemoteCamItem
  extends CamItem
{
  // contains image
  private boolean leaf;
  
  // CamServer taken from application settings,
  // not from favourites is being used
  private boolean customServer;
  
  
  public RemoteCamItem(int serverId, int parentId, String name, boolean leaf, boolean customServer)
  {
    super(serverId, parentId, DIR_REMOTE, name);
    
    this.leaf = leaf;
    this.customServer = customServer;
  }
  
  
  public RemoteCamItem(byte[] raw)
    throws IOException
  {
    super(-1, -1, DIR_REMOTE, null);

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(raw));
    in.readInt(); // ignore entry kind
    name = in.readUTF();
    serverId = in.readInt();
    parentId = in.readInt();
    leaf = in.readBoolean();
    
    // Handle cases with old data format
    try {customServer = in.readBoolean();}
    catch(EOFException exc) {customServer = true;}
  }
  
  
  /**
   * Only serverId is compared, so the same server entry under a different name or parent still
   * counts as equal. matches reuses this check.
   */
  public boolean equals(Object o)
  {
    if(!(o instanceof RemoteCamItem)) return false;
    
    if(serverId == ((RemoteCamItem)o).serverId) return true;
    
    return false;
  }
  
  
  public boolean matches(Object o)
  {
    return equals(o);
  }
  
  
  public byte[] serialize()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    
    DataOutputStream out = new DataOutputStream(bytes);
    
    try
    {
      out.writeInt(kind);
      out.writeUTF(name);
      out.writeInt(serverId);
      out.writeInt(parentId);
      out.writeBoolean(leaf);
      out.writeBoolean(customServer);
    }
    catch(IOException exc) {AlertUtil.showError(exc);}
    
    return bytes.toByteArray();
  }
  
  
  public boolean isCustomServer()
  {
    return customServer;
  }

  
  public boolean isLeaf()
  {
    return leaf;
  }
}
