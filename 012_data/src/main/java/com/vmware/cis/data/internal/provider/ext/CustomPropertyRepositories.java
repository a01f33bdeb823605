/*
 * Gathers alias, related-property and derived-property definitions from the given model classes
 * and stacks them as wrappers around a provider. The constructor reads each class's QueryModel
 * annotation to collect aliases and passes the class list to the related and derived repositories.
 * extend chains the related, length, derived and alias wrappers. A query enters at the alias layer
 * and works down to the original provider.
 */
package com.vmware.cis.data.internal.provider.ext;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.ext.alias.AliasPropertyDescriptor;
import com.vmware.cis.data.internal.provider.ext.alias.AliasPropertyProviderConnection;
import com.vmware.cis.data.internal.provider.ext.alias.AliasPropertyRepository;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedLengthProviderConnection;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyProviderConnection;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyRepository;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.model.QueryModel;
import com.vmware.cis.data.provider.DataProvider;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * The custom properties that extended model classes (annotated with
 * {@link QueryModel}) add to a provider: aliases, related properties (and
 * their lengths), derived and predicate properties.
 */
public final class CustomPropertyRepositories {

   private final AliasPropertyRepository _aliases;
   private final RelatedPropertyRepository _related;
   private final Map<String, Method> _derived;

   public CustomPropertyRepositories(Collection<Class<?>> modelClasses) {
      Validate.notNull(modelClasses);
      // Keyed by alias name; a later class with the same alias name replaces the earlier entry.
      Map<String, AliasPropertyDescriptor> aliases = new HashMap<>();
      for (Class<?> modelClass : modelClasses) {
         QueryModel model = modelClass.getAnnotation(QueryModel.class);
         // A class without the annotation fails with an IllegalArgumentException that names the
         // class.
         Validate.notNull(model, "The class " + modelClass.getName()
               + " is not annotated with @QueryModel");
         for (AliasPropertyDescriptor alias :
               AliasPropertyRepository.collectAliasPropertyDescriptors(model.value(), modelClass)) {
            // Aliases whose name equals their target are skipped, since they would map a property
            // to itself.
            if (!alias.getName().equals(alias.getTargetName())) {
               aliases.put(alias.getName(), alias);
            }
         }
      }
      _aliases = new AliasPropertyRepository(aliases);
      _related = new RelatedPropertyRepository(modelClasses);
      _derived = DerivedPropertyProviderConnection.collectMethods(modelClasses);
   }

   public RelatedPropertyRepository getRelatedPropertyRepository() {
      return _related;
   }

   public AliasPropertyRepository getAliasPropertyRepository() {
      return _aliases;
   }

   /**
    * Extends the provider with the custom properties. Relationships are
    * followed through the extended provider itself. The extended schema is
    * cached under "ext:" + schemaCacheKey.
    */
   public DataProvider extend(DataProvider provider, final QuerySchemaCache schemaCache,
         final String schemaCacheKey) {
      Validate.notNull(provider);
      // One-slot holder: the related layer needs the outermost provider, which exists only after
      // the chain is built. It therefore gets a supplier that reads this slot later.
      final DataProvider[] extended = new DataProvider[1];
      DataProvider related = new RelatedPropertyProviderConnection(provider,
            () -> extended[0], _related);
      // Each layer wraps the one before it, so a query passes alias, derived, length and related
      // in that order.
      DataProvider length = new RelatedLengthProviderConnection(related, _related);
      DataProvider derived = new DerivedPropertyProviderConnection(length, _derived);
      final DataProvider aliased = new AliasPropertyProviderConnection(derived, _aliases);
      // With a cache, the extra wrapper forwards queries unchanged. It fetches the schema from the
      // cache, giving aliased::getSchema as the way to compute it.
      extended[0] = schemaCache == null ? aliased : new DataProvider() {
         @Override
         public ResultSet executeQuery(Query query) {
            return aliased.executeQuery(query);
         }

         @Override
         public QuerySchema getSchema() {
            return schemaCache.get("ext:" + schemaCacheKey, aliased::getSchema);
         }

         @Override
         public String toString() {
            // Shows the wrapped provider's text, so messages name the underlying provider instead
            // of this anonymous wrapper.
            return provider.toString();
         }
      };
      // The object placed in the holder is the one returned, so callers and the related layer use
      // the same provider.
      return extended[0];
   }
}
