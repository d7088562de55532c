/*
 * Runs a BlockCipher in cipher block chaining mode with a pluggable PaddingScheme. encrypt XORs
 * each plaintext block with the previous ciphertext block, or the IV for the first, before
 * encrypting, and pads the last short block. decrypt undoes this block by block and strips padding
 * from the joined output. setKey hands the key straight to the wrapped cipher, whose state every
 * call on this instance shares.
 */
package brilavio.ct.mode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

import brilavio.ct.core.BlockCipher;
import brilavio.ct.core.PaddingScheme;

public class CbcMode
{
  private BlockCipher cipher;
  private PaddingScheme padding;
  /**
   * Block size in bytes, derived from the cipher's bit size.
   */
  private int blockSize;
  
  public void setKey(byte[] key)
  {
    this.cipher.setKey(key);
  }
  
  public byte[] encrypt(byte[] pt, byte[] iv)
    throws IOException
  {
    // One buffer reused for every block; each pass overwrites it.
    byte[] inputBlock = new byte[this.blockSize];
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    
    byte[] lastOutputBlock = iv;
    for (int inputOffset = 0; inputOffset < pt.length; inputOffset += this.blockSize)
    {
      // The last chunk may be shorter than a block; a 20-byte input with 16-byte blocks gives
      // chunks of 16 and 4.
      int byteCount = pt.length - inputOffset;
      if (byteCount > this.blockSize) {
        byteCount = this.blockSize;
      }
      int j;
      for (j = 0; j < byteCount; j++) {
        inputBlock[j] = pt[(inputOffset + j)];
      }
      // Only a short final chunk is padded here; the 4-byte chunk gets 12 bytes of padding.
      if (byteCount < this.blockSize) {
        this.padding.addPadding(inputBlock, byteCount);
      }
      // with a null IV only the first block is left unchained
      if (lastOutputBlock != null) {
        for (j = 0; j < this.blockSize; j++) {
          inputBlock[j] = ((byte)(inputBlock[j] ^ lastOutputBlock[j]));
        }
      }
      // The returned block becomes the chaining value for the next block.
      byte[] outputBlock = this.cipher.encryptBlock(inputBlock);
      
      outStream.write(outputBlock);
      lastOutputBlock = outputBlock;
    }
    // A padding scheme that needs it gets a whole extra block when the length is a multiple of the
    // block size: 32 bytes with Pkcs7Padding encrypt to 48. Empty input also lands here and yields
    // one block.
    if ((this.padding.requiresPadding()) && (pt.length % this.blockSize == 0))
    {
      // Starting at 0 makes addPadding fill the whole block.
      this.padding.addPadding(inputBlock, 0);
      if (lastOutputBlock != null) {
        for (int j = 0; j < this.blockSize; j++) {
          inputBlock[j] = ((byte)(inputBlock[j] ^ lastOutputBlock[j]));
        }
      }
      byte[] outputBlock = this.cipher.encryptBlock(inputBlock);
      outStream.write(outputBlock);
    }
    byte[] ct = outStream.toByteArray();
    outStream.close();
    return ct;
  }
  
  public CbcMode(BlockCipher cipher, PaddingScheme padding)
  {
    this.cipher = cipher;
    this.padding = padding;
    // Converts bits to bytes; a 128-bit cipher gives 16.
    this.blockSize = (cipher.getBlockSize() / 8);
  }
  
  public byte[] decrypt(byte[] ct, byte[] iv)
    throws IOException
  {
    byte[] inputBlock = new byte[this.blockSize];
    byte[] prevInputBlock = new byte[this.blockSize];
    // Ciphertext must be whole blocks, or an exception is thrown before any decryption.
    if (ct.length % this.blockSize != 0) {
      throw new InvalidParameterException("Input length not modulo " + this.blockSize);
    }
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    // A null IV becomes a zero block, matching encrypt's unchained first block, since XOR with
    // zeros changes nothing.
    if (iv != null) {
      for (int i = 0; i < this.blockSize; i++) {
        prevInputBlock[i] = iv[i];
      }
    } else {
      for (int i = 0; i < this.blockSize; i++) {
        prevInputBlock[i] = 0;
      }
    }
    for (int inputOffset = 0; inputOffset < ct.length; inputOffset += this.blockSize)
    {
      int maxBytes = ct.length - inputOffset;
      if (maxBytes > this.blockSize) {
        maxBytes = this.blockSize;
      }
      for (int j = 0; j < this.blockSize; j++) {
        inputBlock[j] = ct[(j + inputOffset)];
      }
      // Each decrypted block is XORed with the previous ciphertext block, or the IV for the first.
      byte[] outputBlock = this.cipher.decryptBlock(inputBlock);
      for (int j = 0; j < this.blockSize; j++) {
        outputBlock[j] = ((byte)(outputBlock[j] ^ prevInputBlock[j]));
      }
      outStream.write(outputBlock);
      // Copies the ciphertext block because inputBlock is overwritten on the next pass.
      for (int j = 0; j < this.blockSize; j++) {
        prevInputBlock[j] = inputBlock[j];
      }
    }
    byte[] tempPt = outStream.toByteArray();
    // Padding is stripped once from the whole joined plaintext, not per block.
    byte[] pt = this.padding.removePadding(tempPt);
    outStream.close();
    return pt;
  }
}
