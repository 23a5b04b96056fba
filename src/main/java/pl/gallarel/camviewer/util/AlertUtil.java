/*
 * Reports an exception or a plain message to the user: it logs the text to the console, places it
 * in the shared CamViewer alert and shows that alert.
 */
package pl.gallarel.camviewer.util;

import pl.gallarel.camviewer.CamViewer;

public class AlertUtil {

	public static void showError(Exception e) {
		e.printStackTrace();
		CamViewer.errorAlert.setString(e.toString());
		// Passing mainList as the next screen makes the display return to the main list once the
		// alert is dismissed.
		CamViewer.display.setCurrent(CamViewer.errorAlert, CamViewer.instance.mainList);
	}
	
	public static void showMessage(String message) {
		System.out.println(message);
		CamViewer.errorAlert.setString(message);
		CamViewer.display.setCurrent(CamViewer.errorAlert, CamViewer.instance.mainList);
	}
}
