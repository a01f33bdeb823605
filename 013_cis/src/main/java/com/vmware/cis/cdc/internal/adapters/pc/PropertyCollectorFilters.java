package com.vmware.cis.cdc.internal.adapters.pc;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.profile.cluster.ProfileManager;
import com.vmware.vim.binding.vim.view.ContainerView;
import com.vmware.vim.binding.vim.view.ListView;
import com.vmware.vim.binding.vim.view.ViewManager;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.FilterSpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.ObjectSpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.PropertySpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.SelectionSpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.TraversalSpec;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates {@link PropertyCollector} filters
 */
final class PropertyCollectorFilters {
   /**
    * Shared by every factory in this class; the factories log creation failures here.
    */
   private static final Logger _logger = LoggerFactory.getLogger(PropertyCollectorFilters.class);

   /**
    * Maps each VIM type name to the property paths the PropertyCollector reports for objects of
    * that type. Both the ContainerView and the ListView filters use this map. Every key must
    * resolve in the VmodlContext type map, and every list must be non-empty, because
    * createFilterSpec asserts it. ImmutableMap keeps insertion order, so this order fixes the
    * order of the PropertySpecs and the "_Type" suffixes in the TraversalSpec name.
    */
   private static final Map<String, List<String>> VIEW_MONITORED_PROPERTIES_BY_TYPE =
         ImmutableMap.<String, List<String>> builder().put("ManagedEntity",
               ImmutableList.<String> builder().add("availableField").add("customValue").add("name").add("parent").add("tag")
                     .add("value").build())
               .put("ComputeResource",
               ImmutableList.<String> builder().add("configurationEx").add("datastore").add("host").add("network")
                     .add("resourcePool").add("summary").build())
               .put("ClusterComputeResource", ImmutableList.<String> builder().add("actionHistory").add("migrationHistory").build())
               .put("Datacenter",
               ImmutableList.<String> builder().add("configuration").add("datastore").add("datastoreFolder").add("hostFolder")
                     .add("network").add("networkFolder").add("vmFolder").build())
               .put("Datastore",
               ImmutableList.<String> builder().add("capability").add("host").add("info").add("iormConfiguration")
                     .add("summary").add("vm").build())
               .put("DistributedVirtualSwitch",
               ImmutableList.<String> builder().add("capability").add("config").add("portgroup").add("runtime").add("summary")
                     .build())
               .put("VmwareDistributedVirtualSwitch", ImmutableList.<String> builder().add("capability").build())
               .put("Folder", ImmutableList.<String> builder().add("childEntity").add("childType").build())
               .put("StoragePod", ImmutableList.<String> builder().add("podStorageDrsEntry").add("summary").build())
               .put("HostSystem",
               ImmutableList.<String> builder().add("capability").add("config").add("datastore").add("hardware")
                     .add("licensableResource").add("network").add("runtime").add("summary").add("systemResources")
                     .add("vm").build())
               .put("Network", ImmutableList.<String> builder().add("host").add("name").add("summary").add("vm").build())
               .put("DistributedVirtualPortgroup",
               ImmutableList.<String> builder().add("config").add("key").add("portKeys").build())
               .put("OpaqueNetwork", ImmutableList.<String> builder().add("name").build())
               .put("ResourcePool",
               ImmutableList.<String> builder().add("childConfiguration").add("config").add("owner").add("resourcePool")
                     .add("runtime").add("summary").add("vm").build())
               .put("VirtualApp",
               ImmutableList.<String> builder().add("datastore").add("network").add("parentFolder").add("parentVApp")
                     .add("vAppConfig").build())
               .put("VirtualMachine",
               ImmutableList.<String> builder().add("capability").add("config").add("datastore").add("guest")
                     .add("guestHeartbeatStatus").add("network").add("parentVApp").add("resourcePool").add("rootSnapshot")
                     .add("runtime").add("snapshot").add("summary").build())
               .build();

   /**
    * Properties read from the profiles reached through the host ProfileManager's "profile"
    * property. With these two keys the traversal is named "spec_Profile_HostProfile".
    */
   private static final Map<String, List<String>> HOST_PROFILE_MANAGER_MONITORED_PROPERTIES_BY_TYPE =
         ImmutableMap.<String, List<String>> builder().put("Profile",
               ImmutableList.<String> builder().add("complianceStatus").add("config").add("description").add("entity")
                     .add("name").build())
               .put("HostProfile", ImmutableList.<String> builder().add("referenceHost").build()).build();

