/*
 * Contract for whole-message encryption and decryption, optionally with a supplied IV.
 */
package brilavio.ct.core;

public interface BlockTransform
{
  byte[] encrypt(byte[] data);
  
  byte[] encryptWithIv(byte[] data, byte[] iv);
  
  byte[] decrypt(byte[] data);
}
