// Stand-in for the inventoryservice binding version marker com.vmware.vim.binding.dataservice.version.internal.version2 (outside code).
package com.vmware.vim.binding.dataservice.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '2.0' of the inventoryservice vmodl. */
@versionId("2.0")
@wsdlName("inventoryservice")
public @interface version2 {}
