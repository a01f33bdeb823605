/*
 * Spring placeholder configurer whose properties come from mbcs.properties via
 * Utils.loadMbcsProps, so bean placeholders resolve against that file.
 */
package com.vmware.cis.mbcs.util;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class HttpConfigPlaceHolder extends PropertyPlaceholderConfigurer {

	@Override
	protected void loadProperties(Properties props) throws IOException {
		props.putAll(Utils.loadMbcsProps());
	}
}
