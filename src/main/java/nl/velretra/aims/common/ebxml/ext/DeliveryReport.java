/*
 * Builds and reads delivery reports that list, for each recipient of an earlier message, whether
 * and when it was delivered, plus optional X.400 reason and diagnostic codes. Entries collect in
 * an ordered list through the addDeliveryInfo overloads, all of which end in the one that appends
 * to the list. toMessage turns the list into an XML document with a DeliveryReport root, stores
 * its text as a single text/plain attachment and marks the header as a report through extension
 * elements. toReport reverses this: it accepts only messages whose MessageType is report and reads
 * recipient entries from the first attachment. main runs that round trip through SOAP bytes and
 * prints the result.
 */
package nl.velretra.aims.common.ebxml.ext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import nl.velretra.aims.common.ebxml.EbxmlException;
import nl.velretra.aims.common.ebxml.EbxmlMessageData;
import nl.velretra.aims.common.ebxml.EbxmlMessageFactory;
import nl.velretra.aims.common.ebxml.EbxmlMessageHeader;
import nl.velretra.aims.common.ebxml.EbxmlMessageId;
import nl.velretra.aims.common.ebxml.Message;
import nl.velretra.aims.common.ebxml.RecipientParty;
import nl.velretra.aims.common.ebxml.SenderParty;
import nl.velretra.aims.common.soap.SOAPMessageMarshalling;
import nl.velretra.aims.common.util.UTCTimestamp;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DeliveryReport
{
    /**
     * Same text as the root element name that toMessage writes; toReport does not check the root
     * name.
     */
    public static final String NAME_REPORT = "DeliveryReport";

    /**
     * Holds DeliveryRecipientInfo entries in the order they were added; duplicates are kept.
     */
    private Vector list = new Vector();

    public DeliveryReport()
    {
    }

    public static DeliveryReport toReport(Message ebxmlMessage)
        throws EbxmlException
    {
        EbxmlMessageHeader header = ebxmlMessage.getEbxmlMessageHeader();

        // Returns null when the header has no ebext MessageType element, and null then fails the
        // check below just like any value other than report.
        String type = ExtMessageHeaderElements.getMessageType(header);

        if(!ExtMessageHeaderElements.MSGTYPE_REPORT.equals(type))
            throw new EbxmlException("not ebXML Delivery Report Message");

        Iterator i = ebxmlMessage.getAttachments();
        AttachmentPart ap = null;

        // Only the first attachment is read; any further attachments are ignored.
        if(i.hasNext())
            ap = (AttachmentPart)i.next();

        if(ap == null)
            throw new EbxmlException("ebXML Delivery Report Message does " +
                                     "not have data attachment");

        DeliveryReport report = new DeliveryReport();

        try
        {
            // retrieve report document
            SAXReader reader = new SAXReader();
            // These three settings stop the parser from loading external entities and external
            // DTDs, so reading the attachment text does not fetch outside resources.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The content is cast to String, which matches the text/plain string that toMessage
            // attaches; any other content raises a ClassCastException that the catch below turns
            // into an EbxmlException.
            Document document = reader.read(new StringReader((String)ap.getContent()));

            Element reportElement = document.getRootElement();

            // iterate through DeliveryRecipientInfo elements
            Iterator recipients = DeliveryRecipientInfo.getObjects(reportElement);

            // Entries are appended in document order, so a round trip keeps the order that
            // toMessage wrote.
            while(recipients.hasNext())
            {
                DeliveryRecipientInfo info = (DeliveryRecipientInfo)recipients.next();
                report.addDeliveryInfo(info);
            }

            return report;
        }
        catch(Exception e)
        {
            // Every failure inside the try, from parsing to reading entries, is reported as one
            // EbxmlException that carries only the original message text.
            throw new EbxmlException("unable to parse data attachment: " + e.getMessage());
        }
    }

    /**
     *  Gets an iterator over all DeliveryRecipientInfo objects.
     */
    public Iterator listIterator()
    {
        // Returns the Vector's fail-fast iterator over the live list, so adding an entry while
        // iterating throws ConcurrentModificationException on the next call.
        return list.iterator();
    }

    /**
     *  Adds delivery info to report.
     *
     *  Caution: at this time no uniqueness check is performed!
     */
    public void addDeliveryInfo(String recipient,
                                boolean delivered,
                                String deliveryTime,
                                short reason,
                                short diagnostic)
    {
        DeliveryRecipientInfo info = new DeliveryRecipientInfo(recipient, delivered, deliveryTime);
        info.setX400Reason(reason);
        info.setX400Diagnostic(diagnostic);

        addDeliveryInfo(info);
    }

    /**
     *  Adds delivery info to report, without X.400 status.
     *
     *  Caution: at this time no uniqueness check is performed!
     */
    public void addDeliveryInfo(String recipient,
                                boolean delivered,
                                String deliveryTime)
    {
        DeliveryRecipientInfo info = new DeliveryRecipientInfo(recipient, delivered, deliveryTime);
        addDeliveryInfo(info);
    }

    /**
     *  Adds the supplied delivery info to report.
     *
     *  Caution: at this time no uniqueness check is performed!
     */
    public void addDeliveryInfo(DeliveryRecipientInfo info)
    {
        list.add(info);
    }

    /**
     * recipient becomes the single To party, typed as x400-address, and messageIdValue becomes the
     * message id. The sender is always the SYSTEM party, and ReportReq and NotifyReq are set to
     * never, so the report itself asks for no further reports or notifications.
     */
    public Message toMessage(String recipient, String messageIdValue)
        throws EbxmlException
    {
        Message message;

        try
        {
            message = new Message();
        }
        catch(SOAPException se)
        {
            // The text of the SOAPException is not passed on.
            throw new EbxmlException("can't create ebXML Message");
        }

        EbxmlMessageHeader header = message.getEbxmlMessageHeader();
        EbxmlMessageData data = header.getEbxmlMessageData();

        header.getEbxmlFromList().addEbxmlParty(new SenderParty(SystemPartyId.SYSTEMPARTYID));
        header.getEbxmlToList().addEbxmlParty(new RecipientParty(recipient, "x400-address"));

        ExtMessageHeaderElements.setMessageType(header, ExtMessageHeaderElements.MSGTYPE_REPORT);

        data.setMessageId(new EbxmlMessageId(messageIdValue));
        data.setTimestamp(new UTCTimestamp());

        ExtMessageHeaderElements.setReportReq(header, ExtMessageHeaderElements.REPORTREQ_NEVER);
        ExtMessageHeaderElements.setNotifyReq(header, ExtMessageHeaderElements.NOTIFYREQ_NEVER);
        ExtMessageHeaderElements.setPriority(header, ExtMessageHeaderElements.PRIORITY_NORMAL);
        ExtMessageHeaderElements.setSensitivity(header, ExtMessageHeaderElements.SENSITIVITY_NOTCONFIDENTIAL);

        // generate report document
        Document document = DocumentFactory.getInstance().createDocument();
        // With an empty list, the document is just an empty DeliveryReport element.
        Element reportElement = document.addElement("DeliveryReport");

        // iterate through items and add them to the DeliveryReport element
        Iterator i = listIterator();

        while(i.hasNext())
        {
            DeliveryRecipientInfo info = (DeliveryRecipientInfo)i.next();
            info.addToElement(reportElement);
        }

        String content = null; // the report document as text

        try
        {
            StringWriter writer = new StringWriter();
            // Serialises the whole document to text so that it can travel as a string attachment.
            document.write(writer);
            content = writer.toString();
        }
        catch(IOException ioe)
        {
            throw new EbxmlException("unable to write report document to string: " + ioe.getMessage());
        }

        // The size is the character count of the text, not its encoded byte length; for example, a
        // 120-character document records 120.
        ExtMessageHeaderElements.setMessageSize(header, content.length());

        // Attached as text/plain, so toReport can read the content back as a String.
        AttachmentPart attachment = message.createAttachmentPart(content, "text/plain");
        // Every report carries this same content id.
        attachment.setContentId("cid:DeliveryReport.xml");

        message.addAttachmentPart(attachment);

        return message;
    }

    /**
     * Builds a four-entry report with two delivered and two undelivered entries, sends it through
     * SOAP bytes and back, then parses and prints it.
     */
    public static void main(String[] args)
    {
        try
        {
            DeliveryReport report = new DeliveryReport();
            String stamp = new UTCTimestamp().toString();
            // populate delivery info list
            report.addDeliveryInfo("recipient-of-original-message-1", true, stamp);
            report.addDeliveryInfo("recipient-of-original-message-2", false, stamp, (short)1, (short)2);
            report.addDeliveryInfo("recipient-of-original-message-3", false, stamp, (short)3, (short)4);
            report.addDeliveryInfo("recipient-of-original-message-4", true, stamp);

            Message ebXMLMessage = report.toMessage("sender-of-original-message", "message-id");
            SOAPMessage soapMessage = ebXMLMessage.toSOAP();

            // Marshalling to bytes and parsing them again shows that the report survives
            // transport, not just the in-memory objects.
            byte[] buffer = SOAPMessageMarshalling.toByteArray(soapMessage);
            soapMessage = SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(buffer));
            ebXMLMessage = (Message)EbxmlMessageFactory.getMessageFactory().toEbxml(soapMessage);

            report = DeliveryReport.toReport(ebXMLMessage);

            EbxmlMessageHeader header = ebXMLMessage.getEbxmlMessageHeader();
            // Prints the first To party, which is the recipient that was passed to toMessage.
            System.out.println("Hi! '" + ((RecipientParty)header.getEbxmlToList().getEbxmlParties().get(0)).getPartyId().getValue() + "'");
            System.out.println("Delivery status for message '" + header.getEbxmlMessageData().getMessageId() + "':");

            Iterator i = report.listIterator();

            while(i.hasNext())
            {
                DeliveryRecipientInfo info = (DeliveryRecipientInfo)i.next();
                System.out.println(info.getDeliveryTime() + " - message was " + (info.isDelivered() ? "" : "NOT ") + "delivered by '" + info.getRecipient() + "'");

                // X.400 codes are printed only for undelivered entries.
                if(!info.isDelivered())
                    System.out.println("X400: reason code: " + info.getX400Reason() + ", diagnostic code: " + info.getX400Diagnostic());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
