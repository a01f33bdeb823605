/*
 * A serializable id and value pair that can be tested for a match against another attribute.
 */
package com.vmware.cis.license.embedded.server.common.repository;

import java.io.Serializable;

public interface Attribute extends Serializable {

   String getId();
   String getValue();

   boolean matches(Attribute attr);
}
