// Stand-in for the kv binding version marker com.vmware.vim.binding.cis.kv.version.internal.version1 (outside code).
package com.vmware.vim.binding.cis.kv.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '1.0' of the kv vmodl. */
@versionId("1.0")
@wsdlName("kv")
public @interface version1 {}
