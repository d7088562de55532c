/*
 * Maps object identifiers between dotted-decimal text and their DER content bytes, and gives each
 * known identifier a readable description. Identifiers are public static dotted strings, and a
 * static initializer copies pairs of them and their labels into a private map when the class
 * loads. The name lookups return the description, or else the dotted text itself. The encoder
 * turns dotted text into base-128 bytes, and the decoder reverses it. Matching and byte-based
 * lookup both decode first and then work on the dotted text.
 */
package brilavio.fo.oid;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import brilavio.fw.util.StringUtils;

public class ObjectIdRegistry
{
    /**
     * Fields are mutable but are read into the description map only once, during class
     * initialisation, so reassigning one later changes the field but not the map key it was
     * registered under.
     */
    public static String smimeAttributesOid = "1.2.840.113549.1.9.16";
    public static String friendlyNameOid = "1.2.840.113549.1.9.20";
    public static String localKeyIdOid = "1.2.840.113549.1.9.21";
    public static String certTypesOid = "1.2.840.113549.1.9.22";
    public static String x509CertOid = "1.2.840.113549.1.9.22.1";
    public static String crlTypesOid = "1.2.840.113549.1.9.23";
    public static String pkcs12Oid = "1.2.840.113549.1.12.1";
    public static String pbeSha1Des3Oid = "1.2.840.113549.1.12.1.3";
    public static String pbeSha1Rc2Oid = "1.2.840.113549.1.12.1.6";
    public static String shroudedKeyBagOid = "1.2.840.113549.1.12.10.1.2";
    public static String hmacSha256Oid = "1.2.840.113549.2.9";
    public static String desEde3CbcOid = "1.2.840.113549.3.7";
    public static String gpCardRecognitionOid = "1.2.840.114283.1";
    public static String gpVersionOid = "1.2.840.114283.2";
    public static String gpCardIdentificationOid = "1.2.840.114283.3";
    public static String gpScpOid = "1.2.840.114283.4";
    public static String sslClientAuthOid = "1.3.6.1.5.5.7.3.2";
    public static String ipsecMechanismOid = "1.3.6.1.5.5.8";
    public static String hmacSha1Oid = "1.3.6.1.5.5.8.1.2";
    public static String oiwAlgorithmOid = "1.3.14.3.2";
    public static String sha1Oid = "1.3.14.3.2.26";
    public static String icaoLdsSecurityOid = "1.3.27.1.1.1";
    public static String desEcbOid = "1.3.36.3.1.1.1";
    public static String desCbcOid = "1.3.36.3.1.1.2";
    public static String desCbcPaddingOid = "1.3.36.3.1.1.2.1" ;
    public static String des3EcbOid = "1.3.36.3.1.3.1";
    public static String rsaEncryptionOid= "1.2.840.113549.1.1.1";
    public static String certificatePoliciesOid = "2.5.29.32";
    public static String anyPolicyOid = "2.5.29.32.0";
    public static String policyMappingsOid = "2.5.29.33";
    public static String authorityKeyIdOid = "2.5.29.35";
    public static String policyConstraintsOid = "2.5.29.36";
    public static String extKeyUsageOid = "2.5.29.37";
    public static String freshestCrlOid = "2.5.29.46";
    public static String inhibitAnyPolicyOid = "2.5.29.54";
    public static String aesOid = "2.16.840.1.101.3.4.1";
    public static String sha224Oid = "2.16.840.1.101.3.4.2.4";
    public static String sha256Oid = "2.16.840.1.101.3.4.2.1";
    public static String sha384Oid = "2.16.840.1.101.3.4.2.2";
    public static String sha512Oid = "2.16.840.1.101.3.4.2.3";

	public static String pivChuidOid = "2.16.840.1.101.3.6.1";
	public static String pivBiometricOid = "2.16.840.1.101.3.6.2";
	public static String pivCardholderNameOid = "2.16.840.1.101.3.6.3";
	public static String pivCardholderDomainOid = "2.16.840.1.101.3.6.4";
	public static String pivPkiSubjectOid = "2.16.840.1.101.3.6.5";
	public static String pivFederalCredentialOid = "2.16.840.1.101.3.6.6";
	public static String pivChuidBiometricOid = "2.16.840.1.101.3.6.7";
	public static String pivCardAuthOid = "2.16.840.1.101.3.6.8";

