/*
 * Shows a browsable tree of public cameras: built-in entries parsed once from the bundled
 * locations.txt, plus entries fetched from the server on demand. showChildren builds a new List
 * for one level from every item whose parentId matches, and fills shownItems in the same order so
 * a selected index maps back to its CamItem. Parent id 0 is the top level. Until something has
 * been fetched, that level ends with a load-more entry whose selection starts an ImageDownloader
 * thread, and responseHandler parses the reply into remoteItems and redraws the top level. Leaves
 * open in the favourites screen, and Back climbs one level using findItem.
 */
package pl.gallarel.camviewer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import pl.gallarel.camviewer.util.AlertUtil;
import pl.gallarel.camviewer.util.Utf8Reader;

/**
 * List of built-in public webcams
 * and items loaded from the server.
 *
 */
public class PublicCamList
  implements CommandListener
{
  // Return screen
  private Displayable returnScreen;
  
  // Built-in items loaded from file
  private Vector builtInItems = new Vector();

  // Items loaded from server
  private Vector remoteItems = null;
  
  // Currently shown list
  private List currentList;
  
  // Maintains currently shown items
  private Vector shownItems = new Vector();
  
  // Used during loading from server
  private Form loadingForm = new Form("Public");
  
  // Icons for built-in folders, server folders
  // and the entry loading more items
  private Image localIcon, remoteIcon, moreIcon;
  
  
  // Processes responses from the server
  private LoadCallback responseHandler = new LoadCallback()
  {
    public void onError(String msg) {AlertUtil.showMessage(msg);}
    
    public void onComplete(int code, byte[] content)
    {
      // Any status other than 200 goes to showError with the main return screen, and remoteItems
      // keeps its previous value.
      if(code != HttpConnection.HTTP_OK) showError(code, returnScreen);
      else
      {
        // Replaced before parsing, so if an IOException ends the parse early, the records read so
        // far are still shown.
        remoteItems = new Vector();

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(content));
    
        try
        {
          // Each reply record is int serverId, int parentId, UTF name and boolean leaf, read until
          // the stream ends. For example, a record whose name is 2 ASCII chars takes 4+4+2+2+1 =
          // 13 bytes. A record cut off partway also ends with EOFException and is dropped.
          while(true) 
          {
            int serverId = in.readInt();
            int parentId = in.readInt();
            String name = in.readUTF();
            boolean leaf = in.readBoolean();
            remoteItems.addElement
            (
              new RemoteCamItem
              (
                serverId,
                parentId,
                name,
                leaf,
                CamViewer.instance.settingsForm.isDefaultServer()
              )
            );
          }
        }
        catch(EOFException exc){}
        catch(IOException exc) {AlertUtil.showError(exc);}
        
        // Redraws the top level, which now includes the fetched items with parent 0 and no longer
        // has the load-more entry.
        showChildren(0);
      }
    }
    
    public void onProgress(int loaded, int total)
    {
      // Replaces item 0, the Connecting text appended before the download thread starts.
      loadingForm.set(0, new StringItem(null, "Loading..."));
    }
  };


  /**
   * Each line of locations.txt reads id;parent;name;url and ends with a newline. An empty URL
   * makes a folder. For example, 5;0;Europe; makes folder 5 at the top level, and
   * 12;5;Harbour;<url> makes a camera inside it. A line is kept only when it has exactly three
   * semicolons and a newline, so a last line without a newline is dropped.
   */
  public PublicCamList(Displayable returnScreen)
  {
    this.returnScreen = returnScreen;

    try
    {
      localIcon = Image.createImage("/images/i_local_f.png");
      remoteIcon = Image.createImage("/images/i_remote_f.png");
      moreIcon = Image.createImage("/images/i_load_more.png");

      InputStreamReader reader;

      // locations.txt is UTF-8; own decoder used when the encoding is not supported
      try {reader = new InputStreamReader(getClass().getResourceAsStream("/data/locations.txt"), "UTF-8");}
      catch(UnsupportedEncodingException exc) {reader = new Utf8Reader(getClass().getResourceAsStream("/data/locations.txt"));}

      int colNum = 0;
      int serverId = -1, parentId = -1;
      String name = null;
      StringBuffer buf = new StringBuffer();
      int character;

      while((character = reader.read()) != -1)
      {
        if(character == 0) continue;// skip null characters
        else
        {
          if(character == ';')
          {
            switch(colNum)
            {
            case 0:
              serverId = Integer.parseInt(buf.toString());
              break;
            case 1:
              parentId = Integer.parseInt(buf.toString());
              break;
            case 2:
              name = buf.toString();
              break;
            }

            ++colNum; 

            buf.delete(0, buf.length());
          }
          else
          {
            if(character == '\n')
            {
              if(colNum == 3)
              {
                // trim also strips the carriage return of CRLF line endings, which would otherwise
                // end up in the URL.
                String url = buf.toString().trim();
                
                if(url.length() == 0) builtInItems.addElement(new LocalCamItem(serverId, parentId, name, null));
                else builtInItems.addElement(new LocalCamItem(serverId, parentId, name, url));
              }
           
              colNum = 0;

              buf.delete(0, buf.length());
            }
            else buf.append((char)character);
          }
        }
      }
      reader.close();

    }
    catch(IOException exc) {exc.printStackTrace();}
  }
  
  
  /**
   * Called when the server setting changes. The next top-level view shows the load-more entry
   * again.
   */
  public void clearRemote()
  {
    remoteItems = null;
  }
  
  
  public void showRoot(Displayable returnScreen)
  {
    showChildren(0);
  }
  

  public void commandAction(Command c, Displayable d)
  {
    // Lists replaced by an earlier showChildren call no longer equal currentList, so their events
    // are ignored.
    if(d == currentList)
    {
      CamItem selectedItem;
      
      // An empty list reports -1. Back then goes straight to the return screen, and Select does
      // nothing.
      if(currentList.getSelectedIndex() == -1) selectedItem = null;
      else selectedItem = (CamItem)shownItems.elementAt(currentList.getSelectedIndex());

      if(c == CamViewer.backCommand)
      {
        // An item's parent is the folder that was opened, so the view shows the level that
        // contains that folder. For example, an item under folder 5 whose own parent is 0 leads to
        // showChildren(0).
        if(selectedItem == null || selectedItem.parentId == 0) CamViewer.display.setCurrent(returnScreen);
        else showChildren(findItem(selectedItem.parentId).parentId);
      }
      else if(selectedItem != null &&
             (c == List.SELECT_COMMAND || c == CamViewer.selectCommand))
      {
        // Load and display more items
        if(selectedItem.kind == CamItem.EMPTY_DIR)
        {
          // The request URL is the current server setting with ?lang=en appended.
          ImageDownloader downloader = 
            new ImageDownloader
            (
              CamViewer.instance.settingsForm.getServerUrl() +
              "?lang=" + "en",
              responseHandler
            );
          
          // Clears any leftover items from an earlier load so that item 0 is the status text that
          // onProgress replaces.
          for(int i = loadingForm.size() - 1; i >= 0 ; --i) loadingForm.delete(i);
          loadingForm.append("Connecting...");
          CamViewer.display.setCurrent(loadingForm);
          // The download runs on its own thread so the UI thread is not blocked. The handler then
          // switches screens from that thread.
          new Thread(downloader).start();
        }
        else
        {
          // Leaves are opened in favouritesScreen with this list as the screen to return to.
          if(selectedItem.isLeaf()) CamViewer.instance.favouritesScreen.open(selectedItem, currentList);
          else showChildren(selectedItem.serverId);
        }
      }
    }
  }

  
  // Searches predefined items or loaded remote items by server id;
  // returns null if item not found
  private CamItem findItem(int serverId)
  {
    CamItem item;
    
    // Built-in items are searched first, so if a fetched item has the same id as a built-in one,
    // the built-in item is returned.
    for(int i = 0; i < builtInItems.size(); ++i)
    {
      item = (CamItem)builtInItems.elementAt(i);
      if(item.serverId == serverId) return item;
    }
    
    // Remote items are present only after loading from the server
    if(remoteItems != null) 
    {
      for(int i = 0; i < remoteItems.size(); ++i) 
      {
        item = (CamItem)remoteItems.elementAt(i);
        if(item.serverId == serverId) return item;
      }
    }
    
    return null;
  }
  
  
  private void showChildren(int parentId)
  {
    shownItems.removeAllElements();
    
    // A fresh List each time, so entries are never removed one by one and the index-to-item
    // mapping starts clean.
    currentList = new List("Public", List.IMPLICIT);
    currentList.addCommand(CamViewer.backCommand);
    currentList.addCommand(CamViewer.selectCommand);
    currentList.setCommandListener(this);
    
    CamItem item;
    
    for(int i = 0; i < builtInItems.size(); ++i)
    {
      item = (CamItem)builtInItems.elementAt(i);
      if(item.parentId == parentId)
      {
        shownItems.addElement(item);
        // Leaves get the camera placeholder, and folders get an icon that shows whether they are
        // built in or fetched.
        if(item.isLeaf()) currentList.append(item.name, CamViewer.placeholderImage);
        else currentList.append(item.name, localIcon);
      }
    }
    
    if(remoteItems != null)
    {
      for(int i = 0; i < remoteItems.size(); ++i)
      {
        item = (CamItem)remoteItems.elementAt(i);
        if(item.parentId == parentId)
        {
          shownItems.addElement(item);
          if(item.isLeaf()) currentList.append(item.name, CamViewer.placeholderImage);
          else currentList.append(item.name, remoteIcon);
        }
      }
    }
    else if(parentId == 0)
    {
      // The sentinel has parent 0, so Back on it returns to the return screen, and its EMPTY_DIR
      // kind starts the download.
      shownItems.addElement(new CamItem(0, 0, CamItem.EMPTY_DIR, null));
      currentList.append("[More from server...]", moreIcon);
    }
    
    CamViewer.display.setCurrent(currentList);
  }
  
}
