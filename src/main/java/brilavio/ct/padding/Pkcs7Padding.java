/*
 * Pads the rest of a block with bytes whose value is the number of bytes added, and on removal
 * strips a matching run from the end. Because requiresPadding is true, CbcMode always adds
 * padding, using a whole extra block when the input is block-aligned.
 */
package brilavio.ct.padding;

import brilavio.ct.core.PaddingScheme;

public class Pkcs7Padding
  implements PaddingScheme
{
  @Override
  public void addPadding(byte[] paddedBlock, int bytesSoFar)
  {
    // A full block gets no bytes; when called with 0, a 16-byte block is filled with sixteen bytes
    // of 16.
    if (bytesSoFar < paddedBlock.length)
    {
      // With 13 bytes in a 16-byte block, three bytes of value 3 are written.
      byte paddingByte = (byte)(paddedBlock.length - bytesSoFar);
      while (bytesSoFar < paddedBlock.length)
      {
        paddedBlock[bytesSoFar] = paddingByte;
        bytesSoFar++;
      }
    }
  }
  
  @Override
  public boolean requiresPadding()
  {
    return true;
  }
  
  @Override
  public byte[] removePadding(byte[] paddedData)
  {
    byte paddingByte = paddedData[(paddedData.length - 1)];
    
    // count trailing padding bytes, at most as many as the padding byte announces
    int paddingSize = 0;
    while ((paddingSize < paddingByte) && (paddingSize < paddedData.length)
        && (paddedData[(paddedData.length - paddingSize - 1)] == paddingByte)) {
      paddingSize++;
    }
    // Padding is removed only when the whole announced run matches; data ending 2,3 counts 1
    // against 3 and is returned unchanged.
    if (paddingSize == paddingByte)
    {
      byte[] temp = new byte[paddedData.length - paddingSize];
      for (int i = 0; i < temp.length; i++) {
        temp[i] = paddedData[i];
      }
      paddedData = temp;
    }
    return paddedData;
  }
}
