// Stand-in for the management server binding data object com.vmware.vim.binding.vim.vm.FileLayoutEx (outside code).
package com.vmware.vim.binding.vim.vm;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The files of a virtual machine. */
public class FileLayoutEx implements DynamicData {
   private static final long serialVersionUID = 1L;
   public FileInfo[] file;

   public FileInfo[] getFile() {
      return file;
   }

   public void setFile(FileInfo[] file) {
      this.file = file;
   }

   public enum FileType { config, extendedConfig, diskDescriptor, diskExtent, log, swap, uwswap, nvram, snapshotData }

   /** A file: its name ("[datastore] path") and type (a FileType name). */
   public static class FileInfo implements DynamicData {
      private static final long serialVersionUID = 1L;
      public String name;
      public String type;

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public String getType() {
         return type;
      }

      public void setType(String type) {
         this.type = type;
      }
   }
}
