/*
 * Declares a serializable block cipher that encrypts and decrypts byte arrays and reports its
 * block size and padding.
 */
package brilavio.crypto.api;

import java.io.Serializable;

public interface Cipher extends Serializable {
   byte[] encrypt(byte[] data);

   int getBlockSize();

   boolean isPadded();

   byte[] decrypt(byte[] data);
}
