/*
 * Declares a serializable signer that signs or verifies data, signs a ready digest, hashes data,
 * and reports its key, algorithm, provider, subject, label, key size and readiness.
 */
package brilavio.crypto.api;

import java.io.Serializable;

public interface Signer extends Serializable {
   boolean verifyName(String name);

   boolean verify(byte[] data, byte[] signature);

   byte[] getPublicKey();

   byte[] sign(byte[] data);

   String getAlgorithm();

   byte[] signDigest(byte[] digest);

   String getProvider();

   byte[] hash(byte[] data);

   String getKeyName();

   String getSubject();

   boolean isReady();

   int getKeySize();

   String getLabel();
}
