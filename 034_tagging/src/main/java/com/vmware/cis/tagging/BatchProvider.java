/*
 * Declares the asynchronous batch tagging operations that BatchApiInterface dispatches to. Each
 * doInvoke there reads the named fields from the request struct, then calls the matching method
 * here with an AsyncContext bound to that operation's output definition. Every method returns
 * void, so results reach the caller only through _ctx.
 */
package com.vmware.cis.tagging;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.annotation.ProviderFor;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.DynamicID;

import java.util.List;

/**
 * Batch calls for retrieving tagging related information.
 */
@ProviderFor(BatchApiInterface.class)
public interface BatchProvider extends Service, BatchTypes {

    public void getCategories(
        List<String> categoryIds, 
        AsyncContext<List<CategoryModel>> _ctx
    );

    /**
     * No request fields are read for this operation; BatchApiInterface passes only the context.
     */
    public void getAllCategories(
        AsyncContext<List<CategoryModel>> _ctx
    );

    public void getTags(
        List<String> tagIds, 
        AsyncContext<List<TagModel>> _ctx
    );

    public void getAllTags(
        AsyncContext<List<TagModel>> _ctx
    );

    public void listTagsForCategories(
        List<String> categoryIds, 
        AsyncContext<List<String>> _ctx
    );

    public void findTagsByName(
        String tagName, 
        AsyncContext<List<String>> _ctx
    );

    /**
     * From here on, each operation's dispatcher declares the standard unauthenticated error as its
     * only listed error.
     */
    public void listAttachedObjects(
        List<String> tagIds, 
        AsyncContext<List<DynamicID>> _ctx
    );

    public void listAttachedObjectsOnTags(
        List<String> tagIds, 
        AsyncContext<List<TagToObjects>> _ctx
    );

    public void listAllAttachedObjectsOnTags(
        AsyncContext<List<TagToObjects>> _ctx
    );

    public void listAttachedTags(
        List<DynamicID> objectIds, 
        AsyncContext<List<String>> _ctx
    );

    public void listAttachedTagsOnObjects(
        List<DynamicID> objectIds, 
        AsyncContext<List<ObjectToTags>> _ctx
    );
}
