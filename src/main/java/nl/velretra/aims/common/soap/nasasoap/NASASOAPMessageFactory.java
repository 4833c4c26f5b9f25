/*
 * Builds request and response SOAP messages whose body holds a single Request or Response element
 * in the nasa namespace, with parameter elements as its children. Callers first turn names and
 * values into elements, for example with createSOAPElements from a Map, and then pass the array to
 * createRequestMessage or createResponseMessage. One instance is handed out by newInstance, and
 * the MessageFactory and SOAPFactory are each created lazily on first use and then reused.
 */
package nl.velretra.aims.common.soap.nasasoap;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

public class NASASOAPMessageFactory
{
   private static NASASOAPMessageFactory instance = null;
   private static MessageFactory factory = null;
   private static SOAPFactory soapFactory = null;

   private NASASOAPMessageFactory(){
   }

   public static NASASOAPMessageFactory newInstance(){
      if(instance==null){
         instance = new NASASOAPMessageFactory();
      }
      return instance;
   }

   /**
    * Each call returns a new message from the one MessageFactory created on the first call.
    */
   private static SOAPMessage createMessage() throws SOAPException {
      if(factory==null){
         factory = MessageFactory.newInstance();
      }
      return factory.createMessage();
   }

   public SOAPMessage createRequestMessage(String service, String action, SOAPElement[] parameters) throws SOAPException {
      SOAPMessage request = createMessage();
      SOAPPart sp = request.getSOAPPart();
      SOAPEnvelope env = sp.getEnvelope();
      SOAPHeader hdr = env.getHeader();
      // The empty header is detached so that the envelope carries only the body.
      hdr.detachNode();
      SOAPBody body = env.getBody();
      SOAPBodyElement requestElement = body.addBodyElement(env.createName("Request", "nasa", "http://www.velretra.nl/schemas/nasasoap"));
      // The service and action attributes are unqualified because they are made from a plain name.
      requestElement.addAttribute(env.createName("service"), service);
      requestElement.addAttribute(env.createName("action"), action);
      // A null array gives a Request element with no children; otherwise elements are appended in
      // array order.
      if(parameters!=null){
         int n = parameters.length;
         for(int i=0; i<n; i++){
            requestElement.addChildElement(parameters[i]);
         }
      }
      return request;
   }

   public SOAPMessage createResponseMessage(String result) throws SOAPException {
      // Passing null parameters gives a Response that carries only the result attribute.
      return createResponseMessage(result, null);
   }

   public SOAPMessage createResponseMessage(String result, SOAPElement[] parameters) throws SOAPException {
      SOAPMessage response = createMessage();
      SOAPPart sp = response.getSOAPPart();
      SOAPEnvelope env = sp.getEnvelope();
      SOAPHeader hdr = env.getHeader();
      hdr.detachNode();
      SOAPBody body = env.getBody();
      SOAPBodyElement responseElement = body.addBodyElement(env.createName("Response", "nasa", "http://www.velretra.nl/schemas/nasasoap"));
      responseElement.addAttribute(env.createName("result"), result);
      if(parameters!=null){
         int n = parameters.length;
         for(int i=0; i<n; i++){
            responseElement.addChildElement(parameters[i]);
         }
      }
      return response;
   }

   public SOAPElement createSOAPElement(String name) throws SOAPException {
      SOAPFactory factory = getSOAPFactory();
      return factory.createElement(name, "nasa", "http://www.velretra.nl/schemas/nasasoap");
   }

   /**
    * Each map entry becomes one nasa element named by the key, with the value as its text. Keys
    * and values must be Strings or the casts throw ClassCastException. The order follows the map's
    * iteration order, and an empty map gives an empty array.
    */
   public SOAPElement[] createSOAPElements(Map source) throws SOAPException {
      Vector result = new Vector(source.size());
      Iterator it = source.entrySet().iterator();
      String key = null;
      String value = null;
      while(it.hasNext()){
         Map.Entry entry = (Map.Entry)it.next();
         key = (String)entry.getKey();
         value = (String)entry.getValue();
         SOAPElement element = createSOAPElement(key);
         element.addTextNode(value);
         result.add(element);
      }
      return (SOAPElement[])result.toArray(new SOAPElement[result.size()]);
   }

   private static synchronized SOAPFactory getSOAPFactory() throws SOAPException {
      if(soapFactory==null){
         soapFactory = SOAPFactory.newInstance();
      }
      return soapFactory;
   }

}
