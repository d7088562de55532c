/*
 * Contract for a one-block cipher; CbcMode reads getBlockSize as bits.
 */
package brilavio.ct.core;

public interface BlockCipher
{
  int getBlockSize();
  
  void setKey(byte[] key);
  
  void setForEncryption(boolean forEncryption);
  
  byte[] encryptBlock(byte[] block);
  
  byte[] decryptBlock(byte[] block);
}
