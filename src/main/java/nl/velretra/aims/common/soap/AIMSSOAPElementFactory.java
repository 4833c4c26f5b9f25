/*
 * Builds SOAP elements in the aims namespace, either as single elements holding text or by copying
 * a DOM element tree through SOAPUtils. One shared instance is handed out by newInstance, and one
 * SOAPFactory is created lazily on first use and then reused by later calls.
 */
package nl.velretra.aims.common.soap;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

/**
 * This factory produces SOAPElements
 */
public class AIMSSOAPElementFactory
{
   private static AIMSSOAPElementFactory instance = null;
   private static SOAPFactory soapFactory = null;

   private AIMSSOAPElementFactory(){
   }

   public static AIMSSOAPElementFactory newInstance(){
      if(instance==null){
         instance = new AIMSSOAPElementFactory();
      }
      return instance;
   }

   /**
    * Synchronized so that the lazy creation of the shared SOAPFactory happens under the class
    * lock.
    */
   private static synchronized SOAPFactory getSOAPFactory() throws SOAPException {
      if(soapFactory==null){
         soapFactory = SOAPFactory.newInstance();
      }
      return soapFactory;
   }

   public SOAPElement createTextNodeElement(String name, String value) throws SOAPException {
      SOAPFactory factory = getSOAPFactory();
      SOAPElement element = factory.createElement(name, "aims", "http://www.velretra.nl/schemas/aims");
      element.addTextNode(value);
      return element;
   }

   public static SOAPElement toSOAP(org.w3c.dom.Element source) throws SOAPException {
      return SOAPUtils.toSOAP(source,"aims", "http://www.velretra.nl/schemas/aims");
   } // toSOAP

}
