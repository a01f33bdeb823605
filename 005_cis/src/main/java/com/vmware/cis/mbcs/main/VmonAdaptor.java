/*
 * Entry point that starts the service returned by Main.getService and registers a JVM shutdown
 * hook that stops it. Any startup failure is logged and ends the process with status 1.
 */
package com.vmware.cis.mbcs.main;

import org.apache.log4j.Logger;

public class VmonAdaptor {

	private final static Logger _logger = Logger.getLogger(VmonAdaptor.class);

	private static Main _service = null;

	/**
	 * Starts the service and registers a shutdown hook that stops it again.
	 */
	public static void main(String[] args) {
		_logger.info("Starting service via the VmonAdaptor");
		try {
			_service = Main.getService();
			_service.startService();

			// The hook is added only after startService returns, so a failed start never triggers
			// shutdownService.
			Runtime.getRuntime().addShutdownHook(new Thread() {

				@Override
				public void run() {
					_logger.info("Shutdown serivce via the shutdown hook");
					try {
						_service.shutdownService();
						_logger.info("Service successfully stopped");
					} catch (Throwable t) {
						_logger.error("Error shutting down service: ", t);
					}

				}
			});

			_logger.info("Service started via the VmonAdaptor");
		} catch (Throwable t) {
			_logger.error("Error staring serivce: ", t);
			System.exit(1);
		}

	}
}
