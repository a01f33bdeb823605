/*
 * Marker annotation naming version 4.0 of inventoryservice; @Documented keeps it in the javadoc of
 * annotated elements.
 */
package com.vmware.vim.binding.dataservice.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.versionId;
import evdatix.wsdlName;

/**
 * Names version3 as the version this one is compatible with.
 */
@compatible({ version3.class })
@versionId("4.0")
@wsdlName("inventoryservice")
@Documented
/**
* Annotation for version '4.0' of inventoryservice evdatix
*/
	public @interface version4 {
	
}
