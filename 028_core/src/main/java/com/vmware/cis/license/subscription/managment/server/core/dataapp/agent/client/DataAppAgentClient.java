package com.vmware.cis.license.subscription.managment.server.core.dataapp.agent.client;

public interface DataAppAgentClient {
    /**
     * Executes HTTP POST request to VC Analytics to obtain the requested data
     *
     * @param manifest telemetry manifest
     * @return String representation of a json with the collected data from the deployment.
     * @throws Failure if collection failed.
     */
    String collect(String manifest)
            throws Failure;

    /**
     * Unchecked, so it passes through callers that don't declare it. Both the factory's lookup
     * failures and collection failures use it.
     */
    class Failure extends RuntimeException {
        private static final long serialVersionUID = 1064966629000191355L;

        public Failure(String message) {
            super(message);
        }

        public Failure(Throwable e) {
            super(e);
        }
    }
}
