/*
 * Callback with one no-argument method, invalidate, whose effect implementers define.
 */
package com.vmware.cis.license.common.misc;

public interface InvalidationCallback
{
   void invalidate();
}
