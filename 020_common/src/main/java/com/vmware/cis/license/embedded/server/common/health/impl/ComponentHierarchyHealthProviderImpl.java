/*
 * Builds one health entry for a root component by gathering the entries from each child provider
 * as its subcomponents. HealthImpl folds the children so that the root's status ends up as the
 * worst child status. Only a fully green root gets the configured green message, looked up in the
 * requested locale.
 */
package com.vmware.cis.license.embedded.server.common.health.impl;

import com.vmware.cis.license.common.i18n.LocalizedMessageProvider;
import com.vmware.cis.license.embedded.server.common.health.ComponentHealthProvider;
import com.vmware.cis.license.embedded.server.common.health.Health;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ComponentHierarchyHealthProviderImpl implements
      ComponentHealthProvider {

   private final Health.Component _rootComponent;
   private final String _greenMessageId;
   private final List<ComponentHealthProvider> _subComponentsHealthProviders;
   private final LocalizedMessageProvider _localizedMessageProvider;
   
   public ComponentHierarchyHealthProviderImpl(
         Health.Component rootComponent, String greenMessageId,
         List<ComponentHealthProvider> subComponentsHealthProviders,
         LocalizedMessageProvider localizedMessageProvider) {
      _rootComponent = rootComponent;
      _greenMessageId = greenMessageId;
      _subComponentsHealthProviders = subComponentsHealthProviders;
      _localizedMessageProvider = localizedMessageProvider;
   }

   @Override
   public List<Health> getComponentsHealth(Locale messageLocale) {

      HealthImpl lsHealth = new HealthImpl(_rootComponent);

      // A null provider list yields a green root with no subcomponents, which then receives the
      // green message.
      if (_subComponentsHealthProviders != null) {
         for (ComponentHealthProvider healthProvider : _subComponentsHealthProviders) {
            for (Health healthComponent : healthProvider.getComponentsHealth(messageLocale)) {
               lsHealth.addSubcomponentHealth(healthComponent);
            }
         }
      }

      // A root that is not green keeps the empty message id and text set by the HealthImpl
      // constructor.
      if (lsHealth.getStatus() == Health.Status.GREEN) {
         lsHealth.setMessage(_greenMessageId,
                             _localizedMessageProvider.getMessage(_greenMessageId,
                                                                  messageLocale));
      }

      // The cast makes the element type Health, so the result matches List<Health>; Arrays.asList
      // returns a fixed-size list.
      return Arrays.asList((Health) lsHealth);
   }
}
