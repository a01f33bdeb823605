// Stand-in for the management server internal binding version marker com.vmware.vim.binding.vcint.version.internal.version12 (outside code).
package com.vmware.vim.binding.vcint.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '7.0.1.0' of the vcint vmodl. */
@versionId("7.0.1.0")
@wsdlName("vcint")
public @interface version12 {}
