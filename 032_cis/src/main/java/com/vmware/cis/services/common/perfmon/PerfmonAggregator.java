package com.vmware.cis.services.common.perfmon;

import com.jamonapi.Monitor;
import com.jamonapi.MonitorFactory;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Static facade over the JAMon monitor library.
 *
 * Offers stop watches for timing intervals, arbitrary counter samples through
 * the sample method, and an HTML report of all collected monitors.
 */
public class PerfmonAggregator {

    public static class StopWatch {
        private final Monitor _mon;

        private StopWatch(String name) {
            _mon = MonitorFactory.start(name);
        }

        public void stop() {
            _mon.stop();
        }
    }

    public static StopWatch startStopWatch(String name) {
        return new StopWatch(name);
    }

    /**
     * Register a sample.
     *
     * @param name
     *            counter name
     * @param units
     *            units of the sample; "ms." is reserved for stop watch timings
     * @param value
     *            observed value
     */
    public static void sample(String name, String units, int value) {
        // Comparison is case-sensitive, so only the exact string "ms." is rejected. A null units
        // value throws NullPointerException here.
        if (units.equals("ms.")) {
            throw new IllegalArgumentException(
                "Units 'ms.' are "
                    + "reserved for use by the system.  To aggregate time "
                    + "intervals, use method startStopWatch");
        }

        MonitorFactory.add(name, units, value);
    }

    /**
     * Returns a report of all monitors, sorted by label.
     *
     * @return report as an HTML table, or an empty string if there are no
     *         monitors
     */
    public static String getHtmlReport() {
        Monitor[] mons = MonitorFactory.getRootMonitor().getMonitors();
        // A null array means no monitors exist, and the caller gets an empty string rather than an
        // empty table.
        if (mons == null) {
            return "";
        }

        // Sort a copy so the array obtained from JAMon keeps its original order.
        mons = mons.clone();
        Arrays.sort(mons, new Comparator<Monitor>() {
            @Override
            public int compare(Monitor o1, Monitor o2) {
                String s1 = o1.getLabel();
                String s2 = o2.getLabel();
                // Labels are ordered ignoring case. Arrays.sort on objects is stable, so labels
                // that differ only in case keep their incoming order.
                return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
            }
        });

        //
        // format the data as an HTML
        //
        String[] col_names =
        { "Label", "Units", "Samples", "Total", "Min", "Max", "Average" };

        StringBuilder html = new StringBuilder();
        html.append("\n<table border='1' rules='all'>");
        html.append("\n");
        for (String col_name : col_names) {
            html.append("<th>").append(col_name).append("</th>");
        }
        html.append("\n");
        for (Monitor mon : mons) {
            html.append("<tr>");
            html.append("<td>").append(mon.getLabel()).append("</td>");
            html.append("<td>").append(mon.getUnits()).append("</td>");
            // Casting the double statistics to long truncates toward zero, e.g. an average of 2.9
            // is shown as 2.
            html.append("<td>").append((long) mon.getHits()).append("</td>"); // samples
            html.append("<td>").append((long) mon.getTotal()).append("</td>");
            html.append("<td>").append((long) mon.getMin()).append("</td>");
            html.append("<td>").append((long) mon.getMax()).append("</td>");
            html.append("<td>").append((long) mon.getAvg()).append("</td>");
            html.append("</tr>").append("\n");
        }
        html.append("</table>");

        return html.toString();
    }
}
