/*
 * Edits only the name of a RemoteCamItem. edit stores the item, listener and previous screen, then
 * shows the form. OK writes the new name into that same item before passing it to the listener.
 */
package pl.gallarel.camviewer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form used to edit names of remote images.
 * Only image name can be changed.
 */
public class NameEditForm extends Form implements CommandListener {

    private Displayable previous;
    private RemoteCamItem item;
    private ItemListener listener;

    private TextField nameField = new TextField("Name", "", 32, TextField.ANY);

    public NameEditForm() {
        super("Edit");
        append(nameField);
        addCommand(CamViewer.okCommand);
        addCommand(CamViewer.cancelCommand);
        setCommandListener(this);
    }

    public void edit(RemoteCamItem item, ItemListener listener, Displayable previous) {
        this.item = item;
        this.listener = listener;
        this.previous = previous;
        nameField.setString(item.name);
        CamViewer.display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable disp) {
        if (disp == this) {
            if (command == CamViewer.cancelCommand) {
                CamViewer.display.setCurrent(previous);
            } else if (command == CamViewer.okCommand) {
                if (validate()) {
                    // Changes the caller's object in place, so the name changes only after OK and
                    // a passing validate; Cancel leaves it untouched.
                    item.name = nameField.getString();
                    listener.onSaved(item);
                    CamViewer.display.setCurrent(previous);
                }
            }
        }
    }

    /**
     * An empty name shows the error alert over this form, and the display returns to the form once
     * the alert is dismissed.
     */
    private boolean validate() {
        if (nameField.getString().length() == 0) {
            CamViewer.errorAlert.setString("Name cannot be empty");
            CamViewer.display.setCurrent(CamViewer.errorAlert, this);
            return false;
        }
        return true;
    }

}
