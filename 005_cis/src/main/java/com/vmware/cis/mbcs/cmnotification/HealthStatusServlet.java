/*
 * Answers HTTP GET with an XML health report. doGet asks the Main singleton for its current health
 * info and builds a HealthStatus element holding the status text, schema version 1.0 and an
 * optional message key. It then writes that element through the JAXB marshaller inherited from
 * JaxbServlet. A failure is logged and, if nothing has been sent yet, becomes an empty 500
 * response; the request and response streams are closed in the finally block whenever they were
 * obtained.
 */
package com.vmware.cis.mbcs.cmnotification;

import com.vmware.cis.cm.common.jaxb.healthstatus.HealthMessage;
import com.vmware.cis.cm.common.jaxb.healthstatus.HealthStatus;
import com.vmware.cis.mbcs.main.Main;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

// Servlet that is used to report health status of MBCS 
public class HealthStatusServlet extends JaxbServlet {

   private static final Log logger = LogFactory.getLog(HealthStatusServlet.class);

   private static final String HEALTH_STATUS_RESOURCE = "healthstatus.xsd";

   /**
    * The JAXB context is built for HealthStatus, so this servlet can marshal only that class and
    * the types it references; construction throws if the context cannot be created.
    */
   public HealthStatusServlet() throws SAXException, JAXBException {
      super(HEALTH_STATUS_RESOURCE, HealthStatus.class);
   }

   private void handleHealthStatusRequest(HttpServletRequest req, 
                                          HttpServletResponse resp)
      throws Exception {

      Main.HealthStatusInfo info = Main.getInstance().getHealthStatus();
      ServletOutputStream outputStream = resp.getOutputStream();

      HealthStatus healthStatus = new HealthStatus();
      healthStatus.setStatus(info.code().toString());
      healthStatus.setSchemaVersion("1.0");
      String messageKey = info.msgKey();
      // A message entry is added only when Main supplies a key; otherwise the document carries
      // just the status and version.
      if (messageKey != null) {
         HealthMessage healthMessage = new HealthMessage();
         healthMessage.setMessageKey(messageKey);
         healthStatus.getMessage().add(healthMessage);
      }

      // The content type has to be set before marshal writes, because headers can no longer change
      // once output is committed.
      resp.setContentType("application/xml");
      marshal(healthStatus, (OutputStream) outputStream);
      outputStream.flush();
   }

   @Override
   public final void doGet(HttpServletRequest req, HttpServletResponse resp) {
      logger.info("Received healthstatus GET from " + req.getRemoteAddr());

      InputStream input = null;
      ServletOutputStream outputStream = null;
      try {
         input = req.getInputStream();
         outputStream = resp.getOutputStream();
         handleHealthStatusRequest(req, resp);
      } catch (Exception e) {
         // Exceptions are logged and answered with status 500, so doGet never throws to the
         // container.
         logger.error(String.format("Could not process notification: %s", e.getMessage()));
         // reset clears partial headers and body but is only allowed before commit; if marshalling
         // already pushed bytes out, the client keeps what was sent and gets no 500.
         if (!resp.isCommitted()) {
            resp.reset();
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         }
      } finally {
         if (input != null) {
            try {
               input.close();
            } catch (Exception e) {
               logger.warn(e);
            }
         }

         if (outputStream != null) {
            try {
               outputStream.close();
            } catch (Exception e) {
               logger.warn(e);
            }
         }
      }
   }
}
