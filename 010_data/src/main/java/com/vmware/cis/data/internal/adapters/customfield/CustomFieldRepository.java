/*
 * Package-private contract for reading custom field definitions and names, and for finding
 * entities of one type by custom field names or by predicates on field names and values.
 */
package com.vmware.cis.data.internal.adapters.customfield;

import com.google.common.base.Predicate;
import com.vmware.vim.binding.vim.CustomFieldsManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Collection;

interface CustomFieldRepository {
   Collection<ManagedObjectReference> getEntities(Collection<String> fieldNames,
         String entityType, boolean deleteStaleEntries);

   Collection<ManagedObjectReference> filterEntities(Collection<ManagedObjectReference> entities,
         Predicate<String> fieldNamePredicate, Predicate<String> fieldValuePredicate);

   Collection<CustomFieldsManager.FieldDef> getCustomFieldDefs();

   Collection<String> getCustomFieldNames();
}
