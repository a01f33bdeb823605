// Stand-in for the Windows authentication library class com.vmware.vim.jwinauth.SSPIServerContext (outside code).
package com.vmware.vim.jwinauth;

/**
 * The server side of a Windows SSPI negotiation. This platform has no SSPI: a context can be made,
 * but every SSPI call fails.
 */
public class SSPIServerContext {
   private final String _sspiPackage;

   public SSPIServerContext(String sspiPackage) {
      _sspiPackage = sspiPackage;
   }

   public String getPackage() {
      return _sspiPackage;
   }

   /**
    * One round of the negotiation: the token to send back to the client, null once the client is
    * authenticated. Always fails here.
    */
   public byte[] accept(byte[] clientToken) throws WinAuthException {
      throw new WinAuthException("SSPI (" + _sspiPackage + ") is not available on this platform");
   }

   /** The authenticated client's user name; never known here, as no SSPI round can succeed. */
   public String getClientUserName() throws WinAuthException {
      throw new WinAuthException("SSPI (" + _sspiPackage + ") is not available on this platform");
   }
}
