// Stand-in for the data-provider binding version marker com.vmware.vim.binding.cis.data.provider.version.internal.version12 (outside code).
package com.vmware.vim.binding.cis.data.provider.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '1.2' of the dataProvider vmodl. */
@versionId("1.2")
@wsdlName("dataProvider")
public @interface version12 {}
