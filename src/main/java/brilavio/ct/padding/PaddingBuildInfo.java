/*
 * Holds build metadata as public static String fields with no methods, so any code in the program
 * can read them directly.
 */
package brilavio.ct.padding;

/**
 * Declared final so it cannot be subclassed, but the fields are not final and can be reassigned at
 * runtime.
 */
public final class PaddingBuildInfo {
   public static String version = "1.3.2.82";
   public static String javaVersion = "1.8.0_152";
   public static String osName = "ANDROID";
   public static String productCode = "FRPA-1613";
   public static String buildUser = "jdoe";
   public static String buildTimestamp = "2019-01-16 14:07:45";
   /**
    * Each module hash value has a numeric prefix and a hyphen before the rest; nothing here parses
    * or checks that layout.
    */
   public static String moduleHash1 = "332-rhYhHf4QgrOTN8s8EsKUpD6ZSu+2fldgAsTjVMwGjH4=";
   public static String moduleHash2 = "848-7246yRB8k1vikUNtRinStWZk7FmJTqtCffgnQNLYk/g=";
   public static String moduleHash3 = "690-9dPzh8tH7WtqFD33+15rxtN4em4vMFptXuL0UIzRfRw=";
   public static String sdkPath = "C:/Users/jdoe/AppData/Local/Android/sdk/platforms/android-25";
}
