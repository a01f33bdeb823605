// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.core.impl.RequestContextImpl (outside code).
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

import java.util.HashMap;

/** Request context with the optional sign-in data (SAML token, holder-of-key private key) of the calls. */
public class RequestContextImpl extends HashMap<String, Object> implements RequestContext {
   private static final long serialVersionUID = 1L;

   private transient SignInfoImpl _signInfo;

   public SignInfoImpl getSignInfo() {
      return _signInfo;
   }

   public void setSignInfo(SignInfoImpl signInfo) {
      _signInfo = signInfo;
   }
}
