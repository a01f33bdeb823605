// Stand-in for the vmodl property collector binding managed object com.vmware.vim.binding.vmodl.query.PropertyCollector (outside code).
package com.vmware.vim.binding.vmodl.query;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.TypeName;

/** Reads properties of managed objects: for each filter spec, the given paths of the given objects. */
public interface PropertyCollector extends ManagedObject {
   /** The first page of the results, null if there are none; more pages through the token. */
   RetrieveResult retrievePropertiesEx(FilterSpec[] specSet, RetrieveOptions options) throws InvalidProperty;

   RetrieveResult continueRetrievePropertiesEx(String token) throws InvalidProperty;

   /** A new collector of its own filters and updates (a session's nested collector). */
   ManagedObjectReference createPropertyCollector();

   /**
    * A filter of this collector: waitForUpdatesEx reports the changes of what it selects (with
    * partialUpdates, only the changed properties of a changed object).
    */
   ManagedObjectReference createFilter(FilterSpec spec, boolean partialUpdates) throws InvalidProperty;

   /**
    * The changes of this collector's filters since the version (all, as objects entering, for ""),
    * waiting for some; null when the options' maxWaitSeconds pass without any.
    *
    * @throws InvalidCollectorVersion if the version is not the last one returned
    * @throws com.vmware.vim.binding.vmodl.fault.RequestCanceled if cancelWaitForUpdates or destroy ends the wait
    */
   UpdateSet waitForUpdatesEx(String version, WaitOptions options) throws InvalidCollectorVersion;

   /** Ends a waitForUpdatesEx of this collector. */
   void cancelWaitForUpdates();

   /** Destroys this collector with its filters. */
   void destroy();

   /** The objects and the properties to read of them. */
   class FilterSpec implements DynamicData {
      private static final long serialVersionUID = 1L;
      public PropertySpec[] propSet;
      public ObjectSpec[] objectSet;
      public Boolean reportMissingObjectsInResults;

      public FilterSpec() {
      }

      public FilterSpec(PropertySpec[] propSet, ObjectSpec[] objectSet, Boolean reportMissingObjectsInResults) {
         this.propSet = propSet;
         this.objectSet = objectSet;
         this.reportMissingObjectsInResults = reportMissingObjectsInResults;
      }

      public PropertySpec[] getPropSet() {
         return propSet;
      }

      public void setPropSet(PropertySpec[] propSet) {
         this.propSet = propSet;
      }

      public ObjectSpec[] getObjectSet() {
         return objectSet;
      }

      public void setObjectSet(ObjectSpec[] objectSet) {
         this.objectSet = objectSet;
      }

      public Boolean getReportMissingObjectsInResults() {
         return reportMissingObjectsInResults;
      }

      public void setReportMissingObjectsInResults(Boolean reportMissingObjectsInResults) {
         this.reportMissingObjectsInResults = reportMissingObjectsInResults;
      }
   }

   /** The property paths ('.'-separated) to read of objects of a type; all when {@code all}. */
   class PropertySpec implements DynamicData {
      private static final long serialVersionUID = 1L;
      public TypeName type;
      public Boolean all;
      public String[] pathSet;

      public PropertySpec() {
      }

      public PropertySpec(TypeName type, Boolean all, String[] pathSet) {
         this.type = type;
         this.all = all;
         this.pathSet = pathSet;
      }

      public TypeName getType() {
         return type;
      }

      public void setType(TypeName type) {
         this.type = type;
      }

      public Boolean getAll() {
         return all;
      }

      public void setAll(Boolean all) {
         this.all = all;
      }

      public String[] getPathSet() {
         return pathSet;
      }

      public void setPathSet(String[] pathSet) {
         this.pathSet = pathSet;
      }
   }

   /** A starting object, with the traversals to follow from it. */
   class ObjectSpec implements DynamicData {
      private static final long serialVersionUID = 1L;
      public ManagedObjectReference obj;
      public Boolean skip;
      public SelectionSpec[] selectSet;

      public ObjectSpec() {
      }

      public ObjectSpec(ManagedObjectReference obj, Boolean skip, SelectionSpec[] selectSet) {
         this.obj = obj;
         this.skip = skip;
         this.selectSet = selectSet;
      }

      public ManagedObjectReference getObj() {
         return obj;
      }

      public void setObj(ManagedObjectReference obj) {
         this.obj = obj;
      }

      public Boolean getSkip() {
         return skip;
      }

      public void setSkip(Boolean skip) {
         this.skip = skip;
      }

      public SelectionSpec[] getSelectSet() {
         return selectSet;
      }

      public void setSelectSet(SelectionSpec[] selectSet) {
         this.selectSet = selectSet;
      }
   }

