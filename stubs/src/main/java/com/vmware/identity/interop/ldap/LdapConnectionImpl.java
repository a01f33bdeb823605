// Stand-in for the directory interop connection behind com.vmware.identity.interop.ldap.ILdapConnection (outside code); hands on to the UnboundID LDAP SDK.
package com.vmware.identity.interop.ldap;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.AddRequest;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DeleteRequest;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.PLAINBindRequest;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.ldap.sdk.controls.SubtreeDeleteRequestControl;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** An {@link ILdapConnection} over one UnboundID {@link LDAPConnection}. */
class LdapConnectionImpl implements ILdapConnectionExWithGetConnectionString {

   private static final String MATCH_ALL_FILTER = "(objectClass=*)";

   private final LDAPConnection _connection;

   /** Connects to the host and port of the ldap:// URI, applying the settings first. */
   LdapConnectionImpl(URI uri, List<LdapSetting> settings) {
      // Only the ldap scheme is accepted, and any other URI fails here with
      // ConnectErrorLdapException before a connection is attempted. The real interop factory can
      // also open ldaps connections.
      if (!DirectoryStoreProtocol.LDAP.getName().equalsIgnoreCase(uri.getScheme())) {
         throw new ConnectErrorLdapException("Unsupported scheme: " + uri);
      }
      _connection = new LDAPConnection();
      if (settings != null) {
         for (LdapSetting setting : settings) {
            applyOption(setting.getOption(), setting.getValue());
         }
      }
      try {
         _connection.connect(uri.getHost(), uri.getPort());
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   @Override
   public void setOption(LdapOption option, int value) {
      applyOption(option, value);
   }

   private void applyOption(LdapOption option, Object value) {
      LDAPConnectionOptions options = _connection.getConnectionOptions();
      switch (option) {
      case LDAP_OPT_PROTOCOL_VERSION:
         if (((Number) value).intValue() != 3) {
            throw new LdapException("Only LDAP protocol version 3 is supported, not " + value);
         }
         break;
      case LDAP_OPT_REFERRALS:
         options.setFollowReferrals((Boolean) value);
         break;
      case LDAP_OPT_NETWORK_TIMEOUT:
         int millis = (int) (((Number) value).longValue() * 1000L);
         options.setConnectTimeoutMillis(millis);
         options.setResponseTimeoutMillis(millis);
         break;
      }
      _connection.setConnectionOptions(options);
   }

   @Override
   public void bindConnection(String userName, String password, LdapBindMethod method) {
      try {
         _connection.bind(new SimpleBindRequest(userName, password));
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   /** Binds with the principal name and password (SASL PLAIN with authentication id "u:upn"). */
   @Override
   public void bindSaslSrpConnection(String upn, String password) {
      try {
         // The real connection binds with the SRP SASL mechanism. This one sends a SASL PLAIN
         // request instead, so the server must support PLAIN and map the "u:" id to the user.
         _connection.bind(new PLAINBindRequest("u:" + upn, password));
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   @Override
   public ILdapMessage search(String base, LdapScope scope, String filter, String[] attributes,
         boolean attributesOnly) {
      return search(base, scope, filter, attributes == null ? null : Arrays.asList(attributes), attributesOnly);
   }

   @Override
   public ILdapMessage search(String base, LdapScope scope, String filter, List<String> attributes,
         boolean attributesOnly) {
      try {
         SearchRequest request = createSearchRequest(base, scope, filter, attributes);
         request.setTypesOnly(attributesOnly);
         return new Message(_connection.search(request).getSearchEntries());
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   @Override
   public Collection<ILdapMessage> paged_search(String base, LdapScope scope, String filter,
         List<String> attributes, int pageSize) {
      List<ILdapMessage> pages = new ArrayList<ILdapMessage>();
      try {
         SearchRequest request = createSearchRequest(base, scope, filter, attributes);
         ASN1OctetString cookie = null;
         do {
            request.setControls(new SimplePagedResultsControl(pageSize, cookie));
            SearchResult result = _connection.search(request);
            pages.add(new Message(result.getSearchEntries()));
            SimplePagedResultsControl response = SimplePagedResultsControl.get(result);
            cookie = response == null ? null : response.getCookie();
         } while (cookie != null && cookie.getValueLength() > 0);
         return pages;
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   private static SearchRequest createSearchRequest(String base, LdapScope scope, String filter,
         List<String> attributes) throws LDAPException {
      List<String> names = new ArrayList<String>();
      if (attributes != null) {
         for (String name : attributes) {
            if (name != null) {
               names.add(name);
            }
         }
      }
      return new SearchRequest(base, toSearchScope(scope), filter == null ? MATCH_ALL_FILTER : filter,
            names.toArray(new String[names.size()]));
   }

   private static SearchScope toSearchScope(LdapScope scope) {
      switch (scope) {
      case SCOPE_BASE:
         return SearchScope.BASE;
      case SCOPE_ONE_LEVEL:
         return SearchScope.ONE;
      default:
         return SearchScope.SUB;
      }
   }

   @Override
   public void addObject(String dn, LdapMod[] attributes) {
      addObject(dn, Arrays.asList(attributes));
   }

   @Override
   public void addObject(String dn, List<LdapMod> attributes) {
      // Mods naming the same attribute are joined into one attribute of the new entry.
      Entry entry = new Entry(dn);
      for (LdapMod mod : attributes) {
         entry.addAttribute(new Attribute(mod.getModType(), toBytes(mod.getValues())));
      }
      try {
         _connection.add(new AddRequest(entry));
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   @Override
   public void modifyObject(String dn, LdapMod[] attributes) {
      modifyObject(dn, Arrays.asList(attributes));
   }

   @Override
   public void modifyObject(String dn, List<LdapMod> attributes) {
      List<Modification> modifications = new ArrayList<Modification>();
      for (LdapMod mod : attributes) {
         modifications.add(new Modification(toModificationType(mod.getOperation()), mod.getModType(),
               toBytes(mod.getValues())));
      }
      try {
         _connection.modify(dn, modifications);
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   private static ModificationType toModificationType(LdapMod.LdapModOperation operation) {
      switch (operation) {
      case ADD:
         return ModificationType.ADD;
      case DELETE:
         return ModificationType.DELETE;
      default:
         return ModificationType.REPLACE;
      }
   }

   private static byte[][] toBytes(LdapValue[] values) {
      if (values == null) {
         return new byte[0][];
      }
      byte[][] result = new byte[values.length][];
      for (int i = 0; i < values.length; i++) {
         result[i] = values[i].getValue();
      }
      return result;
   }

   @Override
   public void deleteObject(String dn) {
      try {
         _connection.delete(dn);
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   @Override
   public void deleteObjectTree(String dn) {
      DeleteRequest request = new DeleteRequest(dn);
      request.addControl(new SubtreeDeleteRequestControl());
      try {
         _connection.delete(request);
      } catch (LDAPException e) {
         throw toLdapException(e);
      }
   }

   @Override
   public void close() {
      _connection.close();
   }

   /**
    * Only these five result codes get their own subclass here, and every other code becomes a
    * plain LdapException. The real interop layer throws more specific subclasses for further
    * codes.
    */
   private static LdapException toLdapException(LDAPException e) {
      String message = e.getResultCode() + ": " + e.getMessage();
      ResultCode code = e.getResultCode();
      if (code.equals(ResultCode.ENTRY_ALREADY_EXISTS)) {
         return new AlreadyExistsLdapException(message);
      } else if (code.equals(ResultCode.NO_SUCH_OBJECT)) {
         return new NoSuchObjectLdapException(message);
      } else if (code.equals(ResultCode.NO_SUCH_ATTRIBUTE)) {
         return new NoSuchAttributeLdapException(message);
      } else if (code.equals(ResultCode.SERVER_DOWN)) {
         return new ServerDownLdapException(message);
      } else if (code.equals(ResultCode.CONNECT_ERROR)) {
         return new ConnectErrorLdapException(message);
      }
      return new LdapException(message);
   }

   /** The entries of one search response. */
   private static class Message implements ILdapMessage {

      private final ILdapEntry[] _entries;

      Message(List<SearchResultEntry> entries) {
         _entries = new ILdapEntry[entries.size()];
         for (int i = 0; i < _entries.length; i++) {
            _entries[i] = new LdapEntry(entries.get(i));
         }
      }

      @Override
      public ILdapEntry[] getEntries() {
         return _entries;
      }

      /** The entries are held in memory and the connection is not held, so nothing is left to release. */
      @Override
      public void close() {
      }
   }

   private static class LdapEntry implements ILdapEntry {

      private final SearchResultEntry _entry;

      LdapEntry(SearchResultEntry entry) {
         _entry = entry;
      }

      @Override
      public String getDN() {
         return _entry.getDN();
      }

      @Override
      public String[] getAttributeNames() {
         List<String> names = new ArrayList<String>();
         for (Attribute attribute : _entry.getAttributes()) {
            names.add(attribute.getName());
         }
         return names.toArray(new String[names.size()]);
      }

      @Override
      public LdapValue[] getAttributeValues(String attributeName) {
         Attribute attribute = _entry.getAttribute(attributeName);
         if (attribute == null) {
            throw new NoSuchAttributeLdapException("No attribute " + attributeName + " in " + getDN());
         }
         byte[][] values = attribute.getValueByteArrays();
         LdapValue[] result = new LdapValue[values.length];
         for (int i = 0; i < values.length; i++) {
            result[i] = new LdapValue(values[i]);
         }
         return result;
      }
   }
}
