package brilavio.utility.logginglayer.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills a log4j conversion pattern: %d (or %d{format}) the date, %p the level, %c the logger name,
 * %t the thread, %m the message and %% a percent sign, each with an optional width such as %-5p.
 * %n and any other conversion are left as they are.
 */
public class PatternFormatter
{
	private static final Pattern conversion = Pattern.compile("%(-?\\d+)?([dpctm%])(\\{([^}]*)\\})?");

	public static String format(String pattern, String message, String levelName, String loggerName) {
		Matcher matcher = conversion.matcher(pattern);
		StringBuffer line = new StringBuffer();
		while (matcher.find()) {
			String value;
			switch (matcher.group(2).charAt(0)) {
			case 'd':
				String dateFormat = matcher.group(4) != null ? matcher.group(4) : "yyyy-MM-dd HH:mm:ss,SSS";
				value = new SimpleDateFormat(dateFormat).format(new Date());
				break;
			case 'p':
				value = levelName.toUpperCase();
				break;
			case 'c':
				value = loggerName;
				break;
			case 't':
				value = Thread.currentThread().getName();
				break;
			case 'm':
				value = message;
				break;
			default:
				value = "%";
				break;
			}
			if (matcher.group(1) != null) {
				value = String.format("%" + matcher.group(1) + "s", value);
			}
			matcher.appendReplacement(line, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(line);
		return line.toString();
	}
}
