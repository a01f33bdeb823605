package com.vmware.cis.license.embedded.server.core.management.maint;

/**
 * Implementations may throw any exception, so callers must handle Exception.
 */
public interface AssetsInventoryMaintainer {

  /**
   * Cleans up the assets inventory.
   */
  void cleanupAssetsInventory() throws Exception;
}
