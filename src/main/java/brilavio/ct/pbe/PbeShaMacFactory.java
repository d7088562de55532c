package brilavio.ct.pbe;

import java.security.InvalidParameterException;

import brilavio.crypto.api.HashAlgorithm;
import brilavio.ct.digest.Sha1Digest;
import brilavio.ct.digest.Sha256Digest;
import brilavio.fo.oid.ObjectIdRegistry;

/**
 * Derives a MAC key from a password, using the digest selected by its algorithm identifier.
 *
 */
public class PbeShaMacFactory
{
  
  public static byte[] computeMac(String password, String dataAlg, byte[] salt, int iterations)
  {
      HashAlgorithm digestAlgo = null;
      // SHA-1 sits in the OIW arc and SHA-256 in the NIST one
      if (!dataAlg.startsWith(ObjectIdRegistry.oiwAlgorithmOid) && !dataAlg.startsWith(ObjectIdRegistry.nistAlgorithmOid)) {
            throw new InvalidParameterException("Unknown Algorithm requested (" + ObjectIdRegistry.lookupName(dataAlg) + ")");
      }
      
      if (dataAlg.equals(ObjectIdRegistry.sha1Oid)) {
          digestAlgo = new Sha1Digest();
      } else if (dataAlg.equals(ObjectIdRegistry.sha256Oid)){
          digestAlgo = new Sha256Digest();
      } else {
            throw new InvalidParameterException("Undefined Algorithm requested (" + ObjectIdRegistry.lookupName(dataAlg) + ")");
      }
      
      return PbeShaKeys.deriveKeyForAlgorithm(password, salt, iterations, KeyType.MAC, digestAlgo);
  }
}
