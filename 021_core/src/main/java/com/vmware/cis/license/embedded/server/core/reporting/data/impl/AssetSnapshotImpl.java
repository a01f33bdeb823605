/*
 * Mutable bean that adds an asset's id, name, scope and multiVc flag to the fields it inherits
 * from SnapshotImpl. Each accessor only reads or writes its own field, with no checks, so the
 * strings stay null and the flag stays false until they are set.
 */
package com.vmware.cis.license.embedded.server.core.reporting.data.impl;

import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;

/**
 * Bean of {@link AssetSnapshot}.
 */
public class AssetSnapshotImpl extends SnapshotImpl implements AssetSnapshot {
   private static final long serialVersionUID = 1L;

   /**
    * The asset id is a String here, while AssetPropertyEntryImpl in this package keeps its asset
    * id as a long.
    */
   private String _assetId;
   private String _assetName;
   private String _assetScope;
   private boolean _multiVc;

   @Override
   public String getAssetId() {
      return _assetId;
   }

   @Override
   public void setAssetId(String assetId) {
      _assetId = assetId;
   }

   @Override
   public String getAssetName() {
      return _assetName;
   }

   @Override
   public void setAssetName(String assetName) {
      _assetName = assetName;
   }

   @Override
   public String getAssetScope() {
      return _assetScope;
   }

   @Override
   public void setAssetScope(String assetScope) {
      _assetScope = assetScope;
   }

   @Override
   public boolean isMultiVc() {
      return _multiVc;
   }

   @Override
   public void setMultiVc(boolean multiVc) {
      _multiVc = multiVc;
   }
}
