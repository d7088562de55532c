/*
 * Lists, as public string constants, the XML element local names used by SOAP envelopes,
 * addressing headers, and security, signature and encryption blocks. Each is a static final String
 * literal, so it is a compile-time constant inlined into any class that reads it; changing a value
 * means recompiling those classes. The SoapXPath paths spell some of the same names as literals of
 * their own, so renaming a constant here does not change them.
 */
package brilavio.soap.xml;

// -----------------------------------------------------------------------------
/// liste des noeuds utilisés par le WS
// -----------------------------------------------------------------------------
public class SoapNames {


    // ---------------------------------------------------------------------------
    // ───── constantes
    // ---------------------------------------------------------------------------
    public static final String X509_SERIAL_NUMBER = "X509SerialNumber";
    public static final String REFERENCE = "Reference";
    public static final String TRANSFORMS = "Transforms";
    public static final String TRANSFORM = "Transform";
    public static final String DIGEST_METHOD = "DigestMethod";
    public static final String DIGEST_VALUE = "DigestValue";
    public static final String SECURITY = "Security";
    public static final String SECURITY_TOKEN_REFERENCE = "SecurityTokenReference";
    public static final String SIGNED_INFO = "SignedInfo";
    public static final String CANONICALIZATION_METHOD = "CanonicalizationMethod";
    public static final String SIGNATURE_METHOD = "SignatureMethod";
    public static final String SIGNATURE_VALUE = "SignatureValue";
    public static final String SIGNATURE = "Signature";
    public static final String TIMESTAMP = "Timestamp";
    public static final String CREATED = "Created";
    public static final String EXPIRES = "Expires";
    /**
     * Matches the MessageID segment of SoapXPath.messageId; XML names are case-sensitive, so the
     * spelling must match the document exactly.
     */
    public static final String MESSAGE_ID = "MessageID";
    public static final String ENVELOPE = "Envelope";
    public static final String HEADER = "Header";
    public static final String BODY = "Body";
    public static final String ACTION = "Action";
    public static final String TO = "To";
    public static final String REPLY_TO = "ReplyTo";
    /**
     * Matches the segment in SoapXPath.relatesTo, which SoapDataExchange reads to compare against
     * the MessageID it sent.
     */
    public static final String RELATES_TO = "RelatesTo";
    public static final String ACTIVITY_ID = "ActivityId";
    public static final String ADDRESS = "Address";
    public static final String CORRELATION_ID = "CorrelationId";
    public static final String BINARY_SECURITY_TOKEN = "BinarySecurityToken";
    public static final String DATA_REFERENCE = "DataReference";
    public static final String ENCRYPTED_DATA = "EncryptedData";
    public static final String ENCRYPTION_METHOD = "EncryptionMethod";
    public static final String CIPHER_DATA = "CipherData";
    public static final String CIPHER_VALUE = "CipherValue";
    public static final String ENCRYPTED_KEY = "EncryptedKey";
    public static final String REFERENCE_LIST = "ReferenceList";
    public static final String FAULT = "Fault";
    /**
     * Unlike the other entries, this one and the next two start in lowercase, and a match needs
     * that exact case.
     */
    public static final String FAULT_CODE = "faultCode";
    public static final String FAULT_STRING = "faultString";
    public static final String FAULT_ORIG = "faultOrig";
    public static final String KEY_INFO = "KeyInfo";
    public static final String X509_DATA = "X509Data";
    public static final String X509_ISSUER_SERIAL = "X509IssuerSerial";
    public static final String X509_ISSUER_NAME = "X509IssuerName";

}
