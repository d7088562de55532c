/*
 * Holds build metadata for the network-info package as public static strings: a version number,
 * toolchain, platform, project and build details, and four signature values. None of the fields is
 * final, so any code can reassign them, and this class neither reads nor checks them.
 */
package brilavio.netinfo;

public final class NetBuildInfo
{
	public static String version="1.3.2.192"; 
	public static String javaVersion="1.8.0_152"; 
	public static String platform="ANDROID"; 
	public static String projectCode="FRPA-1613"; 
	public static String buildUser="devuser"; 
	public static String buildTime="2019-01-17 13:58:56"; 
	public static String signatureA="515-X3gYQJuC/wVBboUuxF2Ztz2ZfcUwd0K4Ia98ADrppv8="; 
	public static String signatureB="22149-jqQicPtQwoMVtpE8nt/SLmVLcpjgo5arVseX4KEc6J4="; 
	public static String signatureC="772-Jp4kHUcNycDa6dx3m9Y8OA7EcezwSRLlUUH6Ls+Uvzc="; 
	public static String sdkPath="C:/Users/devuser/AppData/Local/Android/sdk/platforms/android-25"; 
	public static String signatureD="4145-V1b6lP6+mIMcOAb+AcjPJMgpyre6pnVgI08ZEpzj51Y="; 
}
