package com.vmware.cis.data.internal.adapters.vcenter.keyexists;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.model.KeyExistsIn;
import com.vmware.cis.data.model.QueryModel;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@code KeyExistsInPropertyRepository} implements a repository of
 * keyExistsIn property definitions. keyExistsIn properties are <b>not</b>
 * regular properties, that are available for querying through the
 * {@link VcenterDataProvider}, and cannot be taken into account when building
 * {@link QuerySchema} from the model(s).
 */
public final class KeyExistsInPropertyRepository {

    private static final Logger _logger =
            LoggerFactory.getLogger(KeyExistsInPropertyRepository.class);

    private final Map<String, KeyExistsInPropertyDescriptor> _descriptorsByProperty;

    /**
     * Initialize a new {@link KeyExistsInPropertyRepository} instance for the
     * given {@code queryModels}. Each of them must be annotated with
     * {@link QueryModel}.
     *
     * @param queryModels query model class definitions
     */
    public KeyExistsInPropertyRepository(Collection<Class<?>> queryModels) {
        assert queryModels != null;

        // Built privately and then wrapped, so the descriptors cannot change after construction.
        _descriptorsByProperty = Collections.unmodifiableMap(
                registerKeyExistsInProperties(queryModels));
    }

    /**
     * Returns the keyExistsInDescriptor for the given model property
     *
     * @param modelProperty model property
     * @return keyExistsInDescriptor
     */
    public KeyExistsInPropertyDescriptor
    getKeyExistsInPropertyDescriptor(String modelProperty) {
        return _descriptorsByProperty.get(modelProperty);
    }

    /**
     * Returns the keyExistsInDescriptors defined in the given model properties
     *
     * @param modelProperties model properties
     * @return keyExistsInDescriptor
     */
    public Map<String, KeyExistsInPropertyDescriptor> getKeyExistsInPropertyDescriptors(
            List<String> modelProperties) {
        // A null or empty list yields an empty map, never null.
        if (CollectionUtils.isEmpty(modelProperties)) {
            return Collections.emptyMap();
        }

        // Keeps the caller's property order. Repeated names collapse into one entry.
        Map<String, KeyExistsInPropertyDescriptor> descriptorsByProperty
                = new LinkedHashMap<>();

        for (String property: modelProperties) {
            KeyExistsInPropertyDescriptor keyExistsInPropertyDescriptor = _descriptorsByProperty.get(property);
            if (keyExistsInPropertyDescriptor != null) {
                descriptorsByProperty.put(property, keyExistsInPropertyDescriptor);
            }
        }

        // Callers get a read-only map. executeQuery copies it before merging.
        return Collections.unmodifiableMap(descriptorsByProperty);
    }

    /**
     * Create the keyExistsIn property schema based on the given base model schema
     *
     * @param baseSchema base model schema
     * @return the keyExistsIn property schema
     */
    public QuerySchema createKeyExistsInPropertySchema(QuerySchema baseSchema) {
        Map<String, QuerySchema.PropertyInfo> props = new LinkedHashMap<>();

        for (KeyExistsInPropertyDescriptor descriptor : _descriptorsByProperty.values()) {
            for (String targetPropertyName : descriptor.getTargetPropertyNames()) {
                QualifiedProperty qualifiedProperty = QualifiedProperty.forQualifiedName(targetPropertyName);
                // For each target property defined on a keyExistsIn property:
                // consult the base model schema to ensure that it exists and the
                // registration of the keyExistsIn property can be done
                if (SchemaUtil.getPropertyInfoForQualifiedName(baseSchema, qualifiedProperty) != null) {
                    // A keyExistsIn property is published as soon as any one of its targets exists
                    // in the base schema. It is a filterable BOOLEAN, which matches the
                    // Boolean-only check in the provider's validate.
                    props.put(descriptor.getPropertyName(),
                            QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.BOOLEAN));
                    // Stops at the first existing target, so later targets are neither checked nor
                    // logged.
                    break;
                }

                // Logged for every missing target that comes before an existing one, and for all
                // targets when none exist.
                _logger.debug("Skip the registration of {} since {} is not available in the schema.",
                              targetPropertyName, qualifiedProperty.getResourceModel());
            }
        }

