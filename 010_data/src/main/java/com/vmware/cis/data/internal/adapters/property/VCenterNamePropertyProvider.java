/*
 * Answers the "vCenterName" property for sixteen vCenter object models with the name of the
 * vCenter that the given client is connected to, the same value for every object. getProperties
 * advertises the model-qualified paths built below. fetchPropertyValues looks the name up once per
 * call through the service instance content and repeats it for every requested property and key.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.internal.adapters.vcenter.VcenterServiceInstanceContentAccessor;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Provides the vCenterName property for the vCenter models, using the name
 * of the vCenter the client is connected to.
 */
public class VCenterNamePropertyProvider
        implements
        BackCompatPropertyProvider {

   private static final String CCR = "ClusterComputeResource";
   private static final String CR = "ComputeResource";
   private static final String DC = "Datacenter";
   private static final String DS = "Datastore";
   private static final String DVPG = "DistributedVirtualPortgroup";
   private static final String DVS = "DistributedVirtualSwitch";
   private static final String FD = "Folder";
   private static final String HP = "HostProfile";
   private static final String HS = "HostSystem";
   private static final String NETWORK = "Network";
   private static final String OPAQUE_NETWORK = "OpaqueNetwork";
   private static final String RP = "ResourcePool";
   private static final String SP = "StoragePod";
   private static final String VDVS = "VmwareDistributedVirtualSwitch";
   private static final String VAPP = "VirtualApp";
   private static final String VM = "VirtualMachine";

   /**
    * Each advertised property is a model name followed by this suffix, e.g. "Datastore" +
    * "/vCenterName" gives "Datastore/vCenterName".
    */
   private static final String VCENTER_NAME_PATH = "/vCenterName";
   private static final String CCR_VCENTER_NAME = CCR + VCENTER_NAME_PATH;
   private static final String CR_VCENTER_NAME = CR + VCENTER_NAME_PATH;
   private static final String DC_VCENTER_NAME = DC + VCENTER_NAME_PATH;
   private static final String DS_VCENTER_NAME = DS + VCENTER_NAME_PATH;
   private static final String DVPG_VCENTER_NAME = DVPG + VCENTER_NAME_PATH;
   private static final String DVS_VCENTER_NAME = DVS + VCENTER_NAME_PATH;
   private static final String FD_VCENTER_NAME = FD + VCENTER_NAME_PATH;
   private static final String HP_VCENTER_NAME = HP + VCENTER_NAME_PATH;
   private static final String HS_VCENTER_NAME = HS + VCENTER_NAME_PATH;
   private static final String NETWORK_VCENTER_NAME = NETWORK + VCENTER_NAME_PATH;
   private static final String OPAQUE_NETWORK_VCENTER_NAME = OPAQUE_NETWORK + VCENTER_NAME_PATH;
   private static final String RP_VCENTER_NAME = RP + VCENTER_NAME_PATH;
   private static final String SP_VCENTER_NAME = SP + VCENTER_NAME_PATH;
   private static final String VDVS_VCENTER_NAME = VDVS + VCENTER_NAME_PATH;
   private static final String VAPP_VCENTER_NAME = VAPP + VCENTER_NAME_PATH;
   private static final String VM_VCENTER_NAME = VM + VCENTER_NAME_PATH;

   /**
    * The fixed list returned by getProperties; fetchPropertyValues asserts that every requested
    * property is in it.
    */
   private static final Collection<String> PROPERTIES = Arrays.asList(CCR_VCENTER_NAME,
           CR_VCENTER_NAME, DC_VCENTER_NAME, DS_VCENTER_NAME, DVPG_VCENTER_NAME, DVS_VCENTER_NAME,
           FD_VCENTER_NAME, HP_VCENTER_NAME, HS_VCENTER_NAME, NETWORK_VCENTER_NAME, OPAQUE_NETWORK_VCENTER_NAME,
           RP_VCENTER_NAME, SP_VCENTER_NAME, VDVS_VCENTER_NAME, VAPP_VCENTER_NAME, VM_VCENTER_NAME);

   @Override
   public Collection<String> getProperties() {
      return PROPERTIES;
   }

   @Override
   public List<Collection<?>> fetchPropertyValues(List<String> properties,
           Collection<Object> keys, DataProvider provider, Client vlsiClient) {
      // Checked only when assertions are enabled; otherwise an unlisted property still gets the
      // vCenter name like the rest.
      assert PROPERTIES.containsAll(properties);

      VcenterServiceInstanceContentAccessor contentAccessor =
              new VcenterServiceInstanceContentAccessor(vlsiClient);
      // The name does not depend on the object, so it is fetched once and shared by all properties
      // and keys.
      String vCenterName = contentAccessor.getVCenterName();

      // Result shape is one list per requested property, in request order, each with one entry per
      // key. For 2 properties and 3 keys this yields 2 lists of 3 identical names. With no
      // properties the result is empty, but the lookup above still runs.
      List<Collection<?>> propertyValues = new ArrayList<>(properties.size());
      for(int p = 0; p < properties.size(); ++p) {
         // A fresh list per property, so the collections in the result are separate objects.
         List<String> vCenterNameList = new ArrayList<>(keys.size());
         for(int k = 0; k < keys.size(); ++k) {
            vCenterNameList.add(vCenterName);
         }
         propertyValues.add(vCenterNameList);
      }
      return propertyValues;
   }

}
