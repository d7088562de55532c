/*
 * Builds a "(Class.java) method: " prefix for debug text and sends the result to the logger
 * registered as "DebugLogger" at debug level. When that logger is absent, the text goes to
 * standard output with a redirect marker. The byte-array form passes the buffer and the prefixed
 * text to HexDump.hexDump and logs whatever it returns.
 */
package brilavio.utility.logginglayer;

import brilavio.fw.util.HexDump;
import brilavio.utility.logginglayer.abstracted.IDebugManagerEx;

public class DebugManager implements IDebugManagerEx {

	@Override
	public void LogDebug(String str, String className, String methodName) {
		String text = "(" + className + ".java) " + methodName + ": ";
		if (Logs.DebugLogger() != null) {
			Logs.DebugLogger().debug(text + str + System.getProperty("line.separator"));
		} else {
			System.out.println("REDIRECTED to console -> " + text + str + System.getProperty("line.separator"));
		}
	}
	
	@Override
	public void LogDebug(byte [] buffer, String str, String className, String methodName) {
		String text = HexDump.hexDump(buffer, "(" + className + ".java) " + methodName + ": " + str + System.getProperty("line.separator"));
		if (Logs.DebugLogger() != null) {
			Logs.DebugLogger().debug(text);
		}  else {
			System.out.println("REDIRECTED to console -> " + text);
		}
		
	}

}
