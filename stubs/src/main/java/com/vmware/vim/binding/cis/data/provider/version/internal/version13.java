// Stand-in for the data-provider binding version marker com.vmware.vim.binding.cis.data.provider.version.internal.version13 (outside code).
package com.vmware.vim.binding.cis.data.provider.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '1.3' of the dataProvider vmodl. */
@versionId("1.3")
@wsdlName("dataProvider")
public @interface version13 {}
