/*
 * Lets the user change the name, URL, login and password of a LocalCamItem. edit fills the four
 * fields and shows the form. OK builds a new item from the fields, passes it to the listener given
 * to edit, and returns to the screen given to edit. edit must run before OK or Cancel is handled,
 * since both use the state it stores.
 */
package pl.gallarel.camviewer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Camera edit form allows user to edit properties of local camera items.
 */
public class CameraEditForm extends Form implements CommandListener {

    TextField nameField = new TextField("Name", "", 32, TextField.ANY);
    TextField urlField = new TextField("URL address", "http://", 128, TextField.URL);
    TextField loginField = new TextField("Login", "", 16, TextField.ANY);
    TextField passwordField = new TextField("Password", "", 16, TextField.PASSWORD);

    private Displayable previous;
    private ItemListener listener;
    /**
     * Record id of the item being edited, copied onto the new item on OK; stays -1 until edit is
     * first called.
     */
    private int editedId = -1;

    public CameraEditForm() {
        super("Edit");
        append(nameField);
        append(urlField);
        append(loginField);
        append(passwordField);
        addCommand(CamViewer.okCommand);
        addCommand(CamViewer.cancelCommand);
        setCommandListener(this);
    }

    public void edit(LocalCamItem item, ItemListener listener, Displayable previous) {
        this.listener = listener;
        this.previous = previous;
        editedId = item.recordId;

        nameField.setString(item.name);
        urlField.setString(item.url);
        loginField.setString(item.user);
        passwordField.setString(item.password);
        CamViewer.display.setCurrent(this);
    }

    /**
     * Cancel returns to the previous screen without calling the listener. OK calls the listener
     * only after validate passes; otherwise the form stays current beneath the error alert.
     */
    public void commandAction(Command command, Displayable disp) {
        if (disp == this) {
            if (command == CamViewer.cancelCommand) {
                CamViewer.display.setCurrent(previous);
            } else if (command == CamViewer.okCommand) {
                if (validate()) {
                    LocalCamItem item = new LocalCamItem(-1, -1, nameField.getString(),
                            urlField.getString(), loginField.getString(),
                            passwordField.getString());
                    // The constructor is given -1 here, so the id stored by edit is set afterwards
                    // and the saved item carries the same record id as the one edited.
                    item.recordId = editedId;
                    listener.onSaved(item);
                    CamViewer.display.setCurrent(previous);
                }
            }
        }
    }

    /**
     * The name is checked before the URL, so with both empty only the name error is shown; after
     * the alert is dismissed, the display returns to this form.
     */
    public boolean validate() {
        if (nameField.getString().length() == 0) {
            CamViewer.errorAlert.setString("Name cannot be empty");
            CamViewer.display.setCurrent(CamViewer.errorAlert, this);
            return false;
        } else if (urlField.getString().length() == 0) {
            CamViewer.errorAlert.setString("Missing URL address");
            CamViewer.display.setCurrent(CamViewer.errorAlert, this);
            return false;
        } else {
            return true;
        }
    }

}
