/*
 * Checks a product search spec before use. A spec by product ids needs a non-empty list in which
 * every id is non-empty. A spec by license id needs a license URI that passes
 * UriUtil.validateLicenseUri. Any other spec subtype is refused, and a null spec passes without
 * checks.
 */
package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidIdException.ReasonType;
import com.vmware.cis.license.embedded.server.core.management.exception.InvalidSpecException.InvalidProductSearchSpecException;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpec;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpecByIds;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpecByLicenseId;

import java.net.URI;

public class ValidateProductUtil {

   public static void validateProductSearchSpec(ProductSearchSpec productSearchSpec)
         throws InvalidIdException, InvalidProductSearchSpecException {
      // A null spec is accepted here; only the two handled subtypes are inspected.
      if (productSearchSpec == null) {
         return;
      }
      if (productSearchSpec instanceof ProductSearchSpecByIds) {
         String[] productIds = ((ProductSearchSpecByIds) productSearchSpec).getProductIds();
         // The whole list must be non-empty here, whereas validateProductIds on its own lets a
         // null array through.
         if (Util.isNullOrEmpty(productIds)) {
            throw new InvalidIdException(ReasonType.PRODUCT_ID_ERROR,
                  "Product ids cannot be null or empty.");
         }
         validateProductIds(productIds);
      } else if (productSearchSpec instanceof ProductSearchSpecByLicenseId) {
         URI licenseId = ((ProductSearchSpecByLicenseId) productSearchSpec).getLicenseId();
         if (licenseId == null) {
            throw new InvalidIdException(ReasonType.LICENSE_ID_ERROR,
                  "License id cannot be null.", (String) null);
         }
         UriUtil.validateLicenseUri(licenseId);
      } else {
         // Subtypes other than the two handled ones fail here instead of passing unchecked.
         throw new InvalidProductSearchSpecException("Unexpected ProductSearchSpec",
               productSearchSpec);
      }
   }

   public static void validateProductIds(String[] productIds) throws InvalidIdException {
      if (productIds == null) {
         return;
      }
      for (String productId : productIds) {
         validateProductId(productId);
      }
   }

   public static void validateProductId(String productId) throws InvalidIdException {
      // A null or empty id fails, and that id value is attached to the exception.
      if (Util.isNullOrEmpty(productId)) {
         throw new InvalidIdException(ReasonType.PRODUCT_ID_ERROR,
               "Product id cannot be null or empty.", productId);
      }
   }
}
