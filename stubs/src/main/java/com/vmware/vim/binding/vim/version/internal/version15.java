// Stand-in for the management server binding version marker com.vmware.vim.binding.vim.version.internal.version15 (outside code).
package com.vmware.vim.binding.vim.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '8.0.0.0' of the vim vmodl. */
@versionId("8.0.0.0")
@wsdlName("vim")
public @interface version15 {}
