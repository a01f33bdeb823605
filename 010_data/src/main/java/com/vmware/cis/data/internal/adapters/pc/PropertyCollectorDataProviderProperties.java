/*
 * Defines the fixed query schema: six managed object types and the properties that may be
 * requested for each. The provider's getSchema returns it, and isSupported uses its model names to
 * decide which references get filter specs. LinkedHashMap keeps models and properties in insertion
 * order. Only TaskManager's recentTask is marked filterable; every other property can only be
 * fetched.
 */
package com.vmware.cis.data.internal.adapters.pc;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration of Properties which can be queried by PropertyCollector DP.
 */
public class PropertyCollectorDataProviderProperties {

   /**
    * Assigned once in the static block below and shared by every provider instance.
    */
   static final QuerySchema SCHEMA;

   static {

      // Model names here must match ManagedObjectReference type strings exactly, since isSupported
      // looks references up by type.
      Map<String, ModelInfo> infoByModel = new LinkedHashMap<String, ModelInfo>();

      Map<String, PropertyInfo> alarmProperties = new LinkedHashMap<>();
      // Alarm and Task expose the same three properties.
      alarmProperties.put("info", PropertyInfo.forNonFilterableProperty());
      alarmProperties.put("availableField", PropertyInfo.forNonFilterableProperty());
      alarmProperties.put("value", PropertyInfo.forNonFilterableProperty());
      ModelInfo alarmInfo = new ModelInfo(alarmProperties);
      infoByModel.put("Alarm", alarmInfo);

      Map<String, PropertyInfo> customizationSpecManagerProperties = new LinkedHashMap<>();
      customizationSpecManagerProperties.put("info", PropertyInfo.forNonFilterableProperty());
      customizationSpecManagerProperties.put("encryptionKey",
            PropertyInfo.forNonFilterableProperty());
      ModelInfo customizationSpecManagerInfo =
            new ModelInfo(customizationSpecManagerProperties);
      infoByModel.put("CustomizationSpecManager", customizationSpecManagerInfo);

      Map<String, PropertyInfo> taskProperties = new LinkedHashMap<>();
      taskProperties.put("info", PropertyInfo.forNonFilterableProperty());
      taskProperties.put("availableField", PropertyInfo.forNonFilterableProperty());
      taskProperties.put("value", PropertyInfo.forNonFilterableProperty());
      ModelInfo taskInfo = new ModelInfo(taskProperties);
      infoByModel.put("Task", taskInfo);

      Map<String, PropertyInfo> taskManagerProperties = new LinkedHashMap<>();
      taskManagerProperties.put("description", PropertyInfo.forNonFilterableProperty());
      taskManagerProperties.put("maxCollector", PropertyInfo.forNonFilterableProperty());
      // This is the only filterable property in the schema, and it is typed as an ID.
      taskManagerProperties
            .put("recentTask", PropertyInfo.forFilterableProperty(PropertyType.ID));
      ModelInfo taskManagerInfo = new ModelInfo(taskManagerProperties);
      infoByModel.put("TaskManager", taskManagerInfo);

      Map<String, PropertyInfo> sessionManagerProperties = new LinkedHashMap<>();
      sessionManagerProperties.put("currentSession", PropertyInfo.forNonFilterableProperty());
      sessionManagerProperties.put("defaultLocale", PropertyInfo.forNonFilterableProperty());
      sessionManagerProperties.put("message", PropertyInfo.forNonFilterableProperty());
      sessionManagerProperties.put("messageLocaleList", PropertyInfo.forNonFilterableProperty());
      sessionManagerProperties.put("sessionList", PropertyInfo.forNonFilterableProperty());
      sessionManagerProperties.put("supportedLocaleList", PropertyInfo.forNonFilterableProperty());
      ModelInfo sessionManagerInfo = new ModelInfo(sessionManagerProperties);
      infoByModel.put("SessionManager", sessionManagerInfo);

      Map<String, PropertyInfo> userDirectoryProperties = new LinkedHashMap<>();
      userDirectoryProperties.put("domainList", PropertyInfo.forNonFilterableProperty());
      ModelInfo userDirectoryInfo = new ModelInfo(userDirectoryProperties);
      infoByModel.put("UserDirectory", userDirectoryInfo);
      // The schema is built after every model has been added, so all six models are present when
      // it is created.
      SCHEMA = QuerySchema.forModels(infoByModel);
   }
}
