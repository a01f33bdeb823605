package com.vmware.cis.services.cm.service;

import com.vmware.vim.binding.cis.cm.ServiceInstanceContent;
import com.vmware.vim.vmomi.server.http.Server;

/**
 * Interface of helper methods for internal ComponentManager use: Not to be
 * used by users outside of this package.
 */
public interface ComponentManagerInternal {

    ServiceInstanceContent getServiceInstanceContent();

    /**
     * Application calls this right after the Spring context is built.
     */
    void setHttpServer(Server httpServer);

    void setSolutionUpn(String solutionUpn);
}
