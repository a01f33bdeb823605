/*
 * Parses report bytes, decoded as UTF-8 text, into a map from normalized serial key to lower-case
 * status, plus a bit mask of value problems. parse reads the header once to find column positions
 * by lower-cased name. For each non-blank row it calls split, reads cells through cell (which
 * yields an empty string for a missing column or a short row) and ORs in the bits from
 * checkQuantity and checkDate. MyVMwareSyncManagerImpl looks up inventory keys in this map through
 * normalizeKey, so both sides normalize the same way.
 */
package com.vmware.license.myvmware.client.sync.internal.inventoryreport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A license inventory report: comma-separated text whose first line names the columns.
 * "License Key" is required; "Status" (Active, Inactive or Upgraded; empty means Active),
 * "Quantity" (a whole number) and "Expiration Date" (yyyy-MM-dd, empty or Never) are optional.
 * Unreadable quantities and dates are noted in the parse result code, and the row is kept.
 */
public class LicenseInventoryReport {
   /**
    * Statuses are stored lower-cased, so these lower-case constants match report values written in
    * any case, such as "Active" or "ACTIVE".
    */
   public static final String STATUS_ACTIVE = "active";
   public static final String STATUS_UPGRADED = "upgraded";
   /**
    * The two codes are distinct bits, so parse can OR them together: a report with both a bad date
    * and a bad number yields 3.
    */
   public static final int INVALID_DATE_ERROR = 1;
   public static final int INVALID_NUMBER_ERROR = 2;

   private final Map<String, String> _keyToStatus = new LinkedHashMap<String, String>();
   private int _parseResultCode;

   public static LicenseInventoryReport parse(byte[] report)
         throws LicenseInventoryReportParseException {
      LicenseInventoryReport result = new LicenseInventoryReport();
      try (BufferedReader reader = new BufferedReader(new StringReader(
            new String(report, StandardCharsets.UTF_8)))) {
         String line = reader.readLine();
         if (line == null) {
            throw new LicenseInventoryReportParseException("Empty license inventory report");
         }
         // Only the header is lower-cased for lookup. If a column name appears twice, indexOf
         // picks the first.
         List<String> header = Arrays.asList(split(line.toLowerCase(Locale.ROOT)));
         int keyColumn = header.indexOf("license key");
         if (keyColumn < 0) {
            throw new LicenseInventoryReportParseException("No 'License Key' column in report");
         }
         int statusColumn = header.indexOf("status");
         int quantityColumn = header.indexOf("quantity");
         int expirationColumn = header.indexOf("expiration date");
         while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty()) {
               continue;
            }
            String[] cells = split(line);
            String key = cell(cells, keyColumn);
            // A row too short to reach the key column also gives an empty key here, and that fails
            // the whole parse.
            if (key.isEmpty()) {
               throw new LicenseInventoryReportParseException("Report row without license key: " + line);
            }
            String status = cell(cells, statusColumn).toLowerCase(Locale.ROOT);
            // A key repeated in the report keeps the status of its last row, but it stays at the
            // map position of its first row, as LinkedHashMap does when a key is put again.
            result._keyToStatus.put(normalizeKey(key), status.isEmpty() ? STATUS_ACTIVE : status);
            result._parseResultCode |= checkQuantity(cell(cells, quantityColumn))
                  | checkDate(cell(cells, expirationColumn));
         }
      } catch (IOException e) {
         throw new LicenseInventoryReportParseException("Failed to read license inventory report", e);
      }
      return result;
   }

   /** Keys compare without case and surrounding blanks. */
   public static String normalizeKey(String serialKey) {
      return serialKey.trim().toUpperCase(Locale.ROOT);
   }

   /** Normalized serial key to its lower-case status, in report order. */
   public Map<String, String> getKeyToStatus() {
      return _keyToStatus;
   }

   public int getParseResultCode() {
      return _parseResultCode;
   }

   private static int checkQuantity(String quantity) {
      if (quantity.isEmpty()) {
         return 0;
      }
      try {
         Long.parseLong(quantity);
         return 0;
      } catch (NumberFormatException e) {
         return INVALID_NUMBER_ERROR;
      }
   }

   private static int checkDate(String date) {
      if (date.isEmpty() || date.equalsIgnoreCase("never")) {
         return 0;
      }
      // A new formatter is made on each call. Non-lenient mode rejects out-of-range fields, such
      // as a thirteenth month, instead of rolling them over.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      format.setLenient(false);
      try {
         format.parse(date);
         return 0;
      } catch (ParseException e) {
         return INVALID_DATE_ERROR;
      }
   }

   private static String[] split(String line) {
      // The -1 limit keeps trailing empty cells, so column positions stay aligned with the header.
      String[] cells = line.split(",", -1);
      for (int i = 0; i < cells.length; i++) {
         String cell = cells[i].trim();
         // Removes one pair of surrounding double quotes after trimming. The line has already been
         // split on every comma, so a comma inside quotes still separates cells.
         if (cell.length() >= 2 && cell.startsWith("\"") && cell.endsWith("\"")) {
            cell = cell.substring(1, cell.length() - 1).trim();
         }
         cells[i] = cell;
      }
      return cells;
   }

   private static String cell(String[] cells, int column) {
      return column >= 0 && column < cells.length ? cells[column] : "";
   }
}
