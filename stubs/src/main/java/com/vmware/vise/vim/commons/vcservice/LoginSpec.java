// Stand-in for the UI platform data object com.vmware.vise.vim.commons.vcservice.LoginSpec (outside code).
package com.vmware.vise.vim.commons.vcservice;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/** What a linked vCenter group logs in with: user, SAML token and its key, and the endpoints. */
public class LoginSpec {
   public String userName;
   public SamlToken token;
   public PrivateKey privateKey;
   public String locale;
   public String serviceUrl;
   public String serviceGuid;
   /** The vmomi version class to talk to the vCenter server with; null for the default. */
   public Class<?> evdatixVersion;
   public ServiceEndpointEx[] endpoints;
}
