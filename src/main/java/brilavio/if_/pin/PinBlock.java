/*
 * Holds a clear PIN of 4 to 12 digits and converts it to and from a block of 16 hex characters.
 * The block is laid out as a nibble 1, a length nibble, the digits, then random hex fill.
 * encodeIso needs a PIN set by the checking constructor or by a successful decodeIso.
 */
package brilavio.if_.pin;

import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.util.Random;

import brilavio.fw.util.HexCodec;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class PinBlock
{
  private String pin = null;

  // hex nibble for each pin length (4..12)
  private static final char[] digits = 
    { ' ', ' ', ' ', ' ', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c' };

  private boolean debug;

  public String getPin() {
    return pin;
  }

  public PinBlock() {
  }
  
  public PinBlock(String pClearPin) {
    this(pClearPin, null);
  }

  
  public void setDebug(boolean pDebug) {
    
    debug = pDebug;
    
  }
  
   /**
    * Rejects only a null PIN or a length outside 4..12.
    */
   public PinBlock(String pClearPin, String pSubId) {
     if ( pClearPin == null || pClearPin.length() < 4 || pClearPin.length() > 12 ) {
       throw new InvalidParameterException("Wrong pin format");
     }
     pin = pClearPin;
  }

   public boolean decodeIso(byte[] pin_block_block) {
     
     boolean ret = false;
     
     // The high nibble of byte 0 selects the format, and only 1 is handled.
     int pin_block_header = pin_block_block[0] >>> 4;

     if (pin_block_header == 1) {

       int length_pin = (pin_block_block[0] & (0x0f));
       if (length_pin < 4 || length_pin > 12) {
         ILogs.IMonitoringManager.LogMonitoring("Error:Oversize lng pin " + length_pin , "PinBlockIso", "decodeIso");                        
         return ret;
       } else {
         if(debug) {
           ILogs.IDebugManager.LogDebug("Lng pin " + length_pin, "PinBlockIso", "decodeIso" );
         }
       }
       
       try {
          // Block 14 12 34 FF... encodes as "141234ff...". With length 4, characters 2..5 give
          // "1234". A failure here returns false and leaves pin unchanged.
          pin = HexCodec.encode(pin_block_block).substring(2, length_pin + 2);
         if(debug) {
           ILogs.IDebugManager.LogDebug("PIN decoded", "PinBlockIso", "decodeIso");
         }
         return true;
       } catch (Exception e) {
        return ret;
       }
     } else {
       ILogs.IMonitoringManager.LogMonitoring("Unmanaged pin block format " + " Iso-" + pin_block_header, "PinBlockIso", "decodeIso" );
       return ret;
     }
   }  
  
  public byte[] encodeIso() {

    StringBuilder b = new StringBuilder();
    
    b.append("1");

    // Takes the length nibble from the table: 4 gives '4' and 10 gives 'a'.
    b.append(digits[pin.length()]);

    b.append(pin);

    Random random = new SecureRandom();
    
    // Each random int adds up to 8 hex characters, so the loop runs until there are at least 16
    // and then truncates. A 4-digit PIN gives "14" + "1234" plus 10 random characters.
    while ( b.length() < 16 ) {
      b.append(Integer.toHexString(random.nextInt()));
    }
    b.setLength(16);
    
    byte[] pinBlock = HexCodec.decode(b.toString());
    return pinBlock;
  }


}
