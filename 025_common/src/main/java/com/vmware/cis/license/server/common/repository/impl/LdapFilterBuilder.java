package com.vmware.cis.license.server.common.repository.impl;

import com.vmware.cis.license.embedded.server.common.repository.FilterBuilder;
import com.vmware.cis.license.embedded.server.common.repository.SearchPredicate;

import java.util.HashMap;
import java.util.Map;

/** Builds a filter string in a LDAP specific format */
public class LdapFilterBuilder implements FilterBuilder {
   /**
    * Null until withPredicate is called, in which case build returns an empty string. The builder
    * keeps only the last predicate given.
    */
   private SearchPredicate           _predicate;
   private final LdapSchemaRepositoryMapper _mapper;
   private static final String       LDAP_COMMON_NAME = "cn";
   private static final String       LDAP_ANY_VALUE   = "*";
   private static final String       EMPTY_FILTER     = "";
   // @formatter:off
   private static final Map<SearchPredicate.Operator, String> PREDICATE_OPERATOR_TO_LDAP_EXPRESSION
      = new HashMap<SearchPredicate.Operator, String>() {
            /** auto-generated */
            private static final long serialVersionUID = 1L;
            {
               // Each template takes the left operand first and the right second. For example,
               // EQUALS with Property.ID on the left and Value.ANY_VALUE on the right gives
               // "(cn=*)".
               put(SearchPredicate.Operator.AND, "(&%s%s)");
               put(SearchPredicate.Operator.OR, "(|%s%s)");
               put(SearchPredicate.Operator.EQUALS, "(%s=%s)");
               put(SearchPredicate.Operator.NOT_EQUALS, "(!(%s=%s))");
            }
   };
   // @formatter:on

   public LdapFilterBuilder(LdapSchemaRepositoryMapper mapper) {
      _mapper = mapper;
   }

   public void withPredicate(SearchPredicate predicate) {
      _predicate = predicate;
   }

   /**
    * Converts the search predicate to a string filter in LDAP format. The SearchPredicate values
    * are named by the common schema objects scheme, so they are translated to match the names of
    * the corresponding ldap attributes.
    *
    * @return A string representation of the given search predicate in the LDAP format or empty
    *         string if the searchPredicate is null.
    */
   public String build() {
      return buildFilterFromSearchPredicate(_predicate);
   }

   /**
    * Builds a string representation of the predicate. Nested predicates are processed recursively.
    * The search predicates contain values naming according to the common schema objects. These
    * names need to be matched (mapped) to the corresponding LDAP attributes. LeftPredicate is an
    * exception: it always contains common schema objects names.
    *
    * @param predicate The predicate to be converted.
    * @return The LDAP filter string, or an empty string if the predicate is null.
    */
   private String buildFilterFromSearchPredicate(SearchPredicate predicate) {

      if (predicate == null) {
         return EMPTY_FILTER;
      }

      // Only the left side is mapped to an LDAP attribute name. The right side is a value and is
      // used as given.
      String leftPredciateFilter = convertSearchPredciateToStringFilter(
            predicate.getLeftPredicate(), true);
      String rightPredciateFilter = convertSearchPredciateToStringFilter(
            predicate.getRightPredicate(), false);

      SearchPredicate.Operator predicateOperator = predicate.getOperator();
      // Only the four operators in the map are supported. Any other operator gives a null format
      // string.
      String predicateFilter = String.format(
            PREDICATE_OPERATOR_TO_LDAP_EXPRESSION.get(predicateOperator), leftPredciateFilter,
            rightPredciateFilter);

      return predicateFilter;
   }

   /**
    * Converts the predicate to a string filter representation. In LDAP format.
    *
    * @param predicate The predicate to be converted.
    * @param shouldMapPredciteToLdapAttribute Should map the predicate to the corresponding Ldap
    *           attribute.
    * @return Returns the predicate converted to string filter representation.
    */
   private String convertSearchPredciateToStringFilter(Object predicate,
         boolean shouldMapPredciteToLdapAttribute) {
      String predciateFilter;
      // Nested predicates and the ANY_VALUE and ID constants are checked before mapping. So ID
      // always becomes "cn" on either side and never goes through the mapper.
      if (predicate instanceof SearchPredicate) {
         predciateFilter = buildFilterFromSearchPredicate((SearchPredicate) predicate);
      } else if (predicate == SearchPredicate.Value.ANY_VALUE) {
         predciateFilter = LDAP_ANY_VALUE;
      } else if (predicate == SearchPredicate.Property.ID) {
         predciateFilter = LDAP_COMMON_NAME;
      } else if (shouldMapPredciteToLdapAttribute) {
         predciateFilter = _mapper.getLdapAttributeName(predicate.toString());
      } else {
         predciateFilter = predicate.toString();
      }
      return predciateFilter;
   }
}
