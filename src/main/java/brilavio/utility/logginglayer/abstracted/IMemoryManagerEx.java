/*
 * Memory log entries by class and method, plus a memory and process check answering a boolean.
 */
package brilavio.utility.logginglayer.abstracted;

public interface IMemoryManagerEx {

	void LogMemory(String str, String className, String methodName);

	void LogMemory(byte[] buffer, String str, String className, String methodName);

	boolean MemoryandProcessCheck(String header, boolean memoryCheck, boolean ToBeDoneRequested);
}
