/*
 * Builds a fresh Sha1Digest, Sha256Digest or SHA-1 based Hmac on every call, so calls share no
 * state and can run independently; IOExceptions from the digests pass straight through.
 */
package brilavio.ct.digest;

import java.io.IOException;

public class DigestFacade
{
  public byte[] sha1(byte[] message)
    throws IOException
  {
    return new Sha1Digest().compute(message);
  }
  
  public byte[] hmacSha1(byte[] key, byte[] message)
    throws IOException
  {
    Sha1Digest sha1Implem = new Sha1Digest();
    
    Hmac hmacSha1 = new Hmac(sha1Implem);
    return hmacSha1.computeMac(key, message);
  }
  
  public byte[] sha256(byte[] message)
    throws IOException
  {
    return new Sha256Digest().compute(message);
  }
}
