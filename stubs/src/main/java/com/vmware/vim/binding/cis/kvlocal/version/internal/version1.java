// Stand-in for the kvlocal binding version marker com.vmware.vim.binding.cis.kvlocal.version.internal.version1 (outside code).
package com.vmware.vim.binding.cis.kvlocal.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '1.0' of the kvlocal vmodl. */
@versionId("1.0")
@wsdlName("kvlocal")
public @interface version1 {}
