/*
 * Names a fixed set of element paths inside a SOAP envelope, each built from local names without
 * prefixes. The constructor is private, so only these static instances exist and callers pass them
 * as typed keys. XmlDataField looks up values through toString(), which returns the path. That
 * path matches the keys it builds by joining local names as it walks from the root.
 */
package brilavio.soap.xml;

// ─────────────────────────────────────────────────────────────────────────────
/// structure de passage des chemins d'accés  aux données
/// dans le document XML.
// ─────────────────────────────────────────────────────────────────────────────
public class SoapXPath {

    private String path;   /// chemin d'accés
    /**
     * Distinct for each instance, 1 to 13, and readable only inside the package or in subclasses
     * through getIndex.
     */
    private int index;   /// index interne


    /**
     * Public static but not final, so reassigning a field changes the key that every caller then
     * uses.
     */
    public static SoapXPath binarySecurityToken = new SoapXPath(1, "//Envelope/Header/Security/BinarySecurityToken");
    public static SoapXPath encryptedKeyCipherValue = new SoapXPath(2, "//Envelope/Header/Security/EncryptedKey/CipherData/CipherValue");
    public static SoapXPath signatureValue = new SoapXPath(3, "//Envelope/Header/Security/Signature/SignatureValue");
    public static SoapXPath bodyCipherValue = new SoapXPath(4, "//Envelope/Body/EncryptedData/CipherData/CipherValue");
    public static SoapXPath signedInfo = new SoapXPath(5, "//Envelope/Header/Security/Signature/SignedInfo");
    public static SoapXPath securityTokenReference = new SoapXPath(6, "//Envelope/Header/Security/EncryptedKey/KeyInfo/SecurityTokenReference");
    public static SoapXPath action = new SoapXPath(7, "//Envelope/Header/Action");
    public static SoapXPath messageId = new SoapXPath(8, "//Envelope/Header/MessageID");
    public static SoapXPath relatesTo = new SoapXPath(9, "//Envelope/Header/RelatesTo");
    public static SoapXPath fault = new SoapXPath(10, "//Envelope/Body/Fault");
    public static SoapXPath to = new SoapXPath(11, "//Envelope/Header/To");
    public static SoapXPath replyToAddress = new SoapXPath(12, "//Envelope/Header/ReplyTo/Address");
    public static SoapXPath activityId = new SoapXPath(13, "//Envelope/Header/ActivityId");


    // -----------------------------------------------------------------------
    // ───── methodes
    // -----------------------------------------------------------------------
    protected int getIndex() { return this.index; }
    /**
     * For example, action yields //Envelope/Header/Action, which is the key stored in the header
     * map and in fieldValues.
     */
    @Override public String toString() { return this.path;}

    private SoapXPath(int index, String path) {
        this.path = path;
        this.index = index;
    }
}
