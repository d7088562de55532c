package brilavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.InvalidParameterException;
import java.util.Arrays;

import org.ietf.jgss.Oid;
import org.junit.BeforeClass;
import org.junit.Test;

import brilavio.ct.util.ByteArrayUtils;
import brilavio.ct.util.StringHexCodec;
import brilavio.fo.oid.ObjectIdRegistry;
import brilavio.fw.util.Base64;
import brilavio.fw.util.HexDump;
import brilavio.fw.util.Utf8Converter;
import brilavio.if_.pin.PinBlock;
import brilavio.pinblock.PinBlockSmartPin;
import brilavio.utility.logginglayer.DebugManager;
import brilavio.utility.logginglayer.ExceptionManager;
import brilavio.utility.logginglayer.MemoryManager;
import brilavio.utility.logginglayer.MonitoringManager;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class SdkEncodingTest {

    @BeforeClass
    public static void logs() {
        ILogs.initialize(new MonitoringManager(), new DebugManager(), new ExceptionManager(), new MemoryManager());
    }

    @Test
    public void isoFormatOnePinBlocks() {
        for (String pin : new String[] {"1234", "123456789012"}) {
            byte[] block = new PinBlock(pin).encodeIso();
            assertEquals(8, block.length);
            assertEquals(0x10 + pin.length(), block[0] & 0xFF);
            PinBlock decoder = new PinBlock();
            assertTrue(decoder.decodeIso(block));
            assertEquals(pin, decoder.getPin());
        }
        for (String pin : new String[] {"123", "1234567890123", null}) {
            try {
                new PinBlock(pin);
                fail("accepted pin " + pin);
            } catch (InvalidParameterException expected) {
            }
        }
        assertFalse(new PinBlock().decodeIso(new byte[] {0x04, 0x12, 0x34, 0, 0, 0, 0, 0}));
        assertFalse(new PinBlock().decodeIso(new byte[] {0x13, 0x12, 0x34, 0, 0, 0, 0, 0}));
    }

    @Test
    public void smartPinBlockHidesThePinForOneNameAndTime() {
        PinBlockSmartPin smartPin = new PinBlockSmartPin();
        byte[] hidden = smartPin.encodeSmartPin("4321", "Marie", "1765900000");
        assertEquals("4321", new PinBlockSmartPin().decodeSmartPin(hidden.clone(), "Marie", "1765900000"));
        assertNull(new PinBlockSmartPin().decodeSmartPin(hidden.clone(), "Maria", "1765900000"));
        assertNull(smartPin.encodeSmartPin("4321", "Marie", null));
    }

    @Test
    public void oidsRoundTripAsDer() throws Exception {
        for (String oid : new String[] {ObjectIdRegistry.sha256Oid, ObjectIdRegistry.sha1Oid, "1.2.840.113549",
                "1.2.200", "2.5.29.32.0", "1.3.6.1.4.1.311.20000.2097152"}) {
            byte[] der = new Oid(oid).getDER();
            byte[] content = Arrays.copyOfRange(der, 2, der.length);
            assertArrayEquals(oid, content, ObjectIdRegistry.encodeOid(oid));
            assertEquals(oid, ObjectIdRegistry.decodeOid(content));
            assertTrue(ObjectIdRegistry.matchesOid(content, oid));
        }
        assertFalse(ObjectIdRegistry.matchesOid(ObjectIdRegistry.encodeOid(ObjectIdRegistry.sha1Oid), ObjectIdRegistry.sha256Oid));
        assertEquals("Unknown", ObjectIdRegistry.decodeOid(new byte[] {0x2A, (byte) 0x86}));
        assertEquals("sha256", ObjectIdRegistry.lookupName(ObjectIdRegistry.sha256Oid));
        assertEquals("sha1", ObjectIdRegistry.lookupName(ObjectIdRegistry.encodeOid(ObjectIdRegistry.sha1Oid)));
        assertEquals("1.2.3.4", ObjectIdRegistry.lookupName("1.2.3.4"));
    }

    @Test
    public void base64MatchesTheJdkAndRefusesBadInput() {
        for (int length = 0; length < 8; length++) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) data[i] = (byte) (0xF0 - 37 * i);
            String text = java.util.Base64.getEncoder().encodeToString(data);
            assertEquals(text, Base64.encode(data));
            assertArrayEquals(data, Base64.decode(text));
        }
        for (String bad : new String[] {"QQ=", "QQ!=", "Q\u00e9=="}) {
            try {
                Base64.decode(bad);
                fail("decoded " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void textForms() {
        byte[] data = "Hello, world!\n\u0001xyz".getBytes();
        assertEquals("T\r\n0000:0000\t48 65 6c 6c 6f 2c 20 77 6f 72 6c 64 21 0a 01 78 \tHello, world!..x\r\n"
                + "0000:0010\t79 7a " + "   ".repeat(14) + "\tyz\r\n", HexDump.hexDump(data, "T"));
        assertEquals("T is NULL ...\r\n", HexDump.hexDump(null, "T"));

        Utf8Converter utf8 = new Utf8Converter(false);
        assertEquals("d\u00e9j\u00e0", utf8.encode(utf8.decode("d\u00e9j\u00e0")));
        assertEquals(6, utf8.decode("d\u00e9j\u00e0").length);
        assertNull(utf8.encode(null));

        assertArrayEquals(new byte[] {0, 0x61, 0, 0x62, 0, 0}, StringHexCodec.toUtf16Hex("ab", true));
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, (byte) 0x78}, ByteArrayUtils.intToBytes(0x12345678));
        assertTrue(ByteArrayUtils.equalBytes(null, null));
        assertTrue(ByteArrayUtils.equalBytes(new byte[] {1, 2}, new byte[] {1, 2}));
        assertFalse(ByteArrayUtils.equalBytes(new byte[] {1, 2}, new byte[] {1, 3}));
        assertFalse(ByteArrayUtils.equalBytes(new byte[] {1}, null));
    }
}
