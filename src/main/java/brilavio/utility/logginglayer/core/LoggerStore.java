/*
 * Reads the XML logging configuration asset into named loggers and file appenders and hands them
 * out by name; an unknown name gives null. configure parses into fresh maps and swaps them in at
 * the end, so nothing of an earlier configuration survives. When reading or parsing fails, the
 * error is printed and whatever was built before the failure becomes the new content.
 */
package brilavio.utility.logginglayer.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import brilavio.fw.android.AppComponents;
import brilavio.fw.xml.XmlDocument;

/**
 * The loggers and appenders that the log4j-style configuration (the asset log4j.xml) names. Each
 * configure reads it again and replaces what was there.
 */
public class LoggerStore
{
	public static final String configFile = "log4j.xml";

	private HashMap<String, LeveledLogger> loggers = new HashMap<String, LeveledLogger>();
	private HashMap<String, TraceFileAppender> appenders = new HashMap<String, TraceFileAppender>();

	public LeveledLogger getLogger(String name) {
		return loggers.get(name);
	}

	public TraceFileAppender getAppender(String name) {
		return appenders.get(name);
	}

	/**
	 * Without debug, no logger goes past the info level, so debug entries are dropped.
	 */
	public void configure(AppComponents components, boolean debug) {
		// Lookups keep answering from the old maps until the swap at the end.
		HashMap<String, LeveledLogger> newLoggers = new HashMap<String, LeveledLogger>();
		HashMap<String, TraceFileAppender> newAppenders = new HashMap<String, TraceFileAppender>();
		try {
			XmlDocument document = new XmlDocument();
			InputStream stream = components.getAssets().openAsset(configFile);
			try {
				document.loadStream(stream);
			} finally {
				// Closed even when parsing fails.
				stream.close();
			}
			Element root = document.getRootElement();
			for (Element appender : children(root, "appender")) {
				ArrayList<Element> layout = children(appender, "layout");
				// Only the first layout counts; with none, the layout's properties are null.
				ConfigProvider layoutParams = new ConfigProvider(layout.isEmpty() ? null : params(layout.get(0)));
				newAppenders.put(appender.getAttribute("name"),
						new TraceFileAppender(appender.getAttribute("class"), params(appender), layoutParams));
			}
			for (Element logger : children(root, "logger")) {
				ArrayList<Element> levels = children(logger, "level");
				// Only the first level element counts; a logger without one gets a null level.
				String level = levels.isEmpty() ? null : levels.get(0).getAttribute("value");
				// The match is case-sensitive: without debug, "debug" becomes "info", but "DEBUG"
				// or "warn" stay as they are.
				if (!debug && ("debug".equals(level) || "trace".equals(level) || "all".equals(level))) {
					level = "info";
				}
				ArrayList<String> refs = new ArrayList<String>();
				for (Element ref : children(logger, "appender-ref")) {
					refs.add(ref.getAttribute("ref"));
				}
				String name = logger.getAttribute("name");
				// Appender references are kept as names and are not checked against the appenders;
				// a repeated logger name keeps the last one.
				newLoggers.put(name, new LeveledLogger(name, level, refs));
			}
		} catch (Exception e) {
			System.out.println("Log configuration " + configFile + " not read: " + e);
		}
		appenders = newAppenders;
		loggers = newLoggers;
	}

	private static ArrayList<Element> children(Element parent, String name) {
		ArrayList<Element> result = new ArrayList<Element>();
		// Direct children only; text and comment nodes are skipped.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	private static HashMap<String, String> params(Element parent) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (Element param : children(parent, "param")) {
			// A repeated param name keeps its last value.
			result.put(param.getAttribute("name"), param.getAttribute("value"));
		}
		return result;
	}
}
