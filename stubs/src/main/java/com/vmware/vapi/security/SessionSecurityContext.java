// Stand-in for the vAPI session credentials com.vmware.vapi.security.SessionSecurityContext (outside code).
package com.vmware.vapi.security;

import com.vmware.vapi.core.ExecutionContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Security context of a call made within a vAPI session: scheme
 * {@code com.vmware.vapi.std.security.session_id}, the id under {@code sessionId}.
 */
public class SessionSecurityContext implements ExecutionContext.SecurityContext {
    public static final String SESSION_ID_SCHEME_ID = "com.vmware.vapi.std.security.session_id";
    public static final String SESSION_ID_KEY = "sessionId";

    private final char[] sessionId;

    public SessionSecurityContext(char[] sessionId) {
        this.sessionId = sessionId;
    }

    public char[] getSessionId() {
        return sessionId;
    }

    @Override
    public Object getProperty(String key) {
        return getAllProperties().get(key);
    }

    @Override
    public Map<String, Object> getAllProperties() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("authn_scheme_id", SESSION_ID_SCHEME_ID);
        if (sessionId != null) {
            properties.put(SESSION_ID_KEY, sessionId);
        }
        return Collections.unmodifiableMap(properties);
    }
}
