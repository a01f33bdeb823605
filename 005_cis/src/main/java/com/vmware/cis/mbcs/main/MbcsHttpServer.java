/*
 * Starts and stops a VMOMI HTTP server, taking the instance from the httpServer bean defined in a
 * Spring XML file on the classpath. stop() does nothing to the server if start() never assigned
 * it.
 */
package com.vmware.cis.mbcs.main;

import com.vmware.vim.vmomi.server.http.Server;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MbcsHttpServer {
    private static final Logger _logger = Logger.getLogger(MbcsHttpServer.class);

    /**
     * Volatile so that stop() on another thread sees the server assigned by start().
     */
    private volatile Server _httpServer = null;

    // Start MBCS http server.
    public void start() throws Exception {
        _logger.info("Starting MBCS Http Server ...");
        String xmlFileName = "mbcs-httpserver-config.xml";
        _logger.info("Using Spring configuration file: " + xmlFileName);
        @SuppressWarnings("resource")
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(xmlFileName);
        _httpServer = (Server) context.getBean("httpServer");
        _httpServer.start();
        _logger.info("MBCS Http Server started successfully");
    }

    // Stop MBCS http server.
    public void stop() throws Exception {
        _logger.info("Stopping MBCS Http Server ...");
        if (_httpServer != null) {
            _httpServer.stop();
        }

        _logger.info("Stopped MBCS Http Server");
    }
}
