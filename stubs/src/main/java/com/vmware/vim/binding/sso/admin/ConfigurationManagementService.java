// Stand-in for the SSO admin binding managed object com.vmware.vim.binding.sso.admin.ConfigurationManagementService (outside code).
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;

@wsdlName("SsoAdminConfigurationManagementService")
public interface ConfigurationManagementService extends ManagedObject {
   /** @return the STS signing certificates, each PEM or Base64 DER encoded */
   String[] getIssuersCertificates();

   /** @return the trusted STS root certificates, each Base64 DER encoded */
   String[] getTrustedCertificates();
}
