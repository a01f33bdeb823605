// Stand-in for the management server internal binding version list com.vmware.vim.binding.vcint.version.internal.versions (outside code).
package com.vmware.vim.binding.vcint.version.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The internal management server vmodl versions, oldest first, index for index with the public ones. */
public class versions {
   public static final Class<?> VCINT_VERSION_LTS = version11.class;
   public static final List<Class<?>> VCINT_VERSIONS_LIST = Collections.unmodifiableList(Arrays.<Class<?>>asList(
         version11.class, version12.class, version13.class, version14.class, version15.class));
}
