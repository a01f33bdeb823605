/*
 * Subclass of the common SsoOverRestRequest whose four constructors pass their arguments unchanged
 * to the superclass; SsoOverRestHelper.createSsoOverRestRequest uses the method, URI, host, port
 * and payload form to build the request the verifier checks.
 */
package com.vmware.cis.services.common.sso;

import com.vmware.vim.sso.http.Request;

import java.io.IOException;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class SsoOverRestRequest extends com.vmware.cis.common.sso.SsoOverRestRequest  {

   public SsoOverRestRequest(Request.Method method, String uri, String host, int port, String payload) {
      super(method, uri, host, port, payload);
   }

   public SsoOverRestRequest(Request.Method method, URL url, String payload) {
      super(method, url, payload);
   }
   
   public SsoOverRestRequest(HttpPost post) throws IOException {
      super(post);
   }

   public SsoOverRestRequest(HttpGet get) throws IOException  {
      super(get);
   }
}
