package pl.gallarel.camviewer;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;

/**
 * Used for informing about completion of a background action,
 * like downloading an image in ImageDownloader.
 * Also provides useful method to show error messages on load errors.
 */
public abstract class LoadCallback {

    /**
     * Called from ImageDownloader when some error is given.
     *
     * @param err string description of the error.
     */
    public abstract void onError(String err);
    /**
     * Called from ImageDownloader when loading is complete.
     *
     * @param code HTTP response code or 900/901 error
     * @param data loaded data
     */
    public abstract void onComplete(int code, byte[] data);
    /**
     * Called from ImageDownloader for every 1% of data received.
     *
     * @param part  percentage of data received so far.
     * @param total total length of the data in bytes.
     */
    public abstract void onProgress(int part, int total);

    /**
     * Show error status message to user.
     *
     * @param code  error code.
     */
    public void showError(int code, Displayable previous) {
        // The alert is shared, so each call replaces the previous message.
        CamViewer.errorAlert.setString(errorMessage(code));
        CamViewer.display.setCurrent(CamViewer.errorAlert, previous);
    }

    /**
     * Codes 900 and 901 come from ImageDownloader for connection and memory failures; they lie
     * outside the HTTP status range, so they do not clash with server codes.
     */
    protected String errorMessage(int code) {
        switch (code) {
            case HttpConnection.HTTP_UNAUTHORIZED:
                return "Authorization problem, bad login or password";
            case HttpConnection.HTTP_FORBIDDEN:
                return "Access to image forbidden";
            case HttpConnection.HTTP_NOT_FOUND:
                return "Cannot find image";
            case HttpConnection.HTTP_BAD_GATEWAY:
                return "Bad URL address, cannot connect to server";
            // Same message as for 502.
            case HttpConnection.HTTP_INTERNAL_ERROR:
                return "Bad URL address, cannot connect to server";
            case 900:
                return "Cannot establish link to internet";
            case 901:
                return "Low memory error";
            default:
                // Unmapped codes still show the number, e.g. "Error loading file (503)".
                return "Error loading file (" + code + ")";
        }
    }

}
