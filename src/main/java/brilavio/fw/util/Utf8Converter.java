/*
 * UTF-8 form of ByteStringConverter. Any exception, including one for null input, is swallowed,
 * and null is returned instead.
 */
package brilavio.fw.util;

public  class Utf8Converter 
implements ByteStringConverter 
{
	@Override
	public String encode(byte[] bContent) 
	{
		String sResult= null;

		try
		{
			sResult= new String(bContent,"UTF-8");
		}
		catch(Exception e)
		{	
		}

		return sResult;
	}

	@Override
	public byte[] decode(String sContent) 
	{
		byte[] result= null;
		
		try 
		{
			result= sContent.getBytes("UTF8");
		} 
		catch (Exception e) 
		{
		}
		
		return result;
	}

	public Utf8Converter(boolean bFlag)
	{
	}
}
