/*
 * Holds build metadata for the SmartPin coding package as public static, non-final strings: a
 * version number, toolchain, platform, project and build details, and three signature values, none
 * of which this class reads or checks.
 */
package brilavio.smartpin.coding;

public final class SmartPinBuildInfo
{
	public static String version="1.3.2.483"; 
	public static String javaVersion="1.8.0_152"; 
	public static String platform="ANDROID"; 
	public static String projectCode="FRPA-1613"; 
	public static String buildUser="devuser"; 
	public static String buildTime="2019-01-17 14:01:51"; 
	public static String signatureA="7897-D3FXFXZalC1TgahN3qTHgJXT/ko03cqjUYUp1aB2+p4=";
	public static String signatureB="689-MXdxW+xrY/p2JRbUkIPncvzSLpkzRL85jOS4pKmRVKk=";
	public static String sdkPath="C:/Users/devuser/AppData/Local/Android/sdk/platforms/android-25"; 
	public static String signatureC="1625-uVQ1dfKbqB9Bm/CuIMryk0umdWiIIKsDrkQhi+IMBqo=";
}
