// Stand-in for the storage policy (PBM) binding enum com.vmware.vim.binding.pbm.profile.ResourceTypeEnum (outside code).
package com.vmware.vim.binding.pbm.profile;

/** Kinds of resources policies are for. */
public enum ResourceTypeEnum { STORAGE }