    public static String commonNameOid = "2.5.4.3";
    public static String countryCodeOid = "2.5.4.6";
    public static String organisationNameOid = "2.5.4.10";
    public static String organisationUnitOid = "2.5.4.11";
    public static String des3CbcOid = "1.3.36.3.1.3.2";
    public static String des3CbcPaddingOid = "1.3.36.3.1.3.2.1";
    public static String nistAlgorithmOid = "2.16.840.1.101.3.4";
    public static String oldAuthorityKeyIdOid = "2.5.29.1";
    public static String oldPrimaryKeyAttrOid = "2.5.29.2";
    public static String certPoliciesObsoleteOid = "2.5.29.3";
    public static String primaryKeyUsageRestrictionOid = "2.5.29.4";
    public static String subjectDirectoryAttrOid = "2.5.29.9";
    public static String subjectKeyIdOid = "2.5.29.14";
    public static String keyUsageOid = "2.5.29.15";
    public static String privateKeyUsagePeriodOid = "2.5.29.16";
    public static String subjectAltNameOid = "2.5.29.17";
    public static String issuerAltNameOid = "2.5.29.18";
    public static String basicConstraintsOid = "2.5.29.19";
    public static String crlNumberOid = "2.5.29.20";
    public static String reasonCodeOid = "2.5.29.21";
    public static String holdInstructionOid = "2.5.29.23";
    public static String invalidityDateOid = "2.5.29.24";
    public static String deltaCrlIndicatorOid = "2.5.29.27";
    public static String issuingDistPointOid = "2.5.29.28";
    public static String certIssuerOid = "2.5.29.29";
    public static String nameConstraintsOid = "2.5.29.30";
    public static String crlDistPointsOid = "2.5.29.31";
    public static String sha1WithRsaOid = "1.2.840.113549.1.1.5";
    public static String sha256WithRsaOid = "1.2.840.113549.1.1.11";
    public static String sha384WithRsaOid = "1.2.840.113549.1.1.12";
    public static String sha512WithRsaOid = "1.2.840.113549.1.1.13";
    public static String pbeOid = "1.2.840.113549.1.5";
    public static String pbkdf2Oid = "1.2.840.113549.1.5.12";
    public static String pbes2Oid = "1.2.840.113549.1.5.13";
    public static String pkcs7DataOid = "1.2.840.113549.1.7.1";
    public static String pkcs7SignedDataOid = "1.2.840.113549.1.7.2";
    public static String pkcs7EnvelopedDataOid = "1.2.840.113549.1.7.3";
    public static String pkcs7SignedEnvelopedOid = "1.2.840.113549.1.7.4";
    public static String pkcs7DigestedDataOid = "1.2.840.113549.1.7.5";
    public static String pkcs7EncryptedDataOid = "1.2.840.113549.1.7.6";
    public static String emailAddressOid = "1.2.840.113549.1.9.1";
    public static String unstructuredNameOid = "1.2.840.113549.1.9.2";
    public static String contentTypeOid = "1.2.840.113549.1.9.3";
    public static String messageDigestOid = "1.2.840.113549.1.9.4";
    public static String signingTimeOid = "1.2.840.113549.1.9.5";
    public static String counterSignatureOid = "1.2.840.113549.1.9.6";
    public static String challengePasswordOid = "1.2.840.113549.1.9.7";
    public static String unstructuredAddressOid = "1.2.840.113549.1.9.8";
    public static String extCertAttrOid = "1.2.840.113549.1.9.9";
    public static String signingDescriptionOid = "1.2.840.113549.1.9.13";
    public static String extensionRequestOid = "1.2.840.113549.1.9.14";
    public static String smimeCapabilitiesOid = "1.2.840.113549.1.9.15";

    /**
     * Keyed by dotted OID text and filled only by the static initializer below; afterwards the
     * shown code only reads it.
     */
    private static Map<String, String> oidDescriptions = new HashMap<String, String>();

