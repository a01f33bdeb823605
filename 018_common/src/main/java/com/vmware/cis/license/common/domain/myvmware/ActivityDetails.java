/*
 * Mutable public-field record of one activity on a license key, with its level, date and
 * performer.
 */
package com.vmware.cis.license.common.domain.myvmware;

import java.util.Date;

public class ActivityDetails {

   public int level;
   public String activity;
   public Date activityDate;
   public String performedBy;
   public String[] sourceKeysMasked;

   public ActivityDetails() {
   }
}
