// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.ProductImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;

public class ProductImpl implements Product {
   private final String _id;
   private final String _name;
   private final String _suiteName;
   private final String _editionKey;
   private final ProductFamily _family;

   public ProductImpl(String id, String name, String suiteName, String editionKey, ProductFamily family) {
      _id = id;
      _name = name;
      _suiteName = suiteName;
      _editionKey = editionKey;
      _family = family;
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public String getSuiteName() {
      return _suiteName;
   }

   @Override
   public String getEditionKey() {
      return _editionKey;
   }

   @Override
   public ProductFamily getFamily() {
      return _family;
   }
}
