package com.vmware.cis.component;

/**
 * The "com.vmware.cis.component.health" interface allows monitoring the health of a CIS component
 * 
 */

public interface HealthTypes {

}
