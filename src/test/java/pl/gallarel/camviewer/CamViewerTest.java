/*
 * Each test works the MIDlet through its screens by calling commandAction directly, as the keys
 * would, then waits on the display to see which screen follows. All tests share one running
 * CamViewer, its static display and record store, and the stored settings. So each test ends on
 * the main list, and tests that change Settings put back size 0 and the default server. waitFor
 * polls for a screen it knows, while current only pauses, for lists that are built at run time.
 */
package pl.gallarel.camviewer;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import pl.gallarel.splash.SplashCanvas;

/**
 * Drives CamViewer as MicroEmulator starts it. The test data/locations.txt takes the place of the
 * built-in list, with cameras on the server started here. Exit ends the MIDlet, so it is checked
 * after all the tests.
 */
public class CamViewerTest {

    /**
     * SERVER is what tests type as the custom server. Its requests reach the single "/" context
     * below, which matches the whole request URI.
     */
    static final int PORT = 18321;
    static final String SERVER = "http://localhost:" + PORT + "/camserver";
    // MicroEmulator's connection fails to open the stream of a non-200 answer, which
    // ImageDownloader reports as code 900
    static final String FAILED = "Cannot establish link to internet";
    static Displayable firstScreen;
    static CamViewer app;

    @BeforeClass
    public static void start() throws Exception {
        // A 2:1 picture, so once scaled its height is half its width, which assertImageFits relies
        // on.
        BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(list);
        // Two list records, each written as server id, parent id, name, leaf: a folder 100 under
        // the root (0) and camera 101 inside it.
        out.writeInt(100); out.writeInt(0); out.writeUTF("Server folder"); out.writeBoolean(false);
        out.writeInt(101); out.writeInt(100); out.writeUTF("Server cam"); out.writeBoolean(true);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            byte[] body = null;
            // Only these exact URIs, query included, get a body. Anything else, such as SERVER +
            // "/none?lang=en", gets 404.
            if (request.equals("/square.png") || request.equals("/camserver?id=101")) body = png.toByteArray();
            if (request.equals("/camserver?lang=en")) body = list.toByteArray();
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        // The MIDlet is loaded by the system class loader, so the static fields the tests read
        // (display, instance, recordStore) are the ones the running MIDlet sets.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", CamViewer.class.getName()});
        // Polls for up to 100 × 50 ms = 5 s and keeps the first screen seen, which must be the
        // splash.
        for (int i = 0; i < 100 && firstScreen == null; i++) {
            Thread.sleep(50);
            if (CamViewer.display != null) firstScreen = CamViewer.display.getCurrent();
        }
        app = CamViewer.instance;
        waitFor(app.mainList);
    }

    /**
     * Gives a screen up to 5 s to appear before the assertion fails. The screen is returned so
     * callers can pass it straight to commandAction or a cast.
     */
    static Displayable waitFor(Displayable screen) throws InterruptedException {
        for (int i = 0; i < 100 && CamViewer.display.getCurrent() != screen; i++) Thread.sleep(50);
        assertSame(screen, CamViewer.display.getCurrent());
        return screen;
    }

    static Displayable current() throws InterruptedException {
        // A fixed pause, since the next list is a fresh Displayable the test cannot name in
        // advance.
        Thread.sleep(300);
        return CamViewer.display.getCurrent();
    }

