/*
 * Turns a component health tree into the status code and flat message list kept by
 * HealthStatusManager. updateHealthStatus takes the first health entry from the provider and uses
 * its status name as the code. It then stores the messages that collectMessages gathers by walking
 * the tree recursively.
 */
package com.vmware.cis.license.server.core.healthstatus.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.common.health.ComponentHealthProvider;
import com.vmware.cis.license.embedded.server.common.health.Health;
import com.vmware.cis.license.server.core.healthstatus.HealthStatusManager;
import com.vmware.cis.license.server.core.healthstatus.HealthStatusUpdater;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.impl.vmodl.LocalizableMessageImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.LocalizableMessage;

import java.util.ArrayList;
import java.util.List;

public class HealthStatusUpdaterImpl implements HealthStatusUpdater {

   private final ComponentHealthProvider _componentHealthProvider;
   private final HealthStatusManager _healthStatusManager;

   public HealthStatusUpdaterImpl(ComponentHealthProvider componentHealthProvider,
         HealthStatusManager healthStatusManager) {
      _componentHealthProvider = componentHealthProvider;
      _healthStatusManager = healthStatusManager;
   }

   @Override
   public void updateHealthStatus() {
      // Only the first element is used; an empty list makes get(0) throw
      // IndexOutOfBoundsException.
      Health health = _componentHealthProvider.getComponentsHealth(null).get(0);
      String statusCode = health.getStatus().name();
      List<LocalizableMessage> messages = collectMessages(health);
      _healthStatusManager.updateStatus(statusCode, messages.toArray(new LocalizableMessage[0]));
   }

   /**
    * Depth-first, parent before children: a node adds one message only when its message ID is
    * non-empty, yet its subcomponents are still visited. Example: a root with an ID and params
    * "a","b" and one child without an ID yields one message with args (a,a),(b,b).
    */
   public static List<LocalizableMessage> collectMessages(Health health) {
      List<LocalizableMessage> messages = new ArrayList<>();
      if (!Util.isNullOrEmpty(health.getMessageID())) {
         LocalizableMessage message = new LocalizableMessageImpl();
         message.setKey(health.getMessageID());
         message.setMessage(health.getMessage());
         List<KeyAnyValue> keyAnyValues = new ArrayList<>();
         for (String messageParam : health.getMessageParams()) {
            KeyAnyValue keyAnyValue = new KeyAnyValueImpl();
            keyAnyValue.setKey(messageParam);
            // Each parameter string serves as both the key and the value of its argument.
            keyAnyValue.setValue(messageParam);
            keyAnyValues.add(keyAnyValue);
         }
         message.setArg(keyAnyValues.toArray(new KeyAnyValue[0]));
         messages.add(message);
      }
      List<Health> subComponentHealth = health.getSubcomponentHealth();
      if (!Util.isNullOrEmpty(subComponentHealth)) {
         for (Health subCompHealth : subComponentHealth) {
            messages.addAll(collectMessages(subCompHealth));
         }
      }
      return messages;
   }
}
