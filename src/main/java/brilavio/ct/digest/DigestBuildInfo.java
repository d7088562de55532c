/*
 * Records build metadata for the digest module as public static strings: version label, Java
 * runtime, platform, product code, build account, timestamp, six module hashes and SDK path.
 * Because the fields are not final, their values can be changed by any code at runtime.
 */
package brilavio.ct.digest;

public final class DigestBuildInfo {
   public static String version = "1.3.2.87";
   public static String javaVersion = "1.8.0_152";
   public static String osName = "ANDROID";
   public static String productCode = "FRPA-1613";
   public static String buildUser = "jdoe";
   public static String buildTimestamp = "2019-01-16 14:07:40";
   /**
    * Each hash string is stored as is and never split or checked here.
    */
   public static String moduleHash1 = "2029-5aDG3M08xFaIeb++Zlpt+GkNVZrEKrr1zudBtuIFg/c=";
   public static String moduleHash2 = "4253-akAJA7W+ipEg3Oynl8WsFo4bUX/V18Z6Pi71ce7CzM0=";
   public static String moduleHash3 = "6187-2QTl77N7gmBk7Qw4Q+lR79bu+Q3PNA4R7NooXmSh534=";
   public static String moduleHash4 = "537-sxK3BRorP1uA73Xff812cuukq0UjNVpOLeExX/YcF6c=";
   public static String moduleHash5 = "370-gTMmvRxay3ywR54P7KfG3BGEV1d6lcRzE6ltczWaujE=";
   public static String moduleHash6 = "929-esBozGXY3499r7ldUcN735nYptuEiIiHOp7zjEmFWzU=";
   public static String sdkPath = "C:/Users/jdoe/AppData/Local/Android/sdk/platforms/android-25";
}
