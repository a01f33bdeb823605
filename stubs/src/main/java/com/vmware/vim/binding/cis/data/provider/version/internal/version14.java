// Stand-in for the data-provider binding version marker com.vmware.vim.binding.cis.data.provider.version.internal.version14 (outside code).
package com.vmware.vim.binding.cis.data.provider.version.internal;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '1.4' of the dataProvider vmodl. */
@versionId("1.4")
@wsdlName("dataProvider")
public @interface version14 {}
