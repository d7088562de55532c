/*
 * Produces values for a SmartPin exchange: a Unix timestamp in seconds, a Base64 encryption of a
 * keyword, and two short MACs over a request or a reference. Encryption and both MACs use a key
 * fetched from the customer secure store with the MAC type, the "smartpin" label and the
 * customerRef given at construction. That key drives TripleDesCipher in CbcMode with NoPadding, so
 * each input is first brought to a multiple of 8 bytes. Each crypto method logs and returns null
 * when the key is missing or any step throws.
 */
package brilavio.smartpin.coding;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import brilavio.ct.des.TripleDesCipher;
import brilavio.ct.digest.Sha256Digest;
import brilavio.ct.mode.CbcMode;
import brilavio.ct.padding.NoPadding;
import brilavio.customer.abstracted.ICustomerSecure;
import brilavio.fw.util.Base64;
import brilavio.fw.util.Utf8Converter;
import brilavio.utility.logginglayer.abstracted.ILogs;

public class SmartPinCoding 
{
	/**
	 * Source of the key; each crypto call fetches the key again instead of caching it.
	 */
	private ICustomerSecure customerSecure;
	/**
	 * Selects the key in the store. The customerRef2 arguments of the MAC methods only enter the
	 * signed text and never the key lookup.
	 */
	private String customerRef;
	
	/**
	 * The reference calendar is set to the start of the Unix epoch in UTC, so its time is 0 and
	 * the result is the current time in whole seconds, truncated: 1500 ms after the epoch gives
	 * "1".
	 */
	public String getTimeStamp()
	{
		Date day = new Date();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.YEAR, 1970);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		
		Date reference = calendar.getTime();

