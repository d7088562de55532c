/*
 * Declares a byte encoder that takes a block size, an enabled flag and a key, then encodes or
 * decodes and exposes its state.
 */
package brilavio.crypto.api;

public interface Encoder {
   void setBlockSize(int blockSize);

   void setEnabled(boolean enabled);

   void setKey(byte[] key);

   byte[] getState();

   byte[] encode(byte[] data);

   byte[] decode(byte[] data);
}
