/*
 * Debug log entries tagged with class and method, with or without bytes.
 */
package brilavio.utility.logginglayer.abstracted;

public interface IDebugManagerEx {

	void LogDebug(String str, String className, String methodName);

	void LogDebug(byte[] buffer, String str, String className, String methodName);
}
