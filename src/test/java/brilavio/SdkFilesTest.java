/*
 * Robolectric tests for three Android helpers: a store that serializes objects to files under the
 * application's files directory, an opener that finds assets both among the packaged assets and in
 * an assets folder under the files directory, and a helper that reports this machine's network
 * addresses. Each test takes the application context from the Robolectric runtime, so every file
 * it writes lands in that sandbox. The store test runs its steps in order against one instance,
 * and later checks rely on what earlier saves wrote.
 */
package brilavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;

import brilavio.fw.android.AssetOpener;
import brilavio.fw.util.SerializedStore;
import brilavio.netinfo.NetworkAddresses;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkFilesTest {

    /**
     * The Robolectric application context; its files directory is the root for the store's files
     * and for the opener's local assets folder.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serializedStoreKeepsObjectsUnderTheFilesDirectory() throws Exception {
        SerializedStore store = new SerializedStore(context, "user1");
        // Saving twice under one name overwrites: the string replaces the list, so load returns
        // the string.
        store.save(new ArrayList<>(Arrays.asList("a", "b")), "list");
        store.save("second", "list");
        assertEquals("second", store.load("list"));
        // The store named user1 keeps entry list at Serialized/user1/list under the files
        // directory.
        assertTrue(new File(context.getFilesDir(), "Serialized/user1/list").isFile());
        // A name that was never saved loads as null, not as an exception.
        assertNull(store.load("missing"));

        // saveWithDirs puts 42 in subdirectory cards as entry one; loadIfPresent with a null first
        // argument finds it, and a missing subdirectory gives null.
        store.saveWithDirs(42, "cards", "one");
        assertEquals(42, store.loadIfPresent(null, "cards", "one"));
        assertNull(store.loadIfPresent(null, "nodir", "one"));
        // With a directory, listNames lists that subdirectory; with null it lists the store root,
        // which holds only list and not the cards subdirectory.
        assertEquals(Collections.singletonList("one"), Arrays.asList(store.listNames("cards")));
        assertEquals(Collections.singletonList("list"), Arrays.asList(store.listNames(null)));
        // An absent subdirectory lists as an empty array, not null.
        assertEquals(0, store.listNames("nodir").length);

        // clear reports success and empties the root listing, yet cards/one still loads, so
        // subdirectory entries survive it; load also takes a slash-separated name.
        assertTrue(store.clear());
        assertEquals(0, store.listNames(null).length);
        assertEquals(42, store.load("cards/one"));
        // An object that is not Serializable makes save throw NotSerializableException.
        assertThrows(java.io.NotSerializableException.class, () -> store.save(new Object(), "other"));
    }

    @Test
    public void assetOpenerFallsBackToFilesAssets() throws Exception {
        AssetOpener opener = new AssetOpener(context);
        // log4j.xml is a packaged asset; the check only needs a known substring of it.
        try (InputStream in = opener.openAsset("log4j.xml")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("MonitoringLogger"));
        }
        // local.txt is written under files/assets and is not packaged, so opening it succeeds only
        // through the local folder.
        File local = new File(context.getFilesDir(), "assets/local.txt");
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write("local".getBytes());
        }
        try (InputStream in = opener.openAsset("local.txt")) {
            assertArrayEquals("local".getBytes(), in.readAllBytes());
        }
        // A name found in neither place raises FileNotFoundException.
        try {
            opener.openAsset("none.txt");
            org.junit.Assert.fail("opened a missing asset");
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    @Test
    public void networkAddressesComeFromThisMachine() throws Exception {
        // Every address of every interface is collected so the helper's answer can be checked
        // against this machine's own list.
        List<String> addresses = new ArrayList<>();
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                addresses.add(address.getHostAddress());
            }
        }
        String v4 = NetworkAddresses.getLocalAddress(true);
        // The IPv4 lookup may return an empty string; otherwise the address must belong to this
        // machine and not be loopback.
        assertTrue(v4, v4.isEmpty() || (addresses.contains(v4) && !InetAddress.getByName(v4).isLoopbackAddress()));
        // The IPv6 form must carry no zone suffix after a percent sign.
        assertFalse(NetworkAddresses.getLocalAddress(false).contains("%"));
        assertNotNull(NetworkAddresses.getLanAddress());
    }
}