    static
    {
		// Each row is an OID and its label; a repeated OID would keep the label of its last row,
		// since put overwrites.
		final String[][] oidSrcDesc = {
            	{ commonNameOid ,"Common Name"},
            	{countryCodeOid,"Country code"},
            	{organisationNameOid ,"Organisation Name"},
            	{organisationUnitOid,"Organisation Unit Name"},
            	{rsaEncryptionOid ,"RSA Signature"},
            	{sha256WithRsaOid ,"sha256RSA"},
            	{sslClientAuthOid ,"certificate can be used as an SSL client certificate"},
            	{ipsecMechanismOid ,"Mechanism Ipsec"},
            	{hmacSha1Oid ,"Hmac sha1"},
            	{oiwAlgorithmOid ,"Algorithm"},
            	{sha1Oid ,"sha1"},
            	{icaoLdsSecurityOid ,"ICAO LDSSecurityObject"},
            	{nistAlgorithmOid ,"Nist Algorithm"},
            	{aesOid ,"Advanced Encryption Standard"},
            	{sha224Oid ,"sha224"},
            	{sha256Oid ,"sha256"},
            	{sha384Oid ,"sha384"},
            	{sha512Oid ,"sha512"},
            	{sha1WithRsaOid ,"sha1-with-rsa-signature"},
            	{sha384WithRsaOid ,"sha384WithRSAEncryption"},
            	{sha512WithRsaOid ,"sha512WithRSAEncryption"},
            	{pbeOid ,"Pkcs-5"},
            	{pbkdf2Oid ,"Password based Key derivation function"},
            	{pbes2Oid ,"Password based encryption scheme 2"},
            	{desEcbOid ,"DES ECB"},
            	{desCbcOid ,"DES CBC"},
            	{desCbcPaddingOid ,"DES CBC PADDING"},
            	{des3EcbOid ,"DES 3ECB"},
            	{des3CbcOid ,"DES 3CBC"},
            	{des3CbcPaddingOid ,"DES 3CBC PADDING"},
            	{emailAddressOid ,"e-mailAddress"},
            	{unstructuredNameOid ,"PKCS-9 unstructuredName"},
            	{contentTypeOid ,"contentType"},
            	{messageDigestOid ,"messageDigest"},
            	{signingTimeOid ,"Signing Time"},
            	{counterSignatureOid ,"counterSignature"},
            	{challengePasswordOid ,"Challenge Password"},
            	{unstructuredAddressOid ,"PKCS-9 unstructuredAddress"},
            	{extCertAttrOid ,"extendedCertificateAttributes (deprecated)"},
            	{signingDescriptionOid ,"Signing Description "},
            	{extensionRequestOid ,"PKCS#9 ExtensionRequest"},
            	{smimeCapabilitiesOid ,"S/Mime capabilities"},
            	{smimeAttributesOid ,"S/MIME Object Identifier Registry"},
            	{friendlyNameOid ,"PKCS-9 Attribute : friendlyName"},
            	{localKeyIdOid ,"localKeyId"},
            	{certTypesOid ,"certTypes"},
            	{x509CertOid ,"x509Certificate"},
            	{crlTypesOid ,"CRL types"},
            	{pkcs12Oid ,"Pkcs 12"},
            	{pbeSha1Des3Oid ,"pbeWithSHAAnd3-KeyTripleDES-CBC"},
            	{pbeSha1Rc2Oid ,"pbewithSHAAnd40BitRC2-CBC"},
            	{shroudedKeyBagOid ,"PKCS#8 ShroudedKeyBag"},
            	{hmacSha256Oid ,"PBKDF2 id-hmacWithSHA256"},
            	{desEde3CbcOid ,"RSA Des ede3 cbc"},
            	{gpCardRecognitionOid ,"Global Platform - Card Recognition Data"},
            	{gpVersionOid ,"Global Platform v"},
            	{gpCardIdentificationOid ,"Global Platform - Card Identification Scheme"},
            	{gpScpOid ,"Global Platform SCP %s implementation option 0x"},
            	{pkcs7DataOid ,"PKCS#7 ASN.1 data"},
            	{pkcs7SignedDataOid ,"PKCS#7 ASN.1 SignedData"},
            	{pkcs7EnvelopedDataOid ,"PKCS#7 ASN.1 envelopedData" },
            	{pkcs7SignedEnvelopedOid ,"PKCS#7 ASN.1 signedAndEnvelopedData" },
            	{pkcs7DigestedDataOid ,"PKCS#7 ASN.1 digestedData"},
            	{pkcs7EncryptedDataOid ,"PKCS#7 ASN.1 encryptedData"},
            	{oldAuthorityKeyIdOid ,"old Authority Key Identifier"},
            	{oldPrimaryKeyAttrOid ,"old Primary Key Attributes"},
            	{certPoliciesObsoleteOid ,"Certificate Policies (mostly obsolete)"},
            	{primaryKeyUsageRestrictionOid ,"Primary Key Usage Restriction"},
            	{subjectDirectoryAttrOid ,"Subject Directory Attributes"},
            	{subjectKeyIdOid ,"Subject Key Identifier"},
            	{keyUsageOid ,"Key Usage"},
            	{privateKeyUsagePeriodOid ,"Private Key Usage Period"},
            	{subjectAltNameOid ,"Subject Alternative Name"},
            	{issuerAltNameOid ,"Issuer Alternative Name"},
            	{basicConstraintsOid ,"Basic Constraints"},
            	{crlNumberOid ,"CRL Number"},
            	{reasonCodeOid ,"Reason code"},
            	{holdInstructionOid ,"Hold Instruction Code"},
            	{invalidityDateOid ,"Invalidity Date"},
            	{deltaCrlIndicatorOid ,"Delta CRL indicator"},
            	{issuingDistPointOid ,"Issuing Distribution Point"},
            	{certIssuerOid ,"Certificate Issuer"},
            	{nameConstraintsOid ,"Name Constraints"},
            	{crlDistPointsOid ,"CRL Distribution Points"},
            	{certificatePoliciesOid ,"Certificate Policies"},
            	{anyPolicyOid ,"Any Certificate Policies"},
            	{policyMappingsOid ,"Policy Mappings"},
            	{authorityKeyIdOid ,"Authority Key Identifier"},
            	{policyConstraintsOid ,"Policy Constraints"},
            	{extKeyUsageOid ,"Extended key usage"},
            	{freshestCrlOid ,"FreshestCRL"},
            	{inhibitAnyPolicyOid ,"X.509 version 3 certificate extension Inhibit Any-policy"},
            	{ pivChuidOid                    ,"PIV CHUID Security Object" },
            	{ pivBiometricOid                ,"PIV Biometric Object" },
            	{ pivCardholderNameOid           ,"PIV Cardholder Name" },
            	{ pivCardholderDomainOid         ,"PIV_Cardholder Dommain Name" },
            	{ pivPkiSubjectOid               ,"Subject Name of the PKI certificate used" },
            	{ pivFederalCredentialOid        ,"PIV Federal Agency Smart Credential  - Number " },
            	{ pivChuidBiometricOid           ,"PIV Chuid and biometric Verification" },
            	{ pivCardAuthOid                 ,"PIV Card Authentication" }
		};

        for (int i = 0; i < oidSrcDesc.length; ++i)
        {
        	String[] lineContent = oidSrcDesc[i];
        	// Index 0 is the key and index 1 the description, so every row must have at least two
        	// entries.
        	oidDescriptions.put(lineContent[0], lineContent[1]);
        }
    }

