/*
 * Shared names used across the service: property keys, a certificate file name and fixed values
 * such as the default MQ URL polling period of 30 seconds and the locale "en".
 * MBCS_HOME_PROPERTY_NAME is read as a JVM system property by Utils.loadProps to find the
 * directory whose conf folder holds the property files. Fields of an interface are implicitly
 * public static final, so the explicit modifiers change nothing.
 */
package com.vmware.cis.mbcs.util;

public interface Constants {
	public static final String MBCS_HOME_PROPERTY_NAME = "MBCS_HOME";

	public static final String MBCS_KEY_ALIAS = "mbcs.solution.key.alias";

	public static final String MBCS_KEYSTORE_NAME = "mbcs.solution.keystore.name";

	public static final String MBCS_TRUSTED_ROOTS_KEYSTORE_NAME = "mbcs.solution.trustedRoots.keystore.name";

	public static final String CM_URL = "mbcs.cm.url";

	public static final String MBCS_CONFIG_THREADPOOL_SIZE = "mbcs.config.threadpool.size";

	public static final String MBCS_RABBITMQ_PRODUCT_ID = "mbcs.rabbitmq.service.productid";

	public static final String MBCS_RABBITMQ_TYPEID = "mbcs.rabbitmq.service.type";

	public static final String MBCS_RABBITMQ_ENDPOINT_TYPEID = "mbcs.rabbitmq.service.endpoint.type";

	public static final String CERTIFICATES_FILENAME = "mbcs.crt";

	public static final String MBCS_CM_TRUSTSTORE_PATH = "mbcs.cm.truststore.path";

	public static final String MBCS_KEYSTORE_PATH = "mbcs.keystore.path";

	public static final String MBCS_LOG_PATH = "mbcs.log.path";

	public static final String MBCS_MQ_URL_POLLING_PERIOD_SECONDS = "mbcs.config.mq.URLPollingPeriodSeconds";

	public static final int MBCS_MQ_URL_POLLING_DEFAULT_PERIOD_SECONDS = 30;

	public static final String CONNECTED = "connected";

	public static final String VC_DEFAULT_LOCALE = "en";

}
