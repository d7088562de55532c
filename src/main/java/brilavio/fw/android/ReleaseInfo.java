/*
 * Holds build metadata as public static strings: release version, Java version, platform, product
 * code, build user and time, SDK path and five stamps.
 */
package brilavio.fw.android;

/**
* Build info
*/
public final class ReleaseInfo
{
 
 /**
  * None of these fields is final, so any code can reassign them at runtime.
  */
 public static String version = "1.3.4.229";
 public static String javaVersion = "1.8.0_152";
 public static String platform = "ANDROID";
 public static String productCode = "FRPA-1613";
 public static String buildUser = "builder";
 public static String buildDate = "2019-01-16 14:05:41";  

 
 /**
  * The stamps are kept verbatim, and this class never parses or checks them.
  */
 public static String stamp1 = "1540-resH1gsALhxSj8voDzkcgOOGpeIfwCqk9gDdE2JgdPM=";
 public static String stamp2 = "2363-0mAGHBBFKgGBH4zQjb5Bs/8JNH6cMBqCBOQ0ZusGuW0=";
 public static String stamp3 = "793-mOrgylKu5nmXxkkPF9tCa/bqo/yHZ992jU4MIAJdRC4=";
 public static String sdkPath = "C:/Users/builder/AppData/Local/Android/sdk/platforms/android-25";
 public static String stamp4 = "2347-kKlqbzhsOCU8/2nt+8TK3uc9xQb2h4REDUXckkVt/5Q=";
 public static String stamp5 = "875-IJ0XcggZx2n4GNzjqfp1vTAs2mqzM5K5Lr775VPtS+c=";
 
 public ReleaseInfo()
 {
   super();
 }
}
