/*
 * An empty type that both session_manager provider interfaces extend; it declares nothing.
 */
package com.vmware.cis.authz.sessions;

public interface SessionManagerTypes {

}
