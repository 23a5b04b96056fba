package pl.gallarel.camviewer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import pl.gallarel.camviewer.util.AlertUtil;

/**
 * Base class for items that can be 
 * stored on images lists.
 *
 */
public class CamItem
{
  // Item types
  // item loaded from the server
  final static int DIR_REMOTE = 1; 

  // built-in or user-defined item with an optional image URL
  final static int URL_REMOTE = 2;
  
  // entry for loading more items from the server
  final static int EMPTY_DIR = 3;
  
  // Item id
  int serverId;
  
  // id of parent item
  int parentId;
  
  // Item type
  int kind;
  
  // name of the item
  String name;
  
  
  public CamItem(int serverId, int parentId, int kind, String name)
  {
    this.serverId = serverId;
    this.parentId = parentId;
    this.kind = kind;
    this.name = name;
  }
  
  // Creates LocalCamItem or RemoteCamItem instance
  public static CamItem fromBytes(int id, byte[] bytes)
  {
    // Only the leading kind int is read here. The whole array is passed on and the subclasses skip
    // that int themselves.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
    
    try
    {
      switch(in.readInt())
      {
      // Remote entries are rebuilt from their bytes alone; the record id is not kept.
      case DIR_REMOTE: return new RemoteCamItem(bytes);
      case URL_REMOTE: return new LocalCamItem(id, bytes);
      }
    }
    catch(IOException exc) {AlertUtil.showError(exc);}
    
    // Returns null for EMPTY_DIR, any unknown kind, or a read failure.
    return null;
  }
  

  /**
   * These base versions always throw, so subclasses must override them. Calling them on a plain
   * EMPTY_DIR CamItem throws.
   */
  public byte[] serialize(){throw new RuntimeException();}

  
  // checks if items are equal 
  public boolean equals(Object o){throw new RuntimeException();}
  

  // checks if items have identical parameters
  public boolean matches(Object o){throw new RuntimeException();}
  
  
  public boolean isLeaf(){throw new RuntimeException();}
}
