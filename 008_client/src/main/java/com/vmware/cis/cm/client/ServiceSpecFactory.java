/*
 * Builds ServiceSpec objects in three ways: a fixed template filled with placeholder strings, an
 * SSO spec from given trust strings and two URIs, or from Java Properties. The file-path overload
 * opens a stream, the stream overload loads Properties, and the Properties overload reads numbered
 * endpoints, then three fixed-prefix common endpoints, then numbered attributes, then the scalar
 * fields. getEndpoint reads one endpoint's url, numbered data pairs, an optional localurl,
 * numbered certificates checked by validateCertificate, and its type. The only shared state is the
 * static logger.
 */
package com.vmware.cis.cm.client;

import com.vmware.cis.cm.common.CommonEndPointDataKey;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.impl.cis.cm.ServiceAttributeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointDataImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceSpecImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple factory for generating service specs
 */
public class ServiceSpecFactory {
    /**
     * Shared by all the static methods; it logs URI failures as errors and doubtful certificates
     * as warnings.
     */
    private static Log _logger = LogFactory.getLog(ServiceSpecFactory.class);

    /**
     * Create a service spec template
     * 
     * @return A service spec template
     * @throws Exception
     */
    public static ServiceSpec createServiceSpec() throws Exception {
        // The try is needed only because the URI constructor throws the checked
        // URISyntaxException, even for these literal strings.
        try {
            ServiceEndPoint endpoint1 = new ServiceEndPointImpl(
                    new String[] { "(String)sslTrust" },
                    new URI("http://java.sun.com/j2se/1.3/sampleUrl1"),
                    new ServiceEndPointTypeImpl("(String)protocol1",
                            "(String)typeId1"),
                    new ServiceEndPointData[] {
                            new ServiceEndPointDataImpl("(String)key1",
                                    "(String)value1"),
                            new ServiceEndPointDataImpl("(String)key2",
                                    "(String)value2") });

            ServiceEndPoint endpoint2 = new ServiceEndPointImpl(
                    new String[] { "(String)sslTrust2" },
                    new URI("http://java.sun.com/j2se/1.3/sampleUrl2"),
                    new ServiceEndPointTypeImpl("(String)protocol2",
                            "(String)typeId2"),
                    new ServiceEndPointData[] {
                            new ServiceEndPointDataImpl("(String)key1",
                                    "(String)value1"),
                            new ServiceEndPointDataImpl("(String)key2",
                                    "(String)value2") });

            // The template holds two endpoints, each with two data pairs, and two attributes.
            ServiceSpec def = new ServiceSpecImpl();
            def.setServiceEndPoints(new ServiceEndPoint[] { endpoint1,
                    endpoint2 });
            def.setServiceAttributes(new ServiceAttribute[] {
                    new ServiceAttributeImpl("(String)key1", "(String)value1"),
                    new ServiceAttributeImpl("(String)key2", "(String)value2") });

            def.setServiceNameResourceKey("(String)serviceNameResourceKey");
            def.setServiceDescriptionResourceKey("(String)serviceDescriptionResourceKey");
            def.setHostId("(String)hostId");
            def.setServiceGroupResourceKey("(String)serviceGroupResourceKey");
            def.setServiceGroupInternalId("(String)serviceGroupInternalId");
            def.setControlScriptPath("ctlScriptPath");
            def.setOwnerId("(String)ownerId");
            def.setServiceVersion("(String)serviceVersion");
            def.setServiceType(new ServiceTypeImpl("(String)productId",
                    "(String)typeId"));

            return def;
        } catch (URISyntaxException e) {
            _logger.error(e);
            // The cause is kept, so callers still see the original URISyntaxException.
            throw new Exception("Creating Service Spec failed", e);
        }
    }

