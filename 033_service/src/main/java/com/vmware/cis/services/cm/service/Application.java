/*
 * Boots the Component Manager. start reads the deployment properties, builds a Spring context from
 * the files named in the xml.config system property, gives the HTTP server to the component
 * manager bean and registers a shutdown action for the request manager. It then starts the server
 * and fails unless at least one Tomcat connector is available. stop undoes this in a fixed order:
 * the server first, then the "application.stop" listeners, then the Spring context. Each step of
 * stop is skipped when its field is still null.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.cis.services.cm.service.util.RequestManager;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.vmomi.server.http.Server;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.util.Properties;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Application {

    private static final Log _log = LogFactory.getLog(Application.class);

    private static final String LOG4J_RELOADINTERVAL = "cm.log4j.reloadInterval";
    private static final String DEFAULT_LOG_FILE = "cm-log4j.properties";
    private static final int DEFAULT_LOG4J_RELOADINTERVAL = 10;

    private int _reloadInterval;

    /**
     * Set by start and read by stop; each field stays null if start failed before assigning it,
     * which is why stop checks each for null.
     */
    private Server _httpServer;
    private SharedAttributes _sharedAttr;
    private ClassPathXmlApplicationContext _context;

   

    public void start(String[] args) throws Exception{

        _log.info("start: Starting Component Manager");

        Properties props = Utils.loadDeploymentProperties();

        // Set tomcat temporary folder location.
        String tmpdir = props.getProperty("tomcat.tmpdir");
        if (tmpdir != null) {
            System.setProperty("catalina.base", tmpdir);
        }

  

        String xmlFileName = System.getProperty("xml.config");
        if (xmlFileName == null) {
            throw new Exception("Missing value of xml.config system property");
        }
        _log.info(String.format(
                "start: Using Spring configuration file: '%1$s'", xmlFileName));

        // Configure Spring context
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
                xmlFileName.split(";"));
        _context = context;

        _httpServer = (Server) context.getBean("httpServer");
        ComponentManagerInternal cm = (ComponentManagerInternal) context.getBean("cmComponentManager");
        cm.setHttpServer(_httpServer);
        _sharedAttr = (SharedAttributes) context.getBean("cmSharedAttributes");
        SecurityAgent securityAgent = (SecurityAgent) context.getBean("cmSecurityAgent");

        final RequestManager requestManager = (RequestManager) context.getBean("cmRequestManager");

        // The request manager is shut down only through this listener, which stop fires after the
        // HTTP server has stopped.
        _sharedAttr.addListener("application.stop", new Runnable() {
            public void run() {
                requestManager.shutdown();
            }
        });


        _log.info("start: Starting HTTP Server");
        _httpServer.start();

        // Check that at least one endpoint has started successfully.
        _log.info("start: Checking that endpoints are bound and running");
        // Because of |=, one available connector is enough; with no connectors at all the flag
        // stays false and start fails.
        boolean atLeastOneRunning = false;
        Tomcat server = ((TcServer) _httpServer).getServer();
        for (Connector conn : server.getService().findConnectors()) {
            atLeastOneRunning |= conn.getState().isAvailable();
        }
        if (!atLeastOneRunning) {
            String error = "Could not successfully start any server endpoints";
            _log.error("start: " + error);
            // The context is closed before the exception so the beans it created are released even
            // though start fails.
            context.close();
            throw new RuntimeException(error);
        }

        _log.info("start: Component Manager started successfully");
    }



    public void stop() throws Exception{
        _log.info("stop: Stopping Component Manager");
        if (_httpServer != null) {
            _httpServer.stop();
        }
        // Notify all registered listeners
        if (_sharedAttr != null) {
            _sharedAttr.notifyListeners("application.stop");
        }
        if (_context != null) {
            _context.close();
        }

        _log.info("stop: Stopped component manager");
    }


}
