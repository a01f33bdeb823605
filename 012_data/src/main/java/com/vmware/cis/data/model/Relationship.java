package com.vmware.cis.data.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose {@link Property} is read on related resources. Each element is one hop,
 * in order: a property whose values are the keys of the next resources ("Model/property"), or,
 * with a trailing '~', the resources whose property holds the current keys.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface Relationship {
   String[] value();
}
