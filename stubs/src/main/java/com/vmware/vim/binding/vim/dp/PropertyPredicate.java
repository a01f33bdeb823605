// Stand-in for the management server data-provider binding data object com.vmware.vim.binding.vim.dp.PropertyPredicate (outside code).
package com.vmware.vim.binding.vim.dp;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A predicate on a property: operator and array operator by name; the value, a list, or "@<index>/<property>" of another query of the batch. */
public class PropertyPredicate implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String property;
   public String operator;
   public Object comparableValue;
   public Object[] comparableList;
   public String comparableQueryIndex;
   public String arrayOperator;
   public Boolean ignoreCase;

   public String getProperty() {
      return property;
   }

   public void setProperty(String property) {
      this.property = property;
   }

   public String getOperator() {
      return operator;
   }

   public void setOperator(String operator) {
      this.operator = operator;
   }

   public Object getComparableValue() {
      return comparableValue;
   }

   public void setComparableValue(Object comparableValue) {
      this.comparableValue = comparableValue;
   }

   public Object[] getComparableList() {
      return comparableList;
   }

   public void setComparableList(Object[] comparableList) {
      this.comparableList = comparableList;
   }

   public String getComparableQueryIndex() {
      return comparableQueryIndex;
   }

   public void setComparableQueryIndex(String comparableQueryIndex) {
      this.comparableQueryIndex = comparableQueryIndex;
   }

   public String getArrayOperator() {
      return arrayOperator;
   }

   public void setArrayOperator(String arrayOperator) {
      this.arrayOperator = arrayOperator;
   }

   public Boolean getIgnoreCase() {
      return ignoreCase;
   }

   public void setIgnoreCase(Boolean ignoreCase) {
      this.ignoreCase = ignoreCase;
   }

   public enum ComparisonOperator { Equal, NotEqual, Greater, GreaterOrEqual, Less, LessOrEqual, In, NotIn, Like, NotLike, Unset }

   public enum ArrayOperator { AnyElement, AllElements }
}
