/*
 * Names a repository entry by its object class and object id.
 */
package com.vmware.cis.license.embedded.server.common.repository;

public interface Name {

   String getObjClass();

   String getObjId();
}
