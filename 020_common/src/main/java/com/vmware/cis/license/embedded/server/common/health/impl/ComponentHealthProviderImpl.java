/*
 * Abstract base for health providers that keeps a localized message provider in a protected field
 * for subclasses, while leaving getComponentsHealth for them to implement.
 */
package com.vmware.cis.license.embedded.server.common.health.impl;

import com.vmware.cis.license.common.i18n.LocalizedMessageProvider;
import com.vmware.cis.license.embedded.server.common.health.ComponentHealthProvider;

public abstract class ComponentHealthProviderImpl implements
      ComponentHealthProvider {
   
   protected LocalizedMessageProvider _localizedMessageProvider;

   
   protected ComponentHealthProviderImpl(LocalizedMessageProvider localizedMessageProvider) {
      _localizedMessageProvider = localizedMessageProvider;
   }
}
