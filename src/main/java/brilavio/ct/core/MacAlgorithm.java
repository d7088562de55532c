package brilavio.ct.core;

import java.io.IOException;
import java.io.Serializable;

public abstract interface MacAlgorithm
  extends Serializable
{
  public abstract byte[] computeMac(byte[] key, byte[] data)
    throws IOException;
}
