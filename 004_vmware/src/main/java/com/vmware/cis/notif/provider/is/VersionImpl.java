/*
 * A Version holding one provider generation number, fixed at construction.
 */
package com.vmware.cis.notif.provider.is;

import com.vmware.cis.notif.client.Version;

/**
 * A provider generation.
 */
class VersionImpl implements Version {
   private final long _generation;

   VersionImpl(long generation) {
      _generation = generation;
   }

   public long getGeneration() {
      return _generation;
   }
}
