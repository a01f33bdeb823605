// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.Activation (outside code).
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.session.Session;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.List;

/** One call being served: the session it came in, the target object, the method and its arguments. */
public class Activation {
   private final Session _session;
   private final Request _request;
   private final ManagedObject _target;
   private final ManagedMethod _method;
   private final Object[] _arguments;
   private volatile Object _returnValue;

   public Activation(Session session, Request request, ManagedObject target, ManagedMethod method,
         Object[] arguments) {
      _session = session;
      _request = request;
      _target = target;
      _method = method;
      _arguments = arguments;
   }

   public Session getSession() {
      return _session;
   }

   public Request getRequest() {
      return _request;
   }

   public ManagedObject getTarget() {
      return _target;
   }

   public ManagedMethod getMethod() {
      return _method;
   }

   public Object[] getArguments() {
      return _arguments;
   }

   /** The result of the call once the method has run (response filters may read and change it). */
   public Object getReturnValue() {
      return _returnValue;
   }

   public void setReturnValue(Object returnValue) {
      _returnValue = returnValue;
   }

   /**
    * The SAML token sent with this call, checked against the trusted STS certificates; null if the
    * call carries none. A holder-of-key token also needs the request signed with the holder's key.
    *
    * @throws InvalidSignatureException if no trusted certificate signed the token, or it is not
    *            in its validity period
    * @throws SignatureValidationException if no certificates are given, or the holder-of-key
    *            signature of the request does not verify
    */
   public SamlToken findSamlToken(List<X509Certificate> trustedStsCertificates)
         throws InvalidSignatureException, SignatureValidationException {
      String xml = _request.getSamlToken();
      if (xml == null) {
         return null;
      }
      if (trustedStsCertificates == null || trustedStsCertificates.isEmpty()) {
         throw new SignatureValidationException("No trusted STS certificates");
      }
      SamlToken token;
      try {
         token = DefaultTokenFactory.createToken(xml,
               trustedStsCertificates.toArray(new X509Certificate[0]));
      } catch (InvalidTokenException e) {
         throw new InvalidSignatureException("SAML token not accepted: " + e.getMessage(), e);
      }
      X509Certificate holder = token.getConfirmationCertificate();
      if (holder != null) {
         byte[] signature = _request.getSignature();
         try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(holder.getPublicKey());
            verifier.update(_request.getBody());
            if (signature == null || !verifier.verify(signature)) {
               throw new SignatureValidationException(
                     "Request not signed by the holder of the SAML token");
            }
         } catch (GeneralSecurityException e) {
            throw new SignatureValidationException("Cannot check the request signature", e);
         }
      }
      return token;
   }
}
