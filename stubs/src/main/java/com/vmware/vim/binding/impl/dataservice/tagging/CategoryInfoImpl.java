// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.tagging.CategoryInfoImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.tagging;

import com.vmware.vim.binding.dataservice.QName;
import com.vmware.vim.binding.dataservice.tagging.CategoryInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.Arrays;

public class CategoryInfoImpl implements CategoryInfo {
   private static final long serialVersionUID = 1L;

   private String _name;
   private String _description;
   private Cardinality _cardinality;
   private QName[] _associableEntityType;
   private ManagedObjectReference _scope;
   private String[] _usedBy;

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public String getDescription() {
      return _description;
   }

   @Override
   public void setDescription(String description) {
      _description = description;
   }

   @Override
   public Cardinality getCardinality() {
      return _cardinality;
   }

   @Override
   public void setCardinality(Cardinality cardinality) {
      _cardinality = cardinality;
   }

   @Override
   public QName[] getAssociableEntityType() {
      return _associableEntityType;
   }

   @Override
   public void setAssociableEntityType(QName[] associableEntityType) {
      _associableEntityType = associableEntityType;
   }

   @Override
   public ManagedObjectReference getScope() {
      return _scope;
   }

   @Override
   public void setScope(ManagedObjectReference scope) {
      _scope = scope;
   }

   @Override
   public String[] getUsedBy() {
      return _usedBy;
   }

   @Override
   public void setUsedBy(String[] usedBy) {
      _usedBy = usedBy;
   }

   @Override
   public String toString() {
      return "{name=" + _name + ", description=" + _description + ", cardinality=" + _cardinality
            + ", associableEntityType=" + Arrays.toString(_associableEntityType) + "}";
   }
}
