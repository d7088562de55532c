/*
 * Contract for two-way conversion between byte arrays and strings; Utf8Converter provides the
 * UTF-8 form.
 */
package brilavio.fw.util;

public interface ByteStringConverter 
{
	public String encode(byte[] bContent);
	public byte[] decode(String sContent);
}
