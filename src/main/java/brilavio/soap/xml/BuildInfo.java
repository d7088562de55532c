/*
 * Holds fixed descriptive strings as public static fields that any code can read without an
 * instance. None of them is final, so any caller can reassign one, and the new value is then seen
 * by the whole process.
 */
package brilavio.soap.xml;

/**
 * All members are static; the class declares no constructor, so only the implicit one exists.
 */
public final class BuildInfo {

    /**
     * Not a compile-time constant, so readers pick up the current value at run time rather than an
     * inlined copy.
     */
    public static String version = "1.3.2.71";
    public static String javaVersion = "1.8.0_152";
    public static String osName = "ANDROID";
    public static String deviceModel = "buildhost.example";
    public static String buildUser = "builduser";
    public static String buildTime = "2019-01-17 14:01:06";

    public static String digest1 = "435-PUoGM1IthcIljBinegD2eQ8Jq7ncb5AWrBQQgvKZtG4=";
    public static String digest2 = "2375-avlDkaB19vvIu7fno5BQJPvbqxcy9oPgH0lEVea6V3s=";
    public static String digest3 = "4942-R3dbD92sPBkiOlBVsw1SaQJ3vAHE+cqlQc/r7CtIPx4=";
    public static String digest4 = "2601-ODiRdx6/pdRZrjJCUEIkpefwImKFZJgUfC00t+L/dRs=";
    public static String digest5 = "3039-8izilrLHVdVNVa5LoROa/SJh01vxqFJdHHZC2PaphKQ=";
    public static String digest6 = "2940-uM4PRdbTYENdBHPXZF4UN4n3C5ZTXvYb2S+q4feQ60g=";
    public static String digest7 = "1218-he8RvNDfs7O95cjI7WsxkhmW27rT5e1oERerxwZ1Ec0=";
    public static String digest8 = "12876-vxFmBacyZHBwVHPd//zGz4WMZrRNKStu6CHY4iy2FqM=";
    public static String digest9 = "553-s0UushohJUUY6Q4Ol4X4lwpB3z67yBBnk0GygTpcl18=";
    public static String sdkPath = "C:/Users/builduser/AppData/Local/Android/sdk/platforms/android-25";

}
