/*
 * Serves as the MIDlet entry point. The constructor builds the main menu and every sub-screen, and
 * startApp then publishes this instance, opens the shared record store and shows a splash canvas
 * that a one-shot timer replaces with the main menu after three seconds. The other screens reach
 * the running instance, the Display, the placeholder image and the shared commands and alerts
 * through static fields here, so they may touch instance and display only after startApp has set
 * them. commandAction picks a main-menu action by list index and handles Back on the forms it
 * owns. exit closes the record store through destroyApp before telling the platform to end.
 */
package pl.gallarel.camviewer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import pl.gallarel.camviewer.util.AlertUtil;
import pl.gallarel.splash.SplashCanvas;

/**
 * MIDlet's main class.
 */
public class CamViewer
  extends MIDlet
  implements CommandListener
{
  /**
   * Shared by several screens. Listeners compare commands by reference, so each screen must add
   * this same object rather than its own Back command.
   */
  public static Command backCommand = new Command("Back", Command.BACK, 1);
  
  public static Command selectCommand = new Command("Select", Command.ITEM, 1);
  
  public static Command okCommand = new Command("OK", Command.OK, 1);
  
  public static Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
  
  public static Command viewCommand = new Command("View", Command.SCREEN, 1);
  
  public static Command addFavouriteCommand = new Command("Add to favourites", Command.SCREEN, 2);
  
  /**
   * Uses the BACK type like backCommand but is added only to mainList, so Back on the menu means
   * leaving the application.
   */
  public static Command exitCommand = new Command("Exit", Command.BACK, 1);
  
  public static Alert errorAlert = new Alert("Error", null, null, AlertType.ERROR);
  
  /**
   * Shown for Favourites and for View and Add in the add form, in each case with a screen to
   * return to once it is dismissed.
   */
  public static Alert demoAlert = new Alert("Demo", "This option is available in the full version!", null, AlertType.WARNING);
  
  /**
   * Icon for leaf entries in the public lists. It stays null if loading the menu images throws,
   * because both loads share one try block.
   */
  public static Image placeholderImage;  
  
  /**
   * Assigned in startApp, not in the constructor, so code that runs while the screens are being
   * built can't reach other screens through it.
   */
  public static CamViewer instance;

  /**
   * Stays null if opening fails, which is why destroyApp checks it before closing.
   */
  public static RecordStore recordStore;
  
  public static Display display;

  public List mainList;
  
  /**
   * Built on first open and set back to null on Back, so its long text is only held while it is
   * shown.
   */
  private Form instructionsForm = null;
  
  public FavouritesList favouritesStore;

  public PublicCamList publicList;

  public FavouritesScreen favouritesScreen;

  private CameraEditForm addCameraForm;

  public SettingsForm settingsForm;
  
  /**
   * Builds every screen before startApp runs, so nothing here may use display or instance, which
   * are still null. The demo alert stays until dismissed.
   */
  public CamViewer()
  {
    demoAlert.setTimeout(Alert.FOREVER);
    
    try
    {
      // The order of these five entries must match the case indices in commandAction: 0 Favourites
      // through 4 Instructions. The image array is parallel to the string array.
      mainList = new List("CamViewer", Choice.IMPLICIT, new String[] {"Favourites", "Public", "Add new",
         "Settings", "Instructions"},
         new Image[] {Image.createImage("/images/i_bookmarks.png"), Image.createImage("/images/i_public.png"),
                      Image.createImage("/images/i_new.png"), Image.createImage("/images/i_settings.png"),
                      Image.createImage("/images/i_about.png")});
      placeholderImage = Image.createImage("/images/i_image.png");
    }
    catch(IOException exc) {exc.printStackTrace();}
    
    // favouritesStore and publicList take mainList as their return screen, so mainList has to be
    // created first.
    favouritesStore = new FavouritesList(mainList);

    publicList = new PublicCamList(mainList);
    
    favouritesScreen = new FavouritesScreen();
    
    addCameraForm = new CameraEditForm();
    
    // Swaps the OK and Cancel commands that CameraEditForm adds for Back, View and Add, and makes
    // this class the listener so the addCameraForm branch of commandAction handles them.
    addCameraForm.setTitle("Add new");
    addCameraForm.removeCommand(okCommand);
    addCameraForm.removeCommand(cancelCommand);
    addCameraForm.addCommand(backCommand);
    addCameraForm.addCommand(viewCommand);
    addCameraForm.addCommand(addFavouriteCommand);
    addCameraForm.setCommandListener(this);
    
    settingsForm = new SettingsForm();
    
    // Select is handled together with List.SELECT_COMMAND, so both the soft key and the implicit
    // list selection open the chosen entry.
    mainList.addCommand(selectCommand);
    mainList.addCommand(exitCommand);
    mainList.setCommandListener(this);

  }
  /* (non-Javadoc)
   * @see javax.microedition.midlet.MIDlet#startApp()
   */
  protected void startApp()
    throws MIDletStateChangeException
  {
    // Set first, because screens such as PublicCamList and SettingsForm read settings and sibling
    // screens through CamViewer.instance.
    instance = this;
    
    // With the second argument true, the store is created on first launch instead of failing.
    try {recordStore = RecordStore.openRecordStore("CamViewer", true);}
    catch(RecordStoreException exc) {AlertUtil.showError(exc);}

    Image splashImg = null;
    
    try {splashImg = Image.createImage("/images/splash.png");}
    catch(IOException exc) {AlertUtil.showError(exc);}

    // Must be set before any screen switch. commandAction and the other screens all use this
    // static reference.
    display = Display.getDisplay(this);

    display.setCurrent(new SplashCanvas(splashImg));

    // Declared final so the anonymous task can cancel its own Timer. Cancelling inside run ends
    // the timer's thread after its single 3000 ms run.
    final Timer timer = new Timer();
    
    timer.schedule(new TimerTask(){public void run(){timer.cancel(); display.setCurrent(mainList);}}, 3000);
  }

  
  /* (non-Javadoc)
   * @see javax.microedition.midlet.MIDlet#pauseApp()
   */
  protected void pauseApp()
  {
  }


  /* (non-Javadoc)
   * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
   */
  protected void destroyApp(boolean arg0)
    throws MIDletStateChangeException
  {
    // Errors on close are ignored because the application is shutting down anyway.
    try {if(recordStore != null) recordStore.closeRecordStore();}
    catch(RecordStoreException exc) {}
  }
  
  
  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
   */
  public void commandAction(Command c, Displayable d)
  {
    // One listener serves mainList, instructionsForm and addCameraForm, and it tells them apart by
    // the identity of the displayable.
    if(d == mainList)
    {
      if(c == List.SELECT_COMMAND || c == selectCommand)
      {
        switch(mainList.getSelectedIndex())
        {
        case 0: // FAVORITES
          // Uses the two-argument setCurrent, so dismissing the FOREVER alert returns to mainList.
          display.setCurrent(demoAlert, mainList);
          break;
        case 1: // PUBLIC
          publicList.showRoot(mainList);
          break;
        case 2: // ADD NEW
          // The form is shown again with whatever was typed before, because it is created only
          // once in the constructor.
          display.setCurrent(addCameraForm);
          break;
        case 3: // SETTINGS
          settingsForm.show(mainList);
          break;
        case 4: // INSTRUCTIONS
          if(instructionsForm == null) 
          {
            instructionsForm = new Form("Instructions");
            instructionsForm.append
            (
              "CamViewer allows previewing of images taken by public and private webcams " +
              "as well as any other images available on the Internet at a specified URL address. " +
              "You may select one of predefined webcams using 'Public' option from the main menu " +
              "or define your own camera using 'Add new' option. When adding a new camera two parameters " +
              "are mandatory: name and URL address. If the selected resource is protected by " +
              "Basic HTTP Authentication mechanism you must also specify your login and password. " +
              "Previewed cameras may be added to Favourites list using 'Add to favourites' command " +
              "associated with left soft key. This can be done while viewing an image form the selected " +
              "camera or directly from the 'Add new' screen. Using the 'Favourites' option from the main " +
              "menu you may review and organize Favourites list at will or simply start loading image " +
              "from your bookmarked webcams.\n\nContact:\ncontact@vendor.example"
            );
            instructionsForm.addCommand(backCommand);
            instructionsForm.setCommandListener(this);
           
          }
          display.setCurrent(instructionsForm);
          break;
        }
      }
      else if(c == exitCommand)
      {
        exit();
      }
    }
    else if(d == instructionsForm)
    {
      if(c == backCommand)
      {
        display.setCurrent(mainList);
        instructionsForm = null;
      }
    }
    else if(d == addCameraForm)
    {
      // View and Add both show only the demo alert, and only when validate returns true. Otherwise
      // the form stays current.
      if(c == backCommand) display.setCurrent(mainList);
      else if(c == viewCommand) {if(addCameraForm.validate()) display.setCurrent(demoAlert, addCameraForm);}
      else if(c == addFavouriteCommand) {if(addCameraForm.validate()) display.setCurrent(demoAlert, addCameraForm);}
    }
  }
  
  
  /**
   * Calls destroyApp itself before notifyDestroyed, because the platform does not call destroyApp
   * after a MIDlet reports its own destruction. The record store would otherwise stay open.
   */
  public void exit()
  {
    try {destroyApp(false);} catch(MIDletStateChangeException exc){}
    notifyDestroyed();
  }
}
