/*
 * Monitoring entries from text, bytes or an object; the object form takes methodName before
 * className.
 */
package brilavio.utility.logginglayer.abstracted;

public interface IMonitoringManagerEx {

	void LogMonitoring(String str, String className, String methodName);

	void LogMonitoring(byte[] buffer, String str, String className, String methodName);

	void LogMonitoring(Object data, String methodName, String className, String caller);
}
