/*
 * Immutable node of a search expression: two operands joined by an operator. The operands are
 * plain Objects, so they can be a Property, a Value or another SearchPredicate, which lets AND and
 * OR nodes nest into a tree.
 */
package com.vmware.cis.license.embedded.server.common.repository;

import com.vmware.cis.license.common.misc.Util;

public class SearchPredicate {

   public enum Property {
      ID
   }

   public enum Value {
      ANY_VALUE
   }

   public enum Operator {
      EQUALS,
      NOT_EQUALS,
      AND,
      OR
   }

   private final Object _leftPredicate;
   private final Object _rightPredicate;
   private final Operator _operator;

   /**
    * Each argument passes through Util.requireNonNull with its own message, and the value that
    * call returns is what gets stored.
    */
   public SearchPredicate(Object leftPredicate,
                          Object rightPredicate,
                          Operator operator) {

      _leftPredicate = Util.requireNonNull(leftPredicate,
                                           "The left predicate must be specified");

      _rightPredicate = Util.requireNonNull(rightPredicate,
                                            "The right predicate must be specified");

      _operator = Util.requireNonNull(operator,
                                      "The operator must not be null.");
   }

   public Object getLeftPredicate() {
      return _leftPredicate;
   }

   public Object getRightPredicate() {
      return _rightPredicate;
   }

   public Operator getOperator() {
      return _operator;
   }

   /**
    * Renders infix in parentheses and recurses through nested operands; new
    * SearchPredicate(Property.ID, Value.ANY_VALUE, Operator.NOT_EQUALS) prints (ID NOT_EQUALS
    * ANY_VALUE).
    */
   @Override
   public String toString() {
      return String.format("(%s %s %s)", _leftPredicate.toString(),
                                         _operator.name(),
                                         _rightPredicate.toString());
   }
}
