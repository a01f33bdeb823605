/*
 * Exposes the process's JAMon monitors as a managed object that can list matching monitor labels,
 * return CounterInfo snapshots and reset every monitor. Both query operations build a name
 * predicate and pass it to executeQueryImpl, which walks the root monitor's list once and copies
 * the statistics of each match. Results go back through the Future argument, not the return value.
 */
package com.vmware.cis.services.common.perfmon;

import com.google.common.base.Function;
import com.jamonapi.Monitor;
import com.jamonapi.MonitorFactory;
import com.vmware.vim.binding.cis.common.perfmon.CounterInfo;
import com.vmware.vim.binding.cis.common.perfmon.PerfmonManager;
import com.vmware.vim.binding.impl.cis.common.perfmon.CounterInfoImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Managed object that lists, queries and resets the JAMon performance
 * counters.
 */
public class PerfmonManagerImpl extends ManagedObjectBase implements PerfmonManager {

    /**
     * Both constructors pass this fixed ID to the base class.
     */
    private static final String MOID = "PerfmonManager";
    private static final Log _log = LogFactory.getLog(PerfmonManagerImpl.class);


    public PerfmonManagerImpl(AdapterServer as) {
        super(MOID, as);
    }

    public PerfmonManagerImpl(String serverGuid) {
        super(MOID, serverGuid);
    }

    @Override
    public void enumerateNames(String regex, boolean ignoreCase, Future<String[]> res) {

        if (_log.isTraceEnabled()) {
            _log.trace(String.format("enumerateNames: Entering (regex:%s, ignoreCase:%b)", regex,
                    ignoreCase));
        }

        // The pattern is compiled before any monitor is read, so an invalid regex throws
        // PatternSyntaxException and res is never set. matches() requires the whole label to
        // match: "foo" does not match "/METHOD_CALL/foo", but ".*foo" does.
        Pattern p = Pattern.compile(regex, (ignoreCase ? Pattern.CASE_INSENSITIVE : 0));

        // Get list of JAMon monitors
        ArrayList<String> names = new ArrayList<>();
        Monitor[] mons = MonitorFactory.getRootMonitor().getMonitors();
        // getMonitors() is treated as possibly null, so firstNonNull swaps in an empty array and
        // the caller gets an empty result instead of an exception.
        for (Monitor mon : firstNonNull(mons, new Monitor[0])) {
            String name = mon.getLabel();
            if (p.matcher(name).matches()) {
                names.add(name);
            }
        }

        res.set(names.toArray(new String[names.size()]));

        if (_log.isTraceEnabled()) {
            _log.trace(String.format("enumerateNames: Leaving (names:%d)", names.size()));
        }
    }

    @Override
    public void executeNameQuery(String[] names, Future<CounterInfo[]> res) {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("executeNameQuery: Entering (names:%d)",
                    names != null ? names.length : 0));
        }

        // A null name list is treated as empty, so nothing matches and the caller gets an empty
        // array.
        if (names == null) {
            names = new String[0];
        }

        CounterInfo[] ctrs = executeQueryImpl(createNameListMatcher(names));

        res.set(ctrs);

        if (_log.isTraceEnabled()) {
            _log.trace(String.format("executeNameQuery: Leaving (ctrs:%d)", ctrs.length));
        }
    }

    /**
     * Tests for an exact, case-sensitive label. A name listed twice still yields one result,
     * because executeQueryImpl loops over monitors, not over names.
     */
    private static Function<String, Boolean> createNameListMatcher(final String[] names) {
        final List<String> namesList = Arrays.asList(names);
        return new Function<String, Boolean>() {

            @Override
            public Boolean apply(String name) {
                return namesList.contains(name);
            }
        };
    }

    @Override
    public void executeRegexQuery(String regex, boolean ignoreCase, Future<CounterInfo[]> res) {
        if (_log.isTraceEnabled()) {
            _log.trace(String.format("executeRegexQuery: Entering (regex:%s, ignoreCase:%b)", regex,
                    ignoreCase));
        }

        CounterInfo[] ctrs = executeQueryImpl(createRegexMatcher(regex, ignoreCase));

        res.set(ctrs);

        if (_log.isTraceEnabled()) {
            _log.trace(String.format("executeRegexQuery: Leaving (ctrs:%d)", ctrs.length));
        }
    }

    private static Function<String, Boolean> createRegexMatcher(String regex,
        boolean ignoreCase) {
        // Compiled once per query and reused for every label; as in enumerateNames, the whole
        // label must match.
        final Pattern p = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
        return new Function<String, Boolean>() {

            @Override
            public Boolean apply(String name) {
                return p.matcher(name).matches();
            }
        };
    }

    @Override
    public void clearAll(Future<Void> f) {
        // Clears the JAMon data behind all counters, including those fed by PerfmonAggregator and
        // PerfmonInterceptor. The future is completed only after the reset.
        MonitorFactory.reset();
        f.set();
    }

    private CounterInfo[] executeQueryImpl(Function<String, Boolean> nameMatcher) {
        ArrayList<CounterInfo> results = new ArrayList<>();
        // Get CounterInfo objects and return them
        Monitor[] mons = MonitorFactory.getRootMonitor().getMonitors();
        for (Monitor mon : firstNonNull(mons, new Monitor[0])) {
            String name = mon.getLabel();
            if (nameMatcher.apply(name)) {
                CounterInfoImpl cr = new CounterInfoImpl();
                cr.setName(name);
                cr.setUnits(mon.getUnits());
                // The double statistics are truncated toward zero, so an average of 12.7 is
                // reported as 12.
                cr.setMin((long) mon.getMin());
                cr.setMax((long) mon.getMax());
                cr.setAverage((long) mon.getAvg());
                cr.setTotal((long) mon.getTotal());
                cr.setSamples((int) mon.getHits());
                results.add(cr);
            }
        }

        return results.toArray(new CounterInfo[results.size()]);
    }

    /**
     * Returns the first non-null argument. Every call in this class passes a fresh empty array as
     * the second argument.
     */
    private static <T> T firstNonNull(T first, T second) {
        if (first != null) {
            return first;
        } else if (second != null) {
            return second;
        } else {
            throw new NullPointerException();
        }
    }
}
