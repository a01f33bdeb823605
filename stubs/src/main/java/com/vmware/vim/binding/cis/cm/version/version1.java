// Stand-in for the component manager binding version marker com.vmware.vim.binding.cis.cm.version.version1 (outside code).
package com.vmware.vim.binding.cis.cm.version;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '1.0' of the cis.cm vmodl. */
@versionId("1.0")
@wsdlName("cis.cm")
public @interface version1 {}
