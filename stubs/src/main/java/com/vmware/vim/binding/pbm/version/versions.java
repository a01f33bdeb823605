// Stand-in for the storage policy (PBM) binding version list com.vmware.vim.binding.pbm.version.versions (outside code).
package com.vmware.vim.binding.pbm.version;

/** The storage policy vmodl versions this binding knows. */
public class versions {
   public static final Class<?> PBM_VERSION_LTS = version11.class;
}
