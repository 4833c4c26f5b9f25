/*
 * Builds and reads delivery-status notification messages. A notification wraps one
 * DeliveryRecipientInfo. toMessage writes it as a DeliveryNotification XML document into a
 * plain-text attachment of a new ebXML Message whose message-type extension is "notify".
 * toNotification reverses this: it checks that type, parses the first attachment and rebuilds the
 * recipient info from the first Recipient element. The outgoing header goes from the system party
 * to an x400-address recipient and carries the given message id and a new timestamp.
 */
package nl.velretra.aims.common.ebxml.ext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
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
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The DeliveryNotification class represents the notification
 * of a delivery status of an ebXML message.
 */
public class DeliveryNotification {

    /**
     * Root element name of the notification XML, also used in the attachment content id
     * "cid:DeliveryNotification.xml".
     */
    public static final String NAME_NOTIFICATION = "DeliveryNotification";

    /**
     * The single recipient status this notification carries. It is set once in a constructor and
     * serialized by toMessage.
     */
    private DeliveryRecipientInfo info;

    /**
     * Constructs a new DeliveryNotification object.
     * <p>
     * The constructor's arguments are the recipient of the original message,
     * whether the original message was delivered succesfully or not,
     * and the time of delivery, as well as the X400 reject reason and
     * diagnostics.
     *
     */
    public DeliveryNotification(String recipient, boolean delivered,
                                String deliveryTime,
                                short reason, short diagnostic) {
        // Delegates first so that info exists before the codes are set on it. A reason or
        // diagnostic of 0 counts as absent and is not written.
        this(recipient, delivered, deliveryTime);
        info.setX400Reason(reason);
        info.setX400Diagnostic(diagnostic);
    }

    /**
     * Constructs a new DeliveryNotification object.
     * <p>
     * The constructor's arguments are the recipient of the original message,
     * whether the original message was delivered succesfully or not,
     * and the time of delivery.
     *
     */
    public DeliveryNotification(String recipient, boolean delivered,
                                String deliveryTime) {
        this(new DeliveryRecipientInfo(recipient, delivered, deliveryTime));
    }

    /**
     * Used by toNotification to wrap recipient info parsed from an attachment.
     */
    private DeliveryNotification(DeliveryRecipientInfo info) {
        this.info = info;
    }

    public static DeliveryNotification toNotification(Message message) throws EbxmlException {
        EbxmlMessageHeader header = message.getEbxmlMessageHeader();
        // The message-type extension must be exactly "notify", the value toMessage writes. A
        // missing or different value is rejected before any attachment is looked at.
        if (!"notify".equals(ExtMessageHeaderElements.getMessageType(header))) {
            throw new EbxmlException("not ebXML Delivery Notification Message");
        }
        // Only the first attachment is read and any others are ignored; a message with no
        // attachment fails just below.
        Iterator i = message.getAttachments();
        AttachmentPart ap = null;
        if (i.hasNext()) {
            ap = (AttachmentPart) i.next();
        }
        if (ap == null) {
            throw new EbxmlException("ebXML Delivery Notification Message does not have data attachment");
        }
        DeliveryNotification notification = null;
        try {
            SAXReader reader = new SAXReader();
            // External general and parameter entities and external DTD loading are switched off,
            // so parsing uses only the attachment's own text.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The content is cast to String, matching the string attachment toMessage creates;
            // other content types fail the cast and end in the catch below.
            Document document = reader.read(new StringReader((String) ap.getContent()));
            Element notificationElement = document.getRootElement();
            // only the first recipient element is used
            DeliveryRecipientInfo info = DeliveryRecipientInfo.getObject(notificationElement);
            notification = new DeliveryNotification(info);
        } catch (Exception e) {
            // Every failure in the block is rethrown as EbxmlException with only the cause's
            // message. This includes a parse error, a cast failure, or the missing-Recipient
            // exception from getObject.
            throw new EbxmlException("unable to parse data attachment: " + e.getMessage());
        }
        return notification;
    }

    public DeliveryRecipientInfo getDeliveryInfo() {
        return info;
    }