        return QuerySchema.forProperties(props);
    }

    /**
     * Register a new keyExistsIn property definitions, declared in the provided
     * {@code modelClasses}.
     *
     * @param modelClasses collection of classes with model definition
     * @return key existing property descriptors
     */
    private static Map<String, KeyExistsInPropertyDescriptor> registerKeyExistsInProperties(
            Collection<Class<?>> modelClasses) {
        assert modelClasses != null;

        if (modelClasses.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, KeyExistsInPropertyDescriptor> keyExistsInProperties =
                new HashMap<String, KeyExistsInPropertyDescriptor>();

        for (Class<?> modelClass : modelClasses) {
            registerKeyExistsInProperty(modelClass, keyExistsInProperties);
        }

        return keyExistsInProperties;
    }

    /**
     * Register a new keyExistsIn property definition, declared in the provided
     * {@code modelClass}.
     *
     * @param modelClass class with model definition
     * @param keyExistsInProperties key existing property descriptors
     */
    private static void registerKeyExistsInProperty(
            Class<?> modelClass,
            Map<String, KeyExistsInPropertyDescriptor> keyExistsInProperties) {
        assert modelClass != null;
        assert keyExistsInProperties != null;

        Collection<KeyExistsInPropertyDescriptor> descriptors =
                collectKeyExistsInPropertyDescriptors(modelClass);

        if (descriptors.isEmpty()) {
            return;
        }

        for (KeyExistsInPropertyDescriptor descriptor: descriptors) {
            // A property name declared in several model classes keeps the descriptor of the class
            // iterated last.
            keyExistsInProperties.put(descriptor.getPropertyName(), descriptor);
        }
    }

    /**
     * Collects the keyExistsIn property descriptors defined in the provided
     * {@code modelClass}.
     *
     * @param modelClass query model class
     * @return keyExistsIn property descriptors
     */
    private static Collection<KeyExistsInPropertyDescriptor> collectKeyExistsInPropertyDescriptors(
            Class<?> modelClass) {
        assert modelClass != null;

        QueryModel modelDefinition = modelClass.getAnnotation(QueryModel.class);
        // Every model class must carry @QueryModel; otherwise construction fails with this
        // message.
        Validate.notNull(modelDefinition,
                "The provided class is not annotated " +
                "with @QueryModel annotation.");

        String resourceModel = modelDefinition.value();
        return getPropertyDescriptorByField(resourceModel, modelClass).values();
    }

    public static Map<Field, KeyExistsInPropertyDescriptor> getPropertyDescriptorByField(
                String resourceModel,
                Class<?> modelClass) {
        Validate.notNull(resourceModel);
        Validate.notNull(modelClass);

        Map<Field, KeyExistsInPropertyDescriptor> descriptorsByField = new HashMap<>();

        // Get a reference to the super class.
        Class<?> baseClass = modelClass.getSuperclass();

        // If the super class is not Object then the model is extending
        // another model.
        if (baseClass != null && !baseClass.equals(Object.class)) {
            // Only classes that extend Object directly are accepted. Since only declared fields
            // are read, inherited keyExistsIn fields could never be registered.
            throw new IllegalArgumentException("Model overwriting is not allowed in KeyExistsInPropertyProvider");
        } else {
            // Add all properties from the class itself.
            addDescriptorsByField(resourceModel, modelClass, modelClass.getDeclaredFields(), descriptorsByField);
        }
        return descriptorsByField;
    }

    private static void addDescriptorsByField(
            String resourceModel, Class<?> modelClass,
            Field[] fields,
            Map<Field, KeyExistsInPropertyDescriptor> descriptorsByField) {
        assert resourceModel != null;
        assert fields != null;

        for (Field field : fields) {
            // Skip fields that are not marked as keyExistsIn properties
            if (!field.isAnnotationPresent(KeyExistsIn.class)) {
                continue;
            }

            KeyExistsInPropertyDescriptor descriptor;

            try {
                descriptor = KeyExistsInPropertyDescriptor.fromField(resourceModel, field);
            } catch (RuntimeException ex) {
                String message;
                message = "Invalid keyExistsIn property declaration '%s' in class '%s'";
                message = String.format(message,
                        field.getName(),
                        modelClass.getCanonicalName());
                // Adds the field and class name to the failure and keeps the original exception as
                // the cause.
                throw new IllegalArgumentException(message, ex);
            }

            descriptorsByField.put(field, descriptor);
        }

    }
}
