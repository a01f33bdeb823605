package com.vmware.cis.component;

/**
 * The <tt>SessionManagerTypes</tt> interface holds the type definitions of the
 * session manager service; it declares none.
 */
public interface SessionManagerTypes {
}
