// Stand-in for the vAPI bindings annotation com.vmware.vapi.bindings.annotation.PackageOf (outside code).
package com.vmware.vapi.bindings.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the product a bindings package belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PACKAGE)
public @interface PackageOf {
    String value();
}
