// Stand-in for the vmodl annotation library's evdatix.compatible (outside code).
package evdatix;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Names the earlier versions a vmodl version marker is compatible with. */
@Retention(RetentionPolicy.RUNTIME)
public @interface compatible {
   Class<?>[] value();
}
