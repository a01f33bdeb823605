/*
 * Reads property files from the conf folder under the directory named by the MBCS_HOME system
 * property, and parses non-negative integer settings. loadMbcsProps wraps loadProps for
 * mbcs.properties and ends the process with status 1 if loading fails, so callers never see an
 * exception from it.
 */
package com.vmware.cis.mbcs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class Utils {
	private static final String MBCS_PROP_FILE_NAME = "mbcs.properties";

	private static final Logger _logger = Logger.getLogger(Utils.class);

	public static Properties loadMbcsProps() {
		try {
			Properties prop = loadProps(MBCS_PROP_FILE_NAME);
			return prop;
		} catch (Exception ex) {
			_logger.error(String.format("Could not load property file %s, exiting ...", MBCS_PROP_FILE_NAME));
			System.exit(1);
		}
		return null;
	}

	public static Properties loadProps(String fileName) throws FileNotFoundException, IOException {
		String mbcsHome = System.getProperty(Constants.MBCS_HOME_PROPERTY_NAME);
		Properties props = new Properties();

		InputStream inputStream = null;
		try {
			// For MBCS_HOME set to /base, this resolves to /base/conf/mbcs.properties on a
			// slash-separated file system.
			String propsPath = mbcsHome + File.separator + "conf" + File.separator + fileName;

			inputStream = new FileInputStream(new File(propsPath));

			props.load(inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}

		return props;
	}

	public static int getNonNegativeIntegerParam(Properties properties, String systemPropertyKey, int defaultValue)
			throws IllegalArgumentException {
		// A missing, unparsable or negative value falls back to defaultValue: with default 30,
		// both "-5" and "abc" give 30, and "abc" also logs the parse error. The exception is
		// thrown only when defaultValue itself is negative.
		int value = defaultValue;
		String prop = properties.getProperty(systemPropertyKey);
		if (prop != null) {
			try {
				int parsedProp = Integer.parseInt(prop);
				if (parsedProp >= 0) {
					value = parsedProp;
				}
			} catch (NumberFormatException e) {
				_logger.error("getNonNegativeIntegerParam", e);
			}
		}
		if (value < 0)
			throw new IllegalArgumentException(
					String.format("Invalid value '%s' for property '%s'", prop, systemPropertyKey));
		return value;
	}
}
