package com.vmware.cis.license.subscription.managment.server.core.deployment;

import java.net.URI;

/**
 * VcDeploymentClient returns null from these getters while no lookup has succeeded; the data app
 * agent factory treats a null id or analytics URI as a Failure.
 */
public interface DeploymentClient
{
   /**
    * Returns id of this VC instance
    */
   public String getDeploymentId();

   /**
    * Returns version of this VC instance
    */
   public String getDeploymentVersion();

   /**
    * Returns nodeId of this VC instance
    */
   public String getNodeId();

   /**
    * Returns analytics endpoint of this VC
    */
   public URI getDeploymentAnalyticsUri();

}
