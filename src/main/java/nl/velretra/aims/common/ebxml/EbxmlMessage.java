package nl.velretra.aims.common.ebxml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import nl.velretra.aims.common.util.UTCTimestamp;

/**
 * This is the "base" class for ebxml messages.  Currently there are 3 concrete
 * sub-classes extending this class:
 *
 * <ul>
 * <li>class <class>Message</class> - represents a valid ebxml Message comprised of
 *      a standard ebxml & autonomous manifest.  Reliable Messaging is supported
 *      by this class and the addition of sequencing information is accomplished
 *      using the inherited <class>EbxmlMessageHeader</class>.
 * <li>class <class>ErrorMessage</class> - represents an ebxml ErrorMessage,
 *      compliant with v1.1 of the Reliable Messaging Requirements/Behaviours
 *      of the ebxml Message Service Specification.
 * <li>class <class>AcknowledgementMessage</class> - represents an ebxml
 *      AcknowledgmentMessage, compliant with v1.1 of the Reliable Messaging
 *      Requirements/Behaviours of the ebxml Message Service Specification.
 * </ul>
 *
 */
public abstract class EbxmlMessage
    implements Serializable
{

    /********************* SOAP 1.1 Support Variables *************************/
    protected MessageFactory soapMsgFactory;

    /**
     * The underlying <class>SOAPMessage</class> that this ebxml message wraps.
     */
    protected SOAPMessage soapMessage;

    /**
     * The <class>SOAPEnvelope</class> for the SOAP document.
     */
    protected SOAPEnvelope soapEnvelope;

    /**
     * The <class>SOAPHeader</class> for the SOAP document. 
     */
    protected SOAPHeader soapHeader;

    /**
     * The <class>SOAPBody</class> for the SOAP document.
     */
    protected SOAPBody soapBody;


    /***************************** ebxml Header *******************************/
    protected EbxmlMessageHeader ebxmlMsgHeader;


    /***************************** ebxml Payload Manifest *********************/
    protected EbxmlManifest manifest;

    /****************************** Miscellaneous *****************************/
    protected boolean needsPacking = true;

    /**
     * Builds an empty SOAP message and caches its envelope, header and body. These cached
     * references must be refreshed whenever the header or body node is replaced, as clearSoap
     * does.
     */
    protected EbxmlMessage() throws SOAPException {
        // SOAP Envelope
        soapMsgFactory = MessageFactory.newInstance();
        // MessageFactory.newInstance picks the platform's SAAJ implementation, so the message type
        // depends on the runtime configuration.
        soapMessage = soapMsgFactory.createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        soapEnvelope = soapPart.getEnvelope();
        soapHeader = soapEnvelope.getHeader();
        soapBody = soapEnvelope.getBody();

        // ebxml Message Header
        this.ebxmlMsgHeader = new MessageHeader();

        // Autonomous Manifest
        this.manifest = new EbxmlManifest();
    }

    /**
     * Removing any existing soap header/body.
     */
    protected void clearSoap() throws SOAPException {
        // The old header is recycled before a new one is added. In SAAJ, addHeader throws
        // SOAPException while the envelope still has a header, so this order is required.
        soapEnvelope.getHeader().recycleNode();
        soapEnvelope.addHeader();

        // The same applies to the body: addBody throws while a body is still present.
        soapEnvelope.getBody().recycleNode();
        soapEnvelope.addBody();

        // saveChanges runs only when SAAJ reports unsaved changes.
        if (soapMessage.saveRequired())
            soapMessage.saveChanges();

        // Re-read the envelope, header and body after saving. Otherwise the cached fields would
        // still point at the recycled nodes.
        soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
        soapHeader = soapEnvelope.getHeader();
        soapBody = soapEnvelope.getBody();
    }

    /**
     * Create an ebxml Reliable Message.
     */
    protected EbxmlMessage(UTCTimestamp timeToLive) throws SOAPException {
        // SOAP Envelope
        soapMsgFactory = MessageFactory.newInstance();
        // This is the same SOAP setup as the no-argument constructor. Only the MessageHeader
        // differs, because it takes the time-to-live.
        soapMessage = soapMsgFactory.createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        soapEnvelope = soapPart.getEnvelope();
        soapHeader = soapEnvelope.getHeader();
        soapBody = soapEnvelope.getBody();

        // ebxml Message Header
        this.ebxmlMsgHeader = new MessageHeader(timeToLive);

        // Autonomous Manifest
        this.manifest = new EbxmlManifest();
    }

    /**
     * Create an ebxml Message which can be sent in reply to a receipt of a
     * SOAPMessage.  This could be used to return an ebxml Error or an ebxml
     * AcknowledgementMessage. The ConversationId and RefToMessageId is filled
     * using the SOAP Body tunnel msg received.
     */
    protected EbxmlMessage(SOAPMessage receivedMessage) throws EbxmlException, SOAPException {
        // The received message is first converted in full through the factory, only to read its
        // ConversationId and MessageId. Any failure in that conversion throws before this object's
        // SOAP message exists.
        String conversationId = null;
        EbxmlMessageId refToMessageId;

        // Extract ConversationId and MessageId from received message for creation.
        EbxmlMessage message = EbxmlMessageFactory.getMessageFactory().toEbxml(receivedMessage);
        EbxmlMessageHeader messageHeader = message.getEbxmlMessageHeader();
        // The reply keeps the received ConversationId, so both messages carry the same
        // conversation.
        conversationId = messageHeader.getConversationId();
        System.out.println("EbxmlMessage(SOAPMessage): Setting ConversationId = " + conversationId);

        // Get the passed in Message's Message-Id - this will be our RefToMessageId;
        EbxmlMessageData messageData = messageHeader.getEbxmlMessageData();
        // The received MessageId becomes this message's RefToMessageId.
        refToMessageId = messageData.getMessageId();
        System.out.println("EbxmlMessage(SOAPMessage): Setting RefToMessageId = " + refToMessageId);

        // SOAP Envelope
        soapMsgFactory = MessageFactory.newInstance();
        // The SOAP message is created only after parsing succeeds. A received message that cannot
        // be converted never gets this far.
        soapMessage = soapMsgFactory.createMessage();
        SOAPPart soapPart = soapMessage.getSOAPPart();
        soapEnvelope = soapPart.getEnvelope();
        soapHeader = soapEnvelope.getHeader();
        soapBody = soapEnvelope.getBody();

        // ebxml Message Header
        this.ebxmlMsgHeader = new MessageHeader(conversationId, refToMessageId);

        // Autonomous Manifest
        this.manifest = new EbxmlManifest();
    }

    /**
     * Accessors/Mutators for the ebxml MessageHeader.
     */
    public EbxmlMessageHeader getEbxmlMessageHeader() { return ebxmlMsgHeader; }
    /**
     * Replaces the header object only. This call does not change any element in the SOAP header.
     */
    public void setEbxmlMessageHeader(EbxmlMessageHeader messageHeader) { ebxmlMsgHeader = messageHeader; }

    /**
     * Accessor for the <class>EbxmlManifest</class> of this message.
     */
    public EbxmlManifest getEbxmlManifest() { return manifest; }

    /**
     * NOTE: Returns a <code>SOAPMessage</code> representing the ebxml Message
     * with all headers/body/attachments.
     */
    public abstract SOAPMessage toSOAP() throws SOAPException, EbxmlException;

    /**
     *
     * VERFIFY that the object is a valid ebxml Message compliant to v1.1 of
     * the ebxml Message Service Spec.  See version 1.1 available for references.
     * @throws nl.velretra.aims.common.ebxml.EbxmlException
     */
    protected abstract void verify() throws EbxmlException;

    /**
     * This method is intended for use in Message construction.  It should
     * arrange all of the internal data structures in the preparation for
     * sending/storing.
     * @throws nl.velretra.aims.common.ebxml.EbxmlException
     */
    public abstract void pack() throws SOAPException, EbxmlException;

    /****** Some pass-through methods based on the SOAPMessage object. *********/
    
    public SOAPEnvelope getSOAPEnvelope() { return soapEnvelope; }

    /**
     * Adds the given <code>AttachmentPart</code> object to this
     * <code>SOAPMessage</code> object.
     *
     * @param attachmentPart an <code>AttachmentPart</code> object that is to
     * become part of this <code>SOAPMessage</code> object
     */
    public void addAttachmentPart(AttachmentPart attachmentPart) {
        // The attachment goes straight onto the wrapped SOAPMessage. The manifest is not updated
        // by this call.
        soapMessage.addAttachmentPart(attachmentPart);
    }

    /**
     * Gets a count of the number attachments in this message. This count does not
     * include the SOAP part.
     *
     * @return the number of <code>AttachmentPart</code> objects that are
     * part of this <code>SOAPMessage</code> object
     */
    public int countAttachments() {
        // Counts attachments on the wrapped SOAPMessage only, not manifest entries.
        return soapMessage.countAttachments();
    }

    /**
     * Creates a new empty <code>AttachmentPart</code> object. Note that the
     * method <code>addAttachmentPart</code> must be called with this new <code>
     * AttachmentPart</code> object as the parameter in order for it to become
     * an attachment to this <code>SOAPMessage</code> object.
     * @return an <code>AttachmentPart</code> object that is initially empty
     */
    public AttachmentPart createAttachmentPart() {
        return soapMessage.createAttachmentPart();
    }

    /**
     * Creates an <code>AttachmentPart</code> object and populates it with
     * the specified data of the specified content type. Note that the
     * method <code>addAttachmentPart</code> must be called with this new <code>
     * AttachmentPart</code> object as the parameter in order for it to become
     * an attachment to this <code>SOAPMessage</code> object.
     *
     * @param content an <code>Object</code> containing the content for
     * the attachment
     * @param contentType a <code>String</code> object identifying the MIME type
     * of the content
     * @return an instance of the <code>AttachmentPart</code> class that has its
     * parameter set
     *
     * @throws IllegalArgumentException if the contentType parameter
     * does not match the type of the content
     * object, or if there was no <code>DataContentHandler</code>
     * object for this content object.
     */
    public AttachmentPart createAttachmentPart(Object content, String contentType) {
        return soapMessage.createAttachmentPart(content, contentType);
    }

    /**
     * Gets a new <code>AttachmentPart</code> object that contains the data found
     * at the specified <code>DataHandler</code> object. Note that the
     * method <code>addAttachmentPart</code> must be called with this new <code>
     * AttachmentPart</code> as the parameter in order for it to become
     * an attachment to this <code>SOAPMessage</code> object.
     * <P>
     * The returned <code>AttachmentPart</code> object will have already
     * made the datahandler data available to itself so the original datahandler can
     * be safely modified or closed after this call. Subsequent modification to the
     * original dataHandler will not be reflected in the <code>AttachmentPart</code>
     * object.
     *
     * @param dataHandler the <code>DataHandler</code> object for the new
     * <code>AttachmentPart</code> being created
     * @return the new <code>AttachmentPart</code> that is created.
     */
    public AttachmentPart createAttachmentPart(DataHandler dataHandler) {
        return soapMessage.createAttachmentPart(dataHandler);
    }

    /**
     * Retrieves all the <code>AttachmentPart</code> objects that are part of
     * this <code>SOAPMessage</code> object. This method does not return the SOAP
     * part.
     * If there are no attachments in this <code>SOAPMessage</code> object, this
     * method returns an empty <code>java.util.Iterator</code> object.
     *
     * @return an iterator over all attachments in this message
     *
     */
    public Iterator getAttachments() {
        // Iterates the wrapped message's attachments, not the manifest.
        return soapMessage.getAttachments();
    }

    /**
     * Retrieves all the <code>AttachmentPart</code> objects that have header
     * entries that match the specified headers. Note that a returned attachment
     * could have headers in addition to those specified.
     * Returns an empty iterator if no <code>AttachmentPart</code> objects match
     * the specified headers.
     *
     * @param headers a {@link MimeHeaders} object containing the MIME headers
     * for which to search
     * @return an iterator over all attachments that have a header that matches
     * one of the given headers
     *
     */
    public Iterator getAttachments(MimeHeaders headers) {
        return soapMessage.getAttachments(headers);
    }

    /**
     * Returns the description of the content of this message.
     *
     * @return a description of this message or <code>null</code> if no
     * description exists
     */
    public String getContentDescription() { return soapMessage.getContentDescription(); }

    /**
     * Retrieves all the headers for this <code>SOAPMessage</code> object as
     * a {@link MimeHeaders} object.
     *
     * @return a <code>MimeHeaders</code> object containing the <code>MimeHeader</code>
     * objects
     */
    public MimeHeaders getMimeHeaders() { return soapMessage.getMimeHeaders(); }

    /**
     * Get the SOAP Part of this <code>SOAPMessage</code> object.
     *
     * @return the <code>SOAPPart</code> object for this
     * <code>SOAPMessage</code> object
     */
    public SOAPPart getSOAPPart() { return soapMessage.getSOAPPart(); }

    /**
     * Removes all the <code>AttachmentPart</code> objects that have been added
     * to this <code>SOAPMessage</code> object.
     * <P>
     * This method does not touch the SOAP part.
     */
    public void removeAllAttachments() {
        // Removes attachments from the SOAP message only. Manifest entries stay as they are.
        soapMessage.removeAllAttachments();
    }

    /**
     * Updates this <code>SOAPMessage</code> object with all the changes that
     * have been made to it. This method is called automatically when a
     * message is sent or written to by the methods
     * {@link SOAPMessage#writeTo(java.io.OutputStream)},
     * {@link javax.xml.soap.SOAPConnection#call(javax.xml.soap.SOAPMessage,Object)}
     * and {@link javax.xml.messaging.ProviderConnection#send(Message)}. However, if the changes
     * are to be sent using some other means, the method <code>saveChanges</code>
     * must be called in order to save the changes. The method
     * <code>saveChanges</code> also generates a message ID if one does not
     * already exist.
     *
     * @exception SOAPException if there is a problem saving changes to this
     * message.
     */
    public void saveChanges() throws SOAPException {
        soapMessage.saveChanges();
    }

    /**
     * Checks to see if any changes have been made to this
     * <code>SOAPMessage</code> object that required it to be saved.
     *
     * @return  <code>true</code> if there are changes for this
     * <code>SOAPMessage</code> object that have not been saved.
     * <code>false</code> if there are no changes or if there are only
     * changes that have already be saved.
     */
    public boolean saveRequired() { return soapMessage.saveRequired(); }

    /**
     * Associates the specified description with this <code>SOAPMessage</code>
     * object.
     *
     * @param description a description of the content of this message
     * @see #getContentDescription
     */
    public void setContentDescription(String description) {
        soapMessage.setContentDescription(description);
    }

    /**
     * Writes this <code>SOAPMessage</code> object to the given output stream.
     * The externalization format is as defined by the SOAP 1.1
     * with Attachment(s) specification.
     * <P>
     * If there are attachments and the <code>SOAPMessage</code> object has not
     * changed, the exact bits that were sent with the original
     * <code>SOAPMessage</code> object are written out. In this case, the
     * transmission of the message is optimized because SOAP does not have to
     * reformat everything.
     *
     * @param out the <code>OutputStream</code> object to which this
     * <code>SOAPMessage</code> object will write its
     *            externalized form
     *
     * @exception SOAPException if there is a SOAP error
     * @exception IOException if an I/O error occurs
     */
    public void writeTo(OutputStream out) throws IOException, SOAPException {
        // Writes the wrapped SOAPMessage as it currently is. This call does not run pack.
        soapMessage.writeTo(out);
    }
}
