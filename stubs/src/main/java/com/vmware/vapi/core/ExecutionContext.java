// Stand-in for the vAPI call context com.vmware.vapi.core.ExecutionContext (outside code).
package com.vmware.vapi.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Travels with every call: application data (string properties such as a request id), the
 * security context (credentials, and on the server the authentication result), and runtime data.
 */
public final class ExecutionContext {
    private final ApplicationData applicationData;
    private final SecurityContext securityContext;
    private final RuntimeData runtimeData;

    public ExecutionContext(ApplicationData applicationData, SecurityContext securityContext,
            RuntimeData runtimeData) {
        this.applicationData = applicationData != null ? applicationData : new ApplicationData();
        this.securityContext = securityContext;
        this.runtimeData = runtimeData;
    }

    public ApplicationData retrieveApplicationData() {
        return applicationData;
    }

    public SecurityContext retrieveSecurityContext() {
        return securityContext;
    }

    public RuntimeData retrieveRuntimeData() {
        return runtimeData;
    }

    /**
     * String properties of the call.
     */
    public static final class ApplicationData {
        private final Map<String, String> properties;

        public ApplicationData() {
            this(Collections.<String, String>emptyMap());
        }

        public ApplicationData(Map<String, String> properties) {
            this.properties = Collections.unmodifiableMap(new HashMap<>(properties));
        }

        public String getProperty(String key) {
            return properties.get(key);
        }

        public Map<String, String> getAllProperties() {
            return properties;
        }

        /**
         * @return the properties of {@code data} (may be null) with {@code extra} put over them
         */
        public static ApplicationData merge(ApplicationData data, Map<String, String> extra) {
            Map<String, String> merged = new HashMap<>();
            if (data != null) {
                merged.putAll(data.properties);
            }
            merged.putAll(extra);
            return new ApplicationData(merged);
        }
    }

    /**
     * Security properties of the call, e.g. {@code authn_scheme_id}, {@code sessionId}; on the
     * server also {@code authn_data_id}, the AuthenticationHandler.AuthenticationResult.
     */
    public interface SecurityContext {

        Object getProperty(String key);

        Map<String, Object> getAllProperties();
    }

    /**
     * Data of the runtime itself; the stand-in carries none.
     */
    public static final class RuntimeData {
    }
}
