/*
 * Records build metadata for this module in public static String fields: version numbers, target
 * platform, an SDK path, build tag, user and time, and eight signature strings. None of the fields
 * is final, so any code in the process can replace them, and the class has no methods or logic of
 * its own.
 */
package brilavio.ct.pbe;

// Build information of this module.
public final class ReleaseInfo { //NOPMD
    public static String specVersion = "1.3.2.86"; //NOPMD
    
    public static String javaVersion = "1.8.0_152";
    
    public static String osName = "ANDROID";
    public static String sdkPath = "C:/Users/builduser/AppData/Local/Android/sdk/platforms/android-25";
    
    public static String buildTag = "FRPA-1613";
    
    public static String buildUser = "builduser";
    public static String buildTime = "2019-01-16 14:08:12";
 
    public static String signatureA = "1675-9C0YR9XWmzNUauLViCDygGwL9SEazPQSxoY0d1mpO7o=";
    public static String signatureB = "3338-OEzNDoqxIAs/uSQ7EN3umJx4j1RKwcvRnXBwM75dR20=";
    public static String signatureC = "1772-M3T92tks+/256mEFYkBtJ9WzzYz7coJspT7j/sSxsHk=";

    public static String signatureD = "4956-YxYRqpFP5UojDRhJPnJ7EFaX4Gz/g2IzlHV2BnBMIi4=";
    public static String signatureE = "1327-RSNF0FFokf9y9Ko6g1uvxLMhnATryM/vQVK45I9zCic=";

    public static String signatureF = "1666-fly7Nx33iRjE6XPh22dtdrr9QVQb+aU6gHsIQW9MgNM=";
    public static String signatureG = "632-x274AMsKl7JgZJLGUgCSg2zubNcmKcnovVFkvt8ggrc=";
    
    public static String signatureH = "1159-ZxKbDgear22Rl4w/7k0yqmAn7T+LfYDGn92fmlANH5E=";

}
