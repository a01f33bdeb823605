package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.InvocationContext;

/**
 * The <tt>SessionManagerSyncProvider</tt> Interface declares the synchronous
 * server-side methods of the session manager service.
*/
 public interface SessionManagerSyncProvider extends com.vmware.vapi.bindings.Service,
                                                 SessionManagerTypes  {

     /**
    * The <tt>login</tt> method implements the login functionality of the session manager service.
    *
    * @param ctx  Represents the context of the invocation.
    */
    public char[] login(InvocationContext ctx);
     /**
    * The <tt>logout</tt> method implements the logout functionality of the session manager service.
    *
    * @param ctx  Represents the context of the invocation.
    */
    public void logout(InvocationContext ctx);
     /**
    * The <tt>keepAlive</tt> method implements the keep_alive functionality of the session manager service.
    *
    * @param ctx  Represents the context of the invocation.
    */
    public void keepAlive(InvocationContext ctx);
 }
