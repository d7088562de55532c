/*
 * Holds build metadata as plain public strings. They are non-final, so they are not inlined into
 * other classes as constants, and any code can reassign them at run time.
 */
package brilavio.fw.util;

public final class BuildInfo
{
	public static String version= "1.3.2.207";
	public static String javaVersion= "1.8.0_152";
	public static String platform= "ANDROID";
	public static String projectCode= "FRPA-1613";
	public static String buildUser= "builder";
	public static String buildTime= "2019-01-16 14:05:47";
	/**
	 * Each checksum value is a decimal number, a hyphen and 44 characters from the Base64 alphabet
	 * ending in '='.
	 */
	public static String checksum1= "2940-3d/Tvu63a7Kl3lkQsuxdeCnFaZsQ1KCTE8xtFtZ2cYo=";
	public static String checksum2= "463-gksHLYMWaYc8cAogGFgznzYAoU588HjJHt6KIGtwNTk=";
	public static String sdkPath= "C:/Users/builder/AppData/Local/Android/sdk/platforms/android-25";
	public static String checksum3= "1843-ydkgyuWIRjiW95XzUodoExI8tSU6Q1kcvcalXpVW+EY=";
	public static String checksum4= "154-B1mTtJD3CjrmIXGPygxpPs/RDTEgfV3U1BC7A/E7NDU=";	
	public static String checksum5= "5016-OccvB0ZUSO6R1kN0as0Ksc8w8wBBOmy5Re+G8GmAK/k=";		
	public static String checksum6= "1043-p3QsaYSrP28+ItdN3r6XlKtkSpRIXfjyfbjE0A4rmXU=";
	public static String checksum7= "1315-SI/K2vIBoxnDfGn/3lSkvnmOt5dqafzGzpZV+24HfNE=";
	public static String checksum8= "683-NxWKYtctCuynyUppEuU+j1zsLyqHmjf/Om42OtNVsQc=";
	public static String checksum9= "1213-289p/JH+h1DFDD3NLsN3RHmtLFNUke1yqEGntcE3iDM=";	
}
