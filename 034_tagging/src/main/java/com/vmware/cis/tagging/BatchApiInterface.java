package com.vmware.cis.tagging;

import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.MethodDefinition;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.ApiInterfaceSkeleton;
import com.vmware.vapi.internal.bindings.ApiMethodSkeleton;
import com.vmware.vapi.internal.bindings.StructValueExtractor;
import com.vmware.vapi.internal.bindings.TypeConverter;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;
import com.vmware.vapi.internal.bindings.server.impl.AsyncContextImpl;
import com.vmware.vapi.internal.util.Validate;
import com.vmware.vapi.std.DynamicID;

import java.util.Arrays;
import java.util.List;

/**
 * Server-side skeleton for the "com.vmware.cis.tagging.batch" service. Each of the eleven inner
 * method classes reads its input fields from the incoming struct and hands them to impl with an
 * AsyncContextImpl. doInvoke returns without waiting for the result.
 */
public class BatchApiInterface extends ApiInterfaceSkeleton {

    /**
     * Service implementation
     */
    private BatchProvider impl;


    /**
     * Create ApiProvider by looking for an implementation
     */
    public BatchApiInterface() {
        // The cast is required because a bare null matches both the Class and the BatchProvider
        // constructors. Passing a null class leaves the choice of implementation to
        // createImplInstance.
        this((Class<? extends BatchProvider>) null);
    }

    /**
     * Create ApiProvider using the class specified as the implementation
     * @param implClass implementation class
     */
    public BatchApiInterface(Class<? extends BatchProvider> implClass) {
        // createImplInstance receives the requested class, the fallback class name and the
        // expected interface. Its result goes to the BatchProvider constructor.
        this(createImplInstance(
                implClass, "com.vmware.cis.tagging.impl.BatchImpl", BatchProvider.class));
    }

    /**
     * Create ApiProvider using the impl specified as the implementation
     * @param impl implementation
     */
    public BatchApiInterface(BatchProvider impl) {
        // Uses a default TypeConverterImpl when no custom converter is given.
        this(impl, new TypeConverterImpl());
    }

    /**
     * Create ApiProvider using the impl specified as the implementation and the custom type converter
     * @param impl implementation
     * @param typeConverter type converter
     */
    public BatchApiInterface(BatchProvider impl, TypeConverter typeConverter) {
        // This identifier is what getIdentifier returns to every method constructor below.
        // Changing it changes the service name all eleven methods are registered under.
        super("com.vmware.cis.tagging.batch", typeConverter);
        // The check runs before impl is stored and before any method is registered. doInvoke reads
        // impl on every call without checking it again.
        Validate.notNull(impl);

        // The method constructors read only getIdentifier and getTypeConverter, which super has
        // already set. impl is read later, at invoke time.
        this.impl = impl;

        // Register all methods
        registerMethod(new GetCategoriesApiMethod());
        // Each method name passed to its ApiMethodSkeleton must match the input and output
        // definitions in BatchDefinitions that it is paired with.
        registerMethod(new GetAllCategoriesApiMethod());
        registerMethod(new GetTagsApiMethod());
        registerMethod(new GetAllTagsApiMethod());
        registerMethod(new ListTagsForCategoriesApiMethod());
        registerMethod(new FindTagsByNameApiMethod());
        registerMethod(new ListAttachedObjectsApiMethod());
        registerMethod(new ListAttachedObjectsOnTagsApiMethod());
        registerMethod(new ListAllAttachedObjectsOnTagsApiMethod());
        registerMethod(new ListAttachedTagsApiMethod());
        registerMethod(new ListAttachedTagsOnObjectsApiMethod());
    }

