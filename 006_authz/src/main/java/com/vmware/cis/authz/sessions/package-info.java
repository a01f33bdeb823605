/**
 * Tags the sessions package with the vAPI PackageOf annotation, value AuthZ.
 */
@PackageOf("AuthZ")
package com.vmware.cis.authz.sessions;

import com.vmware.vapi.bindings.annotation.PackageOf;
