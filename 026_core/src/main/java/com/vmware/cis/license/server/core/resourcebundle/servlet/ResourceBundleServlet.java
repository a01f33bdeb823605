/*
 * Serves one file, given as a Spring resource, through the inherited file servlet with the content
 * type "application/jar", optionally behind SSO authentication.
 */
package com.vmware.cis.license.server.core.resourcebundle.servlet;

import com.vmware.cis.license.server.common.sso.StsCertManager;
import com.vmware.cis.license.server.common.sso.servlet.SsoAuthenticatedFileServlet;

import java.io.IOException;

import org.springframework.core.io.Resource;

public class ResourceBundleServlet extends SsoAuthenticatedFileServlet {

   private static final long serialVersionUID = 1L;

   /**
    * The resource must resolve to a file on disk, because getFile throws IOException otherwise and
    * construction fails.
    */
   public ResourceBundleServlet(Resource fileToServe,
         StsCertManager stsCertificateManager) throws IOException {
      // SSO authentication is required only when a certificate manager is given
      super(fileToServe.getFile().getAbsolutePath(), "application/jar",
            stsCertificateManager != null, stsCertificateManager);
   }
}
