/*
 * Converts between SOAP messages, JAXP sources, DOM documents and strings, and copies DOM element
 * trees into SOAPElements under one chosen namespace. The newDocument and toString converters
 * catch their SOAP or transformer exceptions, print the stack trace to standard error and return
 * null, so callers must check for null instead of expecting an exception.
 */
package nl.velretra.aims.common.soap;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.transform.TransformerFactory;

public abstract class SOAPUtils {

   private static TransformerFactory tFactory = TransformerFactory.newInstance();
   
   private static SOAPFactory soapFactory = null;
   /**
    * Creates the shared SOAPFactory on the first call and reuses it afterwards. It is synchronized
    * so that creation and use happen under the class lock, and toSOAP calls it once for every
    * element in the tree.
    */
   private static synchronized SOAPElement createSOAPElement(String name, String nsPrefix, String nsUri) throws SOAPException {
      if(soapFactory==null){
         soapFactory = SOAPFactory.newInstance();
      }
      return soapFactory.createElement(name, nsPrefix, nsUri);
   }
   
   /**
    * Writes the whole message into memory and returns it as text in the platform default charset.
    * It returns the four-letter string "null" both for a null message and when writing fails.
    */
   public static String dumpMessage(javax.xml.soap.SOAPMessage message){
      if(message!=null){
         java.io.ByteArrayOutputStream out;
         try {
            out = new java.io.ByteArrayOutputStream();
            message.writeTo(out);
            out.close();
            return out.toString();
         }catch(javax.xml.soap.SOAPException soapex){
         }catch(java.io.IOException ioex){
         }
      }
      return "null";
   }

   /**
    * Only the SOAP part's content is transformed, so attachments are not part of the resulting
    * Document.
    */
   public static org.w3c.dom.Document newDocument(javax.xml.soap.SOAPMessage msg) {
      try {
         return newDocument(msg.getSOAPPart().getContent());
      }catch(javax.xml.soap.SOAPException soapex) {
         soapex.printStackTrace(System.err);
      }
      return null;
   }

   public static org.w3c.dom.Document newDocument(javax.xml.transform.Source src) {
      try {
         // An identity transformer copies the source unchanged into the DOMResult, whose node is
         // then the new Document.
         javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
         javax.xml.transform.dom.DOMResult result = new javax.xml.transform.dom.DOMResult();
         t.transform(src, result);
         return (org.w3c.dom.Document)result.getNode();
      }catch(javax.xml.transform.TransformerException tex){
         tex.printStackTrace(System.err);
      }
      return null;
   }

   public static String toString(javax.xml.transform.Source src) {
      try {
         javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
         java.io.StringWriter output = new java.io.StringWriter();
         javax.xml.transform.Result result = new javax.xml.transform.stream.StreamResult(output);
         t.transform(src, result);
         return output.toString();
      }catch(javax.xml.transform.TransformerException tex){
         tex.printStackTrace(System.err);
      }
      return null;
   }

   // converts a DOM element to a SOAPElement
   public static SOAPElement toSOAP(org.w3c.dom.Element source, String nsPrefix, String nsUri) throws javax.xml.soap.SOAPException{
      // The DOM node's local name (its node name, in a DOM built without namespaces) becomes the
      // element name, and every element in the tree gets the given prefix and namespace, whatever
      // its own namespace was.
      SOAPElement element = createSOAPElement(source.getLocalName() != null ? source.getLocalName() : source.getNodeName(), nsPrefix, nsUri);
      org.w3c.dom.NodeList list = source.getChildNodes();
      int end = list.getLength();
      for(int i=0; i<end; i++){
         org.w3c.dom.Node node = list.item(i);
         // Only text and element children are copied. Comments, CDATA sections and processing
         // instructions are reported on standard error and dropped, and the source element's
         // attributes are never carried over.
         switch(node.getNodeType()){
         case org.w3c.dom.Node.TEXT_NODE:
            element.addTextNode(node.getNodeValue());
            break;
         case org.w3c.dom.Node.ELEMENT_NODE:
            element.addChildElement(toSOAP((org.w3c.dom.Element)node, nsPrefix, nsUri));
            break;
         default:
            System.err.println("unknown node type: "+node.getNodeType());
            break;
         }
      }
      return element;
  } // toSOAP(org.w3c.dom.Element)
}
