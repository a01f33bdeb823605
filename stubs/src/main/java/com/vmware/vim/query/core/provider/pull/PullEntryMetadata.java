// Stand-in for the query service core library type com.vmware.vim.query.core.provider.pull.PullEntryMetadata (outside code).
package com.vmware.vim.query.core.provider.pull;

/** Metadata of a document an edit changed (e.g. its tags). */
public class PullEntryMetadata {
   public enum MetadataName {
      TAGS
   }

   private final MetadataName _metadataName;

   public PullEntryMetadata(MetadataName metadataName) {
      _metadataName = metadataName;
   }

   public MetadataName getMetadataName() {
      return _metadataName;
   }
}
