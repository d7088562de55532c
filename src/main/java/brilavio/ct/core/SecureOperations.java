package brilavio.ct.core;

public abstract interface SecureOperations
{
  public abstract byte[] wrapKey(byte[] data);
  
  public abstract byte[] unwrapKey(byte[] data);
  
  public abstract byte[] sign(byte[] data);
  
  public abstract byte[] verify(byte[] data);
}
