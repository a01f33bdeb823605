package com.vmware.cis.license.common.misc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

   /**
    * Returns root/elements[0]/elements[1]/...
    */
   public static File getFile(File root, String... elements) {
      File file = root;
      for (String element : elements) {
         file = new File(file, element);
      }
      return file;
   }

   /**
    * Writes content in the given encoding, creating the missing parent directories first. An
    * existing file is overwritten.
    */
   public static void writeToFileCreateDirs(File file, String content, String encoding)
         throws IOException {
      createParentDirs(file);
      Files.write(file.toPath(), content.getBytes(Charset.forName(encoding)));
   }

   public static String toUtf8String(File file) throws IOException {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
   }

   /**
    * Writes content as UTF-8 to a temporary file beside the target and then moves it over the
    * target, so readers see either the old or the new content. Missing parent directories are
    * created.
    */
   public static void writeUtf8Atomic(File file, String content) throws IOException {
      createParentDirs(file);
      File tempFile = File.createTempFile("." + file.getName() + ".", ".tmp",
            file.getAbsoluteFile().getParentFile());
      try {
         Files.write(tempFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
         Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
               StandardCopyOption.ATOMIC_MOVE);
      } finally {
         Files.deleteIfExists(tempFile.toPath());
      }
   }

   private static void createParentDirs(File file) throws IOException {
      File parent = file.getAbsoluteFile().getParentFile();
      if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
         throw new IOException("Could not create directory " + parent);
      }
   }
}
