/*
 * Serves the batch tagging interface on the server side. The main constructor registers one
 * SyncMethod per operation, eleven in all. Each pairs an operation name with its input and output
 * descriptors from BatchDefinitions and a lambda that reads the named input fields and calls the
 * provider. On a call, doInvoke wraps the input in an extractor, runs the lambda and converts the
 * result with the operation's output type. It then sets the result on the handle before returning,
 * and a runtime exception is turned into an error result instead. The other constructors all chain
 * down to the one that takes a provider and a TypeConverter.
 */
package com.vmware.cis.tagging;

import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.std.DynamicID;

import java.util.List;
import java.util.function.BiFunction;

import org.apache.commons.lang.Validate;

/**
 * Sync server implementation of the <code>com.vmware.cis.tagging.batch</code> interface: each
 * operation calls the {@link BatchSyncProvider} and answers with its result.
 */
@SuppressWarnings("unchecked")
public class BatchSyncApiInterface extends ApiInterfaceSkeleton {

    private final BatchSyncProvider impl;

    /**
     * Passes a null class to the class-based constructor.
     */
    public BatchSyncApiInterface() {
        this((Class<? extends BatchSyncProvider>) null);
    }

    /**
     * createImplInstance gets the class, a default class name and the expected provider type. A
     * null result is rejected by the validation in the main constructor.
     */
    public BatchSyncApiInterface(Class<? extends BatchSyncProvider> implClass) {
        this(createImplInstance(
                implClass, "com.vmware.cis.tagging.impl.BatchImpl", BatchSyncProvider.class));
    }

    public BatchSyncApiInterface(BatchSyncProvider impl) {
        this(impl, new TypeConverterImpl());
    }

    /**
     * super stores the interface identifier and converter that every SyncMethod later reads
     * through getIdentifier and getTypeConverter.
     */
    public BatchSyncApiInterface(BatchSyncProvider impl, TypeConverter typeConverter) {
        super("com.vmware.cis.tagging.batch", typeConverter);
        // Validate.notNull throws IllegalArgumentException before any method is registered.
        Validate.notNull(impl);
        this.impl = impl;

        // The field names read here must equal those in the BatchDefinitions input structures. The
        // list casts are unchecked, which the class-level suppression covers.
        registerMethod(new SyncMethod("get_categories", BatchDefinitions.__getCategoriesInput,
                BatchDefinitions.__getCategoriesOutput,
                (in, ctx) -> impl.getCategories((List<String>) in.valueForField("category_ids"), ctx)));
        // Operations without parameters ignore the extractor and pass only the context.
        registerMethod(new SyncMethod("get_all_categories", BatchDefinitions.__getAllCategoriesInput,
                BatchDefinitions.__getAllCategoriesOutput, (in, ctx) -> impl.getAllCategories(ctx)));
        registerMethod(new SyncMethod("get_tags", BatchDefinitions.__getTagsInput, BatchDefinitions.__getTagsOutput,
                (in, ctx) -> impl.getTags((List<String>) in.valueForField("tag_ids"), ctx)));
        registerMethod(new SyncMethod("get_all_tags", BatchDefinitions.__getAllTagsInput,
                BatchDefinitions.__getAllTagsOutput, (in, ctx) -> impl.getAllTags(ctx)));
        registerMethod(new SyncMethod("list_tags_for_categories", BatchDefinitions.__listTagsForCategoriesInput,
                BatchDefinitions.__listTagsForCategoriesOutput,
                (in, ctx) -> impl.listTagsForCategories((List<String>) in.valueForField("category_ids"), ctx)));
        registerMethod(new SyncMethod("find_tags_by_name", BatchDefinitions.__findTagsByNameInput,
                BatchDefinitions.__findTagsByNameOutput,
                (in, ctx) -> impl.findTagsByName((String) in.valueForField("tag_name"), ctx)));
        registerMethod(new SyncMethod("list_attached_objects", BatchDefinitions.__listAttachedObjectsInput,
                BatchDefinitions.__listAttachedObjectsOutput,
                (in, ctx) -> impl.listAttachedObjects((List<String>) in.valueForField("tag_ids"), ctx)));
        registerMethod(new SyncMethod("list_attached_objects_on_tags", BatchDefinitions.__listAttachedObjectsOnTagsInput,
                BatchDefinitions.__listAttachedObjectsOnTagsOutput,
                (in, ctx) -> impl.listAttachedObjectsOnTags((List<String>) in.valueForField("tag_ids"), ctx)));
        registerMethod(new SyncMethod("list_all_attached_objects_on_tags",
                BatchDefinitions.__listAllAttachedObjectsOnTagsInput,
                BatchDefinitions.__listAllAttachedObjectsOnTagsOutput,
                (in, ctx) -> impl.listAllAttachedObjectsOnTags(ctx)));
        // Object ids are read as DynamicID lists, matching the dynamic ID element type of the
        // input descriptor.
        registerMethod(new SyncMethod("list_attached_tags", BatchDefinitions.__listAttachedTagsInput,
                BatchDefinitions.__listAttachedTagsOutput,
                (in, ctx) -> impl.listAttachedTags((List<DynamicID>) in.valueForField("object_ids"), ctx)));
        registerMethod(new SyncMethod("list_attached_tags_on_objects", BatchDefinitions.__listAttachedTagsOnObjectsInput,
                BatchDefinitions.__listAttachedTagsOnObjectsOutput,
                (in, ctx) -> impl.listAttachedTagsOnObjects((List<DynamicID>) in.valueForField("object_ids"), ctx)));
    }

    /**
     * One operation: reads the input fields, calls the provider and converts its result with the
     * operation's output type. Runtime exceptions become error results.
     */
    private class SyncMethod extends ApiMethodSkeleton {
        /**
         * The input descriptor is kept to build the extractor, and the output type to convert the
         * provider's result.
         */
        private final StructType input;
        private final Type output;
        private final BiFunction<StructValueExtractor, InvocationContext, Object> call;

        SyncMethod(String name, StructType input, Type output,
                BiFunction<StructValueExtractor, InvocationContext, Object> call) {
            super(BatchSyncApiInterface.this.getIdentifier(), name, input, output,
                    BatchSyncApiInterface.this.getTypeConverter(), null, MethodDefinition.TaskSupport.NONE);
            this.input = input;
            this.output = output;
            this.call = call;
        }

        /**
         * Works on the calling thread and sets exactly one result on the handle, either the
         * converted value or an error.
         */
        @Override
        public void doInvoke(InvocationContext invocationContext, StructValue inStruct,
                AsyncHandle<MethodResult> asyncHandle) {
            try {
                // The extractor reads fields of inStruct as laid out by this operation's input
                // descriptor.
                Object result = call.apply(new StructValueExtractor(inStruct, input, getTypeConverter()),
                        invocationContext);
                // Conversion is inside the try, so a runtime failure while converting, e.g. a List
                // of CategoryModel to category_model structures, also becomes an error result.
                asyncHandle.setResult(MethodResult.newResult(getTypeConverter().convertToVapi(result, output)));
            } catch (RuntimeException e) {
                // Only RuntimeException is caught, so an Error still propagates to the caller.
                asyncHandle.setResult(MethodResult.newErrorResult(toErrorValue(e)));
            }
        }
    }
}
