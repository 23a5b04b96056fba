package pl.gallarel.camviewer;

/**
 * Callback used to inform target screens that changes
 * have been applied.
 */
public interface ItemListener {

    /**
     * Called when an item has been saved.
     */
    public void onSaved(CamItem item);

}
