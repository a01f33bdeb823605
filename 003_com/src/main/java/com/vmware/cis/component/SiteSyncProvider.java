/*
 * Declares the synchronous contract that SiteSyncApiInterface calls: each method receives the
 * decoded arguments plus the caller's InvocationContext and returns its result directly. The
 * skeleton converts that result to VAPI data and turns any RuntimeException into an error result.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

import java.util.List;

/**
 * This interface defines the Synchronous API for the site package.
 */
public interface SiteSyncProvider extends Service, SiteTypes {

    public void create(
            String siteId,
            CreateSpec spec,
             InvocationContext invocationContext);

    public Info get(
            String siteId,
             InvocationContext invocationContext);

    public List<Info> list(
             InvocationContext invocationContext);

    public void delete(
            String siteId,
             InvocationContext invocationContext);

    public void update(
            String siteId,
            UpdateSpec spec,
             InvocationContext invocationContext);
}
