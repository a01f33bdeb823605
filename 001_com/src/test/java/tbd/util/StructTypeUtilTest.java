/*
 * Checks the helper that fills a map from canonical structure name to struct descriptor. One test
 * fills an empty map and expects nineteen entries, each keyed by its own descriptor's name. The
 * other pre-seeds one name and expects the helper to refuse it.
 */
package tbd.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.vapi.bindings.type.StructType;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StructTypeUtilTest {

    @Test
    void mapsEachCanonicalNameToItsStructure() {
        Map<String, StructType> mapping = new HashMap<>();
        StructTypeUtil.populateCanonicalNameToStructTypeMap(mapping);

        // A changed count means descriptors were added to or dropped from what the helper
        // registers.
        assertEquals(19, mapping.size());
        // Confirms each key is the descriptor's own getName.
        mapping.forEach((name, type) -> assertEquals(name, type.getName()));
    }

    @Test
    void refusesANameAlreadyMapped() {
        Map<String, StructType> mapping = new HashMap<>();
        // A null value is enough, because the helper is expected to react to the key being
        // present.
        mapping.put("com.vmware.vcenter.vm.tags.status", null);

        assertThrows(IllegalArgumentException.class,
                () -> StructTypeUtil.populateCanonicalNameToStructTypeMap(mapping));
    }
}
