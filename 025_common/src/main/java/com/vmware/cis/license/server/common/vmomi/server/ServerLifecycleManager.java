package com.vmware.cis.license.server.common.vmomi.server;

import com.vmware.vim.vmomi.server.http.Server;

/**
 * This class provides start/stop controls to the server it owns.
 */
public class ServerLifecycleManager {

   private final Server _server;
   private boolean _isEnabled;

   public ServerLifecycleManager(Server server) {
      this._server = server;
   }

   public void setEnabled(boolean isEnabled) {
      this._isEnabled = isEnabled;
   }

   /**
    * Start the server if enabled.
    *
    * @throws Exception
    */
   public void start() throws Exception {
      if (_isEnabled) {
         _server.start();
      }
   }

   /**
    * Stop the server if enabled.
    *
    * @throws Exception
    */
   public void stop() throws Exception {
      if (_isEnabled) {
         _server.stop();
      }
   }
}
