/*
 * Answers a GET with an XML health report. The helper's prologue first checks the SSO security
 * header when a certificate manager was given. The manager's status code and messages are then
 * copied into a JAXB HealthStatus and marshalled to the response. Token failures become 401; any
 * other failure is logged and becomes 500.
 */
package com.vmware.cis.license.server.core.healthstatus.servlet;

import com.vmware.cis.cm.common.jaxb.healthstatus.HealthStatus;
import com.vmware.cis.cm.common.jaxb.healthstatus.ObjectFactory;
import com.vmware.cis.license.server.common.sso.StsCertManager;
import com.vmware.cis.license.server.common.sso.servlet.SsoOverRestVerifierUtil;
import com.vmware.cis.license.server.core.healthstatus.HealthStatusManager;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HealthStatusServlet
    extends HttpServlet
{
    private static final long                serialVersionUID = 1L;
    private static final Log                 _log          = LogFactory.getLog(HealthStatusServlet.class);
    private static final ObjectFactory       _statusFactory   = new ObjectFactory();

    private final HealthStatusManager        _healthStatusManager;

    /**
     * Built once in the constructor from the certificate manager and token policy, so every
     * request is verified with the same settings.
     */
    transient private final ServletHelper    _helper;

    public HealthStatusServlet(
            HealthStatusManager healthStatusManager,
            StsCertManager stsCertManager,
            ServletHelper.SamlTokenPolicy policy)
    {
        _healthStatusManager = healthStatusManager;
        _helper = new ServletHelper(stsCertManager, policy);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    {
        // Stays null when the prologue throws, so the finally block closes only a context that was
        // actually created.
        ServletHelper.RequestContext ctx = null;
        try {
            ctx = _helper.requestPrologue(req, resp);

            HealthStatus jaxbHs = _statusFactory.createHealthStatus();
            jaxbHs.setSchemaVersion("1.0");
            HealthStatusManager.StatusInfo si = _healthStatusManager.getStatus();
            jaxbHs.setStatus(si.statusCode);
            // A null message array yields an empty list. A message argument with a null value
            // makes the conversion throw, which ends as a 500.
            jaxbHs.getMessage().addAll(HealthStatusUtil.toJaxbMessages(si.messages));

            // Marshal and write-out response
            _helper.marshalResponse(jaxbHs, ctx, null);

        } catch (SsoOverRestVerifierUtil.SsoAuthException e) {
            // The helper has already logged the client address for token failures, so only the
            // status code is set here.
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;

        } catch (ServletHelper.SamlTokenPolicyException e) {
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;

        } catch (Throwable t) {
            _log.error("Could not process health status request.", t);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;

        } finally {
            // Runs on every path, including the 401 and 500 returns, so the completion debug line
            // is logged for each request.
            _helper.requestEpilogue(req);
            if (ctx != null) {
                ctx.close();
            }
        }
    }
}
