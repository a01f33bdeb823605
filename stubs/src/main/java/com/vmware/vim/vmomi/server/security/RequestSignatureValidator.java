// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.security.RequestSignatureValidator (outside code).
package com.vmware.vim.vmomi.server.security;

import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.common.Request;

/** Checks the signature of a signed request before its body is handled. */
public interface RequestSignatureValidator {
   /** @throws SecurityError if the request's signature does not hold */
   void validate(Request request) throws SecurityError;
}
