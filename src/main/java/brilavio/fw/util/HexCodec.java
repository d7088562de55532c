package brilavio.fw.util;

/**
 * Hexadecimal text form of bytes: two upper-case digits a byte. Decoding takes either case.
 */
public class HexCodec
{
	private static final char[] digits = "0123456789ABCDEF".toCharArray();

	public static String encode(byte[] data)
	{
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			out[2 * i] = digits[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = digits[data[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * An odd length or a character that is not a hex digit throws IllegalArgumentException.
	 */
	public static byte[] decode(String hex)
	{
		if (hex.length() % 2 != 0)
		{
			throw new IllegalArgumentException("Odd length of hex string");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
			{
				throw new IllegalArgumentException("Illegal hex character in " + hex);
			}
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}
}
