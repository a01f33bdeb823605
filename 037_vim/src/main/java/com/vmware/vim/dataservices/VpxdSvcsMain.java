/*
 * Boots the data service from a command-line entry point: main initializes feature state, then
 * Main_Vmon.start obtains the service, schedules periodic Tomcat thread-pool logging and registers
 * a JVM shutdown hook that tears everything down. start reports its outcome as an Integer where
 * null means success. main calls System.exit only for a non-null result and otherwise just
 * returns.
 */
package com.vmware.vim.dataservices;

import com.vmware.cis.server.util.PerfLog;
import com.vmware.vim.featurestateswitch.FeatureState;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.core.StandardThreadExecutor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main method. Starts the data service via vmon.
 *
 */
public class VpxdSvcsMain {

   private static final Log      _log        = LogFactory.getLog(VpxdSvcsMain.class);

   /**
    * Null signals success, so main skips System.exit and the process is not forced to end when
    * main returns.
    */
   private static final Integer  RET_SUCCESS = null;
   private static final Integer  RET_FAILURE = 1;

   private VpxdSvcsMain() {
   }

   public static void main(String[] args) {

      // Initialize the feature state
      FeatureState.init();

      Main_Vmon obj = new Main_Vmon();
      Integer ret = obj.start(args);
      if (ret != null) {
         System.exit(ret);
      }

   }

   public static class Main_Vmon {
       /**
        * Kept in a field so the shutdown hook, created later in start, can reach the service.
        */
       private DataService    _service;

       public Integer start(String[] args) {
          if (_log.isInfoEnabled()) {
             _log.info("Starting service via vmon");
          }
          try {
             _service = DataService.getService(args);

             // log the tomcat threadpool metrics for diagnostic purpose
             final StandardThreadExecutor vlsiThreadPoolBean = DataService.getTomcatThreadExecutor();
             // Created whether or not the executor exists, so the shutdown hook can always cancel
             // it; with no executor it simply has no tasks.
             final Timer _tomcatMonitoring = new Timer();
             if (vlsiThreadPoolBean != null) {
                _tomcatMonitoring.schedule(new TimerTask() {
                   @Override
                   public void run() {
                      try {
                         int maxThreads = vlsiThreadPoolBean.getMaxThreads();
                         int activeThreads = vlsiThreadPoolBean.getActiveCount();
                         // The pool size counts busy and idle threads, so size minus active gives
                         // the idle count; for example, a pool of 40 with 25 active logs 15 idle.
                         int currentSize = vlsiThreadPoolBean.getPoolSize();
                         // max allowed, active and idle connections in the threadpool
                         PerfLog.log("Connection type: %s, Max allowed connections: %d, Number of active connections: %d, " +
                                 "Number of idle connections: %d",
                                 "tomcat(vlsi-server)",
                                 maxThreads,
                                 activeThreads,
                                 currentSize - activeThreads);

                         // log the number of threads that are in the wait queue
                         PerfLog.log("Number of threads in queue: %d for threadpool: %s",
                                 vlsiThreadPoolBean.getQueueSize(),
                                 "tomcat(vlsi-server)");

                         // Raise a warning if the number of threads running is close to maximum allowed
                         // connections
                         if (currentSize >= (maxThreads - 1)) {
                            // Fires once the pool is within one thread of its maximum; with a
                            // maximum of 200, a pool size of 199 or more logs the alert.
                            PerfLog.log("ALERT: Reaching maximum allowed threads for Tomcat (vlsi-server)");
                         }
                      } catch (Exception e) {
                         // Catching here keeps one failed sample from throwing out of run, which
                         // would end the Timer and stop all later samples.
                         _log.warn("Failed logging tomcat threadpool information", e);
                      }
                   }
                }, 0, TimeUnit.MINUTES.toMillis(10) // delay 0 and repeat every 10 minutes
                );
             }
             // Register a shutdown hook to stop the system once it's told to shutdown
             Runtime.getRuntime().addShutdownHook(new Thread() {
                // The steps run in order: server, caches, shutdownShort, then the timer. An
                // exception in any step skips the remaining ones, including cancelling the timer.
                public void run() {
                   _log.info("Shutting down the server");
                   try {
                      _service.shutdownServer();
                      _service.shutdownCaches();
                      _service.shutdownShort();
                      _tomcatMonitoring.cancel();
                   } catch (Exception e) {
                      _log.error("stop: Tagging and Authz services failed to stop. ", e);
                   }
                }
             });
          } catch (Exception e) {
             // Any exception from getService, the executor lookup or hook registration lands here,
             // and main then exits with status 1.
             _log.error("start: Tagging and Authz services failed to start", e);
             return RET_FAILURE;
          }
          if (_log.isInfoEnabled()) {
             _log.info("Start service completed....");
          }
          return RET_SUCCESS;

       }

   }

}
