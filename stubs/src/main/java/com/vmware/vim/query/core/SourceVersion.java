// Stand-in for the query service core library type com.vmware.vim.query.core.SourceVersion (outside code).
package com.vmware.vim.query.core;

/** The generation a provider's data has reached; sent as "providerId:generation". */
public class SourceVersion {
   private final String _providerId;
   private final long _generation;

   public SourceVersion(String providerId, long generation) {
      _providerId = providerId;
      _generation = generation;
   }

   public String getProviderId() {
      return _providerId;
   }

   public long getGeneration() {
      return _generation;
   }

   @Override
   public String toString() {
      return _providerId + ":" + _generation;
   }
}
