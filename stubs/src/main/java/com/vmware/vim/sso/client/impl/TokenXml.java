// Stand-in for the sign-in service token XML form and its XML signature (outside code).
package com.vmware.vim.sso.client.impl;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The token's XML form: a SAML 2.0 assertion with an enveloped XML signature (RSA-SHA256) over
 * the whole assertion, made with the STS signing key.
 */
public final class TokenXml {
   public static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
   private static final String HOK = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";
   private static final String BEARER = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
   private static final String ATTR_GROUPS = "Groups";
   private static final String ATTR_SOLUTION = "SolutionUser";
   private static final String ATTR_DELEGABLE = "Delegable";
   private static final String ATTR_DELEGATES = "DelegationChain";

   private TokenXml() {
   }

   /** Writes the token's contents as an assertion signed with the given key. */
   public static String sign(SamlTokenImpl t, PrivateKey signingKey,
         X509Certificate signingCertificate) throws Exception {
      Document doc = newDocumentBuilderFactory().newDocumentBuilder().newDocument();
      Element root = doc.createElementNS(SAML_NS, "saml2:Assertion");
      // declared explicitly so the signed (canonical) form matches the parsed one
      root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:saml2", SAML_NS);
      root.setAttribute("ID", t.getId());
      root.setAttribute("Version", "2.0");
      root.setAttribute("IssueInstant", t.getStartTime().toInstant().toString());
      doc.appendChild(root);
      text(doc, root, "Issuer", t.getIssuer());

      Element subject = child(doc, root, "Subject");
      text(doc, subject, "NameID", t.getSubject().toString());
      Element confirmation = child(doc, subject, "SubjectConfirmation");
      X509Certificate holder = t.getConfirmationCertificate();
      confirmation.setAttribute("Method", holder != null ? HOK : BEARER);
      if (holder != null) {
         // The holder's certificate is written directly under SubjectConfirmationData here, and
         // the parse step below reads it from there too; the SAML 2.0 holder-of-key profile
         // instead wraps it in a ds:KeyInfo with ds:X509Data inside SubjectConfirmationData.
         text(doc, child(doc, confirmation, "SubjectConfirmationData"), "X509Certificate",
               SsoWire.encodeCertificate(holder));
      }

      Element conditions = child(doc, root, "Conditions");
      conditions.setAttribute("NotBefore", t.getStartTime().toInstant().toString());
      conditions.setAttribute("NotOnOrAfter", t.getExpirationTime().toInstant().toString());
      if (!t.getAudience().isEmpty()) {
         Element restriction = child(doc, conditions, "AudienceRestriction");
         for (String audience : t.getAudience()) {
            text(doc, restriction, "Audience", audience);
         }
      }

      Element statement = child(doc, root, "AttributeStatement");
      List<String> groups = new ArrayList<String>();
      for (PrincipalId group : t.getGroupList()) {
         groups.add(group.toString());
      }
      attribute(doc, statement, ATTR_GROUPS, groups);
      attribute(doc, statement, ATTR_SOLUTION,
            Collections.singletonList(String.valueOf(t.isSolution())));
      attribute(doc, statement, ATTR_DELEGABLE,
            Collections.singletonList(String.valueOf(t.isDelegable())));
      attribute(doc, statement, ATTR_DELEGATES, t.getDelegationChain());

      XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
      List<Transform> transforms = new ArrayList<Transform>();
      transforms.add(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
      transforms.add(fac.newTransform(CanonicalizationMethod.EXCLUSIVE,
            (TransformParameterSpec) null));
      Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
            transforms, null, null);
      SignedInfo signedInfo = fac.newSignedInfo(
            fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
                  (C14NMethodParameterSpec) null),
            fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
            Collections.singletonList(ref));
      KeyInfoFactory kif = fac.getKeyInfoFactory();
      KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(
            kif.newX509Data(Collections.singletonList(signingCertificate))));
      // DOMSignContext with only a parent appends the Signature as the assertion's last child,
      // after AttributeStatement; the SAML 2.0 assertion schema places ds:Signature directly after
      // Issuer.
      fac.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(signingKey, root));

      StringWriter out = new StringWriter();
      javax.xml.transform.Transformer tf = TransformerFactory.newInstance().newTransformer();
      tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      tf.transform(new DOMSource(doc), new StreamResult(out));
      return out.toString();
   }

   /**
    * Reads a signed token. The signature must verify with the key of one of the trusted
    * certificates and cover the whole assertion, and now must lie in the validity period (with the
    * given clock tolerance).
    */
   public static SamlTokenImpl parse(String xml, X509Certificate[] trustedSigningCertificates,
         long clockToleranceSecs) throws InvalidTokenException {
      if (xml == null) {
         throw new InvalidTokenException("No token");
      }
      if (trustedSigningCertificates == null || trustedSigningCertificates.length == 0) {
         throw new InvalidTokenException("No STS signing certificates to check the token with");
      }
      Document doc;
      try {
         doc = newDocumentBuilderFactory().newDocumentBuilder()
               .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      } catch (Exception e) {
         throw new InvalidTokenException("Token is not well-formed XML: " + e.getMessage(), e);
      }
      Element root = doc.getDocumentElement();
      if (!SAML_NS.equals(root.getNamespaceURI()) || !"Assertion".equals(root.getLocalName())) {
         throw new InvalidTokenException("Not a SAML assertion");
      }
      verifySignature(root, trustedSigningCertificates);

      try {
         Element subject = single(root, "Subject");
         PrincipalId subjectId = PrincipalId.parse(single(subject, "NameID").getTextContent());
         Element confirmation = single(subject, "SubjectConfirmation");
         X509Certificate holder = null;
         if (HOK.equals(confirmation.getAttribute("Method"))) {
            String b64 = single(single(confirmation, "SubjectConfirmationData"),
                  "X509Certificate").getTextContent();
            holder = SsoWire.decodeCertificate(b64);
         } else if (!BEARER.equals(confirmation.getAttribute("Method"))) {
            throw new InvalidTokenException("Unknown subject confirmation method");
         }
         Element conditions = single(root, "Conditions");
         Date notBefore = Date.from(Instant.parse(conditions.getAttribute("NotBefore")));
         Date notOnOrAfter = Date.from(Instant.parse(conditions.getAttribute("NotOnOrAfter")));
         long now = System.currentTimeMillis();
         long tolerance = clockToleranceSecs * 1000L;
         if (now + tolerance < notBefore.getTime()) {
            throw new InvalidTokenException("Token is not yet valid (valid from " + notBefore
                  .toInstant() + ")");
         }
         if (now - tolerance >= notOnOrAfter.getTime()) {
            throw new InvalidTokenException("Token has expired (at " + notOnOrAfter.toInstant()
                  + ")");
         }
         Set<String> audience = new LinkedHashSet<String>();
         for (Element e : children(conditions, "AudienceRestriction")) {
            for (Element a : children(e, "Audience")) {
               audience.add(a.getTextContent());
            }
         }
         Element statement = single(root, "AttributeStatement");
         List<PrincipalId> groups = new ArrayList<PrincipalId>();
         for (String g : attributeValues(statement, ATTR_GROUPS)) {
            groups.add(PrincipalId.parse(g));
         }
         boolean solution = Boolean.parseBoolean(firstValue(statement, ATTR_SOLUTION));
         boolean delegable = Boolean.parseBoolean(firstValue(statement, ATTR_DELEGABLE));
         return new SamlTokenImpl(root.getAttribute("ID"),
               single(root, "Issuer").getTextContent(), subjectId, groups, solution, notBefore,
               notOnOrAfter, audience, holder, delegable,
               attributeValues(statement, ATTR_DELEGATES), xml);
      } catch (InvalidTokenException e) {
         throw e;
      } catch (Exception e) {
         throw new InvalidTokenException("Malformed token: " + e.getMessage(), e);
      }
   }

   private static void verifySignature(Element root, X509Certificate[] trusted)
         throws InvalidTokenException {
      List<Element> signatures = new ArrayList<Element>();
      NodeList nl = root.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
      for (int i = 0; i < nl.getLength(); i++) {
         signatures.add((Element) nl.item(i));
      }
      if (signatures.size() != 1 || signatures.get(0).getParentNode() != root) {
         throw new InvalidTokenException("Token must carry exactly one enveloped signature");
      }
      XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
      for (X509Certificate cert : trusted) {
         if (cert == null) {
            continue;
         }
         try {
            DOMValidateContext ctx = new DOMValidateContext(cert.getPublicKey(),
                  signatures.get(0));
            ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
            XMLSignature signature = fac.unmarshalXMLSignature(ctx);
            List<?> refs = signature.getSignedInfo().getReferences();
            if (refs.size() != 1 || !"".equals(((Reference) refs.get(0)).getURI())) {
               throw new InvalidTokenException("Token signature does not cover the assertion");
            }
            if (signature.validate(ctx)) {
               return;
            }
         } catch (InvalidTokenException e) {
            throw e;
         } catch (Exception e) {
            // a key of another type or a broken signature: try the next certificate
         }
      }
      throw new InvalidTokenException(
            "Token signature does not verify with any of the trusted STS certificates");
   }

   private static DocumentBuilderFactory newDocumentBuilderFactory() {
      try {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setNamespaceAware(true);
         dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         return dbf;
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   private static Element child(Document doc, Element parent, String name) {
      Element e = doc.createElementNS(SAML_NS, "saml2:" + name);
      parent.appendChild(e);
      return e;
   }

   private static void text(Document doc, Element parent, String name, String value) {
      child(doc, parent, name).setTextContent(value);
   }

   private static void attribute(Document doc, Element statement, String name,
         List<String> values) {
      Element attr = child(doc, statement, "Attribute");
      attr.setAttribute("Name", name);
      for (String v : values) {
         text(doc, attr, "AttributeValue", v);
      }
   }

   private static List<Element> children(Element parent, String name) {
      List<Element> result = new ArrayList<Element>();
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element && SAML_NS.equals(n.getNamespaceURI())
               && name.equals(n.getLocalName())) {
            result.add((Element) n);
         }
      }
      return result;
   }

   private static Element single(Element parent, String name) throws InvalidTokenException {
      List<Element> found = children(parent, name);
      if (found.size() != 1) {
         throw new InvalidTokenException("Token must have exactly one " + name);
      }
      return found.get(0);
   }

   private static List<String> attributeValues(Element statement, String name) {
      List<String> values = new ArrayList<String>();
      for (Element attr : children(statement, "Attribute")) {
         if (name.equals(attr.getAttribute("Name"))) {
            for (Element v : children(attr, "AttributeValue")) {
               values.add(v.getTextContent());
            }
         }
      }
      return values;
   }

   private static String firstValue(Element statement, String name) {
      List<String> values = attributeValues(statement, name);
      return values.isEmpty() ? null : values.get(0);
   }
}
