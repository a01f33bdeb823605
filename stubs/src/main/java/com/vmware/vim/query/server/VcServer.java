// Stand-in for the management server ("VC", outside code): its ServiceInstance, ServiceDirectory and SessionManager over the vmomi stand-in on localhost.
package com.vmware.vim.query.server;

import com.vmware.vim.binding.vim.AboutInfo;
import com.vmware.vim.binding.vim.CustomFieldsManager;
import com.vmware.vim.binding.vim.HostSystem;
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
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.MessageBusProxy;
import com.vmware.vim.binding.vim.view.ContainerView;
import com.vmware.vim.binding.vim.view.ViewManager;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.binding.vmodl.fault.InvalidArgument;
import com.vmware.vim.binding.vmodl.fault.RequestCanceled;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.binding.vmodl.query.InvalidCollectorVersion;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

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
   private final AtomicInteger _nextId = new AtomicInteger();
   private final Map<String, URI[]> _proxyBrokers = new ConcurrentHashMap<>();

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
      _adapterServer.registerManagedObject(new ViewManagerImpl());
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

   /**
    * Adds a host (HostSystem id, e.g. "host-1"; connection state e.g. "connected") with its
    * message-bus proxy to the inventory.
    */
   public void addHost(String id, String name, String connectionState, boolean inMaintenanceMode) {
      _adapterServer.registerManagedObject(new HostSystemImpl(id));
      _adapterServer.registerManagedObject(new MessageBusProxyImpl(id));
      putHost(id, name, connectionState, inMaintenanceMode);
   }

   /** Changes the connection state and maintenance mode of a host. */
   public void setHostState(String id, String connectionState, boolean inMaintenanceMode) {
      synchronized (_objects) {
         putHost(id, (String) _objects.get(ref("HostSystem", id), "name"), connectionState,
               inMaintenanceMode);
      }
   }

   private void putHost(String id, String name, String connectionState, boolean inMaintenanceMode) {
      Map<String, Object> properties = new HashMap<>();
      properties.put("name", name);
      properties.put("runtime/connectionState", connectionState);
      properties.put("runtime/inMaintenanceMode", inMaintenanceMode);
      _objects.add("HostSystem", ref("HostSystem", id), properties);
   }

   /** The brokers the host's message-bus proxy was last configured with, null if it is not configured. */
   public URI[] getMessageBusProxyBrokers(String hostId) {
      return _proxyBrokers.get(hostId);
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
         // Only the instance UUID, version and build are set here, while vCenter's AboutInfo also
         // fills fields such as name, fullName and apiVersion.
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
         content.setViewManager(ref("ViewManager", "ViewManager"));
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
         // A wrong or missing password gives SecurityError in this stub, while the vSphere
         // SessionManager.Login fails with InvalidLogin; the locale argument is ignored here.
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
         // The locale argument is ignored here, as in login.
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

   /**
    * Reads properties ('.'-separated paths) of the given inventory objects, in one page; reports
    * the changes of its filters' objects (an object spec of a container view with a traversal of
    * "view" selects the view's objects) to waitForUpdatesEx.
    */
   private final class PropertyCollectorImpl extends Mo implements PropertyCollector {
      private final List<FilterImpl> _filters = new CopyOnWriteArrayList<>();
      private int _version;
      private boolean _canceled;
      private boolean _destroyed;

      PropertyCollectorImpl() {
         super("PropertyCollector", "propertyCollector");
      }

      PropertyCollectorImpl(String value) {
         super("PropertyCollector", value);
      }

      @Override
      public ManagedObjectReference createPropertyCollector() {
         PropertyCollectorImpl collector = new PropertyCollectorImpl("propertyCollector-" + _nextId.incrementAndGet());
         _adapterServer.registerManagedObject(collector);
         return collector._getRef();
      }

      @Override
      public ManagedObjectReference createFilter(FilterSpec spec, boolean partialUpdates) {
         FilterImpl filter = new FilterImpl(this, spec, partialUpdates);
         _filters.add(filter);
         _adapterServer.registerManagedObject(filter);
         synchronized (_objects) {
            _objects.notifyAll();
         }
         return filter._getRef();
      }

      @Override
      public UpdateSet waitForUpdatesEx(String version, WaitOptions options) {
         synchronized (_objects) {
            if (version == null || version.isEmpty()) {
               for (FilterImpl filter : _filters) {
                  filter._reported.clear();
               }
            } else if (!version.equals(String.valueOf(_version))) {
               InvalidCollectorVersion fault = new InvalidCollectorVersion();
               fault.setMessage("Not the collector's version: " + version);
               throw fault;
            }
            _canceled = false;
            long deadline = options != null && options.getMaxWaitSeconds() != null
                  ? System.currentTimeMillis() + options.getMaxWaitSeconds() * 1000L : Long.MAX_VALUE;
            while (true) {
               if (_canceled || _destroyed) {
                  throw new RequestCanceled();
               }
               List<FilterUpdate> updates = new ArrayList<>();
               for (FilterImpl filter : _filters) {
                  FilterUpdate update = filter.update();
                  if (update != null) {
                     updates.add(update);
                  }
               }
               if (!updates.isEmpty()) {
                  UpdateSet set = new UpdateSet();
                  set.setVersion(String.valueOf(++_version));
                  set.setFilterSet(updates.toArray(new FilterUpdate[0]));
                  return set;
               }
               long left = deadline - System.currentTimeMillis();
               if (left <= 0) {
                  return null;
               }
               try {
                  _objects.wait(left);
               } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
                  throw new RequestCanceled();
               }
            }
         }
      }

      @Override
      public void cancelWaitForUpdates() {
         synchronized (_objects) {
            _canceled = true;
            _objects.notifyAll();
         }
      }

      @Override
      public void destroy() {
         for (FilterImpl filter : _filters) {
            filter.destroy();
         }
         _adapterServer.unregisterManagedObject(this);
         synchronized (_objects) {
            _destroyed = true;
            _objects.notifyAll();
         }
      }

      @Override
      public RetrieveResult retrievePropertiesEx(FilterSpec[] specSet, RetrieveOptions options) {
         List<ObjectContent> objects = new ArrayList<>();
         for (FilterSpec spec : specSet) {
            for (ObjectSpec objectSpec : spec.getObjectSet()) {
               List<DynamicProperty> properties = new ArrayList<>();
               // PropertySpec.all is ignored, so only the listed paths are read; vSphere returns
               // every property of the type when all is true.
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
         // This stub always throws here, while vSphere returns the next page of results for a
         // token from an earlier retrievePropertiesEx.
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

   /** A filter of a property collector, with the property values it last reported by object. */
   private final class FilterImpl extends Mo implements PropertyCollector.Filter {
      private final PropertyCollectorImpl _collector;
      private final PropertyCollector.FilterSpec _spec;
      private final boolean _partialUpdates;
      private final Map<Object, Map<String, Object>> _reported = new LinkedHashMap<>();

      FilterImpl(PropertyCollectorImpl collector, PropertyCollector.FilterSpec spec, boolean partialUpdates) {
         super("PropertyFilter", "filter-" + _nextId.incrementAndGet());
         _collector = collector;
         _spec = spec;
         _partialUpdates = partialUpdates;
      }

      @Override
      public void destroy() {
         _collector._filters.remove(this);
         _adapterServer.unregisterManagedObject(this);
      }

      /** The changes since the last report (and records them as reported), null if none. */
      PropertyCollector.FilterUpdate update() {
         Map<Object, Map<String, Object>> current = select();
         List<PropertyCollector.ObjectUpdate> objects = new ArrayList<>();
         for (Map.Entry<Object, Map<String, Object>> object : current.entrySet()) {
            Map<String, Object> before = _reported.get(object.getKey());
            List<PropertyCollector.Change> changes = new ArrayList<>();
            boolean changed = false;
            for (Map.Entry<String, Object> value : object.getValue().entrySet()) {
               boolean differs = before == null ? value.getValue() != null
                     : !java.util.Objects.equals(before.get(value.getKey()), value.getValue());
               changed |= differs;
               if (differs || (before != null && !_partialUpdates)) {
                  PropertyCollector.Change change = new PropertyCollector.Change();
                  change.setName(value.getKey());
                  change.setOp(PropertyCollector.Change.Op.assign);
                  change.setVal(value.getValue());
                  changes.add(change);
               }
            }
            if (before == null || changed) {
               PropertyCollector.ObjectUpdate update = new PropertyCollector.ObjectUpdate();
               update.setKind(before == null ? PropertyCollector.ObjectUpdate.Kind.enter
                     : PropertyCollector.ObjectUpdate.Kind.modify);
               update.setObj((ManagedObjectReference) object.getKey());
               update.setChangeSet(changes.toArray(new PropertyCollector.Change[0]));
               objects.add(update);
            }
         }
         for (Object gone : _reported.keySet()) {
            if (!current.containsKey(gone)) {
               PropertyCollector.ObjectUpdate update = new PropertyCollector.ObjectUpdate();
               update.setKind(PropertyCollector.ObjectUpdate.Kind.leave);
               update.setObj((ManagedObjectReference) gone);
               objects.add(update);
            }
         }
         _reported.clear();
         _reported.putAll(current);
         if (objects.isEmpty()) {
            return null;
         }
         PropertyCollector.FilterUpdate update = new PropertyCollector.FilterUpdate();
         update.setFilter(_getRef());
         update.setObjectSet(objects.toArray(new PropertyCollector.ObjectUpdate[0]));
         return update;
      }

      /** The selected objects of the spec's types, with the values of the spec's paths. */
      private Map<Object, Map<String, Object>> select() {
         List<ManagedObjectReference> selected = new ArrayList<>();
         for (PropertyCollector.ObjectSpec objectSpec : _spec.getObjectSet()) {
            if (!Boolean.TRUE.equals(objectSpec.getSkip())) {
               selected.add(objectSpec.getObj());
            }
            ManagedObject container = _adapterServer.getManagedObject(objectSpec.getObj());
            // Only a traversal spec with path "view" on a container view is followed, and its
            // nested select sets are not; vSphere follows any traversal path and its nested
            // selections.
            for (PropertyCollector.SelectionSpec selection : objectSpec.getSelectSet() != null
                  ? objectSpec.getSelectSet() : new PropertyCollector.SelectionSpec[0]) {
               if (container instanceof ContainerViewImpl && selection instanceof PropertyCollector.TraversalSpec
                     && "view".equals(((PropertyCollector.TraversalSpec) selection).getPath())) {
                  selected.addAll(((ContainerViewImpl) container).view());
               }
            }
         }
         Map<Object, Map<String, Object>> result = new LinkedHashMap<>();
         for (ManagedObjectReference obj : selected) {
            for (PropertyCollector.PropertySpec propertySpec : _spec.getPropSet()) {
               if (!obj.getType().equals(propertySpec.getType().getName())) {
                  continue;
               }
               Map<String, Object> values = new LinkedHashMap<>();
               // PropertySpec.all is ignored here too, so a spec with all set and no paths reports
               // objects with no properties.
               for (String path : propertySpec.getPathSet() != null ? propertySpec.getPathSet()
                     : new String[0]) {
                  values.put(path, _objects.get(obj, path.replace('.', '/')));
               }
               result.put(obj, values);
            }
         }
         return result;
      }
   }

   /** Makes container views; the inventory is flat, so a view of the root folder holds every object of its types. */
   private final class ViewManagerImpl extends Mo implements ViewManager {
      ViewManagerImpl() {
         super("ViewManager", "ViewManager");
      }

      @Override
      public ManagedObjectReference createContainerView(ManagedObjectReference container, TypeName[] type,
            boolean recursive) {
         // The container and recursive arguments are ignored, so the view holds every inventory
         // object of the given types; vSphere limits a container view to the container's children,
         // or to all of its descendants when recursive is true.
         List<String> models = new ArrayList<>();
         for (TypeName t : type) {
            models.add(t.getName());
         }
         ContainerViewImpl view = new ContainerViewImpl("session-view-" + _nextId.incrementAndGet(), models);
         _adapterServer.registerManagedObject(view);
         return view._getRef();
      }
   }

   private final class ContainerViewImpl extends Mo implements ContainerView {
      private final List<String> _models;

      ContainerViewImpl(String value, List<String> models) {
         super("ContainerView", value);
         _models = models;
      }

      /** The objects of the view's types. */
      List<ManagedObjectReference> view() {
         List<ManagedObjectReference> view = new ArrayList<>();
         for (Object key : _objects.query(_models, Collections.<String>emptyList(), null, false, null, 0, -1,
               false).keys) {
            if (key instanceof ManagedObjectReference) {
               view.add((ManagedObjectReference) key);
            }
         }
         return view;
      }

      @Override
      public void destroy() {
         _adapterServer.unregisterManagedObject(this);
      }
   }

   /** A host of the inventory (see {@link #addHost}). */
   private final class HostSystemImpl extends Mo implements HostSystem {
      private final String _id;

      HostSystemImpl(String id) {
         super("HostSystem", id);
         _id = id;
      }

      @Override
      public String getName() {
         return (String) _objects.get(_getRef(), "name");
      }

      @Override
      public ConfigManager getConfigManager() {
         ConfigManager configManager = new ConfigManager();
         configManager.setMessageBusProxy(ref("HostMessageBusProxy", "messageBusProxy-" + _id));
         return configManager;
      }
   }

   /** A host's message-bus proxy: records the brokers it is configured with. */
   private final class MessageBusProxyImpl extends Mo implements MessageBusProxy {
      private final String _hostId;

      MessageBusProxyImpl(String hostId) {
         super("HostMessageBusProxy", "messageBusProxy-" + hostId);
         _hostId = hostId;
      }

      @Override
      public void configure(MessageBusProxyConfigSpec spec) {
         if (spec == null || spec.getBrokerURI() == null) {
            InvalidArgument fault = new InvalidArgument();
            fault.setMessage("No brokers");
            throw fault;
         }
         _proxyBrokers.put(_hostId, spec.getBrokerURI().clone());
      }

      @Override
      public void unconfigure() {
         _proxyBrokers.remove(_hostId);
      }
   }
}
