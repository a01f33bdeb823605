// Stand-in for the management server binding version marker com.vmware.vim.binding.vim.version.internal.version11 (outside code).
package com.vmware.vim.binding.vim.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '7.0.0.0' of the vim vmodl. */
@versionId("7.0.0.0")
@wsdlName("vim")
public @interface version11 {}
