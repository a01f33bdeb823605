package com.vmware.cis.license.server.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * ConfigCli run from its main in a child JVM: --initHistory prepares an empty history
 * directory with the AFD machine id, --initHistoryPostRestore re-stamps it, and a directory with
 * no valid history or an unknown option exits with 1.
 */
public class ConfigCliTest {

   @Test
   void initHistoryThenPostRestore() throws Exception {
      Path dir = Files.createTempDirectory("configcli");
      Path history = Files.createDirectory(dir.resolve("history"));
      Path props = dir.resolve("ls.properties");
      Files.write(props, ("fs.root=" + history.toString().replace("\\", "/") + "\n").getBytes());

      assertEquals(0, run(props, "--initHistory"));
      assertTrue(history.toFile().list().length > 0);
      assertEquals(0, run(props, "--initHistoryPostRestore"));

      Path restored = Files.createDirectory(dir.resolve("restored"));
      Path restoredProps = dir.resolve("restored.properties");
      Files.write(restoredProps, ("fs.root=" + restored.toString().replace("\\", "/") + "\n").getBytes());
      assertEquals(1, run(restoredProps, "--initHistoryPostRestore"));
      assertEquals(1, run(props, "--init"));
   }

   private static int run(Path props, String option) throws Exception {
      Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), "-DpropFile=" + props, "-Dafd.machineId=machine-1",
            ConfigCli.class.getName(), option).inheritIO().start();
      return p.waitFor();
   }
}
