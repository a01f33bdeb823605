// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.AssetImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetInfo;
import java.net.URI;

public class AssetImpl implements Asset {
   private static final long serialVersionUID = 1L;

   private URI _id;
   private AssetInfo _info;

   public AssetImpl() {
   }

   public AssetImpl(URI id, AssetInfo info) {
      _id = id;
      _info = info;
   }

   @Override
   public URI getId() {
      return _id;
   }

   @Override
   public void setId(URI id) {
      _id = id;
   }

   @Override
   public AssetInfo getInfo() {
      return _info;
   }

   @Override
   public void setInfo(AssetInfo info) {
      _info = info;
   }
}
