// Stand-in for the management server ("VC", outside code): its ServiceInstance, ServiceDirectory and SessionManager over the vmomi stand-in on localhost.
package com.vmware.vim.query.server;

import com.vmware.vim.binding.vim.AboutInfo;
import com.vmware.vim.binding.vim.CustomFieldsManager;
import com.vmware.vim.binding.vim.InternalServiceInstanceContent;
import com.vmware.vim.binding.vim.ServiceDirectory;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.dp.DataProviderManager;
import com.vmware.vim.binding.vim.dp.PropertyPredicate;
import com.vmware.vim.binding.vim.dp.QuerySpec;
import com.vmware.vim.binding.vim.dp.ResourceModelInfo;
import com.vmware.vim.binding.vim.dp.ResultSet;
import com.vmware.vim.binding.vim.dp.SortCriterion;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.ActivationValidator;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.http.impl.TcServer;
import com.vmware.vim.vmomi.server.session.Session;

import evdatix.versionId;

import java.io.IOException;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The management server at http://localhost:&lt;port&gt;/sdk: users log in by password
 * ({@link #addUser}); its service directory lists the inventory service it was given (protocol
 * "vimWebServices", instance name "VSPHERE-INVENTORY-SERVICE/&lt;instance uuid&gt;"), for which a
 * logged-in session acquires login tickets.
 */
public class VcServer {
   public static final String PATH = "/sdk";
   static final String INVENTORY_ENDPOINT_KEY = "inventory-service";

   private final String _instanceUuid = UUID.randomUUID().toString();
   private final InventoryServer _inventory;
   private final AdapterServer _adapterServer = new AdapterServer();
   private final TcServer _server;
   private final Map<String, String> _passwords = new ConcurrentHashMap<>();
   private volatile List<X509Certificate> _stsCertificates;
   private final VcInventory _objects = new VcInventory();
   private final List<CustomFieldsManager.FieldDef> _customFields = new CopyOnWriteArrayList<>();
   private volatile String _version = "8.0.0";
   private volatile String _build = "1";

   /**
    * @param port the port to listen on, 0 for a free one
    * @param inventory the (started) inventory service the directory lists
    */
   public VcServer(int port, InventoryServer inventory) {
      _inventory = inventory;
      _server = new TcServer(port, PATH, _adapterServer);
      _adapterServer.registerManagedObject(new ServiceInstanceImpl());
      _adapterServer.registerManagedObject(new ServiceDirectoryImpl());
      _adapterServer.registerManagedObject(new SessionManagerImpl());
      _adapterServer.registerManagedObject(new DataProviderManagerImpl());
      _adapterServer.registerManagedObject(new PropertyCollectorImpl());
      _adapterServer.registerManagedObject(new CustomFieldsManagerImpl());
      _adapterServer.setActivationValidators(Collections.singletonList(this::validate));
      _server.setServlets(Collections.<String, HttpServlet>singletonMap(
            PATH + "/vimServiceVersions.xml", new VersionsServlet()));
   }

   public VcServer start() throws Exception {
      _server.start();
      return this;
   }

   public void stop() throws Exception {
      _server.stop();
   }

   public URI getUri() {
      return _server.getEndpointUri(PATH);
   }

   public String getInstanceUuid() {
      return _instanceUuid;
   }

   /** The inventory its query API, property collector and custom fields read. */
   public VcInventory getInventory() {
      return _objects;
   }

   /** The version and build its service instance reports (default 8.0.0, build 1). */
   public void setVersion(String version, String build) {
      _version = version;
      _build = build;
   }

   /** Defines a custom field (for objects of the type, all types if null). */
   public void addCustomField(int key, String name, String managedObjectType) {
      CustomFieldsManager.FieldDef def = new CustomFieldsManager.FieldDef();
      def.setKey(key);
      def.setName(name);
      def.setManagedObjectType(managedObjectType);
      _customFields.add(def);
   }

   public void addUser(String user, String password) {
      _passwords.put(user, password);
   }

   /** The STS certificates whose SAML tokens log in by token. */
   public void setTrustedStsCertificates(List<X509Certificate> certificates) {
      _stsCertificates = certificates;
   }

   /** Logging in and reading the service instance need no session; all else a logged-in one. */
   private void validate(com.vmware.vim.vmomi.server.Activation activation, ActivationValidator.Future future) {
      String type = activation.getTarget()._getRef().getType();
      if (activation.getSession().getAuthData() != null || type.equals("ServiceInstance")
            || activation.getMethod().getName().startsWith("login")) {
         future.setValid();
      } else {
         future.setFault(securityError("Session not authenticated"));
      }
   }

   private static SecurityError securityError(String message) {
      SecurityError fault = new SecurityError();
      fault.setMessage(message);
      return fault;
   }

   private ManagedObjectReference ref(String type, String value) {
      return new ManagedObjectReference(type, value, _adapterServer.getServerGuid());
   }

   private abstract class Mo implements ManagedObject {
      private final ManagedObjectReference _ref;

      Mo(String type, String value) {
         _ref = ref(type, value);
      }

      @Override
      public ManagedObjectReference _getRef() {
         return _ref;
      }
   }

   private final class ServiceInstanceImpl extends Mo implements ServiceInstance {
      ServiceInstanceImpl() {
         super("ServiceInstance", "ServiceInstance");
      }

      @Override
      public void retrieveContent(Future<ServiceInstanceContent> result) {
         result.set(getContent());
      }

      @Override
      public void getContent(Future<ServiceInstanceContent> result) {
         result.set(getContent());
      }

      @Override
      public ServiceInstanceContent getContent() {
         AboutInfo about = new AboutInfo();
         about.setInstanceUuid(_instanceUuid);
         about.setVersion(_version);
         about.setBuild(_build);
         ServiceInstanceContent content = new ServiceInstanceContent();
         content.setAbout(about);
         content.setSessionManager(ref("SessionManager", "SessionManager"));
         content.setDataProviderManager(ref("DataProviderManager", "DataProviderManager"));
         content.setPropertyCollector(ref("PropertyCollector", "propertyCollector"));
         content.setCustomFieldsManager(ref("CustomFieldsManager", "CustomFieldsManager"));
         content.setRootFolder(ref("Folder", "group-d1"));
         return content;
      }

      @Override
      public ServiceInstanceContent retrieveContent() {
         return getContent();
      }

      @Override
      public java.util.Calendar currentTime() {
         return java.util.Calendar.getInstance();
      }

      @Override
      public void retrieveInternalContent(Future<InternalServiceInstanceContent> result) {
         InternalServiceInstanceContent content = new InternalServiceInstanceContent();
         content.setServiceDirectory(ref("ServiceDirectory", "ServiceDirectory"));
         result.set(content);
      }
   }

   private final class ServiceDirectoryImpl extends Mo implements ServiceDirectory {
      ServiceDirectoryImpl() {
         super("ServiceDirectory", "ServiceDirectory");
      }

      @Override
      public void queryServiceEndpointList(Future<ServiceEndpoint[]> result) {
         ServiceEndpoint ep = new ServiceEndpoint();
         ep.setKey(INVENTORY_ENDPOINT_KEY);
         ep.setInstanceUuid(_inventory.getInstanceUuid());
         ep.setInstanceName("VSPHERE-INVENTORY-SERVICE/" + _instanceUuid);
         ep.setProtocol("vimWebServices");
         ep.setUrl(_inventory.getUri().toString());
         result.set(new ServiceEndpoint[] { ep });
      }
   }

   private final class SessionManagerImpl extends Mo implements SessionManager {
      SessionManagerImpl() {
         super("SessionManager", "SessionManager");
      }

      @Override
      public void login(String userName, String password, String locale, Future<UserSession> result) {
         if (password == null || !password.equals(_passwords.get(userName))) {
            throw securityError("Cannot log in user " + userName);
         }
         InventoryServer.login(session(result), userName);
         UserSession us = new UserSession();
         us.setKey(session(result).getSessionNonce());
         us.setUserName(userName);
         result.set(us);
      }

      @Override
      public void loginByToken(String locale, Future<UserSession> result) {
         SamlToken token;
         try {
            token = ((ServerFuture<?>) result).getActivation().findSamlToken(_stsCertificates);
         } catch (Exception e) {
            throw securityError("SAML token not accepted: " + e.getMessage());
         }
         if (token == null) {
            throw securityError("No SAML token");
         }
         String user = token.getSubject().getName() + "@" + token.getSubject().getDomain();
         InventoryServer.login(session(result), user);
         UserSession us = new UserSession();
         us.setKey(session(result).getSessionNonce());
         us.setUserName(user);
         result.set(us);
      }

      @Override
      public void logout(Future<Void> result) {
         session(result).closeSession();
         result.set(null);
      }

      @Override
      public void acquireSessionTicket(String serviceKey, Future<String> result) {
         if (!INVENTORY_ENDPOINT_KEY.equals(serviceKey)) {
            InvalidArgument fault = new InvalidArgument();
            fault.setMessage("No service endpoint " + serviceKey);
            throw fault;
         }
         result.set(_inventory.issueTicket(session(result).getAuthData().getUser()));
      }

      private Session session(Future<?> f) {
         return ((ServerFuture<?>) f).getActivation().getSession();
      }
   }

   /** The query API (vim.dp) over the inventory. */
   private final class DataProviderManagerImpl extends Mo implements DataProviderManager {
      DataProviderManagerImpl() {
         super("DataProviderManager", "DataProviderManager");
      }

      @Override
      public ResourceModelInfo[] getResourceModels() {
         List<ResourceModelInfo> models = new ArrayList<>();
         for (Map.Entry<String, Set<String>> model : _objects.getModels().entrySet()) {
            ResourceModelInfo info = new ResourceModelInfo();
            info.setName(model.getKey());
            info.setProperties(model.getValue().toArray(new String[0]));
            models.add(info);
         }
         return models.toArray(new ResourceModelInfo[0]);
      }

      @Override
      public ResultSet[] executeQuery(QuerySpec[] querySpecs) {
         ResultSet[] results = new ResultSet[querySpecs.length];
         for (int i = 0; i < querySpecs.length; i++) {
            QuerySpec spec = querySpecs[i];
            List<String> properties = spec.getProperties() != null
                  ? Arrays.asList(spec.getProperties()) : Collections.singletonList("@modelKey");
            List<VcInventory.Sort> sort = new ArrayList<>();
            for (SortCriterion criterion : spec.getSortCriteria() != null ? spec.getSortCriteria()
                  : new SortCriterion[0]) {
               sort.add(new VcInventory.Sort(criterion.getProperty(),
                     "Descending".equals(criterion.getSortDirection()),
                     Boolean.TRUE.equals(criterion.getIgnoreCase())));
            }
            VcInventory.Result result = _objects.query(models(spec), properties,
                  conditions(spec, querySpecs), isOr(spec), sort,
                  spec.getOffset() != null ? spec.getOffset() : 0,
                  spec.getLimit() != null ? spec.getLimit() : -1, spec.isReturnTotalCount());
            ResultSet rs = new ResultSet();
            rs.setProperties(properties.toArray(new String[0]));
            List<ResultSet.ResourceItem> items = new ArrayList<>();
            for (int k = 0; k < result.keys.size(); k++) {
               Object[] values = result.values.get(k);
               for (int p = 0; p < values.length; p++) {
                  if (properties.get(p).endsWith("@type")) {
                     // The type is read off the key.
                     values[p] = result.keys.get(k);
                  }
               }
               ResultSet.ResourceItem item = new ResultSet.ResourceItem();
               item.setKey(result.keys.get(k));
               item.setPropertyValues(values);
               items.add(item);
            }
            rs.setItems(items.toArray(new ResultSet.ResourceItem[0]));
            rs.setTotalCount(result.totalCount);
            results[i] = rs;
         }
         return results;
      }

      private List<String> models(QuerySpec spec) {
         return Arrays.asList(spec.getResourceModel().split("\\|"));
      }

      private boolean isOr(QuerySpec spec) {
         return spec.getFilter() != null && "Or".equals(spec.getFilter().getOperator());
      }

      /** The conditions of the spec; a value "@i/p" is the values of p of query i of the batch. */
      private List<VcInventory.Condition> conditions(QuerySpec spec, QuerySpec[] batch) {
         List<VcInventory.Condition> conditions = new ArrayList<>();
         if (spec.getFilter() == null || spec.getFilter().getCriteria() == null) {
            return conditions;
         }
         for (PropertyPredicate predicate : spec.getFilter().getCriteria()) {
            VcInventory.Operator operator = VcInventory.Operator.valueOf(
                  predicate.getOperator().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase());
            Object value = predicate.getComparableValue();
            if (predicate.getComparableQueryIndex() != null) {
               String ref = predicate.getComparableQueryIndex();
               QuerySpec sub = batch[Integer.parseInt(ref.substring(1, ref.indexOf('/')))];
               String property = ref.substring(ref.indexOf('/') + 1);
               VcInventory.Result result = _objects.query(models(sub),
                     Collections.singletonList(property), conditions(sub, batch), isOr(sub),
                     null, 0, -1, false);
               List<Object> values = new ArrayList<>();
               for (Object[] row : result.values) {
                  if (row[0] != null && row[0].getClass().isArray()) {
                     values.addAll(Arrays.asList((Object[]) row[0]));
                  } else if (row[0] != null) {
                     values.add(row[0]);
                  }
               }
               value = values;
               operator = operator == VcInventory.Operator.EQUAL ? VcInventory.Operator.IN
                     : operator == VcInventory.Operator.NOT_EQUAL ? VcInventory.Operator.NOT_IN
                     : operator;
            } else if (predicate.getComparableList() != null) {
               value = Arrays.asList(predicate.getComparableList());
            }
            String arrayOperator = "AllElements".equals(predicate.getArrayOperator()) ? "ALL"
                  : "AnyElement".equals(predicate.getArrayOperator()) ? "ANY" : null;
            conditions.add(new VcInventory.Condition(predicate.getProperty(), operator, value,
                  Boolean.TRUE.equals(predicate.getIgnoreCase()), arrayOperator));
         }
         return conditions;
      }
   }

   /** Reads properties ('.'-separated paths) of the given inventory objects, in one page. */
   private final class PropertyCollectorImpl extends Mo implements PropertyCollector {
      PropertyCollectorImpl() {
         super("PropertyCollector", "propertyCollector");
      }

      @Override
      public RetrieveResult retrievePropertiesEx(FilterSpec[] specSet, RetrieveOptions options) {
         List<ObjectContent> objects = new ArrayList<>();
         for (FilterSpec spec : specSet) {
            for (ObjectSpec objectSpec : spec.getObjectSet()) {
               List<DynamicProperty> properties = new ArrayList<>();
               for (PropertySpec propertySpec : spec.getPropSet()) {
                  for (String path : propertySpec.getPathSet() != null ? propertySpec.getPathSet()
                        : new String[0]) {
                     DynamicProperty property = new DynamicProperty();
                     property.setName(path);
                     property.setVal(_objects.get(objectSpec.getObj(), path.replace('.', '/')));
                     properties.add(property);
                  }
               }
               ObjectContent content = new ObjectContent();
               content.setObj(objectSpec.getObj());
               content.setPropSet(properties.toArray(new DynamicProperty[0]));
               objects.add(content);
            }
         }
         if (objects.isEmpty()) {
            return null;
         }
         RetrieveResult result = new RetrieveResult();
         result.setObjects(objects.toArray(new ObjectContent[0]));
         return result;
      }

      @Override
      public RetrieveResult continueRetrievePropertiesEx(String token) {
         InvalidArgument fault = new InvalidArgument();
         fault.setMessage("No more results for token " + token);
         throw fault;
      }
   }

   private final class CustomFieldsManagerImpl extends Mo implements CustomFieldsManager {
      CustomFieldsManagerImpl() {
         super("CustomFieldsManager", "CustomFieldsManager");
      }

      @Override
      public FieldDef[] getField() {
         return _customFields.toArray(new FieldDef[0]);
      }
   }

   /** The VIM versions it serves (those of the binding), published beside the SDK URL. */
   private static final class VersionsServlet extends HttpServlet {
      private static final long serialVersionUID = 1L;

      @Override
      protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
         StringBuilder xml = new StringBuilder("<namespaces version=\"1.0\"><namespace>"
               + "<name>urn:vim25</name><priorVersions>");
         for (Class<?> version : versions.VIM_VERSIONS_LIST) {
            xml.append("<version>").append(version.getAnnotation(versionId.class).value())
                  .append("</version>");
         }
         xml.append("</priorVersions></namespace></namespaces>");
         resp.setContentType("text/xml");
         resp.getWriter().write(xml.toString());
      }
   }
}
