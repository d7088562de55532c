/*
 * Static holder for a single LoggerStore, the log directory and the debug flag. configure must run
 * before any appender touches files, because getBasePath stays null until it sets the directory
 * under the app's files directory.
 */
package brilavio.utility.logginglayer.core;

import java.io.File;

import brilavio.fw.android.AppComponents;

public class LogRegistry
{
	
	private static LoggerStore registry = new LoggerStore();
	private static String basePath = null;
	private static boolean debugEnabled = false;
	
	public static LeveledLogger getLogger(String name) {
		return registry.getLogger(name);
	}

	protected static String getBasePath() {
		return basePath;
	}
	
	public static void configure(String path, AppComponents context) {
		// The path is joined to the app's files directory, so "logs" becomes <filesDir>/logs.
		basePath = context.getFiles().getFilesDir().getPath() + "/" + path;
		registry.configure(context, debugEnabled);
		File f = (new File(basePath));
		// mkdirs returns true only when it has just created the directory, so execute permission
		// is opened to all users only on first creation.
		if (f.mkdirs()) {
			System.out.print("setExecutable --> " + f.setExecutable(true, false));
		}
	}
	
	protected static TraceFileAppender getAppender(String name) {
		return registry.getAppender(name);
	}

	public static void setDebug(boolean b) {
		debugEnabled = b;
	}
	
}
