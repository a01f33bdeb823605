package com.vmware.cis.license.embedded.server.core.reporting.engine;

/**
 * Factory for {@link ReportGenerator}.
 * 
 */
public interface ReportGeneratorFactory {

    /**
     * Create a {@link ReportGenerator}.
     */
    ReportGenerator getReportGenerator();
}
