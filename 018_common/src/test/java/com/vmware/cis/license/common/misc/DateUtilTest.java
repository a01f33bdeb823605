/*
 * Checks DateUtil against fixed inputs: ISO-8601 text parsed from several zone offsets and
 * fraction lengths, formatting back in UTC, and the split of a millisecond range into chunks.
 */
package com.vmware.cis.license.common.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class DateUtilTest {

   @Test
   void parsesIsoTimestampsInAnyZoneAndFormatsInUtc() throws ParseException {
      Date utc = DateUtil.parseISODate("2020-01-01T10:00:00Z");

      // 15:30 at +05:30 and 05:00 at -0500 are both 10:00 UTC, so each must equal the same Date.
      assertEquals(utc, DateUtil.parseISODate("2020-01-01T15:30:00+05:30"));
      assertEquals(utc, DateUtil.parseISODate("2020-01-01T05:00:00.000000-0500"));
      // Only milliseconds survive: .123456 gives 123 ms past the second.
      assertEquals(new Date(utc.getTime() + 123), DateUtil.parseISODate("2020-01-01T10:00:00.123456Z"));
      assertEquals("2020-01-01T10:00:00+00:00", DateUtil.formatISODate(utc));
      assertThrows(ParseException.class, () -> DateUtil.parseISODate("2020-01-01"));
      assertThrows(ParseException.class, () -> DateUtil.parseISODate(" "));
   }

   @Test
   void chunksPeriodIntoInclusiveIntervals() {
      List<DateUtil.Period> periods = DateUtil.chunkPeriod(new Date(0), new Date(25), 10);

      // Three chunks over 0..25 in steps of 10: the middle runs 11..21, so a chunk spans 10 ms
      // from its start and the next starts 1 ms later, and the last is cut at 25.
      assertEquals(3, periods.size());
      assertEquals(11, periods.get(1).start.getTime());
      assertEquals(21, periods.get(1).end.getTime());
      assertEquals(25, periods.get(2).end.getTime());
   }
}