   /**
    * The cluster ProfileManager only needs the common Profile properties, so its traversal is
    * named "spec_Profile".
    */
   private static final Map<String, List<String>> CLUSTER_PROFILE_MANAGER_MONITORED_PROPERTIES_BY_TYPE =
         ImmutableMap.<String, List<String>> builder().put("Profile",
               ImmutableList.<String> builder().add("complianceStatus").add("config").add("description").add("entity")
                     .add("name").build())
              .build();

   private final List<FilterFactory> _filterFactories;

   /**
    * Constructs
    *
    * @param filterFactories filter factories; Must not be <code>null</code> or empty
    * @throws IllegalArgumentException if there are no filter factories
    */
   private PropertyCollectorFilters(List<FilterFactory> filterFactories) {
      assert filterFactories != null;
      // This check runs even when assertions are disabled, so a Builder with no with...Filter()
      // call fails here rather than producing an empty filter list.
      if (filterFactories.isEmpty()) {
         throw new IllegalArgumentException("No PropertyCollector filters configured.");
      }
      _filterFactories = filterFactories;
   }

   /**
    * Creates a list of {@link PropertyCollectorFilter property collector filters}
    *
    * @param evdatixContext EVDATIX Context for the vCenter Server
    * @param vlsiClient VLSI {@link Client client} for the vCenter Server
    * @param serviceInstanceContent Content of the ServiceInstance of the vCenter Server
    */
   List<PropertyCollectorFilter> createFilters(
         VmodlContext evdatixContext,
         Client vlsiClient,
         ServiceInstanceContent serviceInstanceContent) {
      assert vlsiClient != null;
      assert serviceInstanceContent != null;

      // Each factory yields exactly one filter, in the order fixed by Builder.build(). Each call
      // creates new view or stub objects on the server, so calling this twice gives two
      // independent sets of filters.
      List<PropertyCollectorFilter> pcFilters = new ArrayList<PropertyCollectorFilter>(_filterFactories.size());
      for (FilterFactory pcFilterFactory : _filterFactories) {
         // A failed factory step is logged and an exception is thrown, which ends the loop.
         pcFilters.add(pcFilterFactory.createFilter(evdatixContext, vlsiClient, serviceInstanceContent));
      }
      return pcFilters;
   }

   /**
    * Representation of a Property Collector Filter
    */
   static final class PropertyCollectorFilter {
      private final ManagedObject _monitoredObject;
      private final FilterSpec _filterSpec;

      /**
       * Constructs
       *
       * @param monitoredObject Monitored Managed Object; Must not be <code>null</code>
       * @param filterSpec Filter Spec; Must not be <code>null</code>
       */
      PropertyCollectorFilter(ManagedObject monitoredObject, FilterSpec filterSpec) {
         assert monitoredObject != null;
         assert filterSpec != null;
         _monitoredObject = monitoredObject;
         _filterSpec = filterSpec;
      }

      ManagedObject getMonitoredObject() {
         return _monitoredObject;
      }

      FilterSpec getFilterSpec() {
         return _filterSpec;
      }
   }

   /**
    * Builder for the parent class
    */
   static final class Builder {
      /**
       * Each slot holds at most one factory. Calling the same with...Filter() method again
       * replaces the earlier one.
       */
      private ContainerViewFilterFactory _cvFilterFactory;
      private HostProfileManagerFilterFactory _hpmFilterFactory;
      private ClusterProfileManagerFilterFactory _cpmFilterFactory;
      private ListViewFilterFactory _lvFilterFactory;

      /**
       * Adds a ContainerView filter
       */
      public Builder withContainerViewFilter() {
         _cvFilterFactory = new ContainerViewFilterFactory(VIEW_MONITORED_PROPERTIES_BY_TYPE);
         return this;
      }

      public Builder withHostProfileManagerFilter() {
         _hpmFilterFactory = new HostProfileManagerFilterFactory(HOST_PROFILE_MANAGER_MONITORED_PROPERTIES_BY_TYPE);
         return this;
      }

