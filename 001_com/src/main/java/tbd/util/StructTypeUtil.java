/*
 * Fills a caller-supplied map that links canonical structure names to StructType definitions for
 * session info, host and VM tag status, tag associations, tag listing and association status. The
 * public method checks that the map is non-null, then sends every pair through add, which refuses
 * a name the map already holds. Because the check runs against whatever the map already contains,
 * calling this twice on the same map throws at the first entry.
 */
package tbd.util;

import com.vmware.cis.SessionDefinitions;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.internal.util.Validate;
import com.vmware.vcenter.host.TagsDefinitions;
import com.vmware.vcenter.tag_associations.HostDefinitions;
import com.vmware.vcenter.tag_associations.VMDefinitions;
import com.vmware.vcenter.tags.host.AssociationsDefinitions;

import java.util.Map;

/**
 * Utility for registering {@link StructType} definitions under their
 * canonical names.
 */
public final class StructTypeUtil {

    /**
     * Entries go in one at a time, so if add throws partway through, the pairs added before it
     * stay in the map.
     */
    public static void populateCanonicalNameToStructTypeMap(Map<String, StructType> mapping) {
        // Rejects a null map before any entry is written.
        Validate.notNull(mapping);

        add(mapping, "com.vmware.cis.session.info", SessionDefinitions.info);
        add(mapping, "com.vmware.vcenter.host.tags.status", TagsDefinitions.status);
        add(mapping, "com.vmware.vcenter.tag_associations.host.iteration_spec", HostDefinitions.iterationSpec);
        add(mapping, "com.vmware.vcenter.tag_associations.host.filter_spec", HostDefinitions.filterSpec);
        add(mapping, "com.vmware.vcenter.tag_associations.host.summary", HostDefinitions.summary);
        add(mapping, "com.vmware.vcenter.tag_associations.host.list_result", HostDefinitions.listResult);
        // The VM keys are spelled with an uppercase VM, while the association key further down
        // uses lowercase vm; with keys compared by equals, these are distinct names.
        add(mapping, "com.vmware.vcenter.tag_associations.VM.iteration_spec", VMDefinitions.iterationSpec);
        add(mapping, "com.vmware.vcenter.tag_associations.VM.filter_spec", VMDefinitions.filterSpec);
        add(mapping, "com.vmware.vcenter.tag_associations.VM.summary", VMDefinitions.summary);
        add(mapping, "com.vmware.vcenter.tag_associations.VM.list_result", VMDefinitions.listResult);
        // The tags package's HostDefinitions is fully qualified because the simple name
        // HostDefinitions is already imported from tag_associations.
        add(mapping, "com.vmware.vcenter.tags.host.filter_spec", com.vmware.vcenter.tags.HostDefinitions.filterSpec);
        add(mapping, "com.vmware.vcenter.tags.host.summary", com.vmware.vcenter.tags.HostDefinitions.summary);
        add(mapping, "com.vmware.vcenter.tags.host.list_result", com.vmware.vcenter.tags.HostDefinitions.listResult);
        add(mapping, "com.vmware.vcenter.tags.VM.filter_spec", com.vmware.vcenter.tags.VMDefinitions.filterSpec);
        add(mapping, "com.vmware.vcenter.tags.VM.summary", com.vmware.vcenter.tags.VMDefinitions.summary);
        add(mapping, "com.vmware.vcenter.tags.VM.list_result", com.vmware.vcenter.tags.VMDefinitions.listResult);
        add(mapping, "com.vmware.vcenter.tags.host.associations.status", AssociationsDefinitions.status);
        add(mapping, "com.vmware.vcenter.tags.vm.associations.status", com.vmware.vcenter.tags.vm.AssociationsDefinitions.status);
        add(mapping, "com.vmware.vcenter.vm.tags.status", com.vmware.vcenter.vm.TagsDefinitions.status);

    }

    private static void add(Map<String, StructType> mapping, String key, StructType structType) {
        // containsKey also counts a key mapped to null as taken, so a duplicate is caught even
        // when the earlier value was null.
        if (mapping.containsKey(key)) {
            throw new IllegalArgumentException("Two structures with the same canonical name detected: "
                                               + key
                                               + ". Unable to populate the map.");
        }
        mapping.put(key, structType);
    }

}
