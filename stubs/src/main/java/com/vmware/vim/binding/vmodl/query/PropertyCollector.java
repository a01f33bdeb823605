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

   /** The objects and the properties to read of them. */
   class FilterSpec implements DynamicData {
      private static final long serialVersionUID = 1L;
      public PropertySpec[] propSet;
      public ObjectSpec[] objectSet;
      public Boolean reportMissingObjectsInResults;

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
}
