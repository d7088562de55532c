/*
 * Holds fixed details about the built artefact as public static string fields, which other code
 * reads directly. The two sealed values are opaque strings with no accessors or checks.
 */
package brilavio.fo.oid;

/**
 * Contains information about the built artefact.
 */
public final class BuildInfo {
	/**
	 * These fields are not final, so any code can reassign them at run time and later readers then
	 * see the new value.
	 */
	public static String versionCode = "1.3.2.84";
	public static String javaVersion = "1.8.0_152";
	public static String platformName = "ANDROID";
	public static String sdkPath = "C:/Users/jdoe/AppData/Local/Android/sdk/platforms/android-25";
	public static String projectCode = "buildhost.example";
	public static String buildUser = "jdoe";
	public static String buildTimestamp = "2019-01-16 14:06:56";
	public static String sealedBlobA = "17507-n4Xssi8Ci3lXL4Qcq4w3Dz97hLY1RiE/4wHw+bw2vrU=";
	public static String sealedBlobB = "604-aIK9bZzVgpfjYiOFDNouKJTZjKIKRK5eRYvuR/sgQ9g=";
	
}
