package nl.velretra.aims.common.ebxml;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import nl.velretra.aims.common.util.UTCTimestamp;

/**
 * The ebxml <class>EbxmlMessageFactory</class> is the central interface for 
 * the construction of ebxml messages.  A user should never create ebxml messages
 * directly using the consturctors of the classes <class>Message</class> (or
 * any of its subclasses) or any of their sub classes.  For all of these a
 * reference to this class should be held, obtained through the
 * <method>getMessageFactory()</method> method.
 *
 */
public class EbxmlMessageFactory {

    /**
     * Shared instance, created on the first call to getMessageFactory and kept from then on.
     */
    protected static EbxmlMessageFactory factory = null;

    /**************************** Constructors/Factory ************************/

    protected EbxmlMessageFactory() {
    }

    public static EbxmlMessageFactory getMessageFactory() {
        if (factory == null)
            factory = new EbxmlMessageFactory();
        return factory;
    }

    public Message createMessage() throws SOAPException { return new Message(); }

    /**
     * Uses the one-argument AcknowledgementMessage constructor. toEbxml uses the two-argument form
     * when converting a received message.
     */
    public AcknowledgementMessage createAcknowledgement(SOAPMessage soapMessage) throws EbxmlException, SOAPException {
        return new AcknowledgementMessage(soapMessage);
    }

    // Converts SOAPMessage to ebxml Message.  Use instanceof to detect concrete subclass type.
    public EbxmlMessage toEbxml(SOAPMessage soapMessage) throws SOAPException, EbxmlException {
        EbxmlMessage message;
        SOAPEnvelope soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
        SOAPHeader header = soapEnvelope.getHeader();
        // The message type is chosen only by whether these elements appear in the SOAP header. The
        // body is not examined.
        SOAPElement Acknowledgement = EbxmlUtil.getChildElement(soapEnvelope, header, "Acknowledgement");
        SOAPElement ErrorList = EbxmlUtil.getChildElement(soapEnvelope, header, "ErrorList");

        // ErrorList is checked first, so a header carrying both ErrorList and Acknowledgement
        // becomes an ErrorMessage.
        if (ErrorList != null) {
            System.out.println("EbxmlMessageFactory: Converting SOAPMessage to ebXML ErrorMessage.");
            message = new ErrorMessage(soapMessage);
        } else if (Acknowledgement != null) {
            System.out.println("EbxmlMessageFactory: Converting SOAPMessage to ebXML AcknowledgementMessage.");
            message = new AcknowledgementMessage(soapMessage, true);
        } else {
            // Assume it's just a regular Message type.
            message = new Message(soapMessage);
        }

        // Never null: a header with neither element is converted as a regular Message.
        return message;
    }

    /**
     * Delegates to the message's own toSOAP, so the result depends on the concrete subclass.
     */
    public SOAPMessage toSOAP(EbxmlMessage ebXMLMessage) throws SOAPException, EbxmlException {
        return ebXMLMessage.toSOAP();
    }

    /**********************************************************************************/
    /************************** Extra useful API'ish stuff ****************************/
    /**********************************************************************************/
    public Message createReliableMessage(UTCTimestamp timeToLive) throws SOAPException {
        return new Message(timeToLive);
    }

    public ErrorMessage createErrorMessage() throws SOAPException {
        return new ErrorMessage();
    }

    public ErrorMessage createErrorMessage(SOAPMessage badMessage) throws SOAPException {
        return new ErrorMessage(badMessage);
    }
}
