/*
 * Masks an 8-byte ISO PIN block and undoes that masking. encodeSmartPin asks PinBlock for the ISO
 * block, overwrites its last byte with the XOR of the first seven, then XORs in a mask built from
 * a numeric source and a second mask built from a padded PIN value. decodeSmartPin XORs the same
 * two masks back out, checks that all eight bytes XOR to zero, and hands the block to PinBlock to
 * read the PIN. Both public methods log failures and return null instead of throwing.
 */
package brilavio.pinblock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

import brilavio.if_.pin.PinBlock;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class PinBlockSmartPin
{
	private boolean debugEnabled;
	/**
	 * Kept between calls: decodeSmartPin replaces it only when given a non-null source, so a null
	 * source reuses the last one. If no source was ever set, Long.parseLong fails and the decode
	 * returns null.
	 */
	private String pinSource = null;
	public PinBlockSmartPin() 
	{
	}
	

	/**
	 * Here smartpin plays the part of pinvalueToSend in encodeSmartPin, and pinSourceLocal that of
	 * pinNumberSource. The caller's pinBlock array is unmasked in place, so it is changed even
	 * when decoding fails.
	 */
	public String decodeSmartPin(byte[] pinBlock,String smartpin,String pinSourceLocal) 
	{
		String resu=null;

		try
		{
			if(pinBlock.length==8)
			{
				byte[] pinvalue= padPin(smartpin);
				if(debugEnabled)
					ILogs.IDebugManager.LogDebug(pinvalue, "E3", "PinBlockSmartPin","decodeSmartPin");
				if(pinSourceLocal != null)
					pinSource = pinSourceLocal;
				byte[] y = encodeSmartPinNumber(pinSource);
				if(debugEnabled)
					ILogs.IDebugManager.LogDebug(y, "E2", "PinBlockSmartPin","decodeSmartPin");
				
				// XOR order does not matter, so removing the PIN mask before the number mask still
				// undoes encodeSmartPin.
				xorBlocks(pinBlock,pinvalue);
				xorBlocks(pinBlock,y);

				if(debugEnabled)
					ILogs.IDebugManager.LogDebug(pinBlock, "ofuscated", "PinBlockSmartPin","decodeSmartPin");
				int checksumtoverify = 0;
				for(int i=0;i<8;i++)
				{
					checksumtoverify =checksumtoverify ^ (pinBlock[i]&0xFF);
				}
				// Zero is expected because encodeSmartPin set byte 7 to the XOR of bytes 0 to 6,
				// so XORing all eight bytes cancels out.
				if(checksumtoverify==0)
				{
					PinBlock pinDecoder = new PinBlock();
					pinDecoder.setDebug(debugEnabled);
					if(pinDecoder.decodeIso(pinBlock))
					{
						resu = pinDecoder.getPin();
						
					}
					else
					{
						ILogs.IMonitoringManager.LogMonitoring("invalid pin block","PinBlockSmartPin","decodeSmartPin");
					}
				}
				else
				{
					ILogs.IMonitoringManager.LogMonitoring("invalid checksum","PinBlockSmartPin","decodeSmartPin");
				}
			}
			else
			{
				ILogs.IMonitoringManager.LogMonitoring("Unmanaged pin block size "+pinBlock.length,"PinBlockSmartPin","decodeSmartPin");
			}	
		}
        catch (Exception e) 
		{
        	ILogs.IMonitoringManager.LogMonitoring("Error !! ","PinBlockSmartPin","decodeSmartPin");
        	ILogs.IExceptionManager.LogException(e,"PinBlockSmartPin");
       	}
		return resu;
	}

	public void setDebugEnabled(boolean debugEnabled) 
	{
		this.debugEnabled = debugEnabled;
	}

	/**
	 * Writes the result into b1, so the first argument is mutated; both blocks must be exactly 8
	 * bytes.
	 */
	private void xorBlocks(byte[] b1,byte[] b2)
	{
		if((b1.length!=8) || b2.length!=8)
			throw new InvalidParameterException("wrong smartpin block length");
		else
		{
			for(int i=0;i<8;i++)
			{
				b1[i]= (byte) (b1[i] ^ b2[i]);
			}
		}
	}
	
	private byte[] encodeSmartPinNumber(String number) throws IOException 
	{
		long l = Long.parseLong(number);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        dout.writeLong(l);
        dout.close();

        byte[] sources = bout.toByteArray();// recuperation des 8 octets du long dans un tableau

        // the low 4 bytes of the number, repeated in both halves of the block
        byte[] dest=new byte[8];
        // For "258" the long's bytes are 00 00 00 00 00 00 01 02, so dest becomes 00 00 01 02 00
        // 00 01 02. Text that is not a decimal long makes parseLong throw, and the public callers
        // catch that.
        for(int i=3,j=sources.length-1;i>=0;i--,j--)
        {
        	dest[i]=sources[j];
        	dest[i+4]=sources[j];
        }
		return dest;
	}

	
	
	public byte[] encodeSmartPin(String smartpin,String pinvalueToSend,String pinNumberSource)
	{
		byte[] result=null;

		try 
		{	
			PinBlock pinBlock = new PinBlock(smartpin);
			result=pinBlock.encodeIso();
			// Assumes encodeIso returned at least 8 bytes. Only bytes 0 to 6 feed the checksum,
			// because byte 7 is overwritten with it next.
			int checksum = result[0]&0xFF;
			for(int i=1;i<7;i++)
				checksum ^= (result[i]&0xFF);
			if(debugEnabled)
				ILogs.IDebugManager.LogDebug(result, "E1", "PinBlockSmartPin","encodeSmartPin");
			result[7] = (byte)(checksum);
			if(debugEnabled)
				ILogs.IDebugManager.LogDebug(result, "E1", "PinBlockSmartPin","encodeSmartPin");

			byte[] y = encodeSmartPinNumber(pinNumberSource);
			if(debugEnabled)
				ILogs.IDebugManager.LogDebug(y, "E2", "PinBlockSmartPin","encodeSmartPin");
			
			byte[] pinvalue= padPin(pinvalueToSend);
			if(debugEnabled)
				ILogs.IDebugManager.LogDebug(pinvalue, "E3", "PinBlockSmartPin","encodeSmartPin");
			xorBlocks(result,y);
			xorBlocks(result,pinvalue);
		}
        catch (Exception e) 
		{
        	ILogs.IMonitoringManager.LogMonitoring("Error !! ","PinBlockSmartPin","encodeSmartPin");
        	ILogs.IExceptionManager.LogException(e,"PinBlockSmartPin");
        	result = null;
       	}
		return result;
	}


	/**
	 * Uses the platform default charset. Input longer than 8 bytes is cut to its first 8, exactly
	 * 8 bytes are returned as they are, and shorter input is padded with bytes equal to the pad
	 * count: "1234" gives 31 32 33 34 04 04 04 04, and an empty string gives eight bytes of 08.
	 */
	private byte[] padPin(String output) 
	{
		byte[] input = output.getBytes();
		if (input.length > 8)
		{
			byte[] result = new byte[8];
			for (int i = 0; i < 8; i++) 
			{
				result[i] = input[i];
			}
			return result;
		} 
		else if (input.length >= 8)
		{
			return input;
		} 
		else 
		{
			byte[] result = new byte[8];
			for (int i = 0; i < input.length; i++)
			{
				result[i] = input[i];
			}
			byte padByte= (byte)(8-input.length);
			for (int i = input.length; i < 8; i++)
			{
				result[i] = padByte;
			}
			return result;
		}
	}
}