    /**
     * HashMap.get also accepts null, so a null or unregistered OID finds no entry and comes back
     * unchanged as the result, letting callers always display something.
     */
    public static String lookupName(String oidStr)
    {
        String name = oidDescriptions.get(oidStr);
        return name != null ? name : oidStr;
    }

    public static String decodeOid(final byte[] oidRaw)
    {

        // The first content byte packs the first two arcs as 40 * first + second; an empty array
        // throws ArrayIndexOutOfBoundsException here.
        byte b = oidRaw[0];
        // Example: 0x2A is 42, so 42 / 40 gives 1 and 42 % 40 gives 2, producing "1.2".
        String oid = (b / 40) + ".";
        oid += (b % 40);

        // Index of the first unread byte of the next component; the first byte has already been
        // consumed.
        int pp = 1;

        // Each pass consumes one component, so the loop ends once pp reaches the end of the array.
        do {
            int offset = pp;

            // skip the bytes of a component that carry the continuation bit
            while (offset < oidRaw.length && ((oidRaw[offset] & 0x80) == 0x80))
                offset++;

            // No continuation byte was skipped, so the component is a single byte below 128.
            if (offset == pp)
            {
                int start = pp;
                pp++;
                // The byte is read as signed, but its high bit is clear here, so it prints as its
                // value 0 to 127.
                b = oidRaw[start];
                oid += "." + b;
            }
            else if (++offset <= oidRaw.length)
            {
                // The offset has just been moved past the terminating byte, so this exclusive
                // range covers all the component's bytes, both the continuation bytes and the
                // final one.
                byte[] num = Arrays.copyOfRange(oidRaw, pp,offset);

                for (int i = 0; i < num.length; ++i)
                {
                   // Clears the continuation bit so that only the 7 data bits remain and each byte
                   // adds a value from 0 to 127.
                   num[i] &= 0x7F;
                }

                // Reads the 7-bit groups most significant first, so 0x06 0x48 gives 6 * 128 + 72 = 840.
                long res = 0;
                for (int n = 0; n < num.length; ++n)
                {
                    res = (res << 7) + num[n];
                }

                // Appends the assembled arc to the dotted text. For example, 0x86 0x48 masks to 6
                // and 72 and appends ".840".
                oid += "." + res;
                // Moves to the byte after the terminating one, ready for the next component.
                pp = offset;
            }
            else if (offset != oidRaw.length - 1)
            {
                // Continuation bytes ran to the end of the array with no terminating byte, so the
                // partial text is dropped and "Unknown" is returned instead.
                oid = "Unknown";
                break;
            }
            else
            {
                pp = offset;
            }
        } while (pp < oidRaw.length);

        // The result has no tag or length prefix handling: the input is taken to be content bytes
        // only.
        return oid;
    }

