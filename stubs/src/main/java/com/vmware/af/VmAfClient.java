// Stand-in for the authentication framework daemon client com.vmware.af.VmAfClient (outside code).
package com.vmware.af;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the questions a client asks the local authentication framework daemon about this machine's
 * domain membership, from settings (system properties):
 * <ul>
 * <li>{@code afd.domainName}: the domain joined, default vsphere.local;</li>
 * <li>{@code afd.machineAccount}: the machine account name, default the local host name;</li>
 * <li>{@code afd.machinePassword}: the machine account password (required to read the credentials);</li>
 * <li>{@code afd.lsLocation}: the lookup service URL, default http://localhost/lookupservice/sdk;</li>
 * <li>{@code afd.ldu}, {@code afd.machineId}: the node (LDU) id and machine id, default ids made from the
 * local host name.</li>
 * </ul>
 * The LDAP stand-in (com.vmware.identity.interop.ldap.LdapStandInServer) holds the same machine account.
 */
public class VmAfClient {

   public static final String DOMAIN_NAME_PROPERTY = "afd.domainName";
   public static final String MACHINE_ACCOUNT_PROPERTY = "afd.machineAccount";
   public static final String MACHINE_PASSWORD_PROPERTY = "afd.machinePassword";
   public static final String LS_LOCATION_PROPERTY = "afd.lsLocation";
   public static final String LDU_PROPERTY = "afd.ldu";
   public static final String MACHINE_ID_PROPERTY = "afd.machineId";

   /** Services whose heartbeat runs, by name, with the port each named. */
   private static final Map<String, Integer> _heartbeats = new ConcurrentHashMap<String, Integer>();

   private final String _serverName;

   /** The daemon of serverName is asked; only this machine's ("localhost") answers from the settings. */
   public VmAfClient(String serverName) {
      _serverName = serverName;
   }

   public String getDomainName() {
      return System.getProperty(DOMAIN_NAME_PROPERTY, "vsphere.local");
   }

   public PasswordCredential getMachineAccountCredentials() {
      String password = System.getProperty(MACHINE_PASSWORD_PROPERTY);
      if (password == null) {
         throw new IllegalStateException("No machine account on " + _serverName + ": set "
               + MACHINE_PASSWORD_PROPERTY);
      }
      return new PasswordCredential(System.getProperty(MACHINE_ACCOUNT_PROPERTY, localHostName()), password);
   }

   public String getLSLocation() {
      return System.getProperty(LS_LOCATION_PROPERTY, "http://localhost/lookupservice/sdk");
   }

   public String getLDU() {
      return System.getProperty(LDU_PROPERTY, nameBasedId("ldu"));
   }

   public String getMachineID() {
      return System.getProperty(MACHINE_ID_PROPERTY, nameBasedId("machine"));
   }

   public void startHeartbeat(String serviceName, int port) {
      _heartbeats.put(serviceName, port);
   }

   /** Stops the heartbeats this process started. */
   public void stopHeartbeat() {
      _heartbeats.clear();
   }

   private static String nameBasedId(String kind) {
      return UUID.nameUUIDFromBytes((kind + ":" + localHostName()).getBytes()).toString();
   }

   private static String localHostName() {
      try {
         return InetAddress.getLocalHost().getHostName();
      } catch (UnknownHostException e) {
         return "localhost";
      }
   }
}
