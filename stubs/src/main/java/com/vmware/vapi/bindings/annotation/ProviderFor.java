// Stand-in for the vAPI bindings annotation com.vmware.vapi.bindings.annotation.ProviderFor (outside code).
package com.vmware.vapi.bindings.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the skeleton class that serves a provider interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderFor {
    Class<?> value();
}
