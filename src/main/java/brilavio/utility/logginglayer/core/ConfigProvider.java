package brilavio.utility.logginglayer.core;

import java.util.HashMap;

/**
 * The parameters of an appender's layout, such as its ConversionPattern.
 */
public class ConfigProvider
{
	private HashMap<String, String> properties;

	public ConfigProvider(HashMap<String, String> properties) {
		this.properties = properties;
	}

	public HashMap<String, String> getProperties() {
		return properties;
	}
}
