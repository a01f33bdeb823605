// Stand-in for the sign-in service admin API service interface com.vmware.vim.sso.admin.PrincipalDiscovery (outside code).
package com.vmware.vim.sso.admin;

import java.util.Set;

/**
 * Looks up principals. Needs a valid token.
 */
public interface PrincipalDiscovery {
   /** @param groupName "name@domain"; @return the group or null */
   Group findGroup(String groupName);

   /** Principals whose name contains the search string, at most limit of each kind. */
   SearchResult find(SearchCriteria criteria, int limit);

   public static class SearchCriteria {
      private final String _searchString;
      private final String _domain;

      public SearchCriteria(String searchString, String domain) {
         _searchString = searchString;
         _domain = domain;
      }

      public String getSearchString() {
         return _searchString;
      }

      public String getDomain() {
         return _domain;
      }
   }

   public static class SearchResult {
      private final Set<Group> _groups;
      private final Set<SolutionUser> _solutionUsers;

      public SearchResult(Set<Group> groups, Set<SolutionUser> solutionUsers) {
         _groups = groups;
         _solutionUsers = solutionUsers;
      }

      public Set<Group> getGroups() {
         return _groups;
      }

      public Set<SolutionUser> getSolutionUsers() {
         return _solutionUsers;
      }
   }
}
