package com.vmware.vim.vcauthenticate;

/**
 * The state of a certificate login, kept in the HTTP session between its rounds.
 */
public class CertificateNegotiation {
}
