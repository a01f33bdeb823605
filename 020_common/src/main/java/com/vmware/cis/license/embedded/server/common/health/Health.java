/*
 * Read-only view of one component's health: its status, severity level, a message with its id,
 * parameters and set time. It also holds the health of its subcomponents, which makes the entries
 * a tree.
 */
package com.vmware.cis.license.embedded.server.common.health;

import java.util.List;

public interface Health {
   
   interface Component {
      String getId();

      String getName();
   }

   /**
    * Constants run from worst to best. HealthImpl relies on this order and treats a lower ordinal
    * from compareTo as worse health, so reordering the constants changes how statuses combine.
    */
   static enum Status {

      RED {
         @Override
         public String toString() {
            return "red";
         }
      },
      ORANGE {
         @Override
         public String toString() {
            return "orange";
         }
      },
      YELLOW {
         @Override
         public String toString() {
            return "yellow";
         }
      },
      GREEN {
         @Override
         public String toString() {
            return "green";
         }
      }
   }

   /**
    * toString gives lower-case labels, and NORMAL prints as info.
    */
   static enum Level {
      
      NORMAL {
         @Override
         public String toString() {
            return "info";
         }
      },
      WARNING {
         @Override
         public String toString() {
            return "warning";
         }
      },
      ALERT {
         @Override
         public String toString() {
            return "alert";
         }
      }
   }

   Component getComponent();

   Status getStatus();

   Level getLevel();

   String getMessageID();

   String getMessage();

   List<String> getMessageParams();

   String getMessageSetTime();

   List<Health> getSubcomponentHealth();
}
