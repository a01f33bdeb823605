package com.vmware.cis.services.cm.service.util;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * This override does not call super, so the placeholder values come only from the deployment
 * properties.
 */
public class ConfigurablePropertyPlaceholder extends PropertyPlaceholderConfigurer{

    /**
     * Loads the deployment properties.
     *
     * @param props Properties to load.
     * @throws IOException
     */
    protected void loadProperties(Properties props) throws IOException
    {
        props.putAll(Utils.loadDeploymentProperties());
    }
}
