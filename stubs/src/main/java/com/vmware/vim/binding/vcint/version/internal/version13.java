// Stand-in for the management server internal binding version marker com.vmware.vim.binding.vcint.version.internal.version13 (outside code).
package com.vmware.vim.binding.vcint.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '7.0.2.0' of the vcint vmodl. */
@versionId("7.0.2.0")
@wsdlName("vcint")
public @interface version13 {}
