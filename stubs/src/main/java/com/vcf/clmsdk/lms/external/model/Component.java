// Stand-in for the licence management SDK model com.vcf.clmsdk.lms.external.model.Component (outside code).
package com.vcf.clmsdk.lms.external.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** One licensed component of an entitlement. */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class Component {
    private String componentFamily;
    private String editionKey;
    private Boolean measureUsage;

    public String getComponentFamily() { return componentFamily; }
    public void setComponentFamily(String componentFamily) { this.componentFamily = componentFamily; }
    public String getEditionKey() { return editionKey; }
    public void setEditionKey(String editionKey) { this.editionKey = editionKey; }
    public Boolean getMeasureUsage() { return measureUsage; }
    public void setMeasureUsage(Boolean measureUsage) { this.measureUsage = measureUsage; }
}
