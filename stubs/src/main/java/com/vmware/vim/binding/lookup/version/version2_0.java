// Stand-in for the lookup service binding version marker com.vmware.vim.binding.lookup.version.version2_0 (outside code).
package com.vmware.vim.binding.lookup.version;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '2.0' of the lookup vmodl. */
@versionId("2.0")
@wsdlName("lookup")
public @interface version2_0 {}
