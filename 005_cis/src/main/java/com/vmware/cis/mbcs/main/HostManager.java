package com.vmware.cis.mbcs.main;

import com.vmware.cis.mbcs.util.Utils;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.vmomi.client.Client;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Singleton that tracks hosts by MoRef and schedules ConfigTasks that push the RabbitMQ broker
 * list to each host. The host list, counters and broker list are only changed under this
 * instance's lock.
 */
public class HostManager {
   private static HostManager _instance = null;

   private static final Logger _logger = Logger.getLogger(HostManager.class);

   private Client _client = null;

   private int _numWorkers;
   private ScheduledExecutorService _workerPool;

   /**
    * Null until the first broker list arrives, and host configuration is deferred until then.
    */
   private URI[] _rabbitMqUriList = null;
   private HashMap<ManagedObjectReference, HostInfo> _hostInfoList;
   /**
    * Goes up once per task handed to the pool and down only on success.
    */
   private int _numPendingConfigTasks = 0;
   /**
    * Never decreased. Once non-zero, later successes cannot restore GREEN and reschedules cannot
    * set YELLOW.
    */
   private int _numConfigTaskFailures = 0;
   private MBCSVlsiConnectionManager _vcConnectionMgr;

   // Class HostInfo: used by the host list
   class HostInfo {
      private String _host;
      private String _connectionState;
      private String _maintenanceMode;

      public HostInfo(String host, String connectionState, String maintenanceMode) {
         _host = host;
         _connectionState = connectionState;
         _maintenanceMode = maintenanceMode;
      }

      public String getHost() {
         return _host;
      }

      public void setHost(String host) {
         if (host != null) {
            _host = host;
         }
      }

      // return true if the new state is different from the current one
      public boolean setConnectionState(String connState) {
         // The comparison ignores case, so a change only in letter case counts as no change, and
         // null never replaces a stored state.
         if (connState != null && !connState.equalsIgnoreCase(_connectionState)) {
            _connectionState = connState;
            return true;
         }
         return false;
      }

      // return true if the new state is different from the current one
      public boolean setMaintenanceMode(String maintenanceMode) {
         if (maintenanceMode != null && 
             !maintenanceMode.equalsIgnoreCase(_maintenanceMode)) {
            _maintenanceMode = maintenanceMode;
            return true;
         }
         return false;
      }

      /**
       * The states are never null, because hosts are only added with non-null values and the
       * setters ignore null.
       */
      private boolean isConnected() {
         return _connectionState.equalsIgnoreCase("connected");
      }

      private boolean isInMaintenanceMode() {
         return _maintenanceMode.equalsIgnoreCase("true");
      }

      public boolean canDoConfig() {
         // Do config only if a host is connected and not in maintenance mode

         return isConnected() && !isInMaintenanceMode();
      }
   }

   // default constructor
   private HostManager() {
      // initialize hostInfoList
      _hostInfoList = new HashMap<ManagedObjectReference, HostInfo>();
      Properties props = Utils.loadMbcsProps();
      // The pool size defaults to 3 and is also passed to the connection manager.
      _numWorkers = Utils.getNonNegativeIntegerParam(props, 
                                                     "mbcs.config.threadpool.size",
                                                     3);
   }

   // Update the pending config task count
   public synchronized void updatePendingConfigTasks() {
      _numPendingConfigTasks++;
   }

   // update the config task result, if a task succeeds,
   // decrease the number pending tasks and set status to be GREEN
   // once no tasks are pending and none has failed;
   // if a task fails, increase the failure count and set the
   // state to be RED.
   // If a task is rescheduled and none has failed, then set the state to YELLOW
   public synchronized void updateConfigTaskResult(HostConfigStatus status) {
      switch (status) {
         case CONFIG_SUCCESS:
            _numPendingConfigTasks--;
            // For example, 3 tasks scheduled and 3 successes bring the pending count to 0, which
            // sets GREEN if no failure was ever counted.
            if (_numPendingConfigTasks == 0 && _numConfigTaskFailures == 0) {
               // reset num failures as GREEN is the last status and PENDING
               // tasks are all processed
               _numConfigTaskFailures = 0;
               Main.getInstance().setHealthStatus(Main.HealthStatusCode.GREEN,
                                                  "cis.mbcs.host.config.success");
            }
            break;
         case CONFIG_FAILURE:
            _numConfigTaskFailures++;
            // RED persists, since the failure count is never reduced.
            Main.getInstance().setHealthStatus(Main.HealthStatusCode.RED,
                                               "cis.mbcs.host.config.failure");
            break;
         case CONFIG_RESCHEDULED:
            // A reschedule sets YELLOW only when no failure has been counted, so it never
            // overrides RED.
            if (_numConfigTaskFailures == 0) {
               Main.getInstance().setHealthStatus(Main.HealthStatusCode.YELLOW,
                                                  "cis.mbcs.host.config.reschedule");
            }
            break;
         default:
            break;
      }
   }

