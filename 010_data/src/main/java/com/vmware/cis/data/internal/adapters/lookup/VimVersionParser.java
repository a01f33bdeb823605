/*
 * Parses a VIM service versions XML document into the trimmed text of every "version" element, in
 * document order and at any nesting depth; the list is empty when there is no such element.
 */
package com.vmware.cis.data.internal.adapters.lookup;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the VIM service versions file: the "version" elements of its namespaces, current and
 * prior versions alike.
 */
final class VimVersionParser {

   private VimVersionParser() {
   }

   static List<String> parseVimServiceVersionIds(String versionsFile) {
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // A document with a DOCTYPE declaration is rejected, and that parse failure is reported
         // as IllegalArgumentException like any other.
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         Document doc = factory.newDocumentBuilder()
               .parse(new InputSource(new StringReader(versionsFile)));
         NodeList versions = doc.getElementsByTagName("version");
         List<String> ids = new ArrayList<>(versions.getLength());
         for (int i = 0; i < versions.getLength(); i++) {
            // Trimming drops the whitespace that indentation leaves around each id.
            ids.add(versions.item(i).getTextContent().trim());
         }
         return ids;
      } catch (Exception e) {
         throw new IllegalArgumentException("Invalid VIM service versions file", e);
      }
   }
}
