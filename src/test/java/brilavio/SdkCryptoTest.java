/*
 * Tests the SDK's crypto pieces against the JDK and Bouncy Castle: SHA-1, SHA-256 and HMAC-SHA1
 * digests, triple DES in CBC mode with and without PKCS#7 padding, PKCS#12 MAC-key derivation, the
 * customer key built from a hex secret, and the Smart PIN encrypted keyword and MACs. Each
 * expected value is computed on its own with the reference library and compared byte for byte.
 * Logging is set up once before any test, because the SDK classes write through ILogs.
 */
package brilavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.BeforeClass;
import org.junit.Test;

import brilavio.ct.des.TripleDesCipher;
import brilavio.ct.digest.DigestFacade;
import brilavio.ct.mode.CbcMode;
import brilavio.ct.padding.NoPadding;
import brilavio.ct.padding.Pkcs7Padding;
import brilavio.ct.pbe.PbeShaMacFactory;
import brilavio.customer.abstracted.ICustomerSecure;
import brilavio.customer.secure.CustomerSecure;
import brilavio.fo.oid.ObjectIdRegistry;
import brilavio.fw.util.HexCodec;
import brilavio.smartpin.coding.SmartPinCoding;
import brilavio.utility.logginglayer.DebugManager;
import brilavio.utility.logginglayer.ExceptionManager;
import brilavio.utility.logginglayer.MemoryManager;
import brilavio.utility.logginglayer.MonitoringManager;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class SdkCryptoTest {

    /**
     * 48 hex digits make three 8-byte blocks of 16 digits each; the key tests decrypt each slice
     * with the derived DES key.
     */
    static final String SECRET = "0123456789ABCDEFFEDCBA98765432100011223344556677";
    /**
     * A 24-byte triple DES key written as 48 hex digits.
     */
    static final byte[] KEY24 = HexCodec.decode("0123456789ABCDEF23456789ABCDEF01456789ABCDEF0123");

    @BeforeClass
    public static void logs() {
        // Runs once before the class's tests; without it the ILogs managers stay null.
        ILogs.initialize(new MonitoringManager(), new DebugManager(), new ExceptionManager(), new MemoryManager());
    }

    /**
     * Fixed bytes where byte i is i*7+3 cut to 8 bits. For example, input(3) is {3, 10, 17}, and
     * index 36 gives 255, stored as -1.
     */
    static byte[] input(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) data[i] = (byte) (i * 7 + 3);
        return data;
    }

    @Test
    public void digestsMatchTheJdkAcrossPaddingEdges() throws Exception {
        DigestFacade facade = new DigestFacade();
        byte[] key = "secret key".getBytes();
        Mac hmac = Mac.getInstance("HmacSHA1");
        hmac.init(new SecretKeySpec(key, "HmacSHA1"));
        // The lengths sit around the 64-byte SHA block. 55 bytes still fit the 0x80 marker and the
        // 8-byte length in one block, while 56 need a second block; 119 and 120 repeat that edge
        // at two blocks, and 0 is the empty message.
        for (int length : new int[] {0, 3, 55, 56, 63, 64, 65, 119, 120, 200}) {
            byte[] data = input(length);
            assertArrayEquals("sha1 " + length, MessageDigest.getInstance("SHA-1").digest(data), facade.sha1(data));
            assertArrayEquals("sha256 " + length, MessageDigest.getInstance("SHA-256").digest(data), facade.sha256(data));
            assertArrayEquals("hmac " + length, hmac.doFinal(data), facade.hmacSha1(key, data));
        }
        // A 100-byte key is longer than HMAC-SHA1's 64-byte block, so HMAC hashes the key first;
        // this covers that path.
        byte[] longKey = input(100);
        hmac.init(new SecretKeySpec(longKey, "HmacSHA1"));
        assertArrayEquals(hmac.doFinal(input(20)), facade.hmacSha1(longKey, input(20)));
    }

    @Test
    public void tripleDesCbcMatchesTheJdk() throws Exception {
        byte[] iv = input(8);
        Cipher jdk = Cipher.getInstance("DESede/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, "DESede"), new IvParameterSpec(iv));
        // 24 bytes are exactly three blocks, so NoPadding needs no fill.
        byte[] data = input(24);
        CbcMode plain = new CbcMode(new TripleDesCipher(KEY24), new NoPadding());
        byte[] encrypted = plain.encrypt(data, iv);
        assertArrayEquals(jdk.doFinal(data), encrypted);
        // Decrypting with the same IV must restore the plaintext.
        assertArrayEquals(data, plain.decrypt(encrypted, iv));

        Cipher jdkPadded = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        jdkPadded.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, "DESede"), new IvParameterSpec(iv));
        CbcMode padded = new CbcMode(new TripleDesCipher(KEY24), new Pkcs7Padding());
        // 5 bytes pad to 8 with three bytes of value 3. 16 bytes, a whole number of blocks, get a
        // full extra block of eight 8s, making 24 bytes of output.
        for (int length : new int[] {5, 16}) {
            byte[] text = input(length);
            byte[] sealed = padded.encrypt(text, iv);
            // Each doFinal leaves jdkPadded initialised again with the same key and IV, so one
            // instance serves both lengths.
            assertArrayEquals(jdkPadded.doFinal(text), sealed);
            assertArrayEquals(text, padded.decrypt(sealed, iv));
        }
        // An empty message with a null IV must come back as an empty array.
        assertArrayEquals(new byte[0], padded.decrypt(padded.encrypt(new byte[0], null), null));
    }

    @Test
    public void tripleDesRefusesAKeyOfTheWrongLength() {
        // TripleDesCipher reports a bad key length on System.out rather than by throwing. The
        // console is captured, and it is restored in finally so later output prints normally.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console));
        TripleDesCipher cipher;
        try {
            // A 16-byte key must be refused, which shows up only as the printed message.
            cipher = new TripleDesCipher(new byte[16]);
        } finally {
            System.setOut(out);
        }
        assertTrue(console.toString().contains("Wrong key data length"));
        // After the refusal the cipher has no key, and encrypting a block ends in a
        // NullPointerException.
        try {
            cipher.encryptBlock(new byte[8]);
            fail("a cipher without key encrypted");
        } catch (NullPointerException expected) {
        }
    }

    /**
     * Reference PKCS#12 MAC key from Bouncy Castle: the password goes through
     * PKCS12PasswordToBytes with 1024 iterations, and bits sets the key length, so 160 gives 20
     * bytes.
     */
    static byte[] pkcs12Mac(org.bouncycastle.crypto.Digest digest, String password, byte[] salt, int bits) {
        PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(digest);
        generator.init(PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray()), salt, 1024);
        return ((KeyParameter) generator.generateDerivedMacParameters(bits)).getKey();
    }

    @Test
    public void pbeMacKeysMatchPkcs12Derivation() {
        byte[] salt = "GroupeUp".getBytes();
        // The SHA-1 OID must give the 160-bit key, and the SHA-256 OID the 256-bit key.
        assertArrayEquals(pkcs12Mac(new SHA1Digest(), "smartpin", salt, 160),
                PbeShaMacFactory.computeMac("smartpin", ObjectIdRegistry.sha1Oid, salt, 1024));
        assertArrayEquals(pkcs12Mac(new SHA256Digest(), "smartpin", salt, 256),
                PbeShaMacFactory.computeMac("smartpin", ObjectIdRegistry.sha256Oid, salt, 1024));
        // Any other OID must throw InvalidParameterException, whatever the iteration count,
        // including the oiwAlgorithmOid with ".99" appended.
        for (String oid : new String[] {ObjectIdRegistry.hmacSha256Oid, ObjectIdRegistry.sha512Oid, ObjectIdRegistry.oiwAlgorithmOid + ".99"}) {
            try {
                PbeShaMacFactory.computeMac("smartpin", oid, salt, 1);
                fail("accepted " + oid);
            } catch (InvalidParameterException expected) {
            }
        }
    }

    /**
     * One-block DES/ECB decryption using only the first 8 bytes of the key.
     */
    static byte[] desDecrypt(byte[] key, String hexBlock) throws Exception {
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
        return des.doFinal(HexCodec.decode(hexBlock));
    }

    @Test
    public void customerSecureDerivesTheTripleDesKey() throws Exception {
        // The 20-byte SHA-1 PKCS#12 MAC key; desDecrypt uses its first 8 bytes as the DES key.
        byte[] desKey = PbeShaMacFactory.computeMac("smartpin", ObjectIdRegistry.sha1Oid, "GroupeUp".getBytes(), 1024);
        // Each 16-digit slice of SECRET is one 8-byte block, and decrypting each slice gives one
        // third of the expected key.
        byte[] first = desDecrypt(desKey, SECRET.substring(0, 16));
        byte[] second = desDecrypt(desKey, SECRET.substring(16, 32));
        byte[] third = desDecrypt(desKey, SECRET.substring(32, 48));

        byte[] key = new CustomerSecure(SECRET).get(ICustomerSecure.SEC_INFO_TYPE.MAC, "smartpin", "GroupeUp");
        // A 48-digit secret gives 24 bytes: first, second, then third block.
        assertArrayEquals(concat(first, second, third), key);
        byte[] shortKey = new CustomerSecure(SECRET.substring(0, 32)).get(ICustomerSecure.SEC_INFO_TYPE.MAC, "smartpin", "GroupeUp");
        // With 32 digits the third part repeats the first, giving the two-key triple DES layout
        // first, second, first.
        assertArrayEquals(concat(first, second, first), shortKey);
        // 30 digits do not make two whole blocks, so no key is returned.
        assertNull(new CustomerSecure(SECRET.substring(0, 30)).get(ICustomerSecure.SEC_INFO_TYPE.MAC, "smartpin", "GroupeUp"));
        // The key name "other" also gets null.
        assertNull(new CustomerSecure(SECRET).get(ICustomerSecure.SEC_INFO_TYPE.MAC, "other", "GroupeUp"));
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes each part whole, in argument order.
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    @Test
    public void smartPinCodingEncryptsAndMacsUnderTheCustomerKey() throws Exception {
        CustomerSecure customer = new CustomerSecure(SECRET);
        // The 24-byte customer key serves as the reference triple DES key, with an all-zero IV.
        byte[] key = customer.get(ICustomerSecure.SEC_INFO_TYPE.MAC, "smartpin", "GroupeUp");
        Cipher jdk = Cipher.getInstance("DESede/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        SmartPinCoding coding = new SmartPinCoding(customer, "GroupeUp");

        // The keyword's UTF-8 bytes are zero-filled to one 8-byte block: "1228" followed by four
        // zero bytes, encrypted and then Base64 encoded.
        byte[] padded = Arrays.copyOf("1228".getBytes("UTF-8"), 8);
        assertEquals(java.util.Base64.getEncoder().encodeToString(jdk.doFinal(padded)), coding.getCryptedKeyWord("1228"));

        // Expected MAC input: the arguments appear in lower case, so "4970AB" becomes "4970ab" and
        // "GUP" becomes "gup". The fields come in the order Reference, Customer_REF, ControlValue,
        // TIME.
        String data = "Reference=4970ab&Customer_REF=gup&ControlValue=cv&TIME=1700000000";
        // The 32-byte SHA-256 of the data (four blocks) is encrypted by triple DES CBC with a zero
        // IV. The MAC is the last 4 bytes as 8 lower-case hex digits.
        byte[] mac = jdk.doFinal(MessageDigest.getInstance("SHA-256").digest(data.getBytes()));
        String expected = HexCodec.encode(Arrays.copyOfRange(mac, mac.length - 4, mac.length)).toLowerCase();
        assertEquals(expected, coding.getReferenceMac("4970AB", "GUP", "cv", "1700000000"));
        // The request MAC differs only in its first field name, RequestRef. Bytes 28 to 31 are
        // again the last 4 of the 32-byte cipher text.
        String requestData = data.replace("Reference=", "RequestRef=");
        byte[] requestMac = jdk.doFinal(MessageDigest.getInstance("SHA-256").digest(requestData.getBytes()));
        assertEquals(HexCodec.encode(Arrays.copyOfRange(requestMac, 28, 32)).toLowerCase(),
                coding.getRequestMac("4970AB", "GUP", "cv", "1700000000"));

        // A 4-digit secret yields no key, so the coding answers null for both the keyword and the
        // MAC.
        SmartPinCoding keyless = new SmartPinCoding(new CustomerSecure("0011"), "GroupeUp");
        assertNull(keyless.getCryptedKeyWord("1228"));
        assertNull(keyless.getReferenceMac("4970AB", "GUP", "cv", "1700000000"));
    }
}
