package com.vmware.vim.query.client;

import java.net.URI;

/**
 * The session of a logged-in client; handing it to a new client lets that client share the session.
 */
public interface AuthenticationData {
   URI getServerURI();

   boolean isInitialized();
}
