package pl.gallarel.camviewer;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

import pl.gallarel.camviewer.util.AlertUtil;

/**
 * Favourite images list allows user to view, edit and remove
 * favourite items.
 */
public class FavouritesList extends List implements CommandListener {

    /**
     * Priorities set the order of these commands in the item menu.
     */
    private static Command viewCommand = new Command("View", Command.ITEM, 1);
    private static Command removeCommand = new Command("Remove", Command.ITEM, 2);
    private static Command editCommand = new Command("Edit", Command.ITEM, 3);

    private Displayable previous; //previous screen

    /** list of all loaded cam items */
    private Vector items = new Vector();

    /** form used to edit names of remote images */
    private NameEditForm nameEditor = new NameEditForm();
    /** form used to edit custom images */
    private CameraEditForm cameraEditor = new CameraEditForm();
    /** form used to confirm removing an image */
    private RemoveForm itemRemover = new RemoveForm();

    /**
     * Callback invoked from the edit forms when they finish editing.
     * This updates the edited item in the record store and the list.
     */
    private ItemListener editListener = new ItemListener() {
        public void onSaved(CamItem item) {
            FavouritesList.this.updateItem(item);
        }
        
    };

    /**
     * Create a new Favourite items list.
     *
     * @param previous screen shown again on Back.
     */
    public FavouritesList(Displayable previous) {
        super("Favourites", List.IMPLICIT);
        this.previous = previous;
        addCommand(CamViewer.backCommand);
        addCommand(viewCommand);
        addCommand(removeCommand);
        addCommand(editCommand);
        setCommandListener(this);
    }

    /**
     * Refresh the item list.
     */
    public void refresh() {
        //clear the list
        for (int i = size() - 1; i >= 0; i--) {
            // Deleting from the end keeps the indices of the remaining rows valid.
            delete(i);
        }
        //load all items from the record store
        items.removeAllElements();
        try {
            RecordEnumeration re = CamViewer.recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                items.addElement(CamItem.fromBytes(id, CamViewer.recordStore.getRecord(id)));
            }
            re.destroy();
        } catch (RecordStoreException e) {
            AlertUtil.showError(e);
        }
        //remove remote items without a custom server while the default server is used
        for (int i = items.size() - 1; i >= 0; i--) {
            // Walked backwards because deleteRecord removes matches from items during the loop.
            CamItem item = (CamItem)items.elementAt(i);
            if (item instanceof RemoteCamItem
                    && CamViewer.instance.settingsForm.isDefaultServer()
                    && !((RemoteCamItem)item).isCustomServer()) {
                // Removes both the stored record and the in-memory entry.
                deleteRecord(item);
            }
        }
        //reload all items into the list
        for (int i = 0; i < items.size(); i++) {
            CamItem item = (CamItem)items.elementAt(i);
            // Rows are appended in items order; commandAction maps the selected row index straight
            // to an index in items.
            if (!(item instanceof RemoteCamItem)
                    || CamViewer.instance.settingsForm.isDefaultServer()
                    || !((RemoteCamItem)item).isCustomServer()) {
                append(item.name, CamViewer.placeholderImage);
            } else {
                // Hidden items leave items too; the next refresh loads them again.
                items.removeElementAt(i--);
            }
        }
    }

    /**
     * Update item in the list.
     */
    public void updateItem(CamItem item) {
        try {
            // Linear scan of the whole store; only the first record matching by CamItem.equals is
            // rewritten.
            RecordEnumeration re
                    = CamViewer.recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                CamItem stored = CamItem.fromBytes(id, CamViewer.recordStore.getRecord(id));
                if (stored.equals(item)) {
                    byte[] data = item.serialize();
                    CamViewer.recordStore.setRecord(id, data, 0, data.length);
                    break;
                }
            }
            re.destroy();
            // Assumes list row i shows items element i.
            for (int i = 0; i < items.size(); i++) {
                CamItem c = (CamItem)items.elementAt(i);
                if (c.equals(item)) {
                    items.setElementAt(item, i);
                    set(i, item.name, CamViewer.placeholderImage);
                    // Only the first match is replaced; if nothing matches, the list and items
                    // stay unchanged.
                    return;
                }
            }
        } catch (RecordStoreException e) {
            AlertUtil.showError(e);
        }
    }

    /**
     * Remove item from the record store and refresh the list.
     *
     * @return true if item has been removed correctly,
     * false otherwise.
     */
    public boolean removeItem(CamItem item) {
        // Returns false when no record matched or the store failed, in which case an error has
        // already been shown.
        if (deleteRecord(item)) {
            refresh();
            return true;
        }
        return false;
    }

    private boolean deleteRecord(CamItem item) {
        boolean removed = false;
        try {
            RecordEnumeration re = CamViewer.recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int elemId = re.nextRecordId();
                CamItem stored = CamItem.fromBytes(elemId, CamViewer.recordStore.getRecord(elemId));
                if (stored.equals(item)) {
                    CamViewer.recordStore.deleteRecord(elemId);
                    // Removes the first element equal to the item, matching by equals.
                    items.removeElement(item);
                    removed = true;
                    break;
                }
            }
            re.destroy();
        } catch (RecordStoreException e) {
            AlertUtil.showError(e);
        }
        return removed;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable == this) {
            if (command == CamViewer.backCommand) {
                CamViewer.display.setCurrent(previous);
            } else if (items.size() > 0){
                CamItem item = (CamItem)items.elementAt(getSelectedIndex());
                if (command == List.SELECT_COMMAND || command == viewCommand) {
                    //open the selected item
                    CamViewer.instance.favouritesScreen.open(item, this);
                } else if (command == removeCommand) {
                    //remove item
                    itemRemover.askRemove(item, this);
                } else if (command == editCommand) {
                    // Remote items only allow renaming; all others open the full camera editor.
                    if (item instanceof RemoteCamItem) {
                        nameEditor.edit((RemoteCamItem)item, editListener, this);
                    } else {
                        cameraEditor.edit((LocalCamItem)item, editListener, this);
                    }
                }
            }
        }
    }
    
}