   // Update the host state: this is called by the monitor thread
   // If host already exists, update.
   // If host is newly added, and it can be configured, schedule
   // the configure task.
   // If host is removed, remove it from the host list
   // 
   public synchronized void updateHostState(PropertyCollector.ObjectUpdate.Kind changeType,
                                             ManagedObjectReference id,
                                             String hostName,
                                             String connState,
                                             String maintenanceMode) {
      HostInfo info;

      switch (changeType) {
         case enter:
         case modify:
            // find out the host of the host that is changed
            info = _hostInfoList.get(id);
            boolean isNewHost = false;
            if (info == null) {
               // A host seen for the first time needs all three values; partial updates for
               // unknown hosts are dropped.
               if (hostName == null || connState == null || maintenanceMode == null) {
                  _logger.warn("Host name, connection state or " + 
                               "maintenanceMode is empty for host " + id.toString());
                  return;
               } else {
                  // adding a newly-added host
                  info = new HostInfo(hostName, 
                                      connState, 
                                      maintenanceMode);
                  _hostInfoList.put(id, info);
                  isNewHost = true;
               }
            }

            // update host name if necessary
            if (hostName == null) {
               hostName = info.getHost();
            } else {
               info.setHost(hostName);
            }

            // check if we need to do the config

            // assume new host needs to be configured by default
            boolean needConfig = true; 
            if (!isNewHost) {
               // for existing hosts, check connection state or
               // maintenance mode are changed in the property update
               needConfig = info.setConnectionState(connState);
               // The setter sits before ||, so it runs even when the connection state already
               // changed, and both states get recorded.
               needConfig = info.setMaintenanceMode(maintenanceMode) || needConfig;
            }

            if (needConfig && info.canDoConfig()) {
               // Without a broker list the host is not queued; updateServiceList configures all
               // eligible hosts once a list arrives.
               if (_rabbitMqUriList == null) {
                  _logger.info(
                     "Skip configuration for Host " + hostName +
                     ", RabbitMQ broker list is not available yet.");
                  return;
               } else {
                  // schedule a config task upon receiving property update
                  scheduleConfigTask(id, hostName);
               }
            } else {
               _logger.info("Skip configuration for Host " + hostName);
               return;
            }
            break;
         case leave:
            // find out the host of the host that is deleted
            info = _hostInfoList.remove(id);
            if (info == null) {
               _logger.warn("Host " + id + " does not exist.");
               return;
            } else {
               _logger.info(String.format("Host %s is deleted from VC.", 
                                          hostName == null ? info.getHost() : hostName));
            }
            break;
         default:
            // skip other kinds of changes
            break;
      }
   }

   private synchronized void scheduleConfigTask(ManagedObjectReference id,
                                                String host) {
      _logger.info("Scheduling config task for host " + host);
      // The task reports its result through a method synchronized on this instance, which is held
      // here, so the increment below always lands before that task's decrement.
      _workerPool.execute(new ConfigTask(this, id, host, _rabbitMqUriList));
      updatePendingConfigTasks();
   }

   public synchronized boolean rescheduleConfigTask(ManagedObjectReference id,
                                                    String host,
                                                    Client prevClient) {
      _logger.info("rescheduling config task for host " + host);
      HostInfo info = _hostInfoList.get(id);
      if (info == null) {
         _logger.info(
            String.format("Host %s is no longer in the host list.", host));
         return false;
      }

      // use the host
      host = info.getHost();
      if (!info.canDoConfig()) {
         _logger.info(
            String.format("Host %s can not be configured, skipping configuration ...", 
                          host));
         return false;
      }

      // Will try again after 60 seconds.
      _workerPool.schedule(new ConfigTask(this, id, host, _rabbitMqUriList), 1 * 60, 
                           TimeUnit.SECONDS);
      return true;
   }

