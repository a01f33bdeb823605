package com.vmware.cis.data.legacysvc.interop;

import com.vmware.cis.data.legacysvc.exception.ServiceInitializationException;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * Sets up and tears down the services of a user's HTTP session.
 */
public interface ServiceManager {

   /**
    * Logs the user in to the services of the session.
    *
    * @return the services that could not be set up
    */
   List<ServiceInitializationException> initServices(HttpSession session, String userName,
         SamlToken token, PrivateKey privateKey, Locale locale);

   /**
    * Logs the user out of the services of the session.
    */
   void finalizeServices(HttpSession session);
}
