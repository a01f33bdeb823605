package com.vmware.cis.services.common.perfmon;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Method interceptor that times each intercepted call and counts the
 * exceptions it throws, using PerfmonAggregator.
 */
public class PerfmonInterceptor implements MethodInterceptor {
    public static final String METHOD_CALL = "/METHOD_CALL/";
    public static final String METHOD_EXCEPTION = "/METHOD_EXCEPTION/";
    public static final String EXCEPTION_CLASS = "/EXCEPTION_CLASS/";

    private static final String EXCEPTION_COUNTER_UNITS = "count";

    @Override
    public Object invoke(MethodInvocation inv) throws Throwable {
        // Prepare method call counter name & start monitor
        String name = METHOD_CALL + getInvocationTraceName(inv);
        PerfmonAggregator.StopWatch sw = PerfmonAggregator.startStopWatch(name);
        // Only Exception is captured, so an Error is still timed by the finally block but is not
        // counted.
        Exception ex = null;
        try {
            return inv.proceed();
        } catch (Exception e) {
            ex = e; // store exception for processException
            throw e;
        } finally {
            // The timer stops on every exit path, before exception counting, so the counter
            // bookkeeping is not included in the timing.
            sw.stop();
            if (ex != null) {
                processException(inv, ex);
            }
        }
    }

    /**
     * Increments two exception counters: one named
     * METHOD_EXCEPTION + <className>#<methodName>:<exceptionShortClassName>
     * and one named
     * EXCEPTION_CLASS + <exceptionClassName>:<methodName>.
     */
    private static void processException(MethodInvocation inv, Exception ex) {
        // Prepare method exception counter JAmon name
        String exClassName = ex.getClass().getName();
        String exPackageName = ex.getClass().getPackage().getName();
        // Drops the package name and its dot, e.g. java.io.IOException becomes IOException. A
        // nested class keeps its Outer$Inner form.
        String exShortClassName = exClassName.substring(exPackageName.length() + 1);

        String ctrMethodException =
            METHOD_EXCEPTION + getInvocationTraceName(inv) + ":"
                + exShortClassName;

        PerfmonAggregator.sample(ctrMethodException, EXCEPTION_COUNTER_UNITS, 1);

        // Prepare exception class and method counter JAmon name
        String ctrExceptionClass =
            EXCEPTION_CLASS + exClassName + ":" + inv.getMethod().getName();
        // Each exception adds a sample of 1 with units "count" to two counters, so a counter's
        // Total equals the number of exceptions.
        PerfmonAggregator.sample(ctrExceptionClass, EXCEPTION_COUNTER_UNITS, 1);
    }

    private static String getInvocationTraceName(MethodInvocation inv) {
        Method m = inv.getMethod();
        // The method's declaring class is used, so calls reaching the same declared method share
        // one counter name.
        return getInvocationTraceName(m.getDeclaringClass(), m);
    }

    private static String getInvocationTraceName(Class c, Method m) {
        StringBuilder sb = new StringBuilder();
        sb.append(c.getName()).append('#').append(m.getName());
        return sb.toString();
    }
}
