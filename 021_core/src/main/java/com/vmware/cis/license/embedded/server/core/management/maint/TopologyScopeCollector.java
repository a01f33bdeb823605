package com.vmware.cis.license.embedded.server.core.management.maint;

import java.util.Set;

/**
 * Implementations may throw any exception, so callers must handle Exception.
 */
public interface TopologyScopeCollector {

  /**
   * Collects the scope ids of the current topology.
   *
   * @return the scope ids of the current topology
   */
  Set<String> getCurrentTopologyScopeIds() throws Exception;

}
