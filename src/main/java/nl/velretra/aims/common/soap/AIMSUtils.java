/*
 * Looks up attributes and child elements of a SOAPElement, building the qualified names it needs
 * from the given envelope. Child lookups come in two families: the Nasa variants match names in
 * the nasa namespace, and the others match names in the aims namespace. Each single-child method
 * takes the first match from its iterator counterpart and returns null when there is none.
 */
package nl.velretra.aims.common.soap;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

public class AIMSUtils
{



   /**
    * The attribute name is created without prefix or namespace, so only unqualified attributes
    * match.
    */
   public static String getAttributeValue(SOAPEnvelope envelope, SOAPElement element, String name) throws SOAPException {
      Name localName = envelope.createName(name);
      return element.getAttributeValue(localName);
   }

   public static SOAPElement getNasaChild(SOAPEnvelope envelope, SOAPElement element, String name) throws SOAPException {
      Iterator children = getNasaChildren(envelope, element, name);
      if(children.hasNext()){
         return (SOAPElement)children.next();
      }else{
         return null;
      }
   }

   public static Iterator getNasaChildren(SOAPEnvelope envelope, SOAPElement element, String name) throws SOAPException {
      return element.getChildElements(createNasaName(envelope, name));
   }

   public static SOAPElement getChild(SOAPEnvelope envelope, SOAPElement element, String name) throws SOAPException {
      Iterator children = getChildren(envelope, element, name);
      if(children.hasNext()){
         return (SOAPElement)children.next();
      }else{
         return null;
      }
   }

   public static Iterator getChildren(SOAPEnvelope envelope, SOAPElement element, String name) throws SOAPException {
      return element.getChildElements(createName(envelope, name));
   }


   protected static Name createName(SOAPEnvelope envelope, String name) throws SOAPException {
      return envelope.createName(name, "aims", "http://www.velretra.nl/schemas/aims");
   }

   /**
    * Works like createName but with the nasa prefix and URI, and is used by the Nasa lookups.
    */
   protected static Name createNasaName(SOAPEnvelope envelope, String name) throws SOAPException {
      return envelope.createName(name, "nasa", "http://www.velretra.nl/schemas/nasasoap");
   }
}
