// Stand-in for the inventory service's binding version marker 3.0 (outside code).
package com.vmware.vim.binding.dataservice.version;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '3.0' of the inventoryservice vmodl. */
@versionId("3.0")
@wsdlName("inventoryservice")
public @interface version3 {}
