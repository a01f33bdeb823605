package com.vmware.cis.component;

import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

import java.util.List;

/**
 * The <tt>Site</tt> interface provides methods to create, get, list, delete
 * and update sites.
 */
public interface Site extends com.vmware.vapi.bindings.Service, SiteTypes{

    /**
     * Create a site in the system.
     *
     * @param siteId
     *            Site identifier.
     * @param spec
     *            Site specification that will be used to create site.
     *            The {@link SiteTypes.CreateSpec} for the site being created.
     * @throws com.vmware.vapi.std.errors.AlreadyExists
     *             If site with id exists.
     */
    public void create(String siteId,
            CreateSpec spec);
    /**
     * Every operation comes in four forms: plain, with an InvocationConfig, and two asynchronous
     * forms taking a callback.
     */
    public void create(String siteId,
            CreateSpec spec,
            InvocationConfig config);
    /**
     * Asynchronous form: it returns at once, and AlreadyExists reaches the callback instead of
     * being thrown.
     */
    public void create(String siteId,
            CreateSpec spec,
            AsyncCallback<Void> callback);
    public void create(String siteId,
            CreateSpec spec,
            AsyncCallback<Void> callback,
            InvocationConfig config);

    /**
     * Returns information about a site.
     *
     * @param siteId
     *            Site identifier.
     * @return {@link SiteTypes.Info} Info about the specified site.
     * @throws com.vmware.vapi.std.errors.NotFound
     *             If the site with id does not exist.
     */
    public SiteTypes.Info get(String siteId);
    /**
     * Blocking form with per-call configuration. NotFound is still thrown to the caller.
     */
    public SiteTypes.Info get(String siteId,
            InvocationConfig config);
    public void get(String siteId,
            AsyncCallback<SiteTypes.Info> callback);
    public void get(String siteId,
            AsyncCallback<SiteTypes.Info> callback,
            InvocationConfig config);

    /**
     * List information about all the sites.
     *
     * @return The {@link SiteTypes.Info} of all sites on the system.
     */
    public List<SiteTypes.Info> list();
    public List<SiteTypes.Info> list(InvocationConfig config);
    /**
     * list takes no parameters, so its asynchronous form takes only the callback.
     */
    public void list(AsyncCallback<List<SiteTypes.Info>> callback);
    public void list(AsyncCallback<List<SiteTypes.Info>> callback,
            InvocationConfig config);

    /**
     * Delete site.
     *
     * @param siteId
     *            Site identifier.
     * @throws com.vmware.vapi.std.errors.NotFound
     *             If site with id does not exist.
     * @throws com.vmware.vapi.std.errors.InternalServerError
     *             If delete fails.
     */
    public void delete(String siteId);
    public void delete(String siteId,
            InvocationConfig config);
    /**
     * Asynchronous delete: both NotFound and InternalServerError are delivered through the
     * callback.
     */
    public void delete(String siteId,
            AsyncCallback<Void> callback);
    public void delete(String siteId,
            AsyncCallback<Void> callback,
            InvocationConfig config);

    /**
     * Update site.
     *
     * @param siteId
     *            Site identifier.
     * @param spec
     *            Site specification that will be used to update site.
     *            {@link SiteTypes.UpdateSpec} for the site being updated.
     * @throws com.vmware.vapi.std.errors.NotFound
     *             If site with id does not exist.
     */
    public void update(String siteId,
            UpdateSpec spec);
    /**
     * update mirrors create, but it takes an UpdateSpec and reports NotFound instead of
     * AlreadyExists.
     */
    public void update(String siteId,
            UpdateSpec spec,
            InvocationConfig config);
    public void update(String siteId,
            UpdateSpec spec,
            AsyncCallback<Void> callback);
    public void update(String siteId,
            UpdateSpec spec,
            AsyncCallback<Void> callback,
            InvocationConfig config);

}
