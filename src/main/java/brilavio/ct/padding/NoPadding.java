/*
 * Pass-through padding scheme: it adds nothing, never asks for an extra block and returns data
 * unchanged, so CbcMode output matches whole-block input length.
 */
package brilavio.ct.padding;

import brilavio.ct.core.PaddingScheme;

public class NoPadding
  implements PaddingScheme
{
  @Override
  public void addPadding(byte[] paddedBlock, int bytesSoFar) {}
  
  @Override
  public boolean requiresPadding()
  {
    return false;
  }
  
  @Override
  public byte[] removePadding(byte[] paddedData)
  {
    return paddedData;
  }
}
