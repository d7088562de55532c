/*
 * Computes an HMAC over a supplied hash: the key, padded to a 64-byte block and XORed with an
 * inner pad, is prefixed to the data and hashed. That inner hash, behind the outer-padded key, is
 * hashed again to give the result.
 */
package brilavio.ct.digest;

import java.io.IOException;

import brilavio.crypto.api.HashAlgorithm;
import brilavio.ct.core.MacAlgorithm;

public class Hmac
  implements MacAlgorithm
{
  private static final long serialVersionUID = 1L;
  private HashAlgorithm hashFunction;
  
  public Hmac(HashAlgorithm hashFn)
  {
    this.hashFunction = hashFn;
  }
  
  @Override
  public byte[] computeMac(byte[] key, byte[] data)
    throws IOException
  {
    // Block size is fixed at 64 bytes whatever hash is supplied; a key of exactly 64 bytes is used
    // directly.
    int hashBlockSize = 64;
    // a key longer than the block is replaced by its hash
    if (key.length > hashBlockSize) {
      key = this.hashFunction.compute(key);
    }
    int keySize = key.length;
    int dataSize = data.length;
    // Holds the 64-byte inner-padded key followed by the data, so its length is 64 plus the data
    // length.
    byte[] tmpArray = new byte[hashBlockSize + dataSize];
    

    for (int i = 0; i < keySize; i++) {
      tmpArray[i] = ((byte)(key[i] ^ 0x36));
    }
    // Filling with 54 (0x36) equals XORing zero key bytes with the pad; a 16-byte key leaves 48
    // such bytes.
    for (int i = keySize; i < hashBlockSize; i++) {
      tmpArray[i] = 54;
    }
    for (int i = 0; i < dataSize; i++) {
      tmpArray[(hashBlockSize + i)] = data[i];
    }
    byte[] innerHash = this.hashFunction.compute(tmpArray);
    

    // outer block sized for a 20-byte inner hash
    tmpArray = new byte[84];
    for (int i = 0; i < keySize; i++) {
      tmpArray[i] = ((byte)(key[i] ^ 0x5C));
    }
    // 92 is 0x5C, the outer pad applied to the implicit zero key bytes.
    for (int i = keySize; i < hashBlockSize; i++) {
      tmpArray[i] = 92;
    }
    // Copies exactly 20 bytes of the inner hash after the 64-byte outer-padded key.
    for (int i = 0; i < 20; i++) {
      tmpArray[(i + hashBlockSize)] = innerHash[i];
    }
    return this.hashFunction.compute(tmpArray);
  }
}