   // serviceList is from RabbitMQ monitoring
   public synchronized void updateServiceList(ArrayList<URI> serviceList) {
      _logger.info("Updating RabbitMQ service list ...");
      URI[] arrayList = serviceList.toArray(new URI[serviceList.size()]);
      if (arrayList.length == 0) {
         _logger.warn("Got empty RabbitMQ service list");
      }

      // if number of services is different, set RabbitMqUriList and configure
      // all the hosts
      boolean changed = false;

      // A change means a different length or an old URI missing from the new list. Order is
      // ignored. For example, old [a,b] and new [a,a] count as changed, but old [a,a] and new
      // [a,b] count as unchanged.
      if (_rabbitMqUriList == null ||
          arrayList.length != _rabbitMqUriList.length) {
         changed = true;
      } else {
         // check if each element is equal
         changed = !serviceList.containsAll(Arrays.asList(_rabbitMqUriList));
      }

      if (!changed) {
         _logger.info(
            "RabbitMQ service list has not changed, skip host configuring.");
         return;
      }

      // An empty list is stored too, and the tasks it triggers unconfigure each host's proxy.
      _rabbitMqUriList = arrayList;
      if (_hostInfoList.isEmpty()) {
         _logger.info("Skip host configuring as no host found yet.");
         return;
      }

      // config all the available hosts in my host list
      Iterator<Map.Entry<ManagedObjectReference, HostInfo>> itr;
      itr = _hostInfoList.entrySet().iterator();
      int count = 0;
      while (itr.hasNext()) {
         Map.Entry<ManagedObjectReference, HostInfo> entry = itr.next();
         HostInfo info = entry.getValue();
         ManagedObjectReference id = entry.getKey();
         // Disconnected hosts and hosts in maintenance mode are skipped. They are scheduled later
         // by updateHostState when their state changes.
         if (info.canDoConfig()) {
            scheduleConfigTask(id, info.getHost());
            count++;
         }
      }
      _logger.info(count + " tasks are scheduled to configure hosts.");
   }

   /**
    * A repeated call keeps the instance and host list but logs in again and creates a new worker
    * pool.
    */
   public static synchronized HostManager createInstance(URI vcURI)
      throws Exception {

      if (getInstance() == null) {
         _instance = new HostManager();
      }
      getInstance().initializeConnectionManager(vcURI);
      getInstance().startWorkerThreads();

      return getInstance();
   }

   /**
    * Returns null until createInstance has run.
    */
   public static HostManager getInstance() {
      return _instance;
   }

   private void initializeConnectionManager(URI vcURI) {
      _vcConnectionMgr = MBCSVlsiConnectionManager.initConnectionManager(vcURI, _numWorkers);
      _vcConnectionMgr.login();
      // The client is captured once here; getClient returns this same reference until
      // createInstance runs again.
      _client = _vcConnectionMgr.getClient();         
   }

   // worker threads should be started after creating a connection manager
   private void startWorkerThreads() {
      if (_workerPool != null) {
         _workerPool.shutdown();
      }
      _workerPool = Executors.newScheduledThreadPool(_numWorkers);
   }

   private ServiceInstance getServiceInstance(Client client) {
      // The vSphere root object has type and value "ServiceInstance".
      ManagedObjectReference ref = new ManagedObjectReference(
         "ServiceInstance", 
         "ServiceInstance", 
         null);
      return client.createStub(ServiceInstance.class, ref);
   }

   public synchronized boolean loginVc() {
      return _vcConnectionMgr.login();
   }

   public synchronized void logoutVc() {
      _vcConnectionMgr.shutdown();
   }

   public synchronized boolean isConnected() {
      return _vcConnectionMgr.isConnected();
   }

   public synchronized Client getClient() {
      return _client;
   }

   public ServiceInstanceContent getServiceContent() {
      return getServiceInstance(_client).retrieveContent();
   }
}
