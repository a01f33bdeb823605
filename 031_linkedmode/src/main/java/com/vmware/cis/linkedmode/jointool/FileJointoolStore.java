/*
 * Keeps jointool state as Java properties files: the neighbor list sits in the file named by the
 * store.path system property, and archived lists sit in that file's directory under their
 * linked-mode id. The local linked-mode id is read and written through LinkedModeUtils'
 * install-parameter program.
 */
package com.vmware.cis.linkedmode.jointool;

import com.vmware.cis.linkedmode.LinkedModeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class FileJointoolStore implements JointoolStore {
   /**
    * Read once at construction; if store.path is unset, new File(null) throws
    * NullPointerException.
    */
   private final String _neighborsFilePath = System.getProperty(NEIGHBORS_FILE_PROPERTY);   
   // Get the directory of the neighbors properties file 
   private final File _neighborsFileDir = new File(_neighborsFilePath).getParentFile();
   private static final String NEIGHBORS_FILE_PROPERTY = "store.path";
   
   @Override
   public void setLocalLinkedModeId(String linkedModeId)
      throws Exception {
      // Runtime.exec splits on whitespace, so an id containing whitespace would become extra
      // arguments and is rejected. A null id passes and is concatenated as the text null.
      if (!isSingleArgument(linkedModeId)) {
         throw new Exception("Invalid linkedModeId");
      }
      String cmd = LinkedModeUtils.LINKED_ID_KEY  + " -s " + linkedModeId;

      LinkedModeUtils.callInstallParamBinary(cmd);
   }
   
   @Override
   public Properties getNeighbors()
         throws Exception {
         File propsFile = new File(_neighborsFilePath);
         // A missing file reads as no neighbors, so the first addNeighbor creates it.
         return (propsFile.exists()) ? loadProps(_neighborsFilePath) : new Properties();
   }

   @Override
   public void setNeighbors(Properties neighbors)
         throws Exception {
      try (FileWriter writer = new FileWriter(_neighborsFilePath)) {
         neighbors.store(writer, null);
      }
   }

   @Override
   public void addNeighbor(String neighborHostId, String neighborInfo)
         throws Exception {
      // Rewrites the whole file, replacing any entry under the same host id.
      Properties neighbors = getNeighbors();
      neighbors.setProperty(neighborHostId, neighborInfo);

      setNeighbors(neighbors);
   }

   @Override
   public void removeNeighbor(String neighborHostId)
         throws Exception {
      Properties existingNeighbors = getNeighbors();
      existingNeighbors.remove(neighborHostId);

      setNeighbors(existingNeighbors);
   }

   @Override
   public String getLocalLinkedModeId()
         throws Exception {
      return LinkedModeUtils.getLocalLinkedModeId();
   }

   
   private Properties loadProps(String file)
         throws Exception {
      FileInputStream input = null;
      try {
         input = new FileInputStream(file);
         Properties props = new Properties();
         props.load(input);
         return props;
      } finally {
         IOUtils.closeQuietly(input);
      }
   }

   @Override
   public void archiveNeighbors(String linkedModeId,
         Properties neighbors)
         throws Exception {
      // An empty set writes no archive file.
      if (neighbors.size() > 0) {
         File archiveFile = new File(_neighborsFileDir, linkedModeId);
         // With directory /a/b, "../c" resolves to /a/c, whose ancestors /a and / never equal
         // /a/b, so the id is rejected.
         if (!isFileInsideDir(_neighborsFileDir, archiveFile)){
            throw new Exception("Invalid linkedModeId");
         }
         try (FileWriter writer = new FileWriter(archiveFile)) {
            neighbors.store(writer, null);
         }
      }
   }
   
   @Override
   public Properties getArchivedNeighbors(String linkedModeId)
         throws Exception {
      File propsFile = new File(_neighborsFileDir, linkedModeId);
      // An id that resolves outside the directory reads as empty, the same as a missing file.
      if (isFileInsideDir(_neighborsFileDir, propsFile) && propsFile.exists()) {
         return loadProps(propsFile.getAbsolutePath());
      } else {
         return new Properties();
      }
   }
   
   // verifies that value is passed to the command as exactly one argument
   private static boolean isSingleArgument(String value) {
      // Null counts as one argument; a space, tab, newline, carriage return or form feed anywhere
      // fails.
      if (value == null) {
         return true;
      }
      for (int i = 0; i < value.length(); i++) {
         if (" \t\n\r\f".indexOf(value.charAt(i)) >= 0) {
            return false;
         }
      }
      return true;
   }

   // verifies that childFile is a descendant of file parentDir
   static boolean isFileInsideDir(File parentDir, File childFile) throws IOException {
      // Canonical forms resolve .. and symbolic links before comparing. Only strict ancestors are
      // checked, so "." resolving to the directory itself returns false.
      File base = parentDir.getCanonicalFile(); 
      for (File parentFile = childFile.getCanonicalFile().getParentFile(); parentFile != null; 
           parentFile = parentFile.getParentFile()) {
        if (base.equals(parentFile)) {
           return true;
        }
     }
      return false;
   }
}
