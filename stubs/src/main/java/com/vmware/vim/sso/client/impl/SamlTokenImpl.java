// Stand-in for the sign-in service token implementation behind com.vmware.vim.sso.client.SamlToken (outside code).
package com.vmware.vim.sso.client.impl;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Token contents. The STS fills one and signs it ({@link TokenXml#sign}); parsing a signed token
 * ({@link TokenXml#parse}) gives one that also carries its XML.
 */
public final class SamlTokenImpl implements SamlToken {
   private final String _id;
   private final String _issuer;
   private final PrincipalId _subject;
   private final List<PrincipalId> _groups;
   private final boolean _solution;
   private final Date _startTime;
   private final Date _expirationTime;
   private final Set<String> _audience;
   private final X509Certificate _confirmationCertificate;
   private final boolean _delegable;
   private final List<String> _delegationChain;
   private final String _xml;

   public SamlTokenImpl(String id, String issuer, PrincipalId subject, List<PrincipalId> groups,
         boolean solution, Date startTime, Date expirationTime, Set<String> audience,
         X509Certificate confirmationCertificate, boolean delegable,
         List<String> delegationChain, String xml) {
      _id = id;
      _issuer = issuer;
      _subject = subject;
      _groups = Collections.unmodifiableList(new ArrayList<PrincipalId>(groups));
      _solution = solution;
      _startTime = new Date(startTime.getTime());
      _expirationTime = new Date(expirationTime.getTime());
      _audience = Collections.unmodifiableSet(new LinkedHashSet<String>(audience));
      _confirmationCertificate = confirmationCertificate;
      _delegable = delegable;
      _delegationChain = Collections.unmodifiableList(new ArrayList<String>(delegationChain));
      _xml = xml;
   }

   public String getId() {
      return _id;
   }

   public String getIssuer() {
      return _issuer;
   }

   @Override
   public String toXml() {
      return _xml;
   }

   @Override
   public PrincipalId getSubject() {
      return _subject;
   }

   @Override
   public String getSubjectNameId() {
      return _subject.toString();
   }

   @Override
   public List<PrincipalId> getGroupList() {
      return _groups;
   }

   @Override
   public boolean isSolution() {
      return _solution;
   }

   public Date getStartTime() {
      return new Date(_startTime.getTime());
   }

   @Override
   public Date getExpirationTime() {
      return new Date(_expirationTime.getTime());
   }

   @Override
   public Set<String> getAudience() {
      return _audience;
   }

   @Override
   public X509Certificate getConfirmationCertificate() {
      return _confirmationCertificate;
   }

   public boolean isDelegable() {
      return _delegable;
   }

   public List<String> getDelegationChain() {
      return _delegationChain;
   }

   @Override
   public String toString() {
      return String.format("SamlToken[id=%s, subject=%s, expires=%s, holderOfKey=%b]", _id,
            _subject, _expirationTime.toInstant(), _confirmationCertificate != null);
   }
}
