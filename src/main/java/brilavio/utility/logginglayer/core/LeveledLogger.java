/*
 * Holds one named logger's threshold and its list of appender names. error, info and debug each
 * compare that threshold with a fixed level index. When a message passes, it goes to each named
 * appender, which is looked up in LogRegistry at that moment.
 */
package brilavio.utility.logginglayer.core;

import java.util.ArrayList;

public class LeveledLogger 
{
	
	private String loggerName;
	private int level;
	/**
	 * The array order sets severity: a logger at "info" (index 4) passes error (2) and info (4)
	 * but not debug (5).
	 */
	private String levelName[] = {"off", "fatal", "error", "warn", "info", "debug", "trace", "all"};
	private ArrayList<String> appenders;
	private int errorLevel = 2;
	private int infoLevel = 4;
	private int debugLevel = 5;
	
	public LeveledLogger(String loggerName, String level, ArrayList<String> appenders) {
		this.loggerName = loggerName;
		this.level = levelIndex(level);
		this.appenders = appenders;
	}
	
	/**
	 * Finds an exact, case-sensitive match and returns -1 for null or unknown names; -1 is below
	 * every message level, so such a logger writes nothing, and the same holds for "off" and
	 * "fatal".
	 */
	private int levelIndex(String levelName) {
		int ret = -1;
		if (levelName != null) {
			for (ret=0; ret<this.levelName.length; ret++) {
				if (levelName.equals(this.levelName[ret])) {
					break;
				}
			}
			if (ret >= this.levelName.length) {
				ret = -1;
			}
		}
		return ret;
	}

	public void error(String string) {
		if (level >= errorLevel) {
			dispatch(string, levelName[errorLevel]);
		}
	}

	public void info(String string) {
		if (level >= infoLevel) {
			dispatch(string, levelName[infoLevel]);
		}
	}

	public void debug(String string) {
		if (level >= debugLevel) {
			dispatch(string, levelName[debugLevel]);
		}
	}
	
	private void dispatch(String string, String levelStr) {
		// Appenders are resolved by name for each message rather than held directly.
		for (int i=0; i<appenders.size(); i++) {
			TraceFileAppender appender = LogRegistry.getAppender(appenders.get(i));
			appender.writeEntry(string, levelStr, loggerName);
		}
	}
	
}