    static String[] entries(Displayable screen) {
        List list = (List) screen;
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) names[i] = list.getString(i);
        return names;
    }

    // Selects the entry of the shown list by its name, as the select key does
    static void select(CommandListener listener, String name) throws InterruptedException {
        List list = (List) current();
        // If two entries share a name, the last one stays selected. If none matches, the check
        // below fails and shows the entry that is selected.
        for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(name)) list.setSelectedIndex(i, true);
        assertEquals(name, list.getString(list.getSelectedIndex()));
        listener.commandAction(List.SELECT_COMMAND, list);
    }

    // Waits for the alert, checks its text, dismisses it and waits for the screen it returns to
    static void dismiss(Alert alert, String text, Displayable next) throws Exception {
        waitFor(alert);
        assertEquals(text, alert.getString());
        // Dismissal goes through the static listener held by Alert. Calling it switches the
        // display to the screen the alert was shown over.
        Field listener = Alert.class.getDeclaredField("defaultListener");
        listener.setAccessible(true);
        ((CommandListener) listener.get(null)).commandAction(Alert.DISMISS_COMMAND, alert);
        waitFor(next);
    }

    static void dismissDemoAlert(Displayable next) throws Exception {
        dismiss(CamViewer.demoAlert, "This option is available in the full version!", next);
    }

    // Sets the image size and server in the Settings form and presses OK
    static void settings(int size, String customServer) throws Exception {
        // Form items: 0 is the image size (0 full screen, 1 half), 1 picks the default or a custom
        // server, and 2 holds the custom URL.
        app.settingsForm.show(app.mainList);
        Form form = (Form) waitFor(app.settingsForm);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(size, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(customServer == null ? 0 : 1, true);
        ((TextField) form.get(2)).setString(customServer == null ? "" : customServer);
        app.settingsForm.commandAction(CamViewer.okCommand, form);
        waitFor(app.mainList);
    }

    static void openMenu(int index) {
        // Indexes follow the menu order asserted in startShowsSplashThenMainMenu: 0 Favourites up
        // to 4 Instructions.
        app.mainList.setSelectedIndex(index, true);
        app.commandAction(CamViewer.selectCommand, app.mainList);
    }

    @Test
    public void startShowsSplashThenMainMenu() {
        assertTrue(firstScreen instanceof SplashCanvas);
        assertArrayEquals(new String[] {"Favourites", "Public", "Add new", "Settings", "Instructions"}, entries(app.mainList));
    }

    @Test
    public void favouritesShowsDemoAlert() throws Exception {
        openMenu(0);
        dismissDemoAlert(app.mainList);
    }

    @Test
    public void favouritesListBehindTheCheckShowsStoredItems() throws Exception {
        // The demo build cannot add favourites, so the test stores them; the store enumerates the
        // newest first, so the hidden item comes before the shown one
        byte[] remote = new RemoteCamItem(300, 0, "Default cam", true, true).serialize();
        byte[] local = new LocalCamItem(0, 0, "Square", "http://localhost:" + PORT + "/square.png").serialize();
        // The record ids are kept so both items can be deleted at the end.
        int[] ids = {CamViewer.recordStore.addRecord(local, 0, local.length), CamViewer.recordStore.addRecord(remote, 0, remote.length)};
        // A change of server refreshes the list, which hides the item of the default server
        settings(0, SERVER);
        FavouritesList list = app.favouritesStore;
        assertArrayEquals(new String[] {"Square"}, entries(list));
        CamViewer.display.setCurrent(list);
        // Selecting an entry opens favouritesScreen titled with the entry's name.
        list.commandAction(List.SELECT_COMMAND, waitFor(list));
        assertEquals("Square", waitFor(app.favouritesScreen).getTitle());
        app.favouritesScreen.commandAction(CamViewer.backCommand, app.favouritesScreen);
        list.commandAction(CamViewer.backCommand, waitFor(list));
        waitFor(app.mainList);
        // Going back to the default server shows the remote item again, ahead of Square in store
        // order.
        settings(0, null);
        assertArrayEquals(new String[] {"Default cam", "Square"}, entries(list));
        for (int id : ids) CamViewer.recordStore.deleteRecord(id);
    }

    @Test
    public void publicListOpensFoldersAndSkipsMalformedLines() throws Exception {
        openMenu(1);
        // "9;0;No url column" lacks a column and "10;0;Cut off;..." its final newline
        assertArrayEquals(new String[] {"Cities", "[More from server...]"}, entries(current()));
        // Each selection of a folder swaps in the list of its children. Back below climbs one
        // level at a time: Old Town, the root, then the main menu.
        select(app.publicList, "Cities");
        assertArrayEquals(new String[] {"Old Town"}, entries(current()));
        select(app.publicList, "Old Town");
        assertArrayEquals(new String[] {"Square", "Broken"}, entries(current()));
        app.publicList.commandAction(CamViewer.backCommand, current());
        assertArrayEquals(new String[] {"Old Town"}, entries(current()));
        app.publicList.commandAction(CamViewer.backCommand, current());
        app.publicList.commandAction(CamViewer.backCommand, current());
        waitFor(app.mainList);
    }

    // Opens Cities / Old Town / name and returns the Old Town list
    static Displayable openCamera(String name) throws Exception {
        openMenu(1);
        select(app.publicList, "Cities");
        select(app.publicList, "Old Town");
        Displayable list = current();
        select(app.publicList, name);
        return list;
    }

    static void assertImageFits(int width, int height) throws InterruptedException {
        FavouritesScreen screen = app.favouritesScreen;
        // Waits up to 5 s for the download and the scaling to set image.
        for (int i = 0; i < 100 && screen.image == null; i++) Thread.sleep(50);
        // The 40x20 picture fills the width, which is the smaller ratio on a phone screen
        assertEquals(width, screen.image.getWidth());
        // The height may be one pixel off half the width because of integer division. A width of
        // 176 gives 20 × 176 / 40 = 88.
        assertEquals(width / 2, screen.image.getHeight(), 1);
        assertTrue(screen.image.getHeight() <= height);
    }

    @Test
    public void viewCameraAtTheChosenSize() throws Exception {
        FavouritesScreen screen = app.favouritesScreen;
        // With size 0 the image fills the whole canvas width.
        Displayable list = openCamera("Square");
        waitFor(screen);
        assertEquals("Square", screen.getTitle());
        assertImageFits(screen.getWidth(), screen.getHeight());
        screen.commandAction(CamViewer.backCommand, screen);
        waitFor(list);

        // Size 1 halves the bounding box, so the expected width is half the screen.
        settings(1, null);
        openCamera("Square");
        assertImageFits(screen.getWidth() / 2, screen.getHeight() / 2);
        // Restores full screen for the tests that follow.
        settings(0, null);
    }

    @Test
    public void failedDownloadShowsError() throws Exception {
        // The camera named Broken fails to download. The error alert carries FAILED and returns to
        // the Old Town list.
        Displayable list = openCamera("Broken");
        dismiss(CamViewer.errorAlert, FAILED, list);
    }

    @Test
    public void addToFavouritesShowsDemoAlert() throws Exception {
        openCamera("Square");
        FavouritesScreen screen = (FavouritesScreen) waitFor(app.favouritesScreen);
        screen.commandAction(CamViewer.addFavouriteCommand, screen);
        // The demo alert returns to the camera screen, not to the list.
        dismissDemoAlert(screen);
    }

    @Test
    public void moreFromServer() throws Exception {
        // A custom server makes "[More from server...]" fetch the list from that server, answered
        // here by /camserver?lang=en.
        settings(0, SERVER);
        openMenu(1);
        Displayable root = current();
        select(app.publicList, "[More from server...]");
        // No loop body: each current() call already waits 300 ms, so this allows about 9 s for a
        // new List to replace the root.
        for (int i = 0; i < 30 && (current() == root || !(current() instanceof List)); i++) ;
        // The folder with parent 0 joins Cities at the top level, and the "[More from server...]"
        // entry is gone.
        assertArrayEquals(new String[] {"Cities", "Server folder"}, entries(current()));
        select(app.publicList, "Server folder");
        assertArrayEquals(new String[] {"Server cam"}, entries(current()));
        // Remote cameras load from the server URL plus "?id=101", which the handler answers with
        // the PNG.
        select(app.publicList, "Server cam");
        assertImageFits(app.favouritesScreen.getWidth(), app.favouritesScreen.getHeight());
        app.favouritesScreen.commandAction(CamViewer.backCommand, app.favouritesScreen);
        app.publicList.commandAction(CamViewer.backCommand, current());
        // Back from the server folder shows the merged root, so the loaded entries stay while the
        // server is unchanged.
        assertArrayEquals(new String[] {"Cities", "Server folder"}, entries(current()));

        // Another server drops the loaded list; this one answers 404
        settings(0, SERVER + "/none");
        openMenu(1);
        select(app.publicList, "[More from server...]");
        // A failed list fetch returns to the main menu, not to the public list.
        dismiss(CamViewer.errorAlert, FAILED, app.mainList);
        settings(0, null);
    }

    @Test
    public void addNewChecksFieldsThenShowsDemoAlert() throws Exception {
        openMenu(2);
        Form form = (Form) current();
        assertEquals("Add new", form.getTitle());
        ((TextField) form.get(1)).setString("");
        app.commandAction(CamViewer.viewCommand, form);
        dismiss(CamViewer.errorAlert, "Name cannot be empty", form);
        ((TextField) form.get(0)).setString("Garden");
        // Add shows the same field errors as View.
        app.commandAction(CamViewer.addFavouriteCommand, form);
        dismiss(CamViewer.errorAlert, "Missing URL address", form);
        ((TextField) form.get(1)).setString("http://cams.example.org/garden.jpg");
        app.commandAction(CamViewer.viewCommand, form);
        // Once both fields are filled, View and Add each show only the demo alert.
        dismissDemoAlert(form);
        app.commandAction(CamViewer.addFavouriteCommand, form);
        dismissDemoAlert(form);
        app.commandAction(CamViewer.backCommand, form);
        waitFor(app.mainList);
    }

    @Test
    public void settingsAreStoredAndCancelRestoresThem() throws Exception {
        // OK stores the settings. The fresh SettingsForm below reads them back, not the running
        // one.
        settings(1, SERVER);
        // A new form reads the record back
        SettingsForm stored = new SettingsForm();
        assertFalse(stored.isFullScreen());
        assertFalse(stored.isDefaultServer());
        assertEquals(SERVER, stored.getServerUrl());

        openMenu(3);
        Form form = (Form) waitFor(app.settingsForm);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        // Cancel drops the unsaved choice of size 0, so the stored half size stays.
        app.settingsForm.commandAction(CamViewer.cancelCommand, form);
        waitFor(app.mainList);
        assertFalse(app.settingsForm.isFullScreen());
        // Reopening the form resets its items to the stored values, which shows index 1 again.
        app.settingsForm.show(app.mainList);
        assertEquals(1, ((ChoiceGroup) form.get(0)).getSelectedIndex());

        settings(0, null);
        // Saving with no custom server brings back the default server for later runs.
        assertTrue(new SettingsForm().isDefaultServer());
    }

    @Test
    public void instructionsAndBack() throws Exception {
        openMenu(4);
        Form form = (Form) current();
        assertEquals("Instructions", form.getTitle());
        app.commandAction(CamViewer.backCommand, form);
        waitFor(app.mainList);
    }

    @AfterClass
    public static void exitEndsTheMidlet() throws Exception {
        // Exit has to end the MIDlet, so MIDletBridge no longer reports app as the current one.
        assertSame(app, MIDletBridge.getCurrentMIDlet());
        app.commandAction(CamViewer.exitCommand, app.mainList);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
