/*
 * Declares the asynchronous form of the five site operations: each takes the same arguments as
 * SiteSyncProvider, but returns nothing and delivers its Void, Info or List of Info result through
 * the AsyncContext passed last.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.AsyncContext;

import java.util.List;

/**
 * This interface defines the Asynchronous API for the site package.
 */
public interface SiteProvider extends Service, SiteTypes {

    public void create(
            String siteId,
            CreateSpec spec,
            AsyncContext<Void> ctx);

    public void get(
            String siteId,
            AsyncContext<Info> ctx);

    public void list(
            AsyncContext<List<Info>> ctx);

    public void delete(
            String siteId,
            AsyncContext<Void> ctx);

    public void update(
            String siteId,
            UpdateSpec spec,
            AsyncContext<Void> ctx);
}
