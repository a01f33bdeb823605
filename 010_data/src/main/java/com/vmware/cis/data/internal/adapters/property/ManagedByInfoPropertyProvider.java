package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vcenter.VcenterServiceInstanceContentAccessor;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vim.ExtensionManager;
import com.vmware.vim.binding.vim.ext.ManagedByInfo;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Property provider for the computed properties of VirtualApp and VirtualMachine:
 * <li> "VirtualApp/managedByInfo"
 * <li> "VirtualMachine/managedByInfo"
 *
 */
public class ManagedByInfoPropertyProvider implements BackCompatPropertyProvider {

   // ====================================================================
   // Constants

   private static final String VAPP = "VirtualApp";
   private static final String VM = "VirtualMachine";

   private static final String VA_MANAGED_BY = VAPP + "/vAppConfig/managedBy";
   private static final String VM_MANAGED_BY = VM + "/config/managedBy";

   private static final String MANAGED_BY_INFO_PATH = "/managedByInfo";
   private static final String VA_MANAGED_BY_INFO = VAPP + MANAGED_BY_INFO_PATH;
   private static final String VM_MANAGED_BY_INFO = VM + MANAGED_BY_INFO_PATH;

   private static final Collection<String> PROPERTIES = Arrays.asList(VA_MANAGED_BY_INFO,
         VM_MANAGED_BY_INFO);

   // ====================================================================
   // BackCompatPropertyProvider methods implementation

   @Override
   public Collection<String> getProperties() {
      return PROPERTIES;
   }

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties,
         Collection<Object> keys, DataProvider provider, Client vlsiClient) {

      assert properties != null;
      // Only one property is allowed per call, because the source property and the model are both
      // derived from it.
      assert properties.size() == 1;
      assert PROPERTIES.contains(properties.get(0));

      // The extension manager is looked up on each call and used to resolve extension labels.
      VcenterServiceInstanceContentAccessor contentAccessor =
            new VcenterServiceInstanceContentAccessor(vlsiClient);

      ExtensionManager extensionManager = contentAccessor.getExtensionManager();

      final String derivedProperty = properties.get(0);
      final String sourceProperty = getSourceProperty(derivedProperty);
      final String resourceModel = getResourceModel(sourceProperty);

      final ResultSet result = provider.executeQuery(
            Query.Builder.select("@modelKey", sourceProperty).from(resourceModel)
                  .where("@modelKey",
                        PropertyPredicate.ComparisonOperator.IN, keys).build());

      final List<ResourceItem> items = result.getItems();

      // Values are matched to the keys by model key; a key with no item gets null
      final Map<Object, String> managedByInfoByKey = new HashMap<Object, String>(items.size());
      for (final ResourceItem item : items) {
         final String managedByInfo =
               getManagedByInfo(item, sourceProperty, extensionManager);
         managedByInfoByKey.put(item.get("@modelKey"), managedByInfo);
      }
      // Values follow the order of the keys, one per key.
      final List<String> managedByInfoList = new ArrayList<String>(keys.size());
      for (final Object key : keys) {
         managedByInfoList.add(managedByInfoByKey.get(key));
      }

      // There is only one derived property to be computed
      final List<Collection<?>> propertyValues = new ArrayList<Collection<?>>();
      propertyValues.add(managedByInfoList);
      return propertyValues;
   }

   // ====================================================================
   // Class methods

   /**
    * Gets the name of the source property based on the requested
    * derived property.
    */
   private static String getSourceProperty(final String derivedProperty) {
      switch (derivedProperty) {
      case VA_MANAGED_BY_INFO:
         return VA_MANAGED_BY;
      case VM_MANAGED_BY_INFO:
         return VM_MANAGED_BY;
      default:
         throw new IllegalArgumentException(
               "Unsupported derived property " + derivedProperty);
      }
   }

   /**
    * Gets the resourceModel based on the requested source property.
    */
   private static String getResourceModel(final String sourceProperty) {
      switch (sourceProperty) {
      case VA_MANAGED_BY:
         return VAPP;
      case VM_MANAGED_BY:
         return VM;
      default:
         throw new IllegalArgumentException(
               "Unsupported source property " + sourceProperty);
      }
   }

   /**
    * Computes the value of the derived property requested by the specified
    * {@code item}.
    */
   private static String getManagedByInfo(final ResourceItem item,
         final String sourceProperty, final ExtensionManager extensionManager) {
      final ManagedByInfo managedByInfo =
            (ManagedByInfo) item.get(sourceProperty);

      if (managedByInfo == null) {
         // Null when the VM or vApp has no managedBy set.
         return null;
      }

      // Use the extension label when the extension is registered, else the key
      final String extensionKey = managedByInfo.extensionKey;
      // Falls back to the raw extension key when no registered extension matches it.
      final Extension extension = extensionManager.findExtension(extensionKey);
      return extension != null ? extension.description.label : extensionKey;
   }
}
