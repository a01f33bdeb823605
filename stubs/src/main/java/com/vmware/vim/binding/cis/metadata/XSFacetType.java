// Stand-in for the metadata binding data object com.vmware.vim.binding.cis.metadata.XSFacetType (outside code).
package com.vmware.vim.binding.cis.metadata;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.wsdlName;

/** The kind of an XML schema facet, a XSFacetTypeChoice name. */
@wsdlName("CisMetadataXSFacetType")
public interface XSFacetType extends DynamicData {
   String getChoice();

   void setChoice(String choice);

   enum XSFacetTypeChoice {
      PATTERN, ENUMERATION, LENGTH, MINLENGTH, MAXLENGTH, TOTALDIGITS, FRACTIONDIGITS, MININCLUSIVE, MINEXCLUSIVE,
      MAXINCLUSIVE, MAXEXCLUSIVE, WHITESPACE
   }
}
