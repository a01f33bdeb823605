// Stand-in for the lookup service binding version marker com.vmware.vim.binding.lookup.version.internal.version4_0 (outside code).
package com.vmware.vim.binding.lookup.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '4.0' of the lookup vmodl. */
@versionId("4.0")
@wsdlName("lookup")
public @interface version4_0 {}