   /** A named selection, referred to by traversal specs. */
   class SelectionSpec implements DynamicData {
      private static final long serialVersionUID = 1L;
      public String name;

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }
   }

   /** Follows a property of objects of a type to further objects. */
   class TraversalSpec extends SelectionSpec {
      private static final long serialVersionUID = 1L;
      public TypeName type;
      public String path;
      public Boolean skip;
      public SelectionSpec[] selectSet;

      public TypeName getType() {
         return type;
      }

      public void setType(TypeName type) {
         this.type = type;
      }

      public String getPath() {
         return path;
      }

      public void setPath(String path) {
         this.path = path;
      }

      public Boolean getSkip() {
         return skip;
      }

      public void setSkip(Boolean skip) {
         this.skip = skip;
      }

      public SelectionSpec[] getSelectSet() {
         return selectSet;
      }

      public void setSelectSet(SelectionSpec[] selectSet) {
         this.selectSet = selectSet;
      }
   }

   /** The properties read of one object. */
   class ObjectContent implements DynamicData {
      private static final long serialVersionUID = 1L;
      public ManagedObjectReference obj;
      public DynamicProperty[] propSet;

      public ManagedObjectReference getObj() {
         return obj;
      }

      public void setObj(ManagedObjectReference obj) {
         this.obj = obj;
      }

      public DynamicProperty[] getPropSet() {
         return propSet;
      }

      public void setPropSet(DynamicProperty[] propSet) {
         this.propSet = propSet;
      }
   }

   /** At most maxObjects objects per page. */
   class RetrieveOptions implements DynamicData {
      private static final long serialVersionUID = 1L;
      public Integer maxObjects;

      public Integer getMaxObjects() {
         return maxObjects;
      }

      public void setMaxObjects(Integer maxObjects) {
         this.maxObjects = maxObjects;
      }
   }

   /** One page of objects; the token, if set, fetches the next page. */
   class RetrieveResult implements DynamicData {
      private static final long serialVersionUID = 1L;
      public String token;
      public ObjectContent[] objects;

      public String getToken() {
         return token;
      }

      public void setToken(String token) {
         this.token = token;
      }

      public ObjectContent[] getObjects() {
         return objects;
      }

      public void setObjects(ObjectContent[] objects) {
         this.objects = objects;
      }
   }

   /** A filter of a collector. */
   @com.vmware.vim.binding.vmodl.wsdlName("PropertyFilter")
   interface Filter extends ManagedObject {
      void destroy();
   }

   /** How long waitForUpdatesEx waits (null: until there are changes). */
   class WaitOptions implements DynamicData {
      private static final long serialVersionUID = 1L;
      public Integer maxWaitSeconds;

      public Integer getMaxWaitSeconds() {
         return maxWaitSeconds;
      }

      public void setMaxWaitSeconds(Integer maxWaitSeconds) {
         this.maxWaitSeconds = maxWaitSeconds;
      }
   }

   /** The changes up to a version, by filter. */
   class UpdateSet implements DynamicData {
      private static final long serialVersionUID = 1L;
      public String version;
      public FilterUpdate[] filterSet;

      public String getVersion() {
         return version;
      }

      public void setVersion(String version) {
         this.version = version;
      }

      public FilterUpdate[] getFilterSet() {
         return filterSet;
      }

      public void setFilterSet(FilterUpdate[] filterSet) {
         this.filterSet = filterSet;
      }
   }

   /** The changed objects of one filter, and the objects it names that no longer exist. */
   class FilterUpdate implements DynamicData {
      private static final long serialVersionUID = 1L;
      public ManagedObjectReference filter;
      public ObjectUpdate[] objectSet;
      public MissingObject[] missingSet;

      public ManagedObjectReference getFilter() {
         return filter;
      }

      public void setFilter(ManagedObjectReference filter) {
         this.filter = filter;
      }

      public ObjectUpdate[] getObjectSet() {
         return objectSet;
      }

      public void setObjectSet(ObjectUpdate[] objectSet) {
         this.objectSet = objectSet;
      }

      public MissingObject[] getMissingSet() {
         return missingSet;
      }

      public void setMissingSet(MissingObject[] missingSet) {
         this.missingSet = missingSet;
      }
   }

   /** An object that entered, changed in or left a filter's selection, with its property changes. */
   class ObjectUpdate implements DynamicData {
      private static final long serialVersionUID = 1L;

      public enum Kind {
         modify, enter, leave
      }

      public Kind kind;
      public ManagedObjectReference obj;
      public Change[] changeSet;

      public Kind getKind() {
         return kind;
      }

      public void setKind(Kind kind) {
         this.kind = kind;
      }

      public ManagedObjectReference getObj() {
         return obj;
      }

      public void setObj(ManagedObjectReference obj) {
         this.obj = obj;
      }

      public Change[] getChangeSet() {
         return changeSet;
      }

      public void setChangeSet(Change[] changeSet) {
         this.changeSet = changeSet;
      }
   }

   /** A property change: its path, what happened and the new value. */
   class Change implements DynamicData {
      private static final long serialVersionUID = 1L;

      public enum Op {
         add, remove, assign, indirectRemove
      }

      public String name;
      public Op op;
      public Object val;

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public Op getOp() {
         return op;
      }

      public void setOp(Op op) {
         this.op = op;
      }

      public Object getVal() {
         return val;
      }

      public void setVal(Object val) {
         this.val = val;
      }
   }

   /** An object a filter names that does not exist. */
   class MissingObject implements DynamicData {
      private static final long serialVersionUID = 1L;
      public ManagedObjectReference obj;

      public ManagedObjectReference getObj() {
         return obj;
      }

      public void setObj(ManagedObjectReference obj) {
         this.obj = obj;
      }
   }
}