      public Builder withClusterProfileManagerFilter() {
        _cpmFilterFactory = new ClusterProfileManagerFilterFactory(CLUSTER_PROFILE_MANAGER_MONITORED_PROPERTIES_BY_TYPE);
        return this;
      }

      /**
       * The collection is kept as given and is only turned into an array when createFilter runs.
       * Changes made to it before then are included in the ListView.
       */
      public Builder withListViewFilter(Collection<ManagedObjectReference> resourcesToMonitor) {
         _lvFilterFactory = new ListViewFilterFactory(VIEW_MONITORED_PROPERTIES_BY_TYPE, resourcesToMonitor);
         return this;
      }

      public PropertyCollectorFilters build() {
         // The order here is always ContainerView, host profile, cluster profile, ListView,
         // whatever order the with...Filter() methods were called in.
         final List<FilterFactory> filterFactories =
               new ArrayList<PropertyCollectorFilters.FilterFactory>();
         if (_cvFilterFactory != null) {
            filterFactories.add(_cvFilterFactory);
         }
         if (_hpmFilterFactory != null) {
            filterFactories.add(_hpmFilterFactory);
         }
         if (_cpmFilterFactory != null) {
           filterFactories.add(_cpmFilterFactory);
         }
         if (_lvFilterFactory != null) {
            filterFactories.add(_lvFilterFactory);
         }
         return new PropertyCollectorFilters(filterFactories);
      }
   }

   /**
    * Creates a {@link FilterSpec Property Collector FilterSpec} for the monitored object
    *
    * @param evdatixContext EVDATIX Context for the vCenter Server
    * @param monitoredObject Monitored Managed Object; Must not be <code>null</code>
    * @param monitoredType Monitored VIM type; Must not be <code>null</code>
    * @param monitoredProperty Monitored property; Must not be <code>null</code>
    * @param propertiesByType Monitored properties grouped by their VIM type; Must not be <code>null</code>,
    *                         empty or with any of the entries empty
    * @return Property Collector FilterSpec
    */
   private static FilterSpec createFilterSpec(
         VmodlContext evdatixContext,
         ManagedObject monitoredObject,
         String monitoredType,
         String monitoredProperty,
         Map<String, List<String>> propertiesByType) {
      assert evdatixContext != null;
      assert monitoredObject != null;
      assert monitoredType != null;
      assert monitoredProperty != null;
      assert propertiesByType != null;
      assert !propertiesByType.isEmpty();

      // Stays null if any step below throws. The error is logged and rethrown.
      FilterSpec fSpec = null;
      try {
         // Create PropertySpecs
         String viewName = "";
         final List<PropertySpec> propSpecs = new ArrayList<PropertySpec>();
         for (Entry<String, List<String>> propsByType : propertiesByType.entrySet()) {
            final String type = propsByType.getKey();
            final List<String> props = propsByType.getValue();
            // Only checked when assertions are enabled. An empty list would produce a PropertySpec
            // that selects no properties.
            assert !props.isEmpty();

            // Map iteration order decides the suffix order, so reordering the map entries changes
            // the traversal name.
            viewName += "_" + type;

            final TypeName typeName = typeNameFromType(evdatixContext, type);
            final PropertySpec propSpec =
                  new PropertySpec(typeName, /* all */ false, props.toArray(new String[props.size()]));
            propSpecs.add(propSpec);
         }

         // Create TraversalSpec
         final TraversalSpec tSpec = new TraversalSpec();
         // The name is only a label within this single spec; no SelectionSpec elsewhere refers to
         // it by name.
         tSpec.setName("spec" + viewName);
         // monitoredType must name the class that declares monitoredProperty ("view" on
         // ContainerView and ListView, "profile" on the profile managers), or the traversal cannot
         // be resolved.
         tSpec.setType(typeNameFromType(evdatixContext, monitoredType));
         tSpec.setPath(monitoredProperty);
         // skip=false reports the objects reached through the path, which are the ones the
         // PropertySpecs describe.
         tSpec.setSkip(false);

         // Create ObjectSpec
         final ObjectSpec objSpec =
               new ObjectSpec(monitoredObject._getRef(), /* skip */ true, new SelectionSpec[] { tSpec });

         // Create FilterSpec
         fSpec =
               new FilterSpec(
                     propSpecs.toArray(new PropertySpec[propSpecs.size()]),
                     new ObjectSpec[] { objSpec },
                     /* reportMissingObjectsInResults */ false);
      } catch (Exception e) {
         _logger.error("Error has occurred while preparing FilterSpec.", e);
         throw new IllegalStateException("Error has occurred while preparing FilterSpec.", e);
      }
      return fSpec;
   }

