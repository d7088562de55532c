/*
 * Drives the PinDigiModule2 React module under Robolectric, with its outcomes read back as text
 * from the Results helper. The first test runs it against a local PIN delivery server. It asks for
 * a card's PIN with the right expiry and with a wrong one, then again after the server stops and
 * with missing arguments, and finally checks the monitoring log. The second test checks the
 * encrypted key-value store. Values must survive a new module instance, stay out of the
 * preferences file in plain text, and be removed by removeItem and clear.
 */
package coop.up.beneficiaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pindelivery.PinDeliveryServer;

@RunWith(RobolectricTestRunner.class)
public class PinDigiModuleTest {

    static final String CODE = "0123456789ABCDEFFEDCBA98765432100011223344556677";
    static final String PAN = "4970101234567890";

    @Test
    public void askForPinGetsTheCardsPinFromTheServer() throws Exception {
        Results js = new Results();
        PinDigiModule2 module = js.module("PinDigiModule2");
        // Port 0 lets the server pick a free port, which getPort returns for the URL.
        PinDeliveryServer server = new PinDeliveryServer(0, Paths.get("stubs/pindelivery/cards.txt"));
        String url = "http://127.0.0.1:" + server.getPort() + "/FE_PinDeliveryV2/";
        try {
            module.askForPin(CODE, url, PAN, "1228", "Marie");
            // On success the event carries the PIN, and the server records an acknowledgement for
            // the card.
            assertEquals("PINDIGI_EVENT_OK 4821", js.last());
            assertEquals(PAN + " Ok", server.getAcks().get(0));
            module.askForPin(CODE, url, PAN, "0101", "Marie");
            // The failure event carries the SmartPinResult's toString, so only its leading fields
            // are matched.
            assertTrue(js.last(), js.last().startsWith("PINDIGI_EVENT_KO SmartPinResult[status=false, code=3"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
        // With the server stopped there is no answer, so the result carries the local code -1004
        // instead of a server code.
        module.askForPin(CODE, url, PAN, "1228", "Marie");
        assertTrue(js.last(), js.last().startsWith("PINDIGI_EVENT_KO SmartPinResult[status=false, code=-1004"));
        // An empty card number or a null name is refused before any request, with a fixed message.
        module.askForPin(CODE, url, "", "1228", "Marie");
        assertEquals("PINDIGI_EVENT_KO Invalid parameters", js.last());
        module.askForPin(CODE, url, PAN, "1228", null);
        assertEquals("PINDIGI_EVENT_KO Invalid parameters", js.last());

        File monitoring = new File(js.activity.getFilesDir(), "logs/Monitoring.log");
        // The monitoring log is written under the files directory and must show that
        // processRequestCardholder reached its finally step.
        assertTrue(new String(Files.readAllBytes(monitoring.toPath())).contains("(SmartPinServicev2.java) processRequestCardholder: finally (0)"));
    }

    @Test
    public void theEncryptedStoreKeepsValuesAcrossContextsAndHidesThem() throws Exception {
        Results js = new Results();
        PinDigiModule2 module = js.module("PinDigiModule2");
        module.setItem("token", "s3cret-value", js.promise());
        assertEquals("resolved s3cret-value", js.last());
        module.setItem("other", "second", js.promise());

        // A second Results gives a fresh module instance, so the read that follows must come from
        // the stored file.
        Results again = new Results();
        PinDigiModule2 remade = again.module("PinDigiModule2");
        remade.getItem("token", again.promise());
        assertEquals("resolved s3cret-value", again.last());
        remade.getItem("unknown", again.promise());
        assertEquals("resolved null", again.last());

        String onDisk = new String(Files.readAllBytes(new File(js.activity.getDataDir(),
                "shared_prefs/RN_ENCRYPTED_STORAGE_SHARED_PREF.xml").toPath()));
        // Neither keys nor values may appear in plain text, while the file's size shows that
        // entries were written.
        assertFalse(onDisk.contains("token") || onDisk.contains("s3cret-value") || onDisk.contains("second"));
        assertTrue(onDisk.length() > 200);

        remade.removeItem("token", again.promise());
        // removeItem resolves with the removed key, and the removed key then reads as null.
        assertEquals("resolved token", again.last());
        remade.getItem("token", again.promise());
        assertEquals("resolved null", again.last());
        remade.clear(again.promise());
        remade.getItem("other", again.promise());
        assertEquals("resolved null", again.last());
        // The store stays usable after clear.
        remade.setItem("after", "clear", again.promise());
        remade.getItem("after", again.promise());
        assertEquals("resolved clear", again.last());
    }
}
