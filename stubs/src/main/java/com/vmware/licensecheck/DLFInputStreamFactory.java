// Stand-in for the licence checker class com.vmware.licensecheck.DLFInputStreamFactory (outside code).
package com.vmware.licensecheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads licence descriptions from DLF content: each description starts at a line holding "StartFields"
 * and is followed by lines of the form Name = "value" (ProductID, LicenseVersion, Data, Hash, Hash2,
 * DataHash). Descriptions without a ProductID are skipped. The content is read, not vouched for: the
 * licence checker refuses every key whatever the descriptions say.
 */
public class DLFInputStreamFactory {

   private static final Pattern FIELD = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"(.*)\"\\s*;?\\s*$");

   private final InputStreamProvider[] _providers;

   /** The two further arguments are given as null by every caller and are not used. */
   public DLFInputStreamFactory(InputStreamProvider[] providers, Object unused1, Object unused2) {
      _providers = providers;
   }

   /** @throws DLFException code 3 if no description is found, code 1 if a source cannot be read */
   public List<DormantLicense> getDLFList() throws DLFException {
      List<DormantLicense> result = new ArrayList<DormantLicense>();
      for (InputStreamProvider provider : _providers) {
         try (InputStream in = provider.getInputStream()) {
            read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)), result);
         } catch (IOException e) {
            throw new DLFException(1, "Unable to read licence description file: " + e.getMessage());
         }
      }
      if (result.isEmpty()) {
         throw new DLFException(3, "No licence description found");
      }
      return result;
   }

   private static void read(BufferedReader reader, List<DormantLicense> result) throws IOException {
      Map<String, String> fields = null;
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
         if (line.contains("StartFields")) {
            add(fields, result);
            fields = new HashMap<String, String>();
            continue;
         }
         Matcher matcher = FIELD.matcher(line);
         if (fields != null && matcher.matches()) {
            fields.put(matcher.group(1), matcher.group(2));
         }
      }
      add(fields, result);
   }

   private static void add(Map<String, String> fields, List<DormantLicense> result) {
      if (fields != null && fields.get("ProductID") != null) {
         result.add(new DormantLicense(fields.get("ProductID"), fields.get("LicenseVersion"), fields.get("Data"),
               fields.get("Hash"), fields.get("Hash2"), fields.get("DataHash")));
      }
   }
}