   /**
    * Returns the {@link TypeName} for the given <code>type</code>
    *
    * @param evdatixContext EVDATIX Context for the vCenter Server
    * @param type VIM type; Must not be <code>null</code>
    * @return TypeName
    */
   private static TypeName typeNameFromType(VmodlContext evdatixContext, String type) {
      assert evdatixContext != null;
      assert type != null;
      // The type string must be a EVDATIX type name known to this VmodlContext, such as
      // "HostSystem".
      return evdatixContext.getEvdatixTypeMap().getEvdatixType(type).getTypeName();
   }

   /**
    * In order to provide notifications for a ContainerView, a PropertyCollector filter is created.
    * A ContainerView over all monitored types and a PropertySpec per monitored type are
    * placed to the PropertyCollector for monitoring.
    */
   private static final class ContainerViewFilterFactory implements FilterFactory {
      private final Map<String, List<String>> _monitoredPropertiesByType;

      /**
       * Constructs a {@link ContainerView} PropertyCollector filter factory
       *
       * @param monitoredPropertiesByType Monitored properties grouped by their VIM type;
       *                                  Must not be <code>null</code>, empty or with any of the entries empty
       */
      private ContainerViewFilterFactory(Map<String, List<String>> monitoredPropertiesByType) {
         assert monitoredPropertiesByType != null;
         _monitoredPropertiesByType = monitoredPropertiesByType;
      }

      @Override
      public PropertyCollectorFilter createFilter(
            VmodlContext evdatixContext,
            Client vlsiClient,
            ServiceInstanceContent serviceInstanceContent) {
         assert evdatixContext != null;
         assert vlsiClient != null;
         assert serviceInstanceContent != null;

         // The ContainerView types are the keys of the monitored-properties map, so adding a key
         // here also widens what the view contains.
         final ContainerView containerView =
               createContainerView(evdatixContext, vlsiClient, serviceInstanceContent, _monitoredPropertiesByType.keySet());
         final FilterSpec filterSpec =
               PropertyCollectorFilters.createFilterSpec(
                     evdatixContext, containerView, "ContainerView", "view", _monitoredPropertiesByType);
         return new PropertyCollectorFilter(containerView, filterSpec);
      }

      /**
       * Creates a ContainerView on the RootFolder of the vCenter Server
       *
       * @param evdatixContext EVDATIX Context for the vCenter Server
       * @param vlsiClient VLSI client of the vCenter Server
       * @param serviceInstanceContent Service instance content
       * @param types VIM types for the ContainerView; Must not be empty or <code>null</code>
       * @return Container View
       */
      private static ContainerView createContainerView(
            VmodlContext evdatixContext,
            Client vlsiClient,
            ServiceInstanceContent serviceInstanceContent,
            Set<String> types) {
         assert types != null;
         assert !types.isEmpty();

         ContainerView containerView = null;
         try {
            final ViewManager viewManager =
                  PropertyCollectorFacade.createStub(vlsiClient, ViewManager.class, serviceInstanceContent.getViewManager());
            final List<TypeName> typeNames = new ArrayList<TypeName>();
            for (String type : types) {
               final TypeName typeName = typeNameFromType(evdatixContext, type);
               // A type that does not resolve is dropped from the view instead of failing the
               // whole view.
               if (typeName == null) {
                  continue;
               }
               typeNames.add(typeName);
            }
            final ManagedObjectReference cvRef =
                  viewManager.createContainerView(
                        serviceInstanceContent.getRootFolder(),
                        typeNames.toArray(new TypeName[typeNames.size()]),
                        true);
            // The stub wraps the server-side view just created, and that view is what the
            // FilterSpec traverses.
            containerView = PropertyCollectorFacade.createStub(vlsiClient, ContainerView.class, cvRef);
         } catch (Exception e) {
            _logger.error(String.format("Error has occurred while preparing ContainerView for types '%s'.", types), e);
            throw new IllegalStateException(
                  String.format("Error has occurred while preparing ContainerView for types '%s'.", types), e);
         }
         return containerView;
      }
   }

