/*
 * Mutable public-field record of one contract, holding its type, number, coverage period, support
 * level and a flag string.
 */
package com.vmware.cis.license.common.domain.myvmware;

import java.util.Date;

public class ContractDetails {

   public String type;
   public String number;
   public Date licenseCoverageStartDate;
   public Date licenseCoverageEndDate;
   public String supportLevel;
   public String ELAFlag;

   public ContractDetails() {
   }
}