		long timeStamp = (day.getTime() - reference.getTime())/1000;
		System.out.println("TIME STAMP ->"+ timeStamp);
		return String.valueOf(timeStamp);
	}

	public String getCryptedKeyWord(String keyWord)
	{
		String strDataSigned = null;
		try
		{
			TripleDesCipher triple = new TripleDesCipher();
			Utf8Converter converter = new Utf8Converter(false);
			byte[] data = converter.decode(keyWord);// result in bytes
			ILogs.IDebugManager.LogDebug("data = [" + data + "]","SmartPinCoding","getCryptedKeyWord");
			// Zero-fills to the next multiple of 8 because NoPadding adds nothing: 13 bytes become
			// 16, 16 bytes stay 16, and an empty keyword stays empty.
			int paddedLength  = data.length;
			if(data.length%8>0) // zero padding up to a multiple of 8 bytes
				paddedLength+=(8-(data.length%8));
			byte[] input = new byte[paddedLength];
			for (int i=0; i<data.length; i++)
				input[i] = data[i];
			for (int i=data.length; i<paddedLength; i++)
				input[i] = 0;
			ILogs.IDebugManager.LogDebug(input, "input", "SmartPinCoding","getCryptedKeyWord");
		
			NoPadding padding = new NoPadding();
			CbcMode mac = new CbcMode(triple,padding);

			String servicePackageName = this.getClass().getPackage().getName();
			String serviceName = servicePackageName.substring(servicePackageName.indexOf(".") + 1,servicePackageName.lastIndexOf("."));

			byte[] keyKcv = customerSecure.get(ICustomerSecure.SEC_INFO_TYPE.MAC, "smartpin", customerRef);
			// A missing key is only logged, and the method then returns null, just as it does on
			// an exception.
			if (keyKcv == null)
			{
				ILogs.IMonitoringManager.LogMonitoring("Error: Unable to retrieve customer key ","SmartPinCoding","getCryptedKeyWord");
			}
			else
			{
				mac.setKey(keyKcv);
				byte[] encrypted = mac.encrypt(input,null);
				ILogs.IDebugManager.LogDebug(encrypted, "Inter", "SmartPinCoding","getCryptedKeyWord");
				// The whole ciphertext is returned Base64-encoded, unlike the MAC methods, which
				// keep only 4 bytes.
				strDataSigned = Base64.encode(encrypted);
			}
		}
		 catch (Exception e) 
		{
			ILogs.IMonitoringManager.LogMonitoring("Error !! ","SmartPinCoding","getCryptedKeyWord");
			ILogs.IExceptionManager.LogException(e,"SmartPinCoding");
		}
		return strDataSigned;
	}
	
	/**
	 * The signed text has the form "RequestRef=...&Customer_REF=...&ControlValue=...&TIME=...",
	 * with both references lower-cased and the other two values used as given. Callers must
	 * therefore pass the same timestamp string to reproduce a MAC; a null argument throws and
	 * yields null.
	 */
	public String getRequestMac(String RequestRef, String customerRef2,String controlValue, String timeStamp)
	{
		String strDataSigned = null;
		byte[] keyKcv;
		try
		{
			String strData = "RequestRef="+RequestRef.toLowerCase()+"&Customer_REF="+customerRef2.toLowerCase()+"&ControlValue="+controlValue+"&TIME="+timeStamp;
			
			ILogs.IDebugManager.LogDebug("RequestRef = [" + RequestRef.toLowerCase() + "]","SmartPinCoding","getMac");
			ILogs.IDebugManager.LogDebug("customerRef = [" + customerRef2.toLowerCase()+ "]","SmartPinCoding","getMac");
			ILogs.IDebugManager.LogDebug("ControlValue = [" + controlValue + "]","SmartPinCoding","getMac");
			ILogs.IDebugManager.LogDebug("time = [" + timeStamp + "]","SmartPinCoding","getMac");

			Sha256Digest sha = new Sha256Digest();
			
			// SHA-256 gives 32 bytes, already a multiple of 8, so nothing needs padding before
			// CbcMode. The text is encoded with the platform default charset.
			byte[] strdata256 = sha.compute(strData.getBytes());

			
			TripleDesCipher triple = new TripleDesCipher();
			NoPadding padding = new NoPadding();
			CbcMode mac = new CbcMode(triple,padding);

			keyKcv = customerSecure.get(ICustomerSecure.SEC_INFO_TYPE.MAC, "smartpin", customerRef);
			if (keyKcv == null)
			{
				ILogs.IMonitoringManager.LogMonitoring("Error: Unable to retrieve customer key ","SmartPinCoding","getMac");
			}
			else
			{
				mac.setKey(keyKcv);
				byte[] encrypted = mac.encrypt(strdata256,null);
				ILogs.IDebugManager.LogDebug(encrypted, "Inter", "SmartPinCoding","getMac");
				// the MAC is the hex form of the last 4 bytes
				StringBuilder sb = new StringBuilder();
				// Four bytes give eight lowercase hex digits: final bytes 0A FF 3C 01 produce
				// "0aff3c01", since %02x formats a negative Byte as its unsigned value.
				for(int i = encrypted.length-4;i<encrypted.length;i++)
				{
					sb.append(String.format("%02x", encrypted[i]));
				}
				strDataSigned=sb.toString();
			}
		}
		catch (Exception e) 
		{
			ILogs.IMonitoringManager.LogMonitoring("Error !! ","SmartPinCoding","getMac");
			ILogs.IExceptionManager.LogException(e,"SmartPinCoding");
		}
		return strDataSigned;
	}
	
	/**
	 * Nothing is checked here; with a null store every crypto method logs an exception and returns
	 * null.
	 */
	public SmartPinCoding(ICustomerSecure customerSecure,String customerRef) 
	{
		this.customerSecure=customerSecure;
		this.customerRef = customerRef;
	}

	/**
	 * Same steps as getRequestMac, except that the first field is labelled "Reference=", so the
	 * signed text differs from getRequestMac's for the same values. Log entries are tagged
	 * "getMac" in both methods.
	 */
	public String getReferenceMac(String Reference, String customerRef2,String controlValue, String timeStamp)
	{
		String strDataSigned = null;
		byte[] keyKcv;
		try
		{
			String strData = "Reference="+Reference.toLowerCase()+"&Customer_REF="+customerRef2.toLowerCase()+"&ControlValue="+controlValue+"&TIME="+timeStamp;
			
			ILogs.IDebugManager.LogDebug("Reference = [" + Reference.toLowerCase() + "]","SmartPinCoding","getMac");
			ILogs.IDebugManager.LogDebug("customerRef = [" + customerRef2.toLowerCase()+ "]","SmartPinCoding","getMac");
			ILogs.IDebugManager.LogDebug("ControlValue = [" + controlValue + "]","SmartPinCoding","getMac");
			ILogs.IDebugManager.LogDebug("time = [" + timeStamp + "]","SmartPinCoding","getMac");

			Sha256Digest sha = new Sha256Digest();
			
			byte[] strdata256 = sha.compute(strData.getBytes());

			
			TripleDesCipher triple = new TripleDesCipher();
			NoPadding padding = new NoPadding();
			CbcMode mac = new CbcMode(triple,padding);

			keyKcv = customerSecure.get(ICustomerSecure.SEC_INFO_TYPE.MAC, "smartpin", customerRef);
			if (keyKcv == null)
			{
				ILogs.IMonitoringManager.LogMonitoring("Error: Unable to retrieve customer key ","SmartPinCoding","getMac");
			}
			else
			{
				mac.setKey(keyKcv);
				byte[] encrypted = mac.encrypt(strdata256,null);
				ILogs.IDebugManager.LogDebug(encrypted, "Inter", "SmartPinCoding","getMac");
				// the MAC is the hex form of the last 4 bytes
				StringBuilder sb = new StringBuilder();
				for(int i = encrypted.length-4;i<encrypted.length;i++)
				{
					sb.append(String.format("%02x", encrypted[i]));
				}
				strDataSigned=sb.toString();
			}
		}
		catch (Exception e) 
		{
			ILogs.IMonitoringManager.LogMonitoring("Error !! ","SmartPinCoding","getMac");
			ILogs.IExceptionManager.LogException(e,"SmartPinCoding");
		}
		return strDataSigned;
	}

}