   /**
    * In order to provide notifications for a HostProfileManager, a PropertyCollector filter is
    * created.
    * PropertySpecs and HostProfileManager are placed to the PropertyCollector for monitoring.
    */
   private static final class HostProfileManagerFilterFactory implements FilterFactory {
      private final Map<String, List<String>> _monitoredPropertiesByType;

      /**
       * Constructs a HostProfileManager PropertyCollector filter factory
       *
       * @param monitoredPropertiesByType Monitored properties grouped by their VIM type;
       *                                  Must not be <code>null</code>, empty or with any of the entries empty
       */
      private HostProfileManagerFilterFactory(Map<String, List<String>> monitoredPropertiesByType) {
         assert monitoredPropertiesByType != null;
         _monitoredPropertiesByType = monitoredPropertiesByType;
      }

      @Override
      public PropertyCollectorFilter createFilter(VmodlContext evdatixContext, Client vlsiClient,
            ServiceInstanceContent serviceInstanceContent) {
         assert evdatixContext != null;
         assert vlsiClient != null;
         assert serviceInstanceContent != null;

         // Fully qualified because the imported simple name ProfileManager refers to the cluster
         // profile manager.
         final com.vmware.vim.binding.vim.profile.host.ProfileManager hostProfileManager =
               createHostProfileManager(vlsiClient, serviceInstanceContent);
         final FilterSpec filterSpec =
               PropertyCollectorFilters.createFilterSpec(
                     evdatixContext, hostProfileManager, "HostProfileManager", "profile", _monitoredPropertiesByType);
         return new PropertyCollectorFilter(hostProfileManager, filterSpec);
      }

      /**
       * Creates a HostProfileManager stub from a {@link ServiceInstanceContent}
       *
       * @param vlsiClient VLSI client of the vCenter Server
       * @param serviceInstanceContent Service instance content
       * @return Host ProfileManager
       */
      private static com.vmware.vim.binding.vim.profile.host.ProfileManager createHostProfileManager(
            Client vlsiClient,
            ServiceInstanceContent serviceInstanceContent) {
         com.vmware.vim.binding.vim.profile.host.ProfileManager hostProfileManager = null;
         try {
            hostProfileManager =
                  PropertyCollectorFacade.createStub(
                        vlsiClient,
                        com.vmware.vim.binding.vim.profile.host.ProfileManager.class,
                        serviceInstanceContent.getHostProfileManager());
         } catch (Exception e) {
            _logger.error("Error has occurred while preparing HostProfileManager.", e);
         }
         return hostProfileManager;
      }
   }

   /**
    * In order to provide notifications for a ClusterProfileManager, a PropertyCollector filter is
    * created.
    * PropertySpecs and ClusterProfileManager are placed to the PropertyCollector for monitoring.
    */
   private static final class ClusterProfileManagerFilterFactory implements FilterFactory {
     private final Map<String, List<String>> _monitoredPropertiesByType;

     /**
      * Constructs a ClusterProfileManager PropertyCollector filter factory
      *
      * @param monitoredPropertiesByType Monitored properties grouped by their VIM type;
      *                                  Must not be <code>null</code>, empty or with any of the entries empty
      */
     private ClusterProfileManagerFilterFactory(Map<String, List<String>> monitoredPropertiesByType) {
       assert monitoredPropertiesByType != null;
       _monitoredPropertiesByType = monitoredPropertiesByType;
     }

     @Override
     public PropertyCollectorFilter createFilter(VmodlContext evdatixContext, Client vlsiClient,
        ServiceInstanceContent serviceInstanceContent) {
       assert evdatixContext != null;
       assert vlsiClient != null;
       assert serviceInstanceContent != null;

       // This is the cluster ProfileManager from the import, not the host one used above.
       final ProfileManager clusterProfileManager =
           createClusterProfileManager(vlsiClient, serviceInstanceContent);
       final FilterSpec filterSpec =
           PropertyCollectorFilters.createFilterSpec(
               evdatixContext,
               clusterProfileManager,
               "ClusterProfileManager",
               "profile",
               _monitoredPropertiesByType);
       return new PropertyCollectorFilter(clusterProfileManager, filterSpec);
     }

