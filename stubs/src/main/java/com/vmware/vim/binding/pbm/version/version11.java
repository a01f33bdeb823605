// Stand-in for the storage policy (PBM) binding version marker com.vmware.vim.binding.pbm.version.version11 (outside code).
package com.vmware.vim.binding.pbm.version;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '7.0.0.0' of the pbm vmodl. */
@versionId("7.0.0.0")
@wsdlName("pbm")
public @interface version11 {}
