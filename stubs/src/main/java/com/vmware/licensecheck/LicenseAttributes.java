// Stand-in for the licence checker data object com.vmware.licensecheck.LicenseAttributes (outside code).
package com.vmware.licensecheck;

import java.util.Calendar;
import java.util.HashMap;

/**
 * What a licence key grants. Only a key the checker accepts has attributes, and {@link LicenseChecker}
 * accepts none, so no instance is made here.
 */
public class LicenseAttributes {

   private String _licenseEdition;
   private String _serial;
   private int _count;
   private String _productName;
   private String _licenseVersion;
   private HashMap<String, String> _extendedAttributes;
   private String[] _addonFeatures;
   private boolean _expiring;
   private Calendar _expirationDate;

   private LicenseAttributes() {
   }

   public String getLicenseEdition() {
      return _licenseEdition;
   }

   public String getSerial() {
      return _serial;
   }

   public int getCount() {
      return _count;
   }

   public String getProductName() {
      return _productName;
   }

   public String getLicenseVersion() {
      return _licenseVersion;
   }

   public HashMap<String, String> getExtendedAttributes() {
      return _extendedAttributes;
   }

   public String[] getAddonFeatures() throws DLFException {
      return _addonFeatures;
   }

   public boolean isExpiring() {
      return _expiring;
   }

   public Calendar getExpirationDate() throws DLFException {
      return _expirationDate;
   }
}
