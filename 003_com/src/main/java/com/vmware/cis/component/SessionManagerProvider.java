package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * The <tt>SessionManagerProvider</tt> Interface declares the asynchronous
 * server-side methods of the session manager service.
*/
 public interface SessionManagerProvider extends com.vmware.vapi.bindings.Service,
                                                 SessionManagerTypes  {

     /**
    * The <tt>login</tt> method implements the login functionality of the session manager service.
    *
    * @param ctx  Represents an execution context required for an asynchronous method execution.
    */
    public void login(AsyncContext<char[]> ctx);
     /**
    * The <tt>logout</tt> method implements the logout functionality of the session manager service.
    *
    * @param ctx  Represents an execution context required for an asynchronous method execution.
    */
    public void logout(AsyncContext<Void> ctx);
     /**
    * The <tt>keepAlive</tt> method implements the keep_alive functionality of the session manager service.
    *
    * @param ctx  Represents an execution context required for an asynchronous method execution.
    */
    public void keepAlive(AsyncContext<Void> ctx);
 }
