/*
 * Unchecked exception for authorization failures that carries the user it concerns, defaulting to
 * "(Anonymous)" when the constructor takes no user; AuthorizationFilter puts that value into its
 * unauthorized error message.
 */
package com.vmware.cis.services.cm.service.auth;

public class AuthorizationException extends RuntimeException {
  private static final String ANONYMOUS = "(Anonymous)";

  private String _userInfo;

  public AuthorizationException(String message) {
    super(message);
    this._userInfo = ANONYMOUS;
  }

  public AuthorizationException(String message, String userInfo) {
    super(message);
    this._userInfo = userInfo;
  }

  public AuthorizationException(String message, Throwable cause) {
    super(message, cause);
    this._userInfo = ANONYMOUS;
  }

  public String getUserInfo() {
    return _userInfo;
  }
}
