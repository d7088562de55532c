/*
 * Records build metadata for the cipher mode module as public static strings: version, Java
 * runtime, platform, product code, build account, timestamp, two module hashes and SDK path. The
 * fields are not final.
 */
package brilavio.ct.mode;

public final class CipherBuildInfo {
    public static String version = "1.3.2.82";
    public static String javaVersion = "1.8.0_152";
    public static String osName = "ANDROID";
    public static String productCode = "FRPA-1613";
    public static String buildUser = "jdoe";
    public static String buildTimestamp = "2019-01-16 14:07:57";
    public static String moduleHash1 = "3427-gk/afF0MOyDiJDEFmLitypuC9tJew/s+W++GKoxrAAU=";
    public static String moduleHash2 = "611-Vxl0bwSQYLMDguAxVMwDRIBPmfZvaK1TLoevBEnu+U0=";
    public static String sdkPath = "C:/Users/jdoe/AppData/Local/Android/sdk/platforms/android-25";
}
