package brilavio.ct.core;

public abstract interface PaddingScheme
{
  public abstract void addPadding(byte[] block, int bytesSoFar);
  
  public abstract boolean requiresPadding();
  
  public abstract byte[] removePadding(byte[] paddedData);
}
