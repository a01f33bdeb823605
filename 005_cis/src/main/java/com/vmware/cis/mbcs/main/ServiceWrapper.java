package com.vmware.cis.mbcs.main;

import org.apache.log4j.Logger;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

public class ServiceWrapper implements WrapperListener {
   // logger reference
   private static final Logger _logger = Logger.getLogger(ServiceWrapper.class);

   /**
    * The wrapper treats a null return from start as a successful start; any non-null value is used
    * as the exit code.
    */
   private static final Integer RET_SUCCESS = null;

   private static final Integer RET_FAILURE = 1;

   /**
    * 2 * 60 * 1000 = 120000 ms, so the wrapper waits two minutes for startup to finish.
    */
   private static final int STARTUP_TIME_MAX_MIN = (int)(2.0 * 60 * 1000);

   private static final int STOP_TIME_MAX_MIN = (int)(2.0 * 60 * 1000);

   private Main _service;

   /**
    * Private constructor
    */
   private ServiceWrapper() { };

   /**
    * @see org.tanukisoftware.wrapper.WrapperListener#controlEvent(int)
    */
   @Override
   public void controlEvent(int event) {
      if (ServiceWrapper._logger.isInfoEnabled()) {
         ServiceWrapper._logger.info("Got control event: " + event);
      }

      /*
       * Make sure we should actually stop the service
       */
      if ((event == WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT)
            && (WrapperManager.isLaunchedAsService() || WrapperManager
                  .isIgnoreUserLogoffs())) {
         /*
          * By default, control events will be ignored so do nothing. A more
          * typical implementation would just call WrapperManager.stop() for any
          * events which are to be honored.
          */
      } else {
         WrapperManager.stop(0);
      }
   }

   /**
    * @see org.tanukisoftware.wrapper.WrapperListener#start(java.lang.String[])
    */
   @Override
   public Integer start(String[] args) {
      // Throwable is caught so that even an Error ends as exit code 1 instead of escaping into the
      // wrapper.
      try {
         if (ServiceWrapper._logger.isInfoEnabled()) {
            ServiceWrapper._logger.info("Starting service");
         }

         /*
          * Signal the wrapper that the service is starting
          */
         WrapperManager.signalStarting(ServiceWrapper.STARTUP_TIME_MAX_MIN);
         
         /*
          * Get the service instance
          */
         _service = Main.getService();
         
         /*
          * Start the service
          */
         _service.startService();

      } catch (Throwable t) {
         if (ServiceWrapper._logger.isInfoEnabled()) {
            ServiceWrapper._logger.info("Error starting service: ", t);
         }

         return ServiceWrapper.RET_FAILURE;
      }

      return ServiceWrapper.RET_SUCCESS;
   }

   /**
    * @see org.tanukisoftware.wrapper.WrapperListener#stop(int)
    */
   @Override
   public int stop(int exitCode) {
      try {
         if (ServiceWrapper._logger.isInfoEnabled()) {
            ServiceWrapper._logger.info("Stopping service");
         }

         // If start failed before _service was set, this throws, and the catch returns 1.
         _service.shutdownService();

         /*
          * Signal the wrapper that service is stopping
          */
         WrapperManager.signalStopping(ServiceWrapper.STOP_TIME_MAX_MIN);

         if (ServiceWrapper._logger.isInfoEnabled()) {
            ServiceWrapper._logger.info("Service successfully stopped");
         }
      } catch (Throwable t) {
         if (ServiceWrapper._logger.isInfoEnabled()) {
            ServiceWrapper._logger.info("Error shutting down service: ", t);
         }

         return ServiceWrapper.RET_FAILURE;
      }

      return exitCode;
   }

   /**
    * Application entry point
    * 
    * @param args command line arguments
    */
   public static void main(String[] args) {
      // The wrapper takes over here and calls start with these arguments.
      WrapperManager.start(new ServiceWrapper(), args);
   }
}