    /**
     * Returns an ebXML Message object which will deliver the notification
     * message.
     * @param messageId   the id of the message for which this notification
     *                    message is created
     * @param recipient   the recipient of this notification message
     */
    public Message toMessage(String messageId, String recipient) throws EbxmlException {
        Message message = null;
        try {
            message = new Message();
        } catch (SOAPException se) {
            throw new EbxmlException("can't create ebXML Message: " + se.getMessage());
        }
        EbxmlMessageHeader header = message.getEbxmlMessageHeader();
        EbxmlMessageData data = header.getEbxmlMessageData();
        // set process specific elements
        header.getEbxmlFromList().addEbxmlParty(new SenderParty(SystemPartyId.SYSTEMPARTYID));
        // The recipient is an X400 extended-address string such as "TYPE=form11,CTN=NL", as
        // produced by AddressInformation.encode.
        header.getEbxmlToList().addEbxmlParty(new RecipientParty(recipient, AddressInformation.PARTY_ID_TYPE_X400));
        // set extension elements
        ExtMessageHeaderElements.setMessageType(header, "notify");
        // ebXML header elements
        data.setMessageId(new EbxmlMessageId(messageId));
        data.setTimestamp(new UTCTimestamp());
        // other extension elements
        ExtMessageHeaderElements.setReportReq(header, "never");
        ExtMessageHeaderElements.setNotifyReq(header, "never");
        ExtMessageHeaderElements.setPriority(header, "normal");
        ExtMessageHeaderElements.setSensitivity(header, "not conf");
        // add the Delivery Notification content
        Document document = DocumentFactory.getInstance().createDocument();
        Element notificationElement = document.addElement(NAME_NOTIFICATION);
        // Here info is still the DeliveryRecipientInfo field. The String local named info declared
        // just below shadows it, so this call must stay above that declaration.
        info.addToElement(notificationElement);
        // create data attachment body
        String info = null;
        try {
            StringWriter writer = new StringWriter();
            // Serializes the DeliveryNotification root with its Recipient child, whose text is the
            // recipient and whose attributes hold status and deliverytime.
            document.write(writer);
            info = writer.toString();
        } catch (IOException e) {
            throw new EbxmlException("unable to write notification document to string: " + e.getMessage());
        }
        // The recorded size is the char count of the XML string, not a byte count in any encoding.
        ExtMessageHeaderElements.setMessageSize(header, info.length());
        // add the data attachment
        AttachmentPart attachment = message.createAttachmentPart(info, "text/plain");
        attachment.setContentId("cid:" + NAME_NOTIFICATION + ".xml");
        message.addAttachmentPart(attachment);
        return message;
    }

    /**
     * Round-trip demo: each notification becomes a Message, is marshalled to SOAP bytes and back,
     * and is parsed again. The second is not delivered and carries reason 1 and diagnostic 2, so
     * its codes are printed.
     */
    public static void main(String[] args) {
        try {
            List notifications = new Vector();
            notifications.add(new DeliveryNotification("recipient-of-original-message1", true, new UTCTimestamp().toString()));
            notifications.add(new DeliveryNotification("recipient-of-original-message2", false, new UTCTimestamp().toString(), (short) 1, (short) 2));
            Iterator i = notifications.iterator();
            while (i.hasNext()) {
                DeliveryNotification notification = (DeliveryNotification) i.next();
                Message ebXMLMessage = notification.toMessage("message-id-of-original-message", "originator-of-original-message");
                SOAPMessage soapMessage = ebXMLMessage.toSOAP();
                byte[] buffer = SOAPMessageMarshalling.toByteArray(soapMessage);
                soapMessage = SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(buffer));
                ebXMLMessage = (Message) EbxmlMessageFactory.getMessageFactory().toEbxml(soapMessage);
                notification = DeliveryNotification.toNotification(ebXMLMessage);
                EbxmlMessageHeader header = ebXMLMessage.getEbxmlMessageHeader();
                DeliveryRecipientInfo info = notification.getDeliveryInfo();
                System.out.println("Hi! '" + ((RecipientParty) header.getEbxmlToList().getEbxmlParties().get(0)).getPartyId().getValue() + "'");
                System.out.println("Delivery status for message '" + header.getEbxmlMessageData().getMessageId() + "':");
                // The parsed deliverytime attribute text is passed through UTCTimestamp again for
                // display.
                System.out.println(new UTCTimestamp(info.getDeliveryTime()).toString() + " - message was " + (info.isDelivered() ? "" : "NOT ") + "read by '" + info.getRecipient() + "'");
                if (!info.isDelivered()) {
                    System.out.println("X400: reason code: " + info.getX400Reason() + ", diagnostic code: " + info.getX400Diagnostic());
                }
                System.out.println();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
