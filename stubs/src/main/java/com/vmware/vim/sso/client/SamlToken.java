// Stand-in for the sign-in service token type com.vmware.vim.sso.client.SamlToken (outside code).
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.PrincipalId;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A token issued by the STS stand-in: an assertion signed by the STS signing key. Instances come
 * from the STS client or from {@link DefaultTokenFactory}, which verify the signature and the
 * validity period.
 */
public interface SamlToken {
   /** The signed XML form, as issued. */
   String toXml();

   PrincipalId getSubject();

   /** "name@domain" of the subject. */
   String getSubjectNameId();

   List<PrincipalId> getGroupList();

   boolean isSolution();

   Date getExpirationTime();

   Set<String> getAudience();

   /** The holder's certificate for a holder-of-key token, null for a bearer token. */
   X509Certificate getConfirmationCertificate();
}
