/*
 * Contract for a keyed MAC over byte arrays; Hmac implements it.
 */
package brilavio.ct.core;

import java.io.IOException;
import java.io.Serializable;

public interface MacAlgorithm
  extends Serializable
{
  byte[] computeMac(byte[] key, byte[] data)
    throws IOException;
}
