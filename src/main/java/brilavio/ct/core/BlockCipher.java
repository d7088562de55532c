package brilavio.ct.core;

public abstract interface BlockCipher
{
  public abstract int getBlockSize();
  
  public abstract void setKey(byte[] key);
  
  public abstract void setForEncryption(boolean forEncryption);
  
  public abstract byte[] encryptBlock(byte[] block);
  
  public abstract byte[] decryptBlock(byte[] block);
}
