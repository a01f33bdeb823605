/*
 * An empty public class with no fields or methods.
 */
package com.vmware.cis.component;

public class StructDefinitions {
}
