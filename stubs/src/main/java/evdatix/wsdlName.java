// Stand-in for the vmodl annotation library's evdatix.wsdlName (outside code).
package evdatix;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The WSDL name of a vmodl type or version marker. */
@Retention(RetentionPolicy.RUNTIME)
public @interface wsdlName {
   String value();
}
