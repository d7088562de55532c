/*
 * Computes a SHA-1 digest in one pass. compute feeds each whole 64-byte block to compressBlock,
 * which updates the five-word chaining state in hmemory in place. The leftover bytes get a 0x80
 * marker, zeros and the bit length in the last eight bytes, taking one or two more compressions.
 * The five state words are then written in order through ByteArrayUtils.intToBytes to form the
 * digest.
 */
package brilavio.ct.digest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import brilavio.crypto.api.HashAlgorithm;
import brilavio.ct.util.ByteArrayUtils;

public class Sha1Digest
  implements HashAlgorithm
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Reads block as sixteen big-endian words, expands them to 80, runs 80 rounds and adds the
   * results into hmemory, which is both input and output.
   */
  private void compressBlock(byte[] block, int[] hmemory)
  {
    int[] w = new int[16];
    int[] h = new int[5];
    int i;
    for (i = 0; i < 16; i++)
    {
      w[i] = 0;
      for (int j = 0; j < 4; j++)
      {
        w[i] <<= 8;
        // Masking with 0xFF stops sign extension; byte -1 adds 255, not -1.
        w[i] += (block[((i << 2) + j)] & 0xFF);
      }
    }
    for (i = 0; i < 5; i++) {
      h[i] = hmemory[i];
    }
    int j = h[0];
    int m = h[1];
    int n = h[2];
    int k = h[3];
    int l = h[4];
    

    int[] r = new int[80];
    for (i = 0; i < 16; i++) {
      r[i] = w[i];
    }
    for (i = 16; i < 80; i++) {
      // Each later word is the left-rotate by one of the XOR of words 3, 8, 14 and 16 places back.
      r[i] = Integer.rotateLeft(r[(i - 3)] ^ r[(i - 8)] ^ r[(i - 14)] ^ r[(i - 16)], 1);
    }
    int u;
    int f;
    for (i = 0; i < 80; i++)
    {
      // Rounds 0-19, 20-39, 40-59 and 60-79 each use their own function f and additive constant u.
      if (i <= 19)
      {
        // XOR with 0xFFFFFFFF is bitwise NOT, so each bit of f comes from n where m has a 1 and
        // from k where m has a 0.
        f = m & n | (m ^ 0xFFFFFFFF) & k;
        u = 1518500249;
      }
      else
      {
        if (i <= 39)
        {
          f = m ^ n ^ k;
          u = 1859775393;
        }
        else
        {
          if (i <= 59)
          {
            // Majority: a bit of f is 1 where at least two of m, n and k have a 1.
            f = m & n | m & k | n & k;
            u = -1894007588;
          }
          else
          {
            f = m ^ n ^ k;
            u = -899497514;
          }
        }
      }
      // int addition wraps modulo 2^32, which the sum relies on.
      int tmp = Integer.rotateLeft(j, 5) + f + l + u;
      tmp += r[i];
      // Working variables shift down one place, with m rotated left by 30 into n.
      l = k;
      k = n;
      n = Integer.rotateLeft(m, 30);
      m = j;
      j = tmp;
    }
    // Adds this block's result to the state it started from rather than replacing it.
    h[0] += j;
    h[1] += m;
    h[2] += n;
    h[3] += k;
    h[4] += l;
    for (i = 0; i < 5; i++) {
      hmemory[i] = h[i];
    }
  }
  
  @Override
  public byte[] compute(byte[] message)
    throws IOException
  {
    // Initial five-word chaining state, updated in place by each compressBlock call.
    int[] hmemory = { 1732584193, -271733879, -1732584194, 271733878, -1009589776 };
    
    byte[] block = new byte[64];
    

    int nextBlockOffset = 0;
    // A block is taken only when 64 whole bytes remain, so a 64-byte message is consumed here and
    // leaves nBytesLeft at 0.
    for (int blockNumber = 0; blockNumber <= message.length - 64; blockNumber += 64)
    {
      for (int offset = 0; offset < 64; offset++) {
        block[offset] = message[(blockNumber + offset)];
      }
      compressBlock(block, hmemory);
      nextBlockOffset = blockNumber + 64;
    }
    int nBytesLeft = message.length - nextBlockOffset;
    
    int offset = 0;
    for (offset = 0; offset < nBytesLeft; offset++) {
      block[offset] = message[(nextBlockOffset + offset)];
    }
    // Up to 55 leftover bytes leave room for the marker and eight length bytes; 60 leftover bytes
    // take the else branch, which compresses this block and puts the length in a zeroed extra one.
    if (message.length - nextBlockOffset < 56)
    {
      // Byte.MIN_VALUE is 0x80, the single 1 bit that follows the message.
      block[(offset++)] = Byte.MIN_VALUE;
      while (offset < 56)
      {
        block[offset] = 0;
        offset++;
      }
    }
    else
    {
      block[(offset++)] = Byte.MIN_VALUE;
      while (offset < 64)
      {
        block[offset] = 0;
        offset++;
      }
      compressBlock(block, hmemory);
      for (offset = 0; offset < 56; offset++) {
        block[offset] = 0;
      }
    }
    // The bit length goes big-endian into bytes 56 to 63 by repeated % 256 and / 256; a 3-byte
    // message gives 24 in byte 63 and zeros before it.
    int messageBitLength = message.length << 3;
    for (offset = 1; offset <= 8; offset++)
    {
      block[(64 - offset)] = ((byte)(messageBitLength % 256));
      messageBitLength /= 256;
    }
    // Any value left after eight bytes means the length did not fit, and the digest is refused.
    if (messageBitLength > 0) {
      throw new IOException("Sha1 : input too long");
    }
    compressBlock(block, hmemory);
    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    for (offset = 0; offset < 5; offset++) {
      oStream.write(ByteArrayUtils.intToBytes(hmemory[offset]));
    }
    byte[] digest = oStream.toByteArray();
    oStream.close();
    return digest;
  }
  
  /**
   * Digest size in bytes: five 32-bit words.
   */
  @Override
  public int getHashSize()
  {
    return 20;
  }
  
  @Override
  public String getName()
  {
    return "SHA1";
  }
}
