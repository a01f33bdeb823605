/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.vmware.cis.component.service.configuration;

public class StructDefinitions {
}
