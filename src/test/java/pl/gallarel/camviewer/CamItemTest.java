/*
 * Checks that CamItem.fromBytes turns the bytes from serialize back into the right subclass with
 * its fields intact, and that a remote record missing its final boolean still reads, as a
 * custom-server item.
 */
package pl.gallarel.camviewer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class CamItemTest {

    @Test
    public void localItemRecordKeepsItsFieldsAndRecordId() {
        // The -1 record id passed here is not kept, because fromBytes takes the id from its first
        // argument. The null user is read back as an empty string.
        byte[] record = new LocalCamItem(-1, -1, "Garden", "http://cams.example.org/g.jpg", null, "secret").serialize();
        LocalCamItem item = (LocalCamItem) CamItem.fromBytes(7, record);
        assertEquals(7, item.recordId);
        assertEquals("Garden", item.name);
        assertEquals("http://cams.example.org/g.jpg", item.url);
        assertEquals("", item.user);
        assertEquals("secret", item.password);
    }

    @Test
    public void remoteItemRecordKeepsItsFields() {
        byte[] record = new RemoteCamItem(101, 100, "Server cam", true, false).serialize();
        RemoteCamItem item = (RemoteCamItem) CamItem.fromBytes(3, record);
        assertEquals(101, item.serverId);
        assertEquals(100, item.parentId);
        assertEquals("Server cam", item.name);
        assertTrue(item.isLeaf());
        assertFalse(item.isCustomServer());
    }

    @Test
    public void oldRemoteRecordWithoutLastBooleanIsCustomServer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(CamItem.DIR_REMOTE);
        out.writeUTF("Old cam");
        out.writeInt(5);
        out.writeInt(0);
        out.writeBoolean(false);
        RemoteCamItem item = (RemoteCamItem) CamItem.fromBytes(1, bytes.toByteArray());
        assertEquals(5, item.serverId);
        assertFalse(item.isLeaf());
        assertTrue(item.isCustomServer());
    }
}
