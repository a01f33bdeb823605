package com.vmware.cis.component;

/**
 * The {@code com.vmware.cis.component.LDU} service provides methods for retrieving,
 * listing, attaching, deleting and updating LDUs (Logical Deployment Units).
 */

public interface LDU extends com.vmware.vapi.bindings.Service, LDUTypes {

    /**
     * Retrieves an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @return com.vmware.cis.component.LDU.Info object information.
     *            
     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public com.vmware.cis.component.LDUTypes.Info get(String lduId);


    /**
     * Retrieves an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param ctx InvocationConfig object.

     * @return com.vmware.cis.component.LDU.Info object information.
     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public com.vmware.cis.component.LDUTypes.Info get(String lduId, com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * 
     * Retrieves an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * 
     */
    public void get(String lduId, com.vmware.vapi.bindings.client.AsyncCallback<com.vmware.cis.component.LDUTypes.Info> callback);

    /**
     * 
     * Retrieves an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * @param ctx InvocationConfig object.
     * 
     */
    public void get(String lduId, com.vmware.vapi.bindings.client.AsyncCallback<com.vmware.cis.component.LDUTypes.Info> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx);


    /**
     * Retrieves the list of all LDUs of a specific site.
     * <p>
     * 
     * @param siteId site identifier.
     *            This parameter must not be {@code null}.
     * @return java.util.List&lt;com.vmware.cis.component.LDU.Info&gt; information about all
     *         the LDUs for a specific site.
     *            
     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public java.util.List<com.vmware.cis.component.LDUTypes.Info> list(String siteId);


    /**
     * Retrieves the list of all LDUs of a specific site.
     * <p>
     * 
     * @param siteId site identifier.
     *            This parameter must not be {@code null}.
     * @param ctx InvocationConfig object.

     * @return java.util.List&lt;com.vmware.cis.component.LDU.Info&gt; information about all
     *         the LDUs for a specific site.
     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public java.util.List<com.vmware.cis.component.LDUTypes.Info> list(String siteId, com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * 
     * Retrieves the list of all LDUs of a specific site.
     * <p>
     * 
     * @param siteId site identifier.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * 
     */
    public void list(String siteId, com.vmware.vapi.bindings.client.AsyncCallback<java.util.List<com.vmware.cis.component.LDUTypes.Info>> callback);

    /**
     * 
     * Retrieves the list of all LDUs of a specific site.
     * <p>
     * 
     * @param siteId site identifier.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * @param ctx InvocationConfig object.
     * 
     */
    public void list(String siteId, com.vmware.vapi.bindings.client.AsyncCallback<java.util.List<com.vmware.cis.component.LDUTypes.Info>> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx);


    /**
     * Attaches the LDU to a site.
     * <p>
     * 
     * @param siteId site identifier.
     *            This parameter must not be {@code null}.
     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public void attach(String siteId);


    /**
     * Attaches the LDU to a site.
     * <p>
     * 
     * @param siteId site identifier.
     *            This parameter must not be {@code null}.
     * @param ctx InvocationConfig object.

     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public void attach(String siteId, com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * 
     * Attaches the LDU to a site.
     * <p>
     * 
     * @param siteId site identifier.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * 
     */
    public void attach(String siteId, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback);

    /**
     * 
     * Attaches the LDU to a site.
     * <p>
     * 
     * @param siteId site identifier.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * @param ctx InvocationConfig object.
     * 
     */
    public void attach(String siteId, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx);


    /**
     * Deletes an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public void delete(String lduId);


    /**
     * Deletes an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param ctx InvocationConfig object.

     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public void delete(String lduId, com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * 
     * Deletes an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * 
     */
    public void delete(String lduId, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback);

    /**
     * 
     * Deletes an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * @param ctx InvocationConfig object.
     * 
     */
    public void delete(String lduId, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx);


    /**
     * Updates an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param spec The specification for updating the LDU.
     *            This parameter must not be {@code null}.
     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public void update(String lduId, com.vmware.cis.component.LDUTypes.UpdateSpec spec);


    /**
     * Updates an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param spec The specification for updating the LDU.
     *            This parameter must not be {@code null}.
     * @param ctx InvocationConfig object.

     * @throws com.vmware.vapi.std.errors.NotFound if there is no resource with given
     *            identifier.
     * 
     */
    public void update(String lduId, com.vmware.cis.component.LDUTypes.UpdateSpec spec, com.vmware.vapi.bindings.client.InvocationConfig ctx);

    /**
     * 
     * Updates an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param spec The specification for updating the LDU.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * 
     */
    public void update(String lduId, com.vmware.cis.component.LDUTypes.UpdateSpec spec, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback);

    /**
     * 
     * Updates an LDU.
     * <p>
     * 
     * @param lduId resource identifier.
     *            This parameter must not be {@code null}.
     * @param spec The specification for updating the LDU.
     *            This parameter must not be {@code null}.
     * @param callback Callback to be called with the result of the operation
     *        once it is available.
     * @param ctx InvocationConfig object.
     * 
     */
    public void update(String lduId, com.vmware.cis.component.LDUTypes.UpdateSpec spec, com.vmware.vapi.bindings.client.AsyncCallback<Void> callback, com.vmware.vapi.bindings.client.InvocationConfig ctx);

}
