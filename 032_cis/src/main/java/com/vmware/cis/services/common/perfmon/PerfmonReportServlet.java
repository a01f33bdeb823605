/*
 * Serves PerfmonAggregator's HTML report on HTTP GET, but only when the PROP_ENABLED property is
 * true. Each request fetches fresh Properties from the configuration Callable, so a change to the
 * property applies from the next request on. When the property is not true, the servlet sends a
 * 500 response with a small XML body built from RESP and StatusCode. Exceptions from the
 * configuration lookup or the report write are wrapped in ServletException.
 */
package com.vmware.cis.services.common.perfmon;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet that serves the HTML performance report from PerfmonAggregator.
 * When the PROP_ENABLED property is not true, it answers with an error
 * response instead.
 */
public class PerfmonReportServlet extends HttpServlet {
    private static Log logger = LogFactory.getLog(PerfmonReportServlet.class);

    /**
     * %1$s receives the XML fragment produced by StatusCode.toString().
     */
    private static final String RESP =
        "<?xml version=\"1.0\" ?>" + "<response>%1$s</response>";

    public static final String PROP_ENABLED =
        "cis.perfmon.reportServletEnabled";

    private final Callable<Properties> _configAccessor;

    public PerfmonReportServlet(Callable<Properties> configAccessor) {
        _configAccessor = configAccessor;
    }

    /**
     * Wraps the fixed flag in a Callable that builds a one-entry Properties on each call, so the
     * servlet reads the setting the same way under either constructor.
     */
    public PerfmonReportServlet(final boolean enabled) {
        _configAccessor = new Callable<Properties>() {

            @Override
            public Properties call() throws Exception {
                Properties p = new Properties();
                p.setProperty(PROP_ENABLED, Boolean.toString(enabled));
                return p;
            }
        };
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException {

        try {
            // A false result means the error response has already been written, so nothing more is
            // sent.
            if (!checkServletEnabled(resp)) {
                return;
            }

            resp.setHeader("Content-Type", "text/html; charset=utf-8");
            Writer w =
                new BufferedWriter(new OutputStreamWriter(resp.getOutputStream(),
                    Charset.forName("utf-8")));
            w.write(PerfmonAggregator.getHtmlReport());
            // Flushing is needed because the BufferedWriter would otherwise keep the report bytes
            // in its buffer.
            w.flush();
        } catch (Exception e) {
            throw new ServletException(e);
        }

    }

    private boolean checkServletEnabled(HttpServletResponse resp)
        throws Exception {
        boolean isServletEnabled = false;
        Properties props = _configAccessor.call();

        String propVal = PROP_ENABLED;
        // A missing property defaults to "false". Boolean.valueOf accepts "true" in any letter
        // case, so "TRUE" enables the servlet, while "yes" or "1" leave it disabled.
        String serverEnabledStr = props.getProperty(propVal, "false");
        Boolean serverEnabled = Boolean.valueOf(serverEnabledStr);
        if (!serverEnabled) {
            sendErrorResponse(resp);
        } else {
            isServletEnabled = true;
        }

        return isServletEnabled;
    }

    /**
     * A failure while writing this response is only logged, so doGet still returns normally.
     */
    private void sendErrorResponse(HttpServletResponse resp) {
        try {
            byte[] data =
                String.format(RESP, StatusCode.SCODE_INTERNAL_SERVER_ERROR.toString())
                    .getBytes("UTF-8");
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            resp.setHeader("Cache-Control", "must-revalidate,no-cache,no-store");
            resp.setContentType("text/html;charset=iso-8859-1");
            resp.setContentLength(data.length);
            resp.getOutputStream().write(data);
        } catch (Exception ex) {
            logger.error("Exception: ", ex);
        }
    }
}
