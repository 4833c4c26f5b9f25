/*
 * Holds one recipient's delivery status and converts it to and from a Recipient XML element. The
 * recipient name goes in the element text, with status and deliverytime as attributes. Reason and
 * diagnostic attributes are added only for a failed delivery with nonzero codes. addToElement
 * writes the element; getObject reads the first Recipient child and getObjects reads all of them,
 * both through parseRecipientElement.
 */
package nl.velretra.aims.common.ebxml.ext;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import nl.velretra.aims.common.ebxml.EbxmlException;
import nl.velretra.aims.common.util.UTCTimestamp;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * The DeliveryRecipientInfo class holds the status information of a delivered
 * ebXML message for a recipient -- for an element of the
 * Delivery Notification Element.
 *
 */
public class DeliveryRecipientInfo {

    public static final String NAME_RECIPIENT    = "Recipient";
    public static final String ATTR_STATUS       = "status";
    public static final String ATTR_DELIVERYTIME = "deliverytime";
    public static final String ATTR_REASON       = "reason";
    public static final String ATTR_DIAGNOSTIC   = "diagnostic";

    public static final String VALUE_DELIVERED    = "delivered";
    public static final String VALUE_NOTDELIVERED = "notdelivered";

    /**
     * 0 marks "not set" for both codes, so an X400 code of 0 cannot be carried: it is never
     * written and reads back as absent.
     */
    public static final short REASON_ABSENT     = 0;
    public static final short DIAGNOSTIC_ABSENT = 0;

    private String  recipient;
    private boolean delivered;
    private short   reason;
    private short   diagnostic;
    /**
     * Kept as the text given or read; only addToElement passes it through UTCTimestamp.
     */
    private String  deliveryTime;

    /**
     * Constructs a new DeliveryRecipientInfo object.
     * <p>
     * The constructor's arguments are the recipient of the message,
     * whether the message was delivered succesfully or not,
     * and the time of (non-)delivery.
     *
     */
    public DeliveryRecipientInfo(String recipient, boolean delivered,
                                   String deliveryTime) {
        this.recipient = recipient;
        this.delivered = delivered;
        this.deliveryTime = deliveryTime;
        // Both codes start absent; DeliveryNotification's five-argument constructor sets them
        // afterwards.
        this.reason = REASON_ABSENT;
        this.diagnostic = DIAGNOSTIC_ABSENT;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public boolean isDelivered() {
        return this.delivered;
    }

    public String getDeliveryTime() {
        return this.deliveryTime;
    }

    public void setX400Reason(short reason) {
        this.reason = reason;
    }

    public void setX400Diagnostic(short diagnostic) {
        this.diagnostic = diagnostic;
    }

    public short getX400Reason() {
        return this.reason;
    }

    public short getX400Diagnostic() {
        return this.diagnostic;
    }

    public void addToElement(Element rootElement) throws EbxmlException {
        Element recipientElement = rootElement.addElement(NAME_RECIPIENT);
        recipientElement.addText(getRecipient());
        recipientElement.addAttribute(ATTR_STATUS, this.isDelivered() ? VALUE_DELIVERED : VALUE_NOTDELIVERED);
        // The attribute holds UTCTimestamp's rendering of the stored text, not the stored text
        // itself.
        recipientElement.addAttribute(ATTR_DELIVERYTIME, new UTCTimestamp(getDeliveryTime()).toString());
        // add additional X400 reason and diagnostic features if not delivered
        if (!isDelivered()) {
            if (getX400Reason() != REASON_ABSENT) {
                recipientElement.addAttribute(ATTR_REASON, Short.toString(getX400Reason()));
            }
            if (getX400Diagnostic() != DIAGNOSTIC_ABSENT) {
                recipientElement.addAttribute(ATTR_DIAGNOSTIC, Short.toString(getX400Diagnostic()));
            }
        }
    }

    public static DeliveryRecipientInfo getObject(Element rootElement) throws EbxmlException {
        // element returns only the first Recipient child; any further ones are ignored here.
        Element recipientElement = rootElement.element(DeliveryRecipientInfo.NAME_RECIPIENT);
        if (recipientElement == null) {
            throw new EbxmlException("no Recipient element in data attachment");
        }
        return parseRecipientElement(recipientElement);
    }

    /**
     * Unlike getObject, this collects every Recipient child in document order and fails only when
     * there is none.
     */
    public static Iterator getObjects(Element rootElement) throws EbxmlException {
        List recipients    = new Vector();
        Iterator recipientElements = rootElement.elementIterator(DeliveryRecipientInfo.NAME_RECIPIENT);
        if (!recipientElements.hasNext()) {
            throw new EbxmlException("no Recipient element(s) in data attachment");
        }
        while (recipientElements.hasNext()) {
            Element recipientElement = (Element) recipientElements.next();
            recipients.add(parseRecipientElement(recipientElement));
        }
        return recipients.iterator();
    }

    private static DeliveryRecipientInfo parseRecipientElement(Element recipientElement) throws EbxmlException {
        DeliveryRecipientInfo info = null;
        Attribute status = recipientElement.attribute(ATTR_STATUS);
        // status and deliverytime are required; reason and diagnostic are optional.
        if (status == null) {
            throw new EbxmlException("no status attribute element in data attachment");
        }
        Attribute deliverytime = recipientElement.attribute(ATTR_DELIVERYTIME);
        if (deliverytime == null) {
            throw new EbxmlException("no deliverytime attribute element in data attachment");
        }
        // delivered is true only for the exact text "delivered"; "notdelivered" and any other
        // value give false. The element's text becomes the recipient.
        info = new DeliveryRecipientInfo(recipientElement.getText(),
                                           VALUE_DELIVERED.equals(status.getText()),
                                           deliverytime.getText());
        // optional: parse as addition X400 reason and diagnostic features
        Attribute reason = recipientElement.attribute(ATTR_REASON);
        if (reason != null) {
            try {
                // The value must parse as a short, -32768 to 32767. For example "40000" or "abc"
                // throws NumberFormatException, which is turned into EbxmlException.
                info.setX400Reason(Short.parseShort(reason.getValue()));
            } catch (NumberFormatException nfe) {
                throw new EbxmlException("invalid value for reason attribute element in data attachment");
            }
        }
        Attribute diagnostic = recipientElement.attribute(ATTR_DIAGNOSTIC);
        if (diagnostic != null) {
            try {
                // Same range and failure rule as reason; an attribute value of "0" leaves the code
                // absent.
                info.setX400Diagnostic(Short.parseShort(diagnostic.getValue()));
            } catch (NumberFormatException nfe) {
                throw new EbxmlException("invalid value for diagnostic attribute element in data attachment");
            }
        }
        return info;
    }

}
