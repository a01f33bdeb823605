package com.vmware.cis.license.common.domain;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.impl.cis.license.ProductFamilyImpl;
import com.vmware.vim.binding.impl.cis.license.ProductImpl;

import java.util.Objects;

/**
 * Utilties for product-related stuff.
 */
public class ProductUtil {

   public static final String UNLICENSED_ID = "Unlicensed";
   public static final String UNLICENSED_NAME = "Unlicensed";
   public static final String UNLICENSED_EDITION_KEY = "Unlicensed";
   public static final String DECODE_ERROR_ID = "DecodeError";
   public static final String NOT_FOUND_ERROR_ID = "NotFoundError";

   /**
    * Cache sizes only bound memory. After eviction a new object is built on the next request, so
    * callers cannot rely on getting the same instance.
    */
   private static final Cache<String, ProductImpl> _productIdToProductCache = new LruCacheImpl<String, ProductImpl>(
         30);
   private static final Cache<Integer, ProductFamilyImpl> _productFamilyIdToProductFamilyCache = new LruCacheImpl<Integer, ProductFamilyImpl>(
         10);
   private static final Cache<Integer, ProductImpl> _productFamilyIdToUnlicensedProductCache = new LruCacheImpl<Integer, ProductImpl>(
         10);

   /**
    * Creates a product object (cached by product id) with a product family
    * built from the given family name and version.
    */
   public static Product createProduct(String productId, 
         String productFamilyName, String productFamilyVersion, 
         String productSuiteName, String productName, String editionKey) {
      
      // Keyed by productId alone: on a hit the other arguments are ignored, so a second call with
      // the same id but a different edition key returns the first product.
      ProductImpl product = _productIdToProductCache.get(productId);
      if (product == null) {
         ProductFamily productFamily = createProductFamily(productFamilyName, 
               productFamilyVersion);

         product = new ProductImpl(productId, productName, productSuiteName, 
               editionKey, productFamily);
         
         _productIdToProductCache.put(productId, product);
      }
      return product;
   }

   /**
    * Gets "unlicensed" product (not a really product, but can be used to label
    * the non-licensed stuff).
    */
   public static Product createUnlicensedProduct(ProductFamily productFamily) {
      int productFamilyId = getProductFamilyId(productFamily.getName(), 
            productFamily.getVersion());
      
      ProductImpl product = _productFamilyIdToUnlicensedProductCache.get(productFamilyId);
      // On a miss the given family instance is stored; later calls with the same name and version
      // get a product holding that first instance.
      if (product == null) {
         product = new ProductImpl(UNLICENSED_ID, UNLICENSED_NAME, null, 
               UNLICENSED_EDITION_KEY, productFamily);
         
         _productFamilyIdToUnlicensedProductCache.put(productFamilyId, product);
      }
      return product;
   }
   
   /**
    * Gets the product marking a license that cannot be decoded (not a real product); the family
    * is null unless given, e.g. the family of the asset holding the license.
    */
   public static Product createProductForLicenseDecodeError() {
      return createProductForLicenseDecodeError(null);
   }

   public static Product createProductForLicenseDecodeError(ProductFamily productFamily) {
      return new ProductImpl(DECODE_ERROR_ID, DECODE_ERROR_ID, null, DECODE_ERROR_ID, productFamily);
   }

   /**
    * Gets the product marking a license that is not found (not a real product).
    */
   public static Product createProductForLicenseNotFoundError() {
      return createProductForLicenseNotFoundError(null);
   }

   public static Product createProductForLicenseNotFoundError(ProductFamily productFamily) {
      return new ProductImpl(NOT_FOUND_ERROR_ID, NOT_FOUND_ERROR_ID, null, NOT_FOUND_ERROR_ID,
            productFamily);
   }

   public static boolean isDecodeErrorProduct(Product product) {
      return product != null && DECODE_ERROR_ID.equals(product.getId());
   }

   public static boolean isNotFoundErrorProduct(Product product) {
      return product != null && NOT_FOUND_ERROR_ID.equals(product.getId());
   }

   /**
    * Families are equal when name and version are; two null families are equal.
    */
   public static boolean areProductFamiliesEqual(ProductFamily first, ProductFamily second) {
      if (first == null || second == null) {
         return first == second;
      }
      return Objects.equals(first.getName(), second.getName())
            && Objects.equals(first.getVersion(), second.getVersion());
   }

   public static ProductFamily createProductFamily(String name, String version) {
      int productFamilyId = getProductFamilyId(name, version);
      ProductFamilyImpl productFamily = _productFamilyIdToProductFamilyCache.get(productFamilyId);
      if (productFamily == null) {
         productFamily = new ProductFamilyImpl(name, version);
         _productFamilyIdToProductFamilyCache.put(productFamilyId, productFamily);
      }
      return productFamily;
   }
   
   private static int getProductFamilyId(String productFamilyName, String productFamilyVersion) {
      // int arithmetic wraps on overflow. Example: name "a" (hash 97) and version "1" (hash 49)
      // give 97 * 31 + 49 = 3056. A null name or version throws NullPointerException.
      int productFamilyId = productFamilyName.hashCode() * 31 + 
            productFamilyVersion.hashCode();
      return productFamilyId;
   }
}
