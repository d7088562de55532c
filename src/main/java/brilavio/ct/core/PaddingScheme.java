/*
 * Contract CbcMode uses to fill a short final block and strip padding.
 */
package brilavio.ct.core;

public interface PaddingScheme
{
  void addPadding(byte[] block, int bytesSoFar);
  
  boolean requiresPadding();
  
  byte[] removePadding(byte[] paddedData);
}
