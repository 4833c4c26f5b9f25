package nl.velretra.aims.common.soap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class SOAPMessageMarshalling
{

   public static byte[] toByteArray(SOAPMessage message) throws java.io.IOException, SOAPException {
      // probable size of message is the size of all attachments
      // plus 80 bytes for every attachment (for boundaries etc.)
      // plus 1024 bytes for the SOAP xml
      int probableSize = 1024;
      for(Iterator attachments = message.getAttachments(); attachments.hasNext();) {
         AttachmentPart ap = (AttachmentPart)attachments.next();
         probableSize = probableSize+ap.getSize()+80;
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream(probableSize);
      message.writeTo(baos);
      return baos.toByteArray();
   }

   public static ByteArrayInputStream toInputStream(SOAPMessage message) throws java.io.IOException, SOAPException {
      return new ByteArrayInputStream(toByteArray(message));
   }

   public static SOAPMessage toSOAPMessage(java.io.InputStream is) throws java.io.IOException, SOAPException {
      InputStream in = null;
      if(is.markSupported()){
         in = is;
      }else{
         in = new BufferedInputStream(is);
      }
      in.mark(0);
      StringBuffer boundary = new StringBuffer();
      char ch = '\u0000';
      int pos = 0;
      while(true) {
         int read = in.read();
         if(read == -1){
            in.reset();
            throw new SOAPException("no valid inputstream: unexpected end of data");
         }else{
            ch = (char)read;
            if(((pos<2)&&(ch!='-'))|| ch=='\n' || ch=='\r'){
               break;
            }else{
               if(pos>=2){
                  boundary.append(ch);
               }
            }
         }
         pos++;
      }
      in.reset();
      MimeHeaders mimeHeaders = new MimeHeaders();
      if(boundary.length()==0){
         mimeHeaders.addHeader("Content-Type", "text/xml");
      }else{
         mimeHeaders.addHeader("Content-Type", "multipart/related; type=\"text/xml\"; boundary=\""+boundary.toString()+"\"");
      }
      return MessageFactory.newInstance().createMessage(mimeHeaders, in);
   }

   public static void main(String[] args) {
      try {
         nl.velretra.aims.common.ebxml.ext.DeliveryNotification dn = new nl.velretra.aims.common.ebxml.ext.DeliveryNotification("recipient", true, new nl.velretra.aims.common.util.UTCTimestamp().toString());
         nl.velretra.aims.common.ebxml.Message message = dn.toMessage("messageId", "recipient");
         SOAPMessage soapMessage = message.toSOAP();
         ByteArrayInputStream bais = SOAPMessageMarshalling.toInputStream(soapMessage);
         SOAPMessage revivedSOAPMessage = SOAPMessageMarshalling.toSOAPMessage(bais);
         revivedSOAPMessage.writeTo(System.out);
      }catch(Exception e) {
         e.printStackTrace();
      }
   }
}
