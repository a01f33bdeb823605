/*
 * Declares storage for the local linked mode id, a current neighbor set held as Properties keyed
 * by neighbor id, and named archives of neighbor sets; every operation may throw a checked
 * exception.
 */
package com.vmware.cis.linkedmode.jointool;

import java.util.Properties;

public interface JointoolStore {
   void setLocalLinkedModeId(String localLinkedModeId) throws Exception;

   Properties getNeighbors() throws Exception;

   void setNeighbors(Properties neighbors) throws Exception;

   void addNeighbor(String neighborId, String neighborInfo) throws Exception;

   void removeNeighbor(String neighborId) throws Exception;

   Properties getArchivedNeighbors(String archiveId) throws Exception;

   void archiveNeighbors(String archiveId, Properties neighbors) throws Exception;

   String getLocalLinkedModeId() throws Exception;
}
