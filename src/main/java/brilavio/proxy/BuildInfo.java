/*
 * Holds build metadata for the proxy package as public static strings: a product version, the Java
 * version, platform, SDK path, build host and user, build time and two stamps.
 */
package brilavio.proxy;

public final class BuildInfo {
   /**
    * This version is kept apart from the crypto API's own version field, and like every field here
    * it is not final.
    */
   public static String productVersion = "1.3.2.29";
   public static String javaVersion = "1.8.0_152";
   public static String platform = "ANDROID";
   public static String sdkPath = "C:/Users/devuser/AppData/Local/Android/sdk/platforms/android-25";
   public static String deviceName = "buildhost.example";
   public static String userName = "devuser";
   public static String buildDate = "2019-01-17 14:01:40";
   public static String firstStamp = "6310-Z0/n5UkKvon2aLekog9MEagXDusBp9BPdRdtVY1miTU=";
   public static String secondStamp = "612-d6h5HdSVXozAV8WJYVpxcnYSw6NyGNZks/96JtV9+T8=";
}
