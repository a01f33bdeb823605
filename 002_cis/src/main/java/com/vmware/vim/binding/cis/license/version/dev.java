package com.vmware.vim.binding.cis.license.version;

import java.lang.annotation.Documented;

import evdatix.compatible;
import evdatix.versionId;
import evdatix.wsdlName;

/**
 * Annotation for version 'dev' of cis.license evdatix
 */
@versionId("dev")
@wsdlName("cis.license")
@compatible({ version2.class })
@Documented
public @interface dev {}
