/*
 * Asks for confirmation before deleting one favourite. askRemove stores the item and its list,
 * replaces the form's single prompt and shows it. Yes removes the item through that list, and
 * either answer returns to the list.
 */
package pl.gallarel.camviewer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shown for asking confirmation 
 * of deleting items from the favourites list.
 *
 */
public class RemoveForm
  extends Form
  implements CommandListener
{
  private static Command yesCommand = new Command("Yes", Command.OK, 1);
      
  private static Command noCommand = new Command("No", Command.CANCEL, 1);
  
  private CamItem item;
  
  private FavouritesList store;
  
  public RemoveForm()
  {
    super("Favourites");
    addCommand(yesCommand);
    addCommand(noCommand);
    setCommandListener(this);
  }
  
  
  public void askRemove(CamItem item, FavouritesList store)
  {
    this.item = item;
    this.store = store;
    
    // The same form is reused for each request, so the previous prompt is removed before the new
    // one is added.
    for(int i = size() - 1; i >= 0; --i) delete(i);
    
    append("Remove " + item.name + "?");
    CamViewer.display.setCurrent(this);
  }
  
  
  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
   */
  public void commandAction(Command c, Displayable d)
  {
    if(d == this)
    {
      if(c == yesCommand) store.removeItem(item);
   
      // Runs for both Yes and No, so the list is shown again whichever answer is given.
      CamViewer.display.setCurrent(store);
    }
  }
}
