/*
 * Mutable holder for one order, with public fields set directly by readers.
 */
package com.vmware.cis.license.common.domain.myvmware;

import java.util.Date;

public class OrderDetails
{
   public String type;
   public String number;
   public long orderQuantity;
   public Date orderDate;
   public String poNumber;
}
