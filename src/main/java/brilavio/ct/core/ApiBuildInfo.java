/*
 * Records build metadata for the core module in public static string fields: a version label, Java
 * runtime, target platform, product code, build account, build timestamp, six module hashes and a
 * platform SDK path. The fields are not final, so any code can reassign them at runtime.
 */
package brilavio.ct.core;

public final class ApiBuildInfo {
   public static String version = "1.3.2.84";
   public static String javaVersion = "1.8.0_152";
   public static String osName = "ANDROID";
   public static String productCode = "FRPA-1613";
   public static String buildUser = "jdoe";
   public static String buildTimestamp = "2019-01-16 14:07:24";
   /**
    * Each module hash is held as one opaque string and is not parsed anywhere in this class.
    */
   public static String moduleHash1 = "281-goTRB+JVfZKmdknRio6rk12beJ6LVa2w/pEAKbwg4FQ=";
   public static String moduleHash2 = "205-gFKw0ZuzdSrBWYia6kEkuw0Ngrw1GXp1HUDVGeEdxSc=";
   public static String moduleHash3 = "198-cAkZWhlNrJ5i2wm/krOw1etN93iF88E0BHvGOrEYjJA=";
   public static String moduleHash4 = "266-90kw5PcmPUPhipCHRq2nVb/cu4Kot/HlRczqhSNVxZg=";
   public static String moduleHash5 = "341-Vn+R2TJSL4u7gSR/NfvcAE8hEjF0kxIPwyaJMEMwWLM=";
   public static String moduleHash6 = "959-RodLBkW8Ns3alq1pkryCOiekjV2BtgJvKAoZJjaKEFQ=";
   public static String sdkPath = "C:/Users/jdoe/AppData/Local/Android/sdk/platforms/android-25";
}
