package brilavio.ct.core;

public abstract interface BlockTransform
{
  public abstract byte[] encrypt(byte[] data);
  
  public abstract byte[] encryptWithIv(byte[] data, byte[] iv);
  
  public abstract byte[] decrypt(byte[] data);
}
