/*
 * Static entry point for the logging layer. Each accessor looks up a named LeveledLogger in
 * LogRegistry on every call and can return null until Config has loaded a logger under that name;
 * the managers test for this null before every write.
 */
package brilavio.utility.logginglayer;

import android.content.Context;

import brilavio.fw.android.AppComponents;
import brilavio.utility.logginglayer.core.LeveledLogger;
import brilavio.utility.logginglayer.core.LogRegistry;

public class Logs {

	public static LeveledLogger DebugLogger() { return LogRegistry.getLogger("DebugLogger"); }
	public static LeveledLogger ExceptionLogger() { return LogRegistry.getLogger("ExceptionLogger"); }
	public static LeveledLogger MemoryTraceLogger() { return LogRegistry.getLogger("MemoryTraceLogger"); }
	public static LeveledLogger MonitoringLogger() { return LogRegistry.getLogger("MonitoringLogger"); }
	
	public static void Config(String basePath, Context context) {
		LogRegistry.configure(basePath, new AppComponents(context));
	}

	/**
	 * Only sets the flag that LogRegistry.configure passes on, so it must be called before Config
	 * to affect that call.
	 */
	public static void setDebug(boolean b) {
		LogRegistry.setDebug(b);
	}
	
}
