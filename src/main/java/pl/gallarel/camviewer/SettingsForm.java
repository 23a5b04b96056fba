/*
 * Edits and saves the image size and which server to use. The constructor reads record 1 of its
 * own record store into imageSize, useDefaultServer and serverUrl, and updateWidgets copies those
 * fields into the choice groups and the text field. OK compares the widgets with the fields and
 * rewrites record 1 only when something changed. A server change also drops fetched public items
 * and refreshes favourites. Cancel resets the widgets from the fields, and other screens read the
 * fields through the getters.
 */
package pl.gallarel.camviewer;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import pl.gallarel.camviewer.util.AlertUtil;

/**
 * Used for managing application settings.
 *
 */
public class SettingsForm
  extends Form
  implements CommandListener
{
  private static final String DEFAULT_CAM_SERVER = "http://vendor.example/camserver";

  private ChoiceGroup sizeChoice;
  
  private ChoiceGroup serverChoice;
  
  private TextField customUrlField;
  
  // return screen flipped in when closing the form
  private Displayable returnScreen;
  
  private RecordStore settingsStore;

  // image size as percentage
  private int imageSize = 100;
  
  private boolean useDefaultServer = true;
  
  private String serverUrl = DEFAULT_CAM_SERVER;
  

  SettingsForm()
  {
    super("Settings");
    
    // Index 0 stands for imageSize 100 and index 1 for 50.
    sizeChoice = new ChoiceGroup("Image size", ChoiceGroup.EXCLUSIVE, new String[] {"full screen", "50%"}, null);
    append(sizeChoice);
    
    serverChoice = new ChoiceGroup("CamServer address", ChoiceGroup.EXCLUSIVE, new String[] {"default", "custom"}, null);
    append(serverChoice);
    
    customUrlField = new TextField("Custom server URL", "", 64, TextField.URL);
    append(customUrlField);
    
    addCommand(CamViewer.okCommand);
    addCommand(CamViewer.cancelCommand);
    setCommandListener(this);
    
    // A store separate from the one opened in CamViewer, created on first launch because the
    // second argument is true.
    try {settingsStore = RecordStore.openRecordStore("CamViewer-settings", true);}
    catch(RecordStoreException exc){AlertUtil.showError(exc);}
    
    try
    {
      // Record 1 layout: byte 0 is the size, byte 1 is -1 for the default server or else the URL's
      // length in bytes, and the URL starts at byte 2. For example, a 10-char URL gives 12 bytes:
      // [100, 10, url...]. On first launch record 1 is absent and the defaults stay.
      byte[] raw = settingsStore.getRecord(1);
      // Only 100 or 50 are ever written, and both fit in a signed byte.
      imageSize = raw[0];
      // A one-byte record leaves the server fields at their defaults.
      if(raw.length > 1)
      {
        if(raw[1] == -1) {useDefaultServer = true; serverUrl = DEFAULT_CAM_SERVER;}
        else
        {
          useDefaultServer = false;
          // The byte length is read unsigned. The 64-char limit of customUrlField keeps it under
          // 255, which would read as the -1 of the default server.
          serverUrl = new String(raw, 2, raw[1] & 0xFF);
        }
      }
    }
    catch(InvalidRecordIDException exc){} // Defaults set
    catch(RecordStoreException exc) {AlertUtil.showError(exc);}
    
    updateWidgets();
  }

  
  public void show(Displayable returnScreen)
  {
    this.returnScreen = returnScreen;
    
    updateWidgets();
    
    CamViewer.display.setCurrent(this);
  }
  
  
  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
   */
  public void commandAction(Command c, Displayable d)
  {
    if(d == this)
    {
      if(c == CamViewer.cancelCommand)
      {
        updateWidgets();
        CamViewer.display.setCurrent(returnScreen);
      }
      else if(c == CamViewer.okCommand)
      {
        boolean dataChanged = false;

        if(sizeChoice.getSelectedIndex() == 0)
        {
          if(imageSize != 100)
          {
            imageSize = 100;
            dataChanged = true;
          }
        }
        else
        {
          if(imageSize != 50)
          {
            imageSize = 50;
            dataChanged = true;
          }
        }

        if(serverChoice.getSelectedIndex() == 0)
        {
          if(!serverUrl.equals(DEFAULT_CAM_SERVER))
          {
            useDefaultServer = true;
            serverUrl = DEFAULT_CAM_SERVER;
            
            // Items fetched from the previous server are dropped so that the next top-level view
            // offers to load them again from the new one.
            CamViewer.instance.publicList.clearRemote();
            CamViewer.instance.favouritesStore.refresh();
            dataChanged = true;
          }
        }
        else
        {
          if(!serverUrl.equals(customUrlField.getString()))
          {
            useDefaultServer = false;
            serverUrl = customUrlField.getString();
            
            CamViewer.instance.publicList.clearRemote();
            CamViewer.instance.favouritesStore.refresh();
            dataChanged = true;
          }
        }
        
        if(dataChanged)
        {
          byte[] raw;
          
          if(useDefaultServer)
          {
            // The default server is stored as two bytes: the size, then -1.
            raw = new byte[2];
            raw[1] = -1;
          }
          else
          {
            // getBytes uses the platform default encoding, so the stored length counts bytes, not
            // characters. A 10-char ASCII URL gives raw of length 12 with raw[1] = 10.
            byte[] url = serverUrl.getBytes();
            raw = new byte[1 + url.length + 1];
            raw[1] = (byte)url.length;
            System.arraycopy(url, 0, raw, 2, url.length);
          }
          
          raw[0] = (byte)imageSize;
          
          // Before the first save, record 1 does not exist, so setRecord throws
          // InvalidRecordIDException. addRecord on the new store then creates record 1, since
          // record ids start at 1.
          try {settingsStore.setRecord(1, raw, 0, raw.length);}
          catch(InvalidRecordIDException exc) //first launch
          {
            try {settingsStore.addRecord(raw, 0, raw.length);}
            catch(RecordStoreException exc1) {AlertUtil.showError(exc1);}
          }
          catch(RecordStoreException exc) {AlertUtil.showError(exc);}
        }
        
        CamViewer.display.setCurrent(returnScreen);
      }
    }
  }
  

  private void updateWidgets()
  {
    // Any size other than 100 selects the 50% entry.
    if(imageSize == 100) sizeChoice.setSelectedIndex(0, true);
    else sizeChoice.setSelectedIndex(1, true);
    
    if(useDefaultServer)
    {
      serverChoice.setSelectedIndex(0, true);
      // With the default server selected, the custom URL field is shown empty rather than holding
      // the default address.
      customUrlField.setString("");
    }
    else
    {
      serverChoice.setSelectedIndex(1, true);
      customUrlField.setString(serverUrl);
    }
  }
  

  public boolean isFullScreen()
  {
    if(imageSize == 100) return true;
    else return false;
  }
  
  
  public boolean isDefaultServer()
  {
    return useDefaultServer;
  }
  
  
  public String getServerUrl()
  {
    return serverUrl;
  }
}
