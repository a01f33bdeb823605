// Stand-in for the management server binding version marker com.vmware.vim.binding.vim.version.internal.version12 (outside code).
package com.vmware.vim.binding.vim.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '7.0.1.0' of the vim vmodl. */
@versionId("7.0.1.0")
@wsdlName("vim")
public @interface version12 {}
