// Stand-in for the SSO admin binding version marker com.vmware.vim.binding.sso.version.version1 (outside code).
package com.vmware.vim.binding.sso.version;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '1.0' of the SSO admin vmodl. */
@versionId("1.0")
@wsdlName("sso")
public @interface version1 {}