    /**
     * Create a service spec object from a properties file.
     * 
     * @param file
     *            Properties file that defines service spec properties
     * @return A ServiceSpec object
     * @throws IOException
     */
    public static ServiceSpec createServiceSpec(String file)
            throws IOException, Exception {
        FileInputStream fileStream = null;
        try {
            // If the file cannot be opened, the constructor throws before fileStream is assigned,
            // so the null check in finally skips the close.
            fileStream = new FileInputStream(file);
            return createServiceSpec(fileStream);
        } finally {
            if (null != fileStream) {
                // Closes the file whether parsing succeeds or fails; closeQuietly swallows close
                // errors, so an exception from parsing is not replaced.
                IOUtils.closeQuietly(fileStream);
            }
        }
    }

    /**
     * Create a service spec object from a properties stream.
     * 
     * @throws IOException
     */
    public static ServiceSpec createServiceSpec(InputStream stream)
            throws IOException, Exception {
        Properties props = new Properties();
        // The stream is read but not closed here; the caller owns it, as the file overload shows.
        props.load(stream);
        return createServiceSpec(props);
    }

    /**
     * Create a service spec object from the specified properties.
     */
    public static ServiceSpec createServiceSpec(Properties props)
            throws Exception {
        try {
            List<ServiceEndPoint> endpoints = new ArrayList<ServiceEndPoint>();
            // Endpoints must be numbered from 0 without gaps; the scan stops at the first index
            // whose url is missing, so with endpoint0.url and endpoint2.url but no endpoint1.url
            // only endpoint0 is kept.
            int i = 0;
            while (true) {
                String name = "endpoint" + i + ".";
                ServiceEndPoint endpoint = getEndpoint(name, props);
                if (endpoint == null) {
                    break;
                }
                endpoints.add(endpoint);
                i++;
            }
            
            // Parse the endpoints specified in CommonEndPointType but not in ServiceEndpoint:
            parseCommonEndPoint(CommonEndPointType.HEALTH_STATUS, props, endpoints);
            // The common endpoints are appended after the numbered ones, in the order health,
            // resource bundle, service config, each only if its prefix has a url.
            parseCommonEndPoint(CommonEndPointType.RESOURCE_BUNDLE, props, endpoints);
            parseCommonEndPoint(CommonEndPointType.SERVICE_CONFIG_REQUEST, props, endpoints);
            
            ServiceEndPoint[] endpointArray = endpoints
                    .toArray(new ServiceEndPoint[endpoints.size()]);

            List<ServiceAttribute> attributes = new ArrayList<ServiceAttribute>();

            // Attributes follow the same gap rule, keyed on attributeN.key; if attribute0.key is
            // absent the spec gets an empty array.
            int attrIndex = 0;
            while (true) {
                String attributeName = "attribute" + attrIndex + ".";
                ServiceAttribute attr = getAttribute(attributeName, props);
                if (attr == null) {
                    break;
                }
                attributes.add(attr);
                attrIndex++;
            }
            ServiceAttribute[] attributeArray = attributes
                    .toArray(new ServiceAttribute[attributes.size()]);

            // Now create the service spec.
            ServiceSpecImpl spec = new ServiceSpecImpl();
            // Endpoints and attributes have already been gathered
            spec.setServiceEndPoints(endpointArray);
            spec.setServiceAttributes(attributeArray);

            // Get service assignment info
            spec.setServiceNameResourceKey(props
                    .getProperty("serviceNameResourceKey"));
            spec.setServiceDescriptionResourceKey(props
                    .getProperty("serviceDescriptionResourceKey"));
            spec.setServiceGroupResourceKey(props
                    .getProperty("serviceGroupResourceKey"));
            spec.setServiceGroupInternalId(props
                    .getProperty("serviceGroupInternalId"));
            spec.setHostId(props.getProperty("hostId"));
            spec.setControlScriptPath(props.getProperty("controlScriptPath"));
            spec.setOwnerId(props.getProperty("ownerId"));
            spec.setServiceVersion(props.getProperty("serviceVersion"));

            // The service type is built from serviceType.product and serviceType.type, either of
            // which may be null.
            spec.setServiceType(new ServiceTypeImpl(props
                    .getProperty("serviceType.product"), props
                    .getProperty("serviceType.type")));
            return spec;
        } catch (Exception e) {
            // Any failure, including a malformed endpoint url, is wrapped with this generic
            // message and the cause kept.
            throw new Exception("Could not create ServiceSpec from properties",
                    e);
        }
    }
    
