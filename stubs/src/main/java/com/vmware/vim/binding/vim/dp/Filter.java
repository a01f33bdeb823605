// Stand-in for the management server data-provider binding data object com.vmware.vim.binding.vim.dp.Filter (outside code).
package com.vmware.vim.binding.vim.dp;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Predicates joined by a logical operator (a LogicalOperator name). */
public class Filter implements DynamicData {
   private static final long serialVersionUID = 1L;
   public PropertyPredicate[] criteria;
   public String operator;

   public PropertyPredicate[] getCriteria() {
      return criteria;
   }

   public void setCriteria(PropertyPredicate[] criteria) {
      this.criteria = criteria;
   }

   public String getOperator() {
      return operator;
   }

   public void setOperator(String operator) {
      this.operator = operator;
   }

   public enum LogicalOperator { And, Or }
}
