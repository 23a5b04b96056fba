/*
 * Downloads one URL with an HTTP GET on whatever thread runs it and reports to a LoadCallback.
 * onProgress is called as bytes arrive and onError on read or close failures. onComplete receives
 * the status and bytes, or 900 when the connection cannot be opened and 901 when memory runs out.
 * cancel, called from another thread, stops the read loop and skips the final onComplete.
 */
package pl.gallarel.camviewer;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This class handles downloading files from given URLs,
 * should be used in separate thread.
 */
public class ImageDownloader implements Runnable {

    /**
     * Starting buffer size when the server gives no length, and the step by which a full buffer
     * grows; shared by all instances.
     */
    private static int bufferSize = 1024;

    private String url;
    private LoadCallback callback;
    private int progress;
    /**
     * Volatile so that a cancel from another thread is seen by the read loop.
     */
    private volatile boolean cancelled = false;

    /**
     * Create a new downloader that will download a single given
     * <code>url</code> and report progress back to <code>callback</code>.
     *
     * @param url       URL address to load.
     * @param callback  callback to report progress back to.
     */
    public ImageDownloader(String url, LoadCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Cancel the download.
     * The download loop stops and the result is no longer reported.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Download selected image and report progress to proper callback methods.
     */
    public void run() {
        try {
            byte[] data = new byte[bufferSize];
            int allBytes = 0;
            progress = 0;

            InputStream in;
            HttpConnection conn = null;
            int status = 0;
            try {
                conn = (HttpConnection) Connector.open(url);
                conn.setRequestMethod(HttpConnection.GET);
                conn.setRequestProperty("Connection", "close");
                // First progress report, sent after the request is set up but before the input
                // stream is opened.
                callback.onProgress(0, 0);
                in = conn.openInputStream();
            } catch (IOException e) {
                if (!cancelled) {
                    callback.onComplete(900, null);
                }
                return;
            }

            try {
                if (cancelled) return;
                status = conn.getResponseCode();
                if (status == HttpConnection.HTTP_OK) {
                    // getLength returns -1 when the length is unknown; a positive length lets the
                    // whole body fit in one array.
                    int length = (int) conn.getLength();
                    if (length > 0) {
                        data = new byte[length];
                    } else {
                        data = new byte[bufferSize];
                    }
                    // Bytes per one percent. For example, 5000 bytes gives 50, so progress becomes
                    // 1 at byte 50 and 2 at byte 100. Under 100 bytes, or an unknown length
                    // (-1/100 is 0), part is 0 and no further progress is reported.
                    int part = length / 100;
                    int b;
                    callback.onProgress(progress, length);
                    while (((b = in.read()) != -1) && !cancelled) {
                        // Grows the buffer by bufferSize when it is full, as happens with an
                        // unknown length or a body longer than announced.
                        if (allBytes >= data.length) {
                            byte[] newData = new byte[data.length + bufferSize];
                            System.arraycopy(data, 0, newData, 0, data.length);
                            data = newData;
                        }
                        data[allBytes] = (byte)b;
                        if (length != -1 && part > 0 && allBytes / part > progress) {
                            progress++;
                            callback.onProgress(progress, length);
                        }
                        allBytes++;
                    }
                } else {
                    callback.onComplete(status, null);
                    return;
                }
            } catch (IOException e) {
                callback.onError(e.toString());
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    callback.onError(e.toString());
                }
                try {
                    if (conn != null) conn.close();
                } catch (IOException e) {
                    callback.onError(e.toString());
                }
            }
            // Trims the result to the bytes actually read; for example, 1500 bytes in a 2048-byte
            // buffer gives a 1500-byte array.
            if (allBytes != data.length) {
                byte[] newData = new byte[allBytes];
                System.arraycopy(data, 0, newData, 0, allBytes);
                data = newData;
            }
            if (!cancelled) {
                callback.onComplete(status, data);
            }

        } catch (OutOfMemoryError e) {
            // Reached when an allocation fails, such as an array sized from the announced length.
            callback.onComplete(901, null);
        }
    }

}
