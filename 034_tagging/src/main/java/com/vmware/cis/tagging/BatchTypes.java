/*
 * Holds the binding classes for the two mapping structures of the batch interface. Each class's
 * _getType and static _getClassType return the same shared descriptor from BatchDefinitions. Its
 * accessors carry the names that struct() derives from the snake_case fields, e.g. tag_id becomes
 * getTagId.
 */
package com.vmware.cis.tagging;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.internal.bindings.StaticStructureBase;
import com.vmware.vapi.std.DynamicID;

import java.util.List;

/**
 * Structures of the <code>com.vmware.cis.tagging.batch</code> interface.
 */
public interface BatchTypes {

    /** A tag and the objects attached to it. */
    public static final class TagToObjects extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        private String tagId;
        /**
         * Elements are DynamicID, matching the dynamic ID element type of object_ids in the
         * descriptor.
         */
        private List<DynamicID> objectIds;

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public List<DynamicID> getObjectIds() {
            return objectIds;
        }

        public void setObjectIds(List<DynamicID> objectIds) {
            this.objectIds = objectIds;
        }

        /**
         * The instance method and the static _getClassType return the same descriptor object.
         */
        @Override
        public StructType _getType() {
            return BatchDefinitions.tagToObjects;
        }

        public static StructType _getClassType() {
            return BatchDefinitions.tagToObjects;
        }
    }

    /** An object and the tags attached to it. */
    public static final class ObjectToTags extends StaticStructureBase {
        private static final long serialVersionUID = 1L;

        /**
         * A single DynamicID, matching object_id, which the descriptor types as a dynamic ID
         * rather than a list.
         */
        private DynamicID objectId;
        private List<String> tagIds;

        public DynamicID getObjectId() {
            return objectId;
        }

        public void setObjectId(DynamicID objectId) {
            this.objectId = objectId;
        }

        public List<String> getTagIds() {
            return tagIds;
        }

        public void setTagIds(List<String> tagIds) {
            this.tagIds = tagIds;
        }

        @Override
        public StructType _getType() {
            return BatchDefinitions.objectToTags;
        }

        public static StructType _getClassType() {
            return BatchDefinitions.objectToTags;
        }
    }
}
