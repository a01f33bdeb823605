/*
 * Marks a class as a typed query model whose value names the resource model to query; it is kept
 * at runtime so reflection can read it.
 */
package com.vmware.cis.data.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface TypedQueryModel {
   String value();
}
