/*
 * Declares the same eleven batch tagging operations as BatchProvider in blocking form, tied by the
 * ProviderFor annotation to BatchSyncApiInterface. Each method takes the same arguments but
 * returns its list directly instead of reporting it through an AsyncContext, and gets an
 * InvocationContext as its last parameter.
 */
package com.vmware.cis.tagging;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.annotation.ProviderFor;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.std.DynamicID;

import java.util.List;

/**
 * This interface represents a synchronous version of the BatchProvider connected to
 * BatchSyncApiInterface.
 * @see BatchProvider
 * @see BatchSyncApiInterface
 */
@ProviderFor(BatchSyncApiInterface.class)
public interface BatchSyncProvider extends Service, BatchTypes {

    public List<CategoryModel> getCategories(
        List<String> categoryIds, 
        InvocationContext _ctx
    );

    public List<CategoryModel> getAllCategories(
        InvocationContext _ctx
    );

    public List<TagModel> getTags(
        List<String> tagIds, 
        InvocationContext _ctx
    );

    public List<TagModel> getAllTags(
        InvocationContext _ctx
    );

    public List<String> listTagsForCategories(
        List<String> categoryIds, 
        InvocationContext _ctx
    );

    /**
     * Takes a single tag name rather than a list of ids; the async twin receives it from the
     * tag_name request field.
     */
    public List<String> findTagsByName(
        String tagName, 
        InvocationContext _ctx
    );

    public List<DynamicID> listAttachedObjects(
        List<String> tagIds, 
        InvocationContext _ctx
    );

    public List<TagToObjects> listAttachedObjectsOnTags(
        List<String> tagIds, 
        InvocationContext _ctx
    );

    /**
     * Takes no filter argument, unlike listAttachedObjectsOnTags, so only the context is passed.
     */
    public List<TagToObjects> listAllAttachedObjectsOnTags(
        InvocationContext _ctx
    );

    public List<String> listAttachedTags(
        List<DynamicID> objectIds, 
        InvocationContext _ctx
    );

    /**
     * Results are ObjectToTags values, whereas listAttachedObjectsOnTags returns TagToObjects.
     */
    public List<ObjectToTags> listAttachedTagsOnObjects(
        List<DynamicID> objectIds, 
        InvocationContext _ctx
    );
}
