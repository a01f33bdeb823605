/**
 * Marks this package with the vAPI bindings PackageOf annotation, whose value is "cm".
 */
@PackageOf("cm")
package com.vmware.cis.component.service.configuration;

import com.vmware.vapi.bindings.annotation.PackageOf;
