/*
 * Sends monitoring messages, prefixed with "(Class.java) method: ", to "MonitoringLogger" at info
 * level, and prints them to standard output when that logger is absent. The byte-array form passes
 * the buffer and the prefixed text through HexDump.hexDump.
 */
package brilavio.utility.logginglayer;

import brilavio.fw.util.HexDump;
import brilavio.utility.logginglayer.abstracted.IMonitoringManagerEx;

public class MonitoringManager implements IMonitoringManagerEx{

	@Override
	public void LogMonitoring(Object data, String methodName, String className, String caller) {
		// Casts data to byte[], so an argument of any other type throws ClassCastException; the
		// other arguments pass by position, so methodName becomes the message text and caller
		// becomes the method name.
		LogMonitoring((byte[])data, methodName, className, caller);
	}

	@Override
	public void LogMonitoring(String str, String className, String methodName) {
		String text = "(" + className + ".java) " + methodName + ": ";
    	if (Logs.MonitoringLogger() != null) {
    		Logs.MonitoringLogger().info(text + str + System.getProperty("line.separator"));
		} else {
			// Redirect on console
			System.out.println("REDIRECTED to console -> " + text + str + System.getProperty("line.separator"));
		}
		
	}

	@Override
	public void LogMonitoring(byte[] buffer, String str, String className, String methodName) {
		String text = "(" + className + ".java) " + methodName + ": " + str + System.getProperty("line.separator");
		String text2 = HexDump.hexDump(buffer, text);
		
    	if (Logs.MonitoringLogger() != null) {
			Logs.MonitoringLogger().info(text2);
		} else {
			// Redirect on console
			System.out.println("REDIRECTED to console -> " + text + text2);
		}

	}

}
