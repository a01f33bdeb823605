package com.vmware.vim.binding.cis.license.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.versionId;
import evdatix.wsdlName;

/**
 * Annotation for version '2.0' of cis.license evdatix
 */
@versionId("2.0")
@wsdlName("cis.license")
@compatible({ version1.class })
@Documented
public @interface version2 {}
