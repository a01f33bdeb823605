/*
 * Builds the vAPI type descriptors for the batch tagging interface once, when the class loads.
 * Model structures and each operation's input are built by struct(), which also derives Java
 * field, getter and setter names from the snake_case field names. Operation inputs all share the
 * name "operation-input" and bind to StructValue, while outputs are plain list types. Object ids
 * use a type reference that resolves to the standard dynamic ID structure only when asked.
 */
package com.vmware.cis.tagging;

import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.data.StructValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Type descriptors of the <code>com.vmware.cis.tagging.batch</code> interface: its structures and
 * the input and output of each operation.
 */
public class BatchDefinitions {
    /**
     * struct() derives associableTypes, getAssociableTypes and setAssociableTypes from
     * associable_types, and these match the accessors of CategoryModel.
     */
    public static final StructType categoryModel = struct("com.vmware.cis.tagging.category_model", CategoryModel.class,
            "id", new StringType(), "name", new StringType(), "description", new StringType(),
            "cardinality", new StringType(), "associable_types", new ListType(new StringType()));
    public static final StructType tagModel = struct("com.vmware.cis.tagging.tag_model", TagModel.class,
            "id", new StringType(), "category_id", new StringType(), "name", new StringType(),
            "description", new StringType());
    /**
     * Binds to BatchTypes.TagToObjects. Each element of object_ids resolves to the standard
     * dynamic ID structure.
     */
    public static final StructType tagToObjects = struct("com.vmware.cis.tagging.batch.tag_to_objects",
            BatchTypes.TagToObjects.class, "tag_id", new StringType(), "object_ids", new ListType(dynamicId()));
    public static final StructType objectToTags = struct("com.vmware.cis.tagging.batch.object_to_tags",
            BatchTypes.ObjectToTags.class, "object_id", dynamicId(), "tag_ids", new ListType(new StringType()));

    /**
     * The input field names here must match the names that BatchSyncApiInterface reads with
     * valueForField, e.g. "category_ids".
     */
    public static final StructType __getCategoriesInput = input("category_ids", new ListType(new StringType()));
    public static final Type __getCategoriesOutput = new ListType(categoryModel);
    /**
     * With no pairs, input() yields a structure with no fields, used by operations without
     * parameters.
     */
    public static final StructType __getAllCategoriesInput = input();
    public static final Type __getAllCategoriesOutput = new ListType(categoryModel);
    public static final StructType __getTagsInput = input("tag_ids", new ListType(new StringType()));
    public static final Type __getTagsOutput = new ListType(tagModel);
    public static final StructType __getAllTagsInput = input();
    public static final Type __getAllTagsOutput = new ListType(tagModel);
    public static final StructType __listTagsForCategoriesInput = input("category_ids", new ListType(new StringType()));
    public static final Type __listTagsForCategoriesOutput = new ListType(new StringType());
    public static final StructType __findTagsByNameInput = input("tag_name", new StringType());
    public static final Type __findTagsByNameOutput = new ListType(new StringType());
    public static final StructType __listAttachedObjectsInput = input("tag_ids", new ListType(new StringType()));
    public static final Type __listAttachedObjectsOutput = new ListType(dynamicId());
    public static final StructType __listAttachedObjectsOnTagsInput = input("tag_ids", new ListType(new StringType()));
    public static final Type __listAttachedObjectsOnTagsOutput = new ListType(tagToObjects);
    public static final StructType __listAllAttachedObjectsOnTagsInput = input();
    public static final Type __listAllAttachedObjectsOnTagsOutput = new ListType(tagToObjects);
    public static final StructType __listAttachedTagsInput = input("object_ids", new ListType(dynamicId()));
    public static final Type __listAttachedTagsOutput = new ListType(new StringType());
    public static final StructType __listAttachedTagsOnObjectsInput = input("object_ids", new ListType(dynamicId()));
    public static final Type __listAttachedTagsOnObjectsOutput = new ListType(objectToTags);

    /**
     * The anonymous reference returns StructDefinitions.dynamicID from resolve() each time it is
     * called, so building it does not read that field.
     */
    private static TypeReference<StructType> dynamicId() {
        return new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return com.vmware.vapi.std.StructDefinitions.dynamicID;
            }
        };
    }

    /** @param nameTypePairs field names, each followed by its type */
    private static StructType struct(String name, Class<?> bindingClass, Object... nameTypePairs) {
        // LinkedHashMap keeps the fields in the order the pairs are given.
        Map<String, Type> fields = new LinkedHashMap<String, Type>();
        Map<String, StructType.FieldNameDetails> details = new LinkedHashMap<String, StructType.FieldNameDetails>();
        // Pairs are read two at a time, so nameTypePairs needs an even length with a String in
        // each even slot and a Type after it. An odd length fails at i + 1.
        for (int i = 0; i < nameTypePairs.length; i += 2) {
            String field = (String) nameTypePairs[i];
            fields.put(field, (Type) nameTypePairs[i + 1]);
            StringBuilder javaName = new StringBuilder();
            // Parts after the first get an upper-case first letter, e.g. "category_id" becomes
            // "category" + "Id" = "categoryId".
            for (String part : field.split("_")) {
                javaName.append(javaName.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
            }
            // Capitalising the Java name gives "CategoryId", so the accessors are getCategoryId
            // and setCategoryId.
            String cap = Character.toUpperCase(javaName.charAt(0)) + javaName.substring(1);
            details.put(field, new StructType.FieldNameDetails(field, javaName.toString(), "get" + cap, "set" + cap));
        }
        return new StructType(name, fields, bindingClass, null, false, null, details);
    }

    /**
     * Every operation input shares the structure name "operation-input" and is bound to the
     * generic StructValue, not to a generated class.
     */
    private static StructType input(Object... nameTypePairs) {
        return struct("operation-input", StructValue.class, nameTypePairs);
    }
}
