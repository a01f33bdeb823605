/*
 * Base servlet that builds one JAXB marshaller for the class given to the constructor; subclasses
 * send their payload through marshal.
 */
package com.vmware.cis.mbcs.cmnotification;

import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.xml.sax.SAXException;

//Base servlet that supports JAXB marshalling

public class JaxbServlet extends HttpServlet {
   private Marshaller marshaller;

   public JaxbServlet(String resource, Class<?> clazz) throws SAXException, JAXBException {
      JAXBContext ctx = JAXBContext.newInstance(clazz);
      marshaller = ctx.createMarshaller();
   }

   /**
    * A Marshaller is not thread-safe and the container shares one servlet across request threads,
    * so calls are serialized on this instance.
    */
   public synchronized void marshal(Object element, OutputStream output) throws JAXBException {
      marshaller.marshal(element, output);
   }
}
