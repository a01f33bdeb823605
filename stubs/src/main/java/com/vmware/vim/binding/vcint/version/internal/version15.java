// Stand-in for the management server internal binding version marker com.vmware.vim.binding.vcint.version.internal.version15 (outside code).
package com.vmware.vim.binding.vcint.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '8.0.0.0' of the vcint vmodl. */
@versionId("8.0.0.0")
@wsdlName("vcint")
public @interface version15 {}