    /**
     * Class representing the get_categories method
     */
    private class GetCategoriesApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for get_categories method.
         */
        public GetCategoriesApiMethod() {
            // The null error list means get_categories declares no errors, unlike the
            // list_attached_* methods, which declare unauthenticated. TaskSupport.NONE means it is
            // not offered as a task.
            super(BatchApiInterface.this.getIdentifier(),
                    "get_categories",
                    BatchDefinitions.__getCategoriesInput,
                    BatchDefinitions.__getCategoriesOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    null,
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            // The extractor looks up fields by name against __getCategoriesInput. The strings
            // passed to valueForField must match the field names in that definition.
            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, BatchDefinitions.__getCategoriesInput, BatchApiInterface.this.getTypeConverter());
            // This is an unchecked cast, so a type mismatch surfaces only when impl reads the
            // elements. Whatever list arrives, including an empty one, is passed on without
            // filtering or removing duplicates.
            List<String> categoryIds = (List<String>) extr.valueForField("category_ids");
            // The result goes back through the context, which converts it with
            // __getCategoriesOutput. The generic type List<CategoryModel> must agree with that
            // definition. Passing this ties the context to the method being invoked.
            impl.getCategories(
                    categoryIds,
                    new AsyncContextImpl<List<CategoryModel>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__getCategoriesOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the get_all_categories method
     */
    private class GetAllCategoriesApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for get_all_categories method.
         */
        public GetAllCategoriesApiMethod() {
            // Declares no errors and no task support, the same as get_categories.
            super(BatchApiInterface.this.getIdentifier(),
                    "get_all_categories",
                    BatchDefinitions.__getAllCategoriesInput,
                    BatchDefinitions.__getAllCategoriesOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    null,
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            // get_all_categories has no input fields, so inStruct is not read and no extractor is
            // built.
            impl.getAllCategories(
                    new AsyncContextImpl<List<CategoryModel>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__getAllCategoriesOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the get_tags method
     */
    private class GetTagsApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for get_tags method.
         */
        public GetTagsApiMethod() {
            // Declares no errors and no task support.
            super(BatchApiInterface.this.getIdentifier(),
                    "get_tags",
                    BatchDefinitions.__getTagsInput,
                    BatchDefinitions.__getTagsOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    null,
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            // Field names are resolved against __getTagsInput.
            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, BatchDefinitions.__getTagsInput, BatchApiInterface.this.getTypeConverter());
            // This is an unchecked cast, and the list is handed to impl as received.
            List<String> tagIds = (List<String>) extr.valueForField("tag_ids");
            // The result is converted with __getTagsOutput, which must describe List<TagModel>.
            impl.getTags(
                    tagIds,
                    new AsyncContextImpl<List<TagModel>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__getTagsOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the get_all_tags method
     */
    private class GetAllTagsApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for get_all_tags method.
         */
        public GetAllTagsApiMethod() {
            // Declares no errors and no task support.
            super(BatchApiInterface.this.getIdentifier(),
                    "get_all_tags",
                    BatchDefinitions.__getAllTagsInput,
                    BatchDefinitions.__getAllTagsOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    null,
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            // get_all_tags has no input, so inStruct is not read.
            impl.getAllTags(
                    new AsyncContextImpl<List<TagModel>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__getAllTagsOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the list_tags_for_categories method
     */
    private class ListTagsForCategoriesApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for list_tags_for_categories method.
         */
        public ListTagsForCategoriesApiMethod() {
            // Declares no errors and no task support.
            super(BatchApiInterface.this.getIdentifier(),
                    "list_tags_for_categories",
                    BatchDefinitions.__listTagsForCategoriesInput,
                    BatchDefinitions.__listTagsForCategoriesOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    null,
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            // The "category_ids" field is looked up in __listTagsForCategoriesInput, not in the
            // get_categories input.
            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, BatchDefinitions.__listTagsForCategoriesInput, BatchApiInterface.this.getTypeConverter());
            List<String> categoryIds = (List<String>) extr.valueForField("category_ids");
            // The output is a plain List<String>, which must match __listTagsForCategoriesOutput.
            impl.listTagsForCategories(
                    categoryIds,
                    new AsyncContextImpl<List<String>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__listTagsForCategoriesOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the find_tags_by_name method
     */
    private class FindTagsByNameApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for find_tags_by_name method.
         */
        public FindTagsByNameApiMethod() {
            // Declares no errors and no task support.
            super(BatchApiInterface.this.getIdentifier(),
                    "find_tags_by_name",
                    BatchDefinitions.__findTagsByNameInput,
                    BatchDefinitions.__findTagsByNameOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    null,
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, BatchDefinitions.__findTagsByNameInput, BatchApiInterface.this.getTypeConverter());
            // This is the only method whose input is a single String rather than a list. The value
            // is cast without any trimming or checking.
            String tagName = (String) extr.valueForField("tag_name");
            // The result is a List<String> converted with __findTagsByNameOutput.
            impl.findTagsByName(
                    tagName,
                    new AsyncContextImpl<List<String>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__findTagsByNameOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the list_attached_objects method
     */
    private class ListAttachedObjectsApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for list_attached_objects method.
         */
        public ListAttachedObjectsApiMethod() {
            // Unlike the get_* methods, this one declares the standard unauthenticated error.
            super(BatchApiInterface.this.getIdentifier(),
                    "list_attached_objects",
                    BatchDefinitions.__listAttachedObjectsInput,
                    BatchDefinitions.__listAttachedObjectsOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(
                            new TypeReference<StructType>() { // unauthenticated
                                // resolve() reads StructDefinitions.unauthenticated only when the
                                // error type is needed, not when this method object is built.
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                                }
                            }
                    ),
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            // Field names are resolved against __listAttachedObjectsInput.
            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, BatchDefinitions.__listAttachedObjectsInput, BatchApiInterface.this.getTypeConverter());
            List<String> tagIds = (List<String>) extr.valueForField("tag_ids");
            // Returns one flat List<DynamicID> for all the given tags. listAttachedObjectsOnTags
            // keeps the results grouped per tag.
            impl.listAttachedObjects(
                    tagIds,
                    new AsyncContextImpl<List<DynamicID>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__listAttachedObjectsOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the list_attached_objects_on_tags method
     */
    private class ListAttachedObjectsOnTagsApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for list_attached_objects_on_tags method.
         */
        public ListAttachedObjectsOnTagsApiMethod() {
            // Declares the unauthenticated error, resolved lazily in the same way as
            // list_attached_objects.
            super(BatchApiInterface.this.getIdentifier(),
                    "list_attached_objects_on_tags",
                    BatchDefinitions.__listAttachedObjectsOnTagsInput,
                    BatchDefinitions.__listAttachedObjectsOnTagsOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(
                            new TypeReference<StructType>() { // unauthenticated
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                                }
                            }
                    ),
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, BatchDefinitions.__listAttachedObjectsOnTagsInput, BatchApiInterface.this.getTypeConverter());
            // This takes the same "tag_ids" input as list_attached_objects, but the output shape
            // differs.
            List<String> tagIds = (List<String>) extr.valueForField("tag_ids");
            // The output elements are BatchTypes.TagToObjects, which must match
            // __listAttachedObjectsOnTagsOutput.
            impl.listAttachedObjectsOnTags(
                    tagIds,
                    new AsyncContextImpl<List<BatchTypes.TagToObjects>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__listAttachedObjectsOnTagsOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the list_all_attached_objects_on_tags method
     */
    private class ListAllAttachedObjectsOnTagsApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for list_all_attached_objects_on_tags method.
         */
        public ListAllAttachedObjectsOnTagsApiMethod() {
            // This method declares unauthenticated even though it takes no input.
            super(BatchApiInterface.this.getIdentifier(),
                    "list_all_attached_objects_on_tags",
                    BatchDefinitions.__listAllAttachedObjectsOnTagsInput,
                    BatchDefinitions.__listAllAttachedObjectsOnTagsOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(
                            new TypeReference<StructType>() { // unauthenticated
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                                }
                            }
                    ),
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            // There is no input to extract, so inStruct is not read.
            impl.listAllAttachedObjectsOnTags(
                    new AsyncContextImpl<List<BatchTypes.TagToObjects>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__listAllAttachedObjectsOnTagsOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the list_attached_tags method
     */
    private class ListAttachedTagsApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for list_attached_tags method.
         */
        public ListAttachedTagsApiMethod() {
            // Declares the unauthenticated error.
            super(BatchApiInterface.this.getIdentifier(),
                    "list_attached_tags",
                    BatchDefinitions.__listAttachedTagsInput,
                    BatchDefinitions.__listAttachedTagsOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(
                            new TypeReference<StructType>() { // unauthenticated
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                                }
                            }
                    ),
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, BatchDefinitions.__listAttachedTagsInput, BatchApiInterface.this.getTypeConverter());
            // Object ids come in as DynamicID, not String. The cast relies on the converter
            // producing DynamicID values for "object_ids".
            List<DynamicID> objectIds = (List<DynamicID>) extr.valueForField("object_ids");
            // Returns one flat List<String> for all the given objects. listAttachedTagsOnObjects
            // keeps the results grouped per object.
            impl.listAttachedTags(
                    objectIds,
                    new AsyncContextImpl<List<String>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__listAttachedTagsOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }

    /**
     * Class representing the list_attached_tags_on_objects method
     */
    private class ListAttachedTagsOnObjectsApiMethod extends ApiMethodSkeleton {

        /**
         * Create ApiMethod instance for list_attached_tags_on_objects method.
         */
        public ListAttachedTagsOnObjectsApiMethod() {
            // Declares the unauthenticated error.
            super(BatchApiInterface.this.getIdentifier(),
                    "list_attached_tags_on_objects",
                    BatchDefinitions.__listAttachedTagsOnObjectsInput,
                    BatchDefinitions.__listAttachedTagsOnObjectsOutput,
                    BatchApiInterface.this.getTypeConverter(),
                    Arrays.<Type>asList(
                            new TypeReference<StructType>() { // unauthenticated
                                @Override
                                public StructType resolve() {
                                    return com.vmware.vapi.std.errors.StructDefinitions.unauthenticated;
                                }
                            }
                    ),
                    MethodDefinition.TaskSupport.NONE
            );
        }

        /**
         * Invoke an operation asynchronously
         * @param invocationContext invocation Context.
         * @param inStruct Method input for this invocation.
         * @param asyncHandle asyncHandle to be used to inform once the operation is complete.
         */
        public void doInvoke(InvocationContext invocationContext,
                              StructValue inStruct,
                              AsyncHandle<MethodResult> asyncHandle) {

            StructValueExtractor extr = new StructValueExtractor(
                    inStruct, BatchDefinitions.__listAttachedTagsOnObjectsInput, BatchApiInterface.this.getTypeConverter());
            // This is an unchecked cast to List<DynamicID>, and the list is passed on as received.
            List<DynamicID> objectIds = (List<DynamicID>) extr.valueForField("object_ids");
            // The output elements are BatchTypes.ObjectToTags, which must match
            // __listAttachedTagsOnObjectsOutput.
            impl.listAttachedTagsOnObjects(
                    objectIds,
                    new AsyncContextImpl<List<BatchTypes.ObjectToTags>>(
                            BatchApiInterface.this.getTypeConverter(),
                            BatchDefinitions.__listAttachedTagsOnObjectsOutput,
                            invocationContext,
                            asyncHandle, this
                    )
            );
        }
    }
}
