/*
 * Holds build metadata as public static strings: an SDK version, the Java version and platform, a
 * build host and user, a build time, five stamps and an SDK path.
 */
package brilavio.crypto.api;

public final class BuildConstants {
   /**
    * None of these fields is final, so any code can reassign them at run time; each stamp has the
    * form number, hyphen, text.
    */
   public static String sdkVersion = "1.3.2.84";
   public static String javaVersion = "1.8.0_152";
   public static String platform = "ANDROID";
   public static String deviceId = "buildhost.example";
   public static String userName = "devuser";
   public static String buildTimestamp = "2019-01-16 14:07:19";
   public static String firstStamp = "243-fAFP9KhiwOxmRVI/yLx5JI/Fz7n3XwE//r9wnP98awI=";
   public static String secondStamp = "280-2NzZl4ZlLVddEZrVtQ9jyUBxAufe/EnOAp4DHF2DUeo=";
   public static String thirdStamp = "373-6/kHkMrJsLwCLijmvTBIvJ/6s+j56Kz95/t9wq1XArk=";
   public static String fourthStamp = "689-VtIrJHLvBPLbHPkWeKPseHs3JT1Fjlc0dkszNDwgrmE=";
   public static String fifthStamp = "874-Ma1XSYe3k7aDFzU/NUkuFoA6u1TAXa9h/XDT7VG9KCk=";
   public static String sdkPath = "C:/Users/devuser/AppData/Local/Android/sdk/platforms/android-25";
}
