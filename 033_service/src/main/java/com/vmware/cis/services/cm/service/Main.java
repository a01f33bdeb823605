/*
 * Starts the Component Manager unless the feature state marks it disabled. When disabled, main
 * parks its thread forever, so the process stays up without starting anything. Otherwise Main_Vmon
 * creates the Application, starts it and registers a JVM shutdown hook that stops it.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.vim.featurestateswitch.FeatureState;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main entrypoint class for the Component Manager.
 */
public class Main {

    private static final Log _log = LogFactory.getLog(Main.class);
    
    /**
     * start reports success as null and failure as 1; main ignores the returned value.
     */
    private static final Integer RET_SUCCESS = null;
    private static final Integer RET_FAILURE = 1;
    

    

    /**
     ** Entry point for the Component Manager.
     ** When running with vMon, class 'Main_Vmon' will be called instead of this one
     **/
    public static void main(String[] args) {
    	FeatureState.init();
		if (FeatureState.getCM_Disabled()) {
			// Interrupts are swallowed and the sleep resumes, so this loop never ends.
			while(true) {
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {
					// ignore interrupted exception
				}
			}
		}
		
		Main_Vmon obj = new Main_Vmon();
		obj.start(args);
    }

    public static class Main_Vmon {

        // Application instance
        private Application _theApp;

        public Integer start(String[] args) {
            if (_log.isTraceEnabled()) _log.trace("start: Entering");

            try {
                _theApp = new Application();
                _theApp.start(args);

                // The hook is added only after start returns normally; if start throws, stop never
                // runs.
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        _log.info("Shutting down the Application");
                        try {
                            _theApp.stop();
                        } catch (Exception e) {
                            _log.error("stop: Component Manager failed to stop. ", e);
                        }
                    }
                });

            } catch (Exception e) {
                _log.error("start: Component Manager failed to start", e);
                return RET_FAILURE;
            }

            if (_log.isTraceEnabled()) _log.trace("start: Leaving");
            return RET_SUCCESS;
        }
    }
}