    /**
     * Decodes the bytes first, so an OID that has no description comes back as its dotted text,
     * and a truncated component gives "Unknown".
     */
    public static String lookupName(byte[] oid)
    {
        String oidDecoded = decodeOid(oid);
        return oidDecoded != null ? lookupName(oidDecoded) : oidDecoded;
    }


    /**
     * Produces DER content bytes only, with no tag or length, in the same layout decodeOid reads.
     * The input needs at least two numeric components, or it throws ArrayIndexOutOfBoundsException
     * or NumberFormatException.
     */
    public static byte[] encodeOid(final String oid)
    {
        String[] comps = oid.split("\\.");

        // Gives each component a 64-byte slot, which is more than the at most ten 7-bit groups a
        // long can need; the array is trimmed at the end.
        byte[] stream = new byte[comps.length * 64];
        int pos = 0;

        // Packs the first two arcs into one byte. For example, "1.2" gives 40 * 1 + 2 = 42, which
        // is 0x2A.
        stream[pos++] = (byte) (40 * Integer.parseInt(comps[0]) + Integer.parseInt(comps[1]));

        // Scratch buffer that holds one component's 7-bit groups and is reused for each component.
        byte[] tmp = new byte[64];
        for (int index = 2; index < comps.length; ++index)
        {
        	String compi = comps[index];
            int pp = 0;
            long val = Long.parseLong(compi);
            // Splits the value into 7-bit groups, least significant first. A value of zero still
            // produces one group.
            do {
                tmp[pp++] = (byte) (val & 0x7F);
                val = val >>> 7;
            } while (val > 0);

            // Writes the groups back most significant first and sets the continuation bit on all
            // but the last. For example, 840 splits into 72 then 6 and is written as 0x86 0x48, so
            // "1.2.840" encodes as 0x2A 0x86 0x48.
            for (int n = pp - 1; n > 0; n--)
                stream[pos++] = (byte) (tmp[n] | 0x80);
            // The lowest group goes last with its high bit clear, which marks the end of the
            // component for the decoder.
            stream[pos++] = tmp[0];
        }

        // Trims the buffer to the bytes actually written.
        return Arrays.copyOfRange(stream, 0, pos);
    }

    /**
     * The test is true only when StringUtils.compare returns 0 for the decoded dotted text and the
     * given string, so asn1Id must be in dotted-decimal form, not a description.
     */
    public static boolean matchesOid(byte[] oid, String asn1Id)
    {
        final String oidDecoded = decodeOid(oid);
        return StringUtils.compare(oidDecoded, asn1Id) == 0;
    }


}
