/*
 * Records build metadata for this module as public static String fields: version numbers, target
 * platform, build tag, user and time, five signature strings and an SDK path. None of the fields
 * is final, so any code may overwrite them at run time, and the class holds no logic.
 */
package brilavio.ct.des;

/**
 * Build information of this module.
 */
public final class BuildInfo { //NOPMD
  public static String specVersion = "1.3.2.82"; //NOPMD
  public static String javaVersion = "1.8.0_152"; //NOPMD
    public static String osName = "ANDROID";
    public static String buildTag = "FRPA-1613"; //NOPMD
    public static String buildUser = "builduser"; //NOPMD
    public static String buildTime = "2019-01-16 14:07:50"; //NOPMD
    public static String signatureA = "22296-4kPKutAlFWwde89Ji6P8kL2Wz4zKycWvAqHACh+LkGQ=";
    public static String signatureB = "1953-DMDZZh6phG6n8lApaJ6N3dl4VsTMsGOGY/2joUv+Cp8=";
    public static String signatureC = "15037-VzSwCeEXvu7EzUTX4gcHLVHUwUUAgUzSCEGwYY1D06E=";

    public static String signatureD = "9233-W0a0Qsa4Xvz4IN2PHwyT6Hdqa7fumbYZ6rNVU8m/iVk="; //NOPMD

    public static String signatureE = "854-M0mRjuZE/WQet2Koh0qxs2D7PEXRSehhTKJgHLHFw3I=";

    
     public static String sdkPath = "C:/Users/builduser/AppData/Local/Android/sdk/platforms/android-25";
}
