package com.vmware.cis.component.service;

/**
 * Classes in this package represent EVDATIX2 structures held in this component.
 */
public class StructDefinitions {
}
