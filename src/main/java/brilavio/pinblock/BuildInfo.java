/*
 * Holds build metadata for the PIN-block package as public static, non-final strings: a version
 * number, toolchain, platform, project and build details, and two signature values, none of which
 * this class reads or checks.
 */
package brilavio.pinblock;

public final class BuildInfo
{
	public static String version="1.3.2.43"; 
	public static String javaVersion="1.8.0_152"; 
	public static String platform="ANDROID"; 
	public static String projectCode="FRPA-1613"; 
	public static String buildUser="devuser"; 
	public static String buildTime="2019-01-17 13:59:09"; 
	public static String signatureA="6907-BMZCIcxvfSk3KXqDU/46EdqnBOY4kigNvcXEI6Bsmhs="; 
	public static String signatureB="615-AF89LDjWIyWAjbVAyMu86UVSr+cndP3E1G/Xl6lDB5o="; 
	public static String sdkPath="C:/Users/devuser/AppData/Local/Android/sdk/platforms/android-25"; 
}
