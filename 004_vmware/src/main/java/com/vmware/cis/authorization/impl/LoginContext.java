package com.vmware.cis.authorization.impl;

/**
 * The login a session was opened with (e.g. by a SAML token), kept with the session's auth data.
 * The server's login context factory makes it.
 */
public interface LoginContext {
}
