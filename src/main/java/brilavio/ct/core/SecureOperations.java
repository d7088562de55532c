/*
 * Contract for key wrapping, unwrapping, signing and verifying over byte arrays.
 */
package brilavio.ct.core;

public interface SecureOperations
{
  byte[] wrapKey(byte[] data);
  
  byte[] unwrapKey(byte[] data);
  
  byte[] sign(byte[] data);
  
  byte[] verify(byte[] data);
}
