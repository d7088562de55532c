/*
 * Holds this PIN module's build metadata as public, static, non-final strings: version, Java
 * version, platform, product code, build user and time, two opaque stamps and the SDK path.
 */
package brilavio.if_.pin;

/**
* Build info
*/
public final class BuildConstants
{
	public static String version = "1.3.2.56";
	public static String javaVersion = "1.8.0_152";
	public static String platform = "ANDROID";
	public static String productCode = "FRPA-1613";
	public static String buildUser = "builder";
	public static String buildDate = "2019-01-17 13:59:06";
	public static String stamp1 = "2562-rMfT2zKeyLU7esn7KN0CRJlwKHvNrgTuj/WBXtP6tmw=";
	public static String stamp2 = "610-/bJ4S0YAtCqDJCTE4ADaf9G6K0lL2LXEo49WqXMzcfA=";
	public static String sdkPath = "C:/Users/builder/AppData/Local/Android/sdk/platforms/android-25";


 public BuildConstants()
 {
   super();
 }
}
