package com.vmware.vim.binding.cis.license.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.versionId;
import evdatix.wsdlName;

/**
 * Annotation for version '1.0' of cis.license evdatix
 */
@versionId("1.0")
@wsdlName("cis.license")
@compatible({ evdatix.version.version2.class })
@Documented
public @interface version1 {}