    /**
     * parse common endpoint from property file and add to endPoints Collection
     * 
     * @throws URISyntaxException
     */
    private static ServiceEndPoint parseCommonEndPoint(CommonEndPointType type, Properties props,
            List<ServiceEndPoint> endPoints) throws URISyntaxException {
        // Each common type maps to a fixed property prefix; any other type leaves endpoint null,
        // so nothing is added.
        ServiceEndPoint endpoint = null;
        if (type.equals(CommonEndPointType.HEALTH_STATUS)) {
            endpoint = getEndpoint("health.", props);
        } else if (type.equals(CommonEndPointType.RESOURCE_BUNDLE)) {
            endpoint = getEndpoint("resourcebundle.", props);
        } else if (type.equals(CommonEndPointType.SERVICE_CONFIG_REQUEST)) {
            endpoint = getEndpoint("serviceconfig.", props);
        }
        if (endpoint != null) {
            // The endpoint type read from prefix.type.protocol and prefix.type.id is replaced by
            // the fixed type of the common endpoint.
            endpoint.setEndPointType(type.endPointType());
            endPoints.add(endpoint);
        }
        // Returns the added endpoint, or null when the prefix had no url.
        return endpoint;
    }

    /**
     * Given an endpoint properties prefix, get the endpoint information out of
     * properties. The various properties of an endpoint are separated out with
     * periods (e.g. endpoint0.data0.key)
     */
    private static ServiceEndPoint getEndpoint(String name, Properties props)
            throws URISyntaxException {
        // The url is the only required property; returning null here is what tells the callers'
        // scanning loops to stop.
        String url = props.getProperty(name + "url");
        if (url == null) {
            return null;
        }
        List<ServiceEndPointData> endpointData = new ArrayList<ServiceEndPointData>();
        int d = 0;
        while (true) {
            // Data pairs are read as prefix + "data" + d + ".key"/".value" until the first missing
            // key; a value may be null.
            String data = name + "data" + d + ".";
            String key = props.getProperty(data + "key");
            String val = props.getProperty(data + "value");
            if (key == null) {
                // Add the local url if it exists
                String localUrl = props.getProperty(name + "localurl");
                // If a data pair already carries the LOCAL_URL key its value is overwritten,
                // otherwise a new pair is appended; with endpoint0.data0.key set to that key,
                // value X, and endpoint0.localurl=Y, the endpoint ends with one such pair holding
                // Y.
                if (localUrl != null) {
                    // We allow the specification to overwrite the value of
                    // LOCAL_URL and use the value defined in localurl
                    boolean found = false;
                    for (ServiceEndPointData existingData : endpointData) {
                        if (existingData
                                .getKey()
                                .equals(
                                        CommonEndPointDataKey.LOCAL_URL
                                                .endPointDataKey())) {
                            existingData.setValue(localUrl);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        endpointData.add(new ServiceEndPointDataImpl(
                                CommonEndPointDataKey.LOCAL_URL
                                        .endPointDataKey(), localUrl));
                    }
                }
                break;
            } else {
                endpointData.add(new ServiceEndPointDataImpl(key, val));
            }
            d++;
        }

        List<String> certificateList = new ArrayList<String>();
        int c = 0;
        while (true) {
            // Certificate keys have no dot before the index, as in endpoint0.ssltrust0,
            // endpoint0.ssltrust1, and stop at the first gap.
            String cert = name + "ssltrust" + c;
            String certificate = props.getProperty(cert);
            if (certificate == null) {
                break;
            } else {
                // Validation only logs a warning; the certificate is added either way.
                validateCertificate(certificate);
                certificateList.add(certificate);
            }
            c++;
        }
        String[] certificates = certificateList
                .toArray(new String[certificateList.size()]);
        // Protocol and id may be null when their properties are absent.
        ServiceEndPointType endpointType = new ServiceEndPointTypeImpl(
                props.getProperty(name + "type.protocol"),
                props.getProperty(name + "type.id"));
        // A malformed url makes new URI throw URISyntaxException, which propagates to the caller.
        ServiceEndPoint endpoint = new ServiceEndPointImpl(certificates,
                new URI(url), endpointType, endpointData
                        .toArray(new ServiceEndPointData[endpointData.size()]));
        return endpoint;
    }

    /**
     * Given the encoded certificate, try to determine if it was created
     * properly.
     */
    private static void validateCertificate(String val) {
        // Checking for empty first also keeps the charAt(length - 1) below from failing on an
        // empty string.
        if (val == null || val.isEmpty()) {
            _logger.warn("SSL certificate is empty");
            return;
        }

        // first check if the string length is multiple of 4
        boolean check1 = (val.length() % 4 != 0);
        // then check if the certificate is padded with '='
        boolean check2 = (val.charAt(val.length() - 1) == '=');
        // Warns only when the length is not a multiple of 4 and the last character is not '='; a
        // 10-character value ending in 'A' warns, while an 8-character value or a 10-character
        // value ending in '=' does not.
        if (check1 && !check2 && _logger.isWarnEnabled()) {
            // the certificate may not be encoded correctly
            _logger.warn("The following SSL certificate may not be "
                    + "properly encoded as a base64 string:\n" + val);
        }
    }

    /**
     * Get the attribute properties
     */
    private static ServiceAttribute getAttribute(String name, Properties props) {
        // An attribute exists when its key property exists; its value may be null.
        String key = props.getProperty(name + "key");
        String val = props.getProperty(name + "value");
        ServiceAttribute ret = null;
        // A null return tells createServiceSpec's attribute loop to stop.
        if (key != null) {
            ret = new ServiceAttributeImpl(key, val);
        }
        return ret;
    }

    /**
     * Create Sso Service Spec.
     * 
     * @return ServiceSpec
     */
    public static ServiceSpec createSsoServiceSpec(String[] sslTrust,
	    String ssoAdminUri, String ssoStsUri) throws Exception {
	try {
	    // Both endpoints receive the same sslTrust array and no endpoint data; a malformed URI
	    // string throws URISyntaxException, handled below.
	    ServiceEndPoint admin = new ServiceEndPointImpl(sslTrust, new URI(
		    ssoAdminUri), CisEndPointType.SSOADMIN.endPointType(), null);
	    ServiceEndPoint sts = new ServiceEndPointImpl(sslTrust, new URI(
		    ssoStsUri), CisEndPointType.SSOSTS.endPointType(), null);

	    // The admin endpoint comes first and sts second; no attributes or control script path are
	    // set on this spec.
	    ServiceSpec def = new ServiceSpecImpl();
	    def.setServiceEndPoints(new ServiceEndPoint[] { admin, sts });

	    def.setServiceNameResourceKey("serviceNameResourceKey");
	    def.setServiceDescriptionResourceKey("serviceDescriptionResourceKey");
	    def.setServiceGroupInternalId("serviceGroupInternalId");
	    def.setServiceGroupResourceKey("serviceGroupResourceKey");
	    def.setHostId("hostId");
	    def.setOwnerId("ownerId");
	    def.setServiceVersion("1.0");

	    // The service type comes from the CisServiceType.SSO constant rather than from arguments.
	    def.setServiceType(CisServiceType.SSO.getServiceType());
	    
	    return def;
	} catch (URISyntaxException e) {
	    _logger.error(e);
	    // Wrapped like the template method, keeping the URISyntaxException as the cause.
	    throw new Exception("Creating Sso Service Spec failed", e);
	}
    }
}
