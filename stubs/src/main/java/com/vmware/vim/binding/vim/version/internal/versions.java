// Stand-in for the management server binding version list com.vmware.vim.binding.vim.version.internal.versions (outside code).
package com.vmware.vim.binding.vim.version.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The management server vmodl versions this binding knows, oldest first. */
public class versions {
   public static final Class<?> VIM_VERSION_LTS = version11.class;
   public static final Class<?> VIM_VERSION_NEWEST = version15.class;
   public static final List<Class<?>> VIM_VERSIONS_LIST = Collections.unmodifiableList(Arrays.<Class<?>>asList(
         version11.class, version12.class, version13.class, version14.class, version15.class));
}
