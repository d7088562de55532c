/*
 * Holds the XML library's build metadata as public static strings, with the same fields as
 * ReleaseInfo but its own values.
 */
package brilavio.fw.xml;

/**
* Build info
*/
public final class BuildInfo
{
 
 /**
  * These fields are not final, so any class can overwrite them while the app runs.
  */
 public static String version = "1.3.2.183";
 public static String javaVersion = "1.8.0_152";
 public static String platform = "ANDROID";
 public static String productCode = "FRPA-1613";
 public static String buildUser = "builder";
 public static String buildDate = "2019-01-16 14:05:53";
 
 /**
  * The five stamps are stored as opaque strings, and this class never reads them.
  */
 public static String stamp1 = "879-KeFMNa3xE+WJ0hGaX+6dw/aOrx/Y+TqHaUuZtMGFMQQ=";
 public static String stamp2 = "8240-v8HfeBKStGw/NL+z6cnFiyNMp7e29Z1xNJNsX4PrBqg=";
 public static String stamp3 = "2232-64pFJbCl+SWdq44Fvhv6OuQ9e5pGzqy80aMxDbm5lpU=";
 public static String stamp4 = "359-uwtxeHFxx55FiEB+WgMbtT3Hi7B1bgb3I7YzH7x8K9Y=";
 public static String stamp5 = "2998-Zoftxi8kFQGpv+b3Pfjm1YYyLuXvgI31AaRh5XHqCO8=";
 
 public static String sdkPath = "C:/Users/builder/AppData/Local/Android/sdk/platforms/android-25";

 
 public BuildInfo()
 {
   super();
 }
}
