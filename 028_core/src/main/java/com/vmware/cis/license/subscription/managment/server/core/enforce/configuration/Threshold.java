/*
 * Pairs a severity with an offset value. Ordering uses the offset alone, while equality and hash
 * use both fields.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration;

public class Threshold
   implements Comparable<Threshold>
{
   private Severity _severity;
   private Long _offset;

   public enum Severity {
      WARNING, CRITICAL, EXPIRED
   }

   public Threshold(Severity severity, Long offset) {
      _severity = severity;
      _offset = offset;
   }

   public Severity getSeverity() {
      return _severity;
   }

   public Long getOffset() {
      return _offset;
   }

   /**
    * Example: CRITICAL at 0 against EXPIRED at 2,592,000,000 gives a negative result. Equal
    * offsets with different severities compare as 0 yet are not equal. A null offset on either
    * side throws NullPointerException.
    */
   public int compareTo(Threshold o) {
      return _offset.compareTo(o.getOffset());
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Threshold threshold = (Threshold) o;

      if (_severity != threshold._severity) return false;
      return _offset != null ?
         _offset.equals(threshold._offset) :
         threshold._offset == null;
   }

   public int hashCode() {
      int result = _severity != null ? _severity.hashCode() : 0;
      result = 31 * result + (_offset != null ? _offset.hashCode() : 0);
      return result;
   }

   public String toString() {
      return "Threshold{" +
         "severity=" + _severity +
         ", offset=" + _offset +
         '}';
   }
}
