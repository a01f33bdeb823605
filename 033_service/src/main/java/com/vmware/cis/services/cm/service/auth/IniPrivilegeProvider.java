/*
 * Loads a method-to-privileges table from an INI classpath resource once, at construction, and
 * answers lookups from it. Each section name joined with a key forms a method id, and
 * formatMethodId normalises it to lower case without underscores. The comma-separated value
 * becomes an ordered privilege set. Lookups normalise the requested name the same way: section
 * "Com.X" with key "get_Info" is found for "com.x.getInfo", since both become "com.x.getinfo". An
 * entry that is not found yields an empty set, which the validator treats as needing no
 * privileges.
 */
package com.vmware.cis.services.cm.service.auth;

import com.vmware.vapi.core.MethodIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

public class IniPrivilegeProvider {
  private static final Log _log = LogFactory.getLog(IniPrivilegeProvider.class);

  private Map<String, Set<String>> _privileges;

  public IniPrivilegeProvider(String resource) throws InvalidFileFormatException, IOException {
    _privileges = new HashMap<String, Set<String>>();

    _log.info("Opening resource: " + resource);
    ClassLoader loader = IniPrivilegeProvider.class.getClassLoader();
    // Looked up through the class loader of this class. getResourceAsStream returns null when the
    // resource is absent.
    InputStream is = loader.getResourceAsStream(resource);
    try {
      Ini ini = new Ini(is);
      loadPrivileges(_privileges, ini);
    } finally {
      // closeQuietly swallows any failure on close, so only parsing errors from Ini leave the
      // constructor.
      IOUtils.closeQuietly(is);
    }
  }

  private static void loadPrivileges(Map<String, Set<String>> privs, Ini ini) {
    for (Map.Entry<String, Profile.Section> entry : ini.entrySet()) {
      String key = entry.getKey();
      Profile.Section section = entry.getValue();
      for (Map.Entry<String, String> priv : section.entrySet()) {
        String method = formatMethodId(key, priv.getKey());
        String value = priv.getValue().trim();

        _log.info(String.format("loadPrivileges: Adding privilege %s: %s", method, value));

        // LinkedHashSet keeps the file's order and drops repeated names, so "A, B,A" gives [A, B].
        // A later entry with the same normalised id replaces the earlier one.
        Set<String> tmp = new LinkedHashSet<String>();
        for (String s : value.split(",")) {
          tmp.add(s.trim());
        }
        privs.put(method, tmp);
      }
    }
  }

  public static String formatMethodId(Class clazz, String method) {
    return formatMethodId(clazz.getName(), method);
  }

  public static String formatMethodId(String clazz, String method) {
    return formatMethodId(clazz + "." + method);
  }

  public static String formatMethodId(String method) {
    // Lowercases with the default locale, so the result can vary between locales that have special
    // casing rules.
    return method.toLowerCase(Locale.getDefault()).replace("_", "");
  }

  public Set<String> getPrivilegeInfo(MethodIdentifier operation) {
    return getPrivilegeInfo(operation.getFullyQualifiedName());
  }

  public Set<String> getPrivilegeInfo(Class clazz, String method) {
    return getPrivilegeInfoInt(formatMethodId(clazz, method));
  }

  public Set<String> getPrivilegeInfo(String operation) {
    return getPrivilegeInfoInt(formatMethodId(operation));
  }

  private Set<String> getPrivilegeInfoInt(String op) {
    if (_log.isTraceEnabled()) {
      _log.trace("getPrivilegeInfo: MethodId: " + op);
    }

    Set<String> privs = _privileges.get(op);
    if (privs == null) {
      // Returns a new empty set instead of null, so callers can iterate without a null check;
      // stored sets are returned as they are.
      privs = new LinkedHashSet<String>(0);
    }

    if (_log.isDebugEnabled()) {
      _log.debug(String.format("getPrivilegeInfo: MethodId: %s  Privs: %s", op, privs));
    }

    return privs;
  }
}
