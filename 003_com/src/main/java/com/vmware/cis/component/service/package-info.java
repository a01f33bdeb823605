/**
 * Annotates the package with PackageOf set to cm.
 */
@PackageOf("cm")
package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.annotation.PackageOf;
