// Stand-in for the vmodl core version marker evdatix.version.version2 (outside code).
package evdatix.version;

import evdatix.versionId;
import evdatix.wsdlName;

/** Version '2.0' of the vmodl core. */
@versionId("2.0")
@wsdlName("vmodl")
public @interface version2 {}
