/*
 * Records build metadata for this utility module in public static, non-final String fields:
 * versions, platform, SDK path, build tag, user, time and three signature strings; nothing here
 * reads or checks them.
 */
package brilavio.ct.util;

// Build information of this module.
public final class SdkInfo { //NOPMD
    public static String specVersion = "1.3.2.83"; 	
    public static String javaVersion = "1.8.0_152";
    public static String osName = "ANDROID";
    
    public static String sdkPath = "C:/Users/builduser/AppData/Local/Android/sdk/platforms/android-25";
    
    public static String buildTag = "FRPA-1613";
    public static String buildUser = "builduser";
    public static String buildTime = "2019-01-16 14:07:28"; 
    public static String signatureA = "476-r+RMgM7GfH3eRxHit+KqhuJUiBTjR30Lr3CddnACIww=";
    public static String signatureB = "536-owDzT1v0EBJy3qCKYYU80gMlRTJTqYlSVegNb59nQv8=";
    public static String signatureC = "689-ZHtt1jVS83F/oJkszhrwqZtrX4Jn7WrpmxsADhoBJe8=";

}
