/*
 * Declares a serializable hash that turns bytes into a digest and reports its name and size;
 * computing may throw IOException.
 */
package brilavio.crypto.api;

import java.io.IOException;
import java.io.Serializable;

public interface HashAlgorithm extends Serializable {
   byte[] compute(byte[] data) throws IOException;

   String getName();

   int getHashSize();
}
