/**
 * Marks this package with the vAPI PackageOf annotation, value "cm".
 */
@PackageOf("cm")
package com.vmware.cis.component;

import com.vmware.vapi.bindings.annotation.PackageOf;
