// Stand-in for the vmodl annotation library's evdatix.versionId (outside code).
package evdatix;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The version string of a vmodl version marker. */
@Retention(RetentionPolicy.RUNTIME)
public @interface versionId {
   String value();
}
