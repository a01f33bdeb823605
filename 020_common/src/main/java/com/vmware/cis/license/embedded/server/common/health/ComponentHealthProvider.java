/*
 * Reports a list of component health entries whose messages are localized for the given locale.
 */
package com.vmware.cis.license.embedded.server.common.health;

import java.util.List;
import java.util.Locale;

public interface ComponentHealthProvider {
   
   public List<Health> getComponentsHealth(Locale messageLocale);
}
