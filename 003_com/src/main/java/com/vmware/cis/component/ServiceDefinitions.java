/*
 * Builds, once at class initialization, the vAPI binding type descriptions for the component
 * service API: ten named structure types, plus input and output types for operations whose fields
 * are prefixed create, delete, set, get and list. A single static block assigns each public static
 * final field in turn, reusing scratch locals but creating fresh maps for every structure.
 * Structures that contain other structures point to them through TypeReference objects whose
 * resolve method reads the static field only when called, so a field can be referenced before the
 * block reaches its assignment. The operation input structs all take the name operation-input,
 * bind to StructValue and point back to the named structures the same way.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.type.BinaryType;
import com.vmware.vapi.bindings.type.EnumType;
import com.vmware.vapi.bindings.type.IdType;
import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.MapType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StringType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;
import com.vmware.vapi.bindings.type.UriType;
import com.vmware.vapi.bindings.type.VoidType;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.data.ConstraintValidator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Type definitions for the structures of the <code>Service</code> interface
 * and for the inputs and outputs of its operations.
 */
public class ServiceDefinitions {
    /**
     * Shape holding nine service fields: service_version, service_endpoints and service_attributes
     * are not wrapped in OptionalType, while the six resource key, group id, host and script path
     * fields are. The same nine entries are written out again in createSpec, setSpec, info and
     * searchResult rather than taken from this object, so a field added here appears in none of
     * those unless it is added to each of them too.
     */
    public final static StructType commonServiceInfo;
    /**
     * Shape with the two fields owner_id and service_type, both unwrapped; createSpec, info and
     * searchResult repeat these two entries after their copy of the common fields.
     */
    public final static StructType nonUpdateableInfo;
    /**
     * Twelve fields in insertion order: one leading optional string field, the nine common fields,
     * then owner_id and service_type; referenced by the create operation's service_spec input.
     */
    public final static StructType createSpec;
    /**
     * Ten fields: the same leading optional string field and the nine common fields, with no
     * owner_id or service_type; referenced by the set operation's service_spec input.
     */
    public final static StructType setSpec;
    /**
     * Thirteen fields: container_type and container_id first, then the nine common fields, then
     * owner_id and service_type; the get operation returns this shape.
     */
    public final static StructType info;
    /**
     * Fourteen fields: service_id followed by exactly the thirteen fields of info in the same
     * order; the list operation returns a list of this shape.
     */
    public final static StructType searchResult;
    /**
     * Two unwrapped string fields, product and type; referenced lazily from nonUpdateableInfo,
     * createSpec, info, searchResult and filter.
     */
    public final static StructType serviceType;
    /**
     * Shape of one element of every service_endpoints list; it is assigned late in the static
     * block even though five earlier structures already name it through TypeReference.
     */
    public final static StructType endpoint;
    /**
     * Two optional string fields, protocol and type; required inside endpoint but optional inside
     * filter.
     */
    public final static StructType endpointType;
    /**
     * Four fields, every one wrapped in OptionalType, so a caller may leave any subset of them
     * out; used only through the list operation's optional filter_criteria input.
     */
    public final static StructType filter;
    /**
     * Input struct with service_id and a service_spec of shape createSpec; paired with the void
     * output below.
     */
    public final static StructType __createInput;
    /**
     * VoidType: the create operation describes no returned value.
     */
    public final static Type __createOutput;
    /**
     * Input holding just service_id.
     */
    public final static StructType __deleteInput;
    public final static Type __deleteOutput;
    /**
     * Same service_id field as create, but service_spec resolves to setSpec, so its value cannot
     * carry owner_id or service_type.
     */
    public final static StructType __setInput;
    public final static Type __setOutput;
    /**
     * Input holding just service_id, like delete.
     */
    public final static StructType __getInput;
    /**
     * Held as a TypeReference resolving to info, not as info itself, so that the structure reached
     * after resolution is the fully built field value.
     */
    public final static Type __getOutput;
    /**
     * Input whose single field, filter_criteria, is optional.
     */
    public final static StructType __listInput;
    /**
     * A ListType whose elements resolve to searchResult.
     */
    public final static Type __listOutput;
    static {
        // Scratch field map, replaced by a new map before each structure is described; it holds
        // field name to type entries.
        Map<String, Type> fields = null;
        // Scratch name-detail map, also replaced per structure; only the named structures use it,
        // while every operation input passes null instead.
        Map<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails> fieldNameDetails = null;

        // Scratch holder for the most recent FieldNameDetails, overwritten for each field right
        // after that field's put.
        com.vmware.vapi.bindings.type.StructType.FieldNameDetails _details = null;

        // Stays null throughout; every StructType built below receives no constraint validators.
        List<ConstraintValidator> validators = null;

        // A new LinkedHashMap per structure keeps fields in the order they are put, and replacing
        // rather than clearing the map means later puts can never reach a map already passed to an
        // earlier StructType.
        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // A plain StringType, not wrapped in OptionalType, so this value must be present in every
        // common service info.
        fields.put("service_version", new StringType());
        // Pairs the wire-style field name with the camel-case property name and the getter and
        // setter names passed for it; each field below follows this same four-name pattern.
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_version", "serviceVersion", "getServiceVersion", "setServiceVersion");
        // Keyed by the detail's canonical name, so a second detail with the same canonical name
        // would replace the first instead of adding an entry.
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // The element type is deferred: at this point endpoint is still null, because its
        // assignment comes much later in this block, so passing it directly would store null.
        fields.put("service_endpoints", new ListType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              // Reads the static field each time resolve runs, so any resolution after the static
              // block has finished sees the assigned endpoint structure.
              return com.vmware.cis.component.ServiceDefinitions.endpoint;
          }
        }));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_endpoints", "serviceEndpoints", "getServiceEndpoints", "setServiceEndpoints");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // String-to-string map with neither key nor value wrapped in OptionalType.
        fields.put("service_attributes", new MapType(new StringType(), new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_attributes", "serviceAttributes", "getServiceAttributes", "setServiceAttributes");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // From here to control_script_path, six fields are OptionalType of string, so they may be
        // absent while the three fields above are required.
        fields.put("service_name_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_name_resource_key", "serviceNameResourceKey", "getServiceNameResourceKey", "setServiceNameResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_description_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_description_resource_key", "serviceDescriptionResourceKey", "getServiceDescriptionResourceKey", "setServiceDescriptionResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_resource_key", "serviceGroupResourceKey", "getServiceGroupResourceKey", "setServiceGroupResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_internal_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_internal_id", "serviceGroupInternalId", "getServiceGroupInternalId", "setServiceGroupInternalId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("host_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("host_id", "hostId", "getHostId", "setHostId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("control_script_path", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("control_script_path", "controlScriptPath", "getControlScriptPath", "setControlScriptPath");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // Reset to null again before each structure, keeping the pattern uniform even though it
        // never changes.
        validators = null;
        // The arguments name the structure, give its ordered field map, the binding class, the
        // null validator list, two fixed arguments shared by every named structure, and the
        // name-detail map.
        commonServiceInfo = new StructType("com.vmware.cis.component.service.common_service_info", fields, ServiceTypes.CommonServiceInfo.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // An identifier tagged with the resource type name given as its argument, not a free
        // string.
        fields.put("owner_id", new IdType("com.vmware.cis.sso.Principal"));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("owner_id", "ownerId", "getOwnerId", "setOwnerId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // Not wrapped in OptionalType, so service_type is required; the reference defers to
        // serviceType, which is assigned further down.
        fields.put("service_type", new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.serviceType;
          }
        });
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_type", "serviceType", "getServiceType", "setServiceType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Two-field structure built from the maps filled just above.
        nonUpdateableInfo = new StructType("com.vmware.cis.component.service.non_updateable_info", fields, ServiceTypes.NonUpdateableInfo.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // This leading optional string field exists only in createSpec and setSpec; its name is
        // used verbatim as both the field key and, without underscores, the property and accessor
        // names.
        fields.put("WORKAROUND_BUG_1051473", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("WORKAROUND_BUG_1051473", "WORKAROUNDBUG1051473", "getWORKAROUNDBUG1051473", "setWORKAROUNDBUG1051473");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // The next nine entries repeat the common fields exactly, with the same types and
        // optionality as commonServiceInfo.
        fields.put("service_version", new StringType());
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_version", "serviceVersion", "getServiceVersion", "setServiceVersion");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // Again a fresh anonymous TypeReference rather than a shared one; all of them resolve to
        // the same endpoint field.
        fields.put("service_endpoints", new ListType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.endpoint;
          }
        }));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_endpoints", "serviceEndpoints", "getServiceEndpoints", "setServiceEndpoints");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_attributes", new MapType(new StringType(), new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_attributes", "serviceAttributes", "getServiceAttributes", "setServiceAttributes");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_name_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_name_resource_key", "serviceNameResourceKey", "getServiceNameResourceKey", "setServiceNameResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_description_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_description_resource_key", "serviceDescriptionResourceKey", "getServiceDescriptionResourceKey", "setServiceDescriptionResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_resource_key", "serviceGroupResourceKey", "getServiceGroupResourceKey", "setServiceGroupResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_internal_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_internal_id", "serviceGroupInternalId", "getServiceGroupInternalId", "setServiceGroupInternalId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("host_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("host_id", "hostId", "getHostId", "setHostId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("control_script_path", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("control_script_path", "controlScriptPath", "getControlScriptPath", "setControlScriptPath");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // Appending owner_id and service_type after the common fields is what sets createSpec
        // apart from setSpec, whose shape ends at control_script_path.
        fields.put("owner_id", new IdType("com.vmware.cis.sso.Principal"));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("owner_id", "ownerId", "getOwnerId", "setOwnerId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_type", new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.serviceType;
          }
        });
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_type", "serviceType", "getServiceType", "setServiceType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Insertion order for this structure runs leading optional field, service_version through
        // control_script_path, owner_id, service_type: twelve entries.
        createSpec = new StructType("com.vmware.cis.component.service.create_spec", fields, ServiceTypes.CreateSpec.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Same leading optional string field as createSpec, written out again for this structure.
        fields.put("WORKAROUND_BUG_1051473", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("WORKAROUND_BUG_1051473", "WORKAROUNDBUG1051473", "getWORKAROUNDBUG1051473", "setWORKAROUNDBUG1051473");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_version", new StringType());
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_version", "serviceVersion", "getServiceVersion", "setServiceVersion");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_endpoints", new ListType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.endpoint;
          }
        }));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_endpoints", "serviceEndpoints", "getServiceEndpoints", "setServiceEndpoints");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_attributes", new MapType(new StringType(), new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_attributes", "serviceAttributes", "getServiceAttributes", "setServiceAttributes");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_name_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_name_resource_key", "serviceNameResourceKey", "getServiceNameResourceKey", "setServiceNameResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_description_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_description_resource_key", "serviceDescriptionResourceKey", "getServiceDescriptionResourceKey", "setServiceDescriptionResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_resource_key", "serviceGroupResourceKey", "getServiceGroupResourceKey", "setServiceGroupResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_internal_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_internal_id", "serviceGroupInternalId", "getServiceGroupInternalId", "setServiceGroupInternalId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("host_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("host_id", "hostId", "getHostId", "setHostId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // control_script_path is the last field of setSpec; owner_id and service_type are not put
        // here.
        fields.put("control_script_path", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("control_script_path", "controlScriptPath", "getControlScriptPath", "setControlScriptPath");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Ten entries in total: one leading optional field plus the nine common ones.
        setSpec = new StructType("com.vmware.cis.component.service.set_spec", fields, ServiceTypes.SetSpec.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Enum values are described by this type name and the nested ContainerType binding class;
        // searchResult declares the same enum with an identical name and class.
        fields.put("container_type", new EnumType("com.vmware.cis.component.service.info.container_type", ServiceTypes.Info.ContainerType.class));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("container_type", "containerType", "getContainerType", "setContainerType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // Tagged with the same resource type as service_id below, so the container reference names
        // another resource of that type.
        fields.put("container_id", new IdType("com.vmware.cis.component.Service"));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("container_id", "containerId", "getContainerId", "setContainerId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // From here the nine common fields are repeated again before owner_id and service_type.
        fields.put("service_version", new StringType());
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_version", "serviceVersion", "getServiceVersion", "setServiceVersion");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_endpoints", new ListType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.endpoint;
          }
        }));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_endpoints", "serviceEndpoints", "getServiceEndpoints", "setServiceEndpoints");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_attributes", new MapType(new StringType(), new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_attributes", "serviceAttributes", "getServiceAttributes", "setServiceAttributes");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_name_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_name_resource_key", "serviceNameResourceKey", "getServiceNameResourceKey", "setServiceNameResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_description_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_description_resource_key", "serviceDescriptionResourceKey", "getServiceDescriptionResourceKey", "setServiceDescriptionResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_resource_key", "serviceGroupResourceKey", "getServiceGroupResourceKey", "setServiceGroupResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_internal_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_internal_id", "serviceGroupInternalId", "getServiceGroupInternalId", "setServiceGroupInternalId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("host_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("host_id", "hostId", "getHostId", "setHostId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("control_script_path", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("control_script_path", "controlScriptPath", "getControlScriptPath", "setControlScriptPath");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("owner_id", new IdType("com.vmware.cis.sso.Principal"));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("owner_id", "ownerId", "getOwnerId", "setOwnerId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_type", new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.serviceType;
          }
        });
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_type", "serviceType", "getServiceType", "setServiceType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Thirteen entries: two container fields, nine common fields and the two fields also found
        // in nonUpdateableInfo.
        info = new StructType("com.vmware.cis.component.service.info", fields, ServiceTypes.Info.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // The only entry searchResult adds in front of the thirteen fields copied from info.
        fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_id", "serviceId", "getServiceId", "setServiceId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // A new EnumType instance with the same name and binding class as the one in info.
        fields.put("container_type", new EnumType("com.vmware.cis.component.service.info.container_type", ServiceTypes.Info.ContainerType.class));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("container_type", "containerType", "getContainerType", "setContainerType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("container_id", new IdType("com.vmware.cis.component.Service"));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("container_id", "containerId", "getContainerId", "setContainerId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_version", new StringType());
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_version", "serviceVersion", "getServiceVersion", "setServiceVersion");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_endpoints", new ListType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.endpoint;
          }
        }));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_endpoints", "serviceEndpoints", "getServiceEndpoints", "setServiceEndpoints");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_attributes", new MapType(new StringType(), new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_attributes", "serviceAttributes", "getServiceAttributes", "setServiceAttributes");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_name_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_name_resource_key", "serviceNameResourceKey", "getServiceNameResourceKey", "setServiceNameResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_description_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_description_resource_key", "serviceDescriptionResourceKey", "getServiceDescriptionResourceKey", "setServiceDescriptionResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_resource_key", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_resource_key", "serviceGroupResourceKey", "getServiceGroupResourceKey", "setServiceGroupResourceKey");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_group_internal_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_group_internal_id", "serviceGroupInternalId", "getServiceGroupInternalId", "setServiceGroupInternalId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("host_id", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("host_id", "hostId", "getHostId", "setHostId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("control_script_path", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("control_script_path", "controlScriptPath", "getControlScriptPath", "setControlScriptPath");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("owner_id", new IdType("com.vmware.cis.sso.Principal"));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("owner_id", "ownerId", "getOwnerId", "setOwnerId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("service_type", new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.serviceType;
          }
        });
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_type", "serviceType", "getServiceType", "setServiceType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Fourteen fields: service_id followed by info's thirteen in the same order.
        searchResult = new StructType("com.vmware.cis.component.service.search_result", fields, ServiceTypes.SearchResult.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Both product and type are required strings.
        fields.put("product", new StringType());
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("product", "product", "getProduct", "setProduct");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("type", new StringType());
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("type", "type", "getType", "setType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Assigned after nonUpdateableInfo, createSpec, info and searchResult, all of which reach
        // it only through TypeReference.
        serviceType = new StructType("com.vmware.cis.component.service.service_type", fields, ServiceTypes.ServiceType.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // The endpoint address is described as a URI type rather than a plain string.
        fields.put("url", new UriType());
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("url", "url", "getUrl", "setUrl");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // Required here, whereas filter wraps its own endpoint_type reference in OptionalType.
        fields.put("endpoint_type", new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.endpointType;
          }
        });
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("endpoint_type", "endpointType", "getEndpointType", "setEndpointType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // A list of binary values; being a ListType without OptionalType, the list itself is
        // required even if it may hold zero elements.
        fields.put("ssl_trust", new ListType(new BinaryType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("ssl_trust", "sslTrust", "getSslTrust", "setSslTrust");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("endpoint_attributes", new MapType(new StringType(), new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("endpoint_attributes", "endpointAttributes", "getEndpointAttributes", "setEndpointAttributes");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Only from this assignment on does resolving the endpoint references made earlier in
        // commonServiceInfo, createSpec, setSpec, info and searchResult yield this structure
        // instead of null.
        endpoint = new StructType("com.vmware.cis.component.service.endpoint", fields, ServiceTypes.Endpoint.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Both endpoint type fields are optional strings.
        fields.put("protocol", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("protocol", "protocol", "getProtocol", "setProtocol");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("type", new OptionalType(new StringType()));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("type", "type", "getType", "setType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Assigned after endpoint, which refers to it through a deferred reference.
        endpointType = new StructType("com.vmware.cis.component.service.endpoint_type", fields, ServiceTypes.EndpointType.class, validators, false, null, fieldNameDetails);

        fields = new LinkedHashMap<String, Type>();
        fieldNameDetails = new HashMap<String, com.vmware.vapi.bindings.type.StructType.FieldNameDetails>();
        // Each filter field is wrapped in OptionalType; the two identifiers are tagged with
        // resource type names of their own.
        fields.put("site_id", new OptionalType(new IdType("com.vmware.cis.component.Site")));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("site_id", "siteId", "getSiteId", "setSiteId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("ldu_id", new OptionalType(new IdType("com.vmware.cis.component.LDU")));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("ldu_id", "lduId", "getLduId", "setLduId");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        // OptionalType wraps the TypeReference here, so the value may be absent, and when present
        // it resolves to serviceType.
        fields.put("service_type", new OptionalType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.serviceType;
          }
        }));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("service_type", "serviceType", "getServiceType", "setServiceType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        fields.put("endpoint_type", new OptionalType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
              return com.vmware.cis.component.ServiceDefinitions.endpointType;
          }
        }));
        _details = new com.vmware.vapi.bindings.type.StructType.FieldNameDetails("endpoint_type", "endpointType", "getEndpointType", "setEndpointType");
        fieldNameDetails.put(_details.getCanonicalName(), _details);
        validators = null;
        // Last named structure; from here on only operation input and output types are built.
        filter = new StructType("com.vmware.cis.component.service.filter", fields, ServiceTypes.Filter.class, validators, false, null, fieldNameDetails);

        // Operation inputs use a plain HashMap and no name details, so their field iteration order
        // is not the order of the puts below.
        fields = new HashMap<String, Type>();
        fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
        // Resolves to createSpec, which is already assigned by now, but the reference form matches
        // every other nested structure.
        fields.put("service_spec", new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
            return com.vmware.cis.component.ServiceDefinitions.createSpec;
          }
        });
        validators = null;
        // Every operation input uses the same name operation-input and the generic StructValue
        // binding class, with null passed for the name-detail map.
        __createInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);

        // Delete, set and create all describe a VoidType output.
        __createOutput = new VoidType();

        fields = new HashMap<String, Type>();
        // Delete needs only the identifier of the service to remove.
        fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
        validators = null;
        __deleteInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);

        __deleteOutput = new VoidType();

        // Fresh map so the delete input's single-field map is not extended with service_spec.
        fields = new HashMap<String, Type>();
        fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
        // Unlike the create input, this resolves to setSpec.
        fields.put("service_spec", new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
            return com.vmware.cis.component.ServiceDefinitions.setSpec;
          }
        });
        validators = null;
        // Same operation-input name and StructValue binding as the other inputs; only the fields
        // differ.
        __setInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);

        __setOutput = new VoidType();

        fields = new HashMap<String, Type>();
        // Get takes only the service identifier.
        fields.put("service_id", new IdType("com.vmware.cis.component.Service"));
        validators = null;
        __getInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);

        // The output is the reference itself, with no ListType or OptionalType around it.
        __getOutput = new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
            return com.vmware.cis.component.ServiceDefinitions.info;
          }
        };
        fields = new HashMap<String, Type>();
        // filter_criteria is optional, and when present its value has the filter shape, whose four
        // fields are optional too.
        fields.put("filter_criteria", new OptionalType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
            return com.vmware.cis.component.ServiceDefinitions.filter;
          }
        }));
        validators = null;
        // Single-field input for the list operation.
        __listInput = new StructType("operation-input", fields, StructValue.class, validators, false, null, null);

        // The list output's element type resolves to searchResult, so each element carries
        // service_id in addition to the fields of info.
        __listOutput = new ListType(new TypeReference<StructType>() {
          @Override
          public StructType resolve() {
            return com.vmware.cis.component.ServiceDefinitions.searchResult;
          }
        });
    }
}