     /**
      * Creates a ClusterProfileManager stub from a {@link ServiceInstanceContent}
      *
      * @param vlsiClient VLSI client of the vCenter Server
      * @param serviceInstanceContent Service instance content
      * @return ClusterProfileManager
      */
     private static ProfileManager createClusterProfileManager(
        Client vlsiClient,
        ServiceInstanceContent serviceInstanceContent) {
       ProfileManager clusterProfileManager = null;
       try {
         clusterProfileManager =
             PropertyCollectorFacade.createStub(
                 vlsiClient, ProfileManager.class, serviceInstanceContent.getClusterProfileManager());
       } catch (Exception e) {
         _logger.error("Error has occurred while preparing ClusterProfileManager.", e);
       }
       return clusterProfileManager;
     }
   }

   /**
    * In order to provide notifications for a ListView, a PropertyCollector filter is created.
    * PropertySpecs and ListView are placed to the PropertyCollector for monitoring.
    */
   private static final class ListViewFilterFactory implements FilterFactory {
      private final Map<String, List<String>> _monitoredPropertiesByType;
      private final Collection<ManagedObjectReference> _resourcesToMonitor;

      /**
       * Constructs a {@link ListView} PropertyCollector filter factory
       *
       * @param monitoredPropertiesByType Monitored properties grouped by their VIM type;
       *                                  Must not be <code>null</code>, empty or with any of the entries empty
       * @param resourcesToMonitor Resources to place in the ListView; Must not be <code>null</code>
       */
      private ListViewFilterFactory(
            Map<String, List<String>> monitoredPropertiesByType,
            Collection<ManagedObjectReference> resourcesToMonitor) {
         assert monitoredPropertiesByType != null;
         assert resourcesToMonitor != null;
         _monitoredPropertiesByType = monitoredPropertiesByType;
         _resourcesToMonitor = resourcesToMonitor;
      }

      @Override
      public PropertyCollectorFilter createFilter(VmodlContext evdatixContext, Client vlsiClient,
            ServiceInstanceContent serviceInstanceContent) {
         assert evdatixContext != null;
         assert vlsiClient != null;
         assert serviceInstanceContent != null;

         final ListView listView =
               createListView(vlsiClient, serviceInstanceContent);
         final FilterSpec filterSpec =
               PropertyCollectorFilters.createFilterSpec(
                     evdatixContext, listView, "ListView", "view", _monitoredPropertiesByType);
         return new PropertyCollectorFilter(listView, filterSpec);
      }

      /**
       * Creates a {@link ListView} with the given {@link #_resourcesToMonitor}
       *
       * @param vlsiClient VLSI client of the vCenter Server
       * @param serviceInstanceContent Service instance content
       * @return List view
       */
      private ListView createListView(
            Client vlsiClient,
            ServiceInstanceContent serviceInstanceContent) {
         ListView listView = null;
         try {
            final ViewManager viewManager =
                  PropertyCollectorFacade.createStub(vlsiClient, ViewManager.class, serviceInstanceContent.getViewManager());
            final ManagedObjectReference lvRef =
                  viewManager.createListView(_resourcesToMonitor.toArray(new ManagedObjectReference[_resourcesToMonitor.size()]));
            listView = PropertyCollectorFacade.createStub(vlsiClient, ListView.class, lvRef);
         } catch (Exception e) {
            // The full collection is formatted into the log message, so a large collection
            // produces a long line.
            _logger.error(String.format("Error has occurred while preparing ListView for resources '%s'.", _resourcesToMonitor), e);
         }
         return listView;
      }
   }

   /**
    * Filter factory for creating {@link PropertyCollectorFilter}
    */
   private interface FilterFactory {
      /**
       * Implementations log failures and throw instead of returning a filter built from null
       * parts.
       */
      PropertyCollectorFilter createFilter(
            VmodlContext evdatixContext,
            Client vlsiClient,
            ServiceInstanceContent serviceInstanceContent);
   }
}
