/*
 * Converts between an in-memory ebXML message model (header, parties, message data,
 * quality-of-service flags, extension elements, attachments) and a SOAPMessage. pack() clears the
 * envelope and rebuilds it from the model: namespace and schemaLocation declarations, an optional
 * AckRequested header, the MessageHeader with its children, then a body Manifest listing the
 * attachments. pack(SOAPMessage) reads a received message's MessageHeader and attachments into the
 * model and then calls pack() to rebuild this object's own SOAPMessage. The needsPacking flag
 * gates both overloads, and toSOAP() packs before returning the message.
 */
package nl.velretra.aims.common.ebxml;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import nl.velretra.aims.common.ebxml.ext.ExtMessageHeaderElements;
import nl.velretra.aims.common.util.UTCTimestamp;

/**
 * This class implements an EBXML Message.
 * 
 * @seealso EbxmlMessage
 */
public class MessageImpl extends EbxmlMessage
{
  /**
   * Starts true and is set false only after a pack(boolean) run reaches saveChanges. Both pack
   * overloads do nothing while it is false, and nothing in this class sets it back to true, so
   * later pack or toSOAP calls return the SOAP content built the first time.
   */
  protected boolean needsPacking = true;

  /**
   * Read by pack(boolean) to decide whether an eb:AckRequested header element is written.
   * pack(SOAPMessage) sets it to true when the received header carries that element.
   */
  protected boolean ackRequested = false;

  public MessageImpl() throws SOAPException
  {
    super();
  }

  /**
   * Builds a message from the passed SOAPMessage.
   */
  public MessageImpl(SOAPMessage soapMessage) throws SOAPException, EbxmlException
  {
    super();

    // The passed message is only read: its header fields and attachments are copied into the
    // model, and the SOAPMessage created by super() is then rebuilt from that model.
    pack(soapMessage);
  }

  /**
   * @param timeToLive
   *          Set the 'TimeToLive' of this message.
   */
  public MessageImpl(UTCTimestamp timeToLive) throws SOAPException
  {
    super(timeToLive);
  }

  /**
   * Repackage any new/altered elements and return the underlying SOAPMessage.
   * 
   * @return The SOAPMessage implementation for this Message.
   */
  public SOAPMessage toSOAP() throws SOAPException, EbxmlException
  {
    // Packing first makes the returned message reflect the model, but only while needsPacking is
    // still true.
    pack();
    return soapMessage;
  }

  /**
   * Hook to verify that the message conforms to the ebXML specification. This
   * implementation accepts every message.
   */
  public void verify() throws EbxmlException
  {
  }

  /**
   * Hook to verify that the passed message conforms to the ebXML
   * specification. This implementation accepts every message.
   */
  public void verify(SOAPMessage soapMessage) throws EbxmlException
  {
  }

  /**
   * Pack all internal packable elements into the underlying SOAPMessage.
   */
  public void pack() throws SOAPException, EbxmlException
  {
    // Verification is always requested on this public path. In this class it is the only caller of
    // pack(boolean).
    pack(true);
  }

  /**
   * Pack all internal packable elements into the underlying SOAPMessage.
   */
  protected void pack(boolean mustVerify) throws SOAPException, EbxmlException
  {
    // The whole rebuild is skipped once a previous pack has succeeded.
    if (needsPacking)
    {
      try
      {
        if (mustVerify)
        {
          verify();
        }
        // Runs before any element is added, so every element below is built into the envelope left
        // by clearSoap.
        clearSoap();
        SOAPElement el;
        // The xsi prefix must be declared on the envelope before createName uses it for the
        // schemaLocation attribute. The attribute value pairs the SOAP envelope namespace with its
        // schema document.
        soapEnvelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        soapEnvelope.addAttribute(soapEnvelope.createName("schemaLocation", "xsi",
            "http://www.w3.org/2001/XMLSchema-instance"),
            "http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd");

        // Declares the eb prefix on the header. Every eb element created below uses this same
        // namespace URI.
        soapHeader.addNamespaceDeclaration("eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
        soapHeader.addAttribute(soapEnvelope.createName("schemaLocation", "xsi",
            "http://www.w3.org/2001/XMLSchema-instance"), "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");

        // AckRequested becomes a direct child of the SOAP header, added before MessageHeader. It
        // carries mustUnderstand="1", eb:version="1.1", eb:signed="false" and an actor naming the
        // receiving MSH.
        if (ackRequested)
        {
          el = soapHeader.addChildElement(soapEnvelope.createName("AckRequested", "eb",
              "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          el.addAttribute(soapEnvelope.createName("mustUnderstand", "soap-env", "http://schemas.xmlsoap.org/soap/envelope/"), "1");
          el.addAttribute(soapEnvelope.createName("version", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
              "1.1");
          el.addAttribute(soapEnvelope.createName("signed", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
              "false");
          el.addAttribute(soapEnvelope.createName("actor", "soap-env", "http://schemas.xmlsoap.org/soap/envelope/"),
              "http://www.oasis-open.org/committees/ebxml-msg/toPartyMSH");
        }

        EbxmlMessageHeader ebxmlMessageHeader = super.getEbxmlMessageHeader();
        EbxmlMessageData messageData = ebxmlMessageHeader.getEbxmlMessageData();
        // The message id is read once and used twice: as the MessageHeader id attribute and as the
        // MessageData/MessageId text.
        EbxmlMessageId messageId = messageData.getMessageId();

        Name messageHeaderName = soapEnvelope.createName("MessageHeader", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
        SOAPHeaderElement ebxmlHeaderElement = soapHeader.addHeaderElement(messageHeaderName);
        // setMustUnderstand(true) marks the MessageHeader as a header the receiver must process.
        ebxmlHeaderElement.setMustUnderstand(true);
        ebxmlHeaderElement.addAttribute(soapEnvelope.createName("id"), messageId.toString());
        ebxmlHeaderElement.addAttribute(soapEnvelope.createName("version", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"), "1.1");
        EbxmlPartyId partyId;
        SOAPElement partyIdElement;

        // From is always written, even when the party list is empty. Each party adds one PartyId
        // whose text is the party value. The type attribute is added only when the type is
        // non-null, and Role only when the list has a role.
        SOAPElement fromElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("From", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        EbxmlAddressList fromList = ebxmlMessageHeader.getEbxmlFromList();
        for (Iterator fromParties = fromList.getEbxmlParties().iterator(); fromParties.hasNext();)
        {
          EbxmlParty party = (EbxmlParty) fromParties.next();
          partyId = party.getPartyId();
          partyIdElement = fromElement.addChildElement("PartyId", "eb",
              "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
          if (partyId.getType() != null)
          {
            partyIdElement.addAttribute(soapEnvelope.createName("type"), partyId.getType());
          }
          partyIdElement.addTextNode(partyId.getValue());
        }
        if (fromList.getRole() != null)
        {
          el = fromElement.addChildElement(soapEnvelope.createName("Role", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          el.addTextNode(fromList.getRole());
        }

        // To is built the same way as From, from the recipient list.
        SOAPElement toElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("To", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        EbxmlAddressList toList = ebxmlMessageHeader.getEbxmlToList();
        for (Iterator toParties = toList.getEbxmlParties().iterator(); toParties.hasNext();)
        {
          EbxmlParty party = (EbxmlParty) toParties.next();
          partyId = party.getPartyId();
          partyIdElement = toElement.addChildElement("PartyId", "eb",
              "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
          if (partyId.getType() != null)
          {
            partyIdElement.addAttribute(soapEnvelope.createName("type"), partyId.getType());
          }
          partyIdElement.addTextNode(partyId.getValue());
        }
        if (toList.getRole() != null)
        {
          el = toElement.addChildElement(soapEnvelope.createName("Role", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          el.addTextNode(toList.getRole());
        }

        // CPAId, ConversationId, Service and Action are written unconditionally and in this fixed
        // order, with text taken directly from the header getters.
        el = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("CPAId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        el.addTextNode(ebxmlMessageHeader.getCPAId());

        el = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("ConversationId", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        el.addTextNode(ebxmlMessageHeader.getConversationId());

        el = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Service", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        el.addTextNode(ebxmlMessageHeader.getService());

        el = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Action", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        el.addTextNode(ebxmlMessageHeader.getAction());

        // MessageData always holds MessageId and Timestamp. RefToMessageId and TimeToLive follow
        // only when present.
        SOAPElement messageDataElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("MessageData", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));

        SOAPElement messageIdElement = messageDataElement.addChildElement(soapEnvelope.createName("MessageId", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        messageIdElement.addTextNode(messageId.toString());

        el = messageDataElement.addChildElement(soapEnvelope.createName("Timestamp", "eb",
            "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        el.addTextNode(messageData.getTimestamp().toString());

        if (messageData.getRefToMessageId() != null)
        {
          String refToMessageId = messageData.getRefToMessageId().toString();
          // The element is omitted when the id object exists but its string form is empty. For
          // example, an id whose toString() is "" produces no RefToMessageId.
          if ((refToMessageId != null) && (refToMessageId.length() > 0))
          {
            el = messageDataElement.addChildElement(soapEnvelope.createName("RefToMessageId", "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
            el.addTextNode(refToMessageId);
          }
        }

        // TimeToLive is written only when the message data holds one, for example one set through
        // the timeToLive constructor.
        if (messageData.getTimeToLive() != null)
        {
          el = messageDataElement.addChildElement(soapEnvelope.createName("TimeToLive", "eb",
              "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          el.addTextNode(messageData.getTimeToLive().toString());
        }

        if (ebxmlMessageHeader.getQualityOfServiceInfo() != null)
        {
          EbxmlQualityOfServiceInfo qualServ = ebxmlMessageHeader.getQualityOfServiceInfo();
          // The element is written only when at least one flag is true, and then both unqualified
          // attributes are always present as "true"/"false". For example, syncReply=false and
          // duplicateElimination=true gives syncReply="false" duplicateElimination="true". When
          // both are false, no element is written.
          if ((qualServ.getDuplicateElimination()) || (qualServ.getSyncReply()))
          {
            el = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("QualityOfServiceInfo", "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
            el.addAttribute(soapEnvelope.createName("syncReply"), qualServ.getSyncReply() + "");
            el.addAttribute(soapEnvelope.createName("duplicateElimination"), qualServ.getDuplicateElimination() + "");
          }
        }

        if (ebxmlMessageHeader.getDescription() != null)
        {
          el = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Description", "eb",
              "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          el.addTextNode(ebxmlMessageHeader.getDescription());
        }
        
        // Extensions
        for (Iterator extHeaders = ebxmlMessageHeader.getExtHeaderElements(); extHeaders.hasNext();)
        {
          // Each extension element appends itself to the MessageHeader after the standard
          // children, in the iterator's order.
          EbxmlMessageHeaderElement header = (EbxmlMessageHeaderElement)extHeaders.next();
          header.addToElement(ebxmlHeaderElement);
        }

        Iterator i = soapMessage.getAttachments();
        // A Manifest is added to the SOAP body only when the message has at least one attachment.
        // It then gets one eb:Reference per attachment, with xlink:href set to that part's
        // Content-ID.
        if (i.hasNext())
        {
          SOAPElement manifest = soapBody.addBodyElement(soapEnvelope.createName("Manifest", "eb",
              "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          manifest.addAttribute(soapEnvelope.createName("version"), "1.1");
          while (i.hasNext())
          {
            SOAPElement reference = manifest.addChildElement(soapEnvelope.createName("Reference", "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));

            AttachmentPart attachmentPart = (AttachmentPart) i.next();
            reference.addAttribute(soapEnvelope.createName("href", "xlink", "http://www.w3.org/1999/xlink"), attachmentPart.getContentId());
          }
        }

        // needsPacking is cleared only after saveChanges returns. An exception anywhere above
        // leaves it true, so a later pack rebuilds from scratch.
        soapMessage.saveChanges();
        needsPacking = false;
      }
      catch (EbxmlException e)
      {
        throw e;
      }
    }
  }

  /**
   * Parse the passed SOAPMessage and pack all packable elements into the
   * underlying SOAPMessage.
   */
  public void pack(SOAPMessage soapMessage) throws SOAPException, EbxmlException
  {
    // The same guard as pack(boolean): once this object has been packed, a received message is no
    // longer parsed into it.
    if (needsPacking)
    {
      try
      {
        verify(soapMessage);

        SOAPEnvelope foreignSOAPEnvelope = soapMessage.getSOAPPart().getEnvelope();
        SOAPHeader foreignSOAPHeader = foreignSOAPEnvelope.getHeader();
        // MessageHeader is looked up among the children of the received SOAP header. Every field
        // lookup below is relative to this element or to its MessageData child.
        SOAPElement foreignMessageHeader = EbxmlUtil.getChildElement(this.soapEnvelope, foreignSOAPHeader, "MessageHeader");

        SOAPElement AckRequested = EbxmlUtil.getChildElement(foreignSOAPEnvelope, foreignSOAPHeader, "AckRequested");
        // Only the presence of AckRequested matters; its attributes are not read. Its absence
        // leaves ackRequested unchanged rather than clearing it.
        if (AckRequested != null)
        {
          setAckRequested(true);
        }

        // Fields are written into the header model held by the superclass. Extension elements are
        // populated from the received header before the standard fields.
        EbxmlMessageHeader messageHeader = super.getEbxmlMessageHeader();
        
        // Extensions
        ExtMessageHeaderElements.populate(foreignMessageHeader, messageHeader);

        SOAPElement from = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "From");
        // Role is optional!
        Iterator iPartyIds;
        EbxmlParty party;
        String type;
        String value;
        SOAPElement PartyId;
        ArrayList list = new ArrayList();
        // Each PartyId becomes a SenderParty built from its text value and its type attribute. In
        // SAAJ, getAttributeValue returns null for a missing attribute, so an untyped PartyId
        // gives a null type. A null iterator yields an empty list.
        iPartyIds = EbxmlUtil.getChildElements(this.soapEnvelope, from, "PartyId");
        if (iPartyIds != null)
        {
          while (iPartyIds.hasNext())
          {
            PartyId = (SOAPElement) iPartyIds.next();
            type = PartyId.getAttributeValue(this.soapEnvelope.createName("type"));
            value = PartyId.getValue();
            party = new SenderParty(value, type);
            list.add(party);
          }
        }
        SOAPElement role = EbxmlUtil.getChildElement(this.soapEnvelope, from, "Role");
        // A Role is optional, so it selects which createFromList overload is called.
        if (role != null)
          messageHeader.createFromList(list, role.getValue());
        else
          messageHeader.createFromList(list);

        SOAPElement to = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "To");
        // A fresh list keeps the sender and recipient parties apart. Each To PartyId becomes a
        // RecipientParty.
        list = new ArrayList();
        iPartyIds = EbxmlUtil.getChildElements(this.soapEnvelope, to, "PartyId");
        if (iPartyIds != null)
        {
          while (iPartyIds.hasNext())
          {
            SOAPElement partyId = (SOAPElement) iPartyIds.next();
            type = partyId.getAttributeValue(this.soapEnvelope.createName("type"));
            value = partyId.getValue();
            party = new RecipientParty(value, type);
            list.add(party);
          }
        }
        role = EbxmlUtil.getChildElement(this.soapEnvelope, to, "Role");
        if (role != null)
          messageHeader.createToList(list, role.getValue());
        else
          messageHeader.createToList(list);

        // CPAId, ConversationId, Service and Action are copied only when present.
        SOAPElement cpaId = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "CPAId");
        // Each of these fields is copied only when its element is present; an absent element
        // leaves the model's current value in place.
        if (cpaId != null)
          messageHeader.setCPAId(cpaId.getValue());

        SOAPElement conversationId = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "ConversationId");
        if (conversationId != null)
          messageHeader.setConversationId(conversationId.getValue());

        SOAPElement service = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "Service");
        if (service != null)
          messageHeader.setService(service.getValue());

        SOAPElement action = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "Action");
        if (action != null)
          messageHeader.setAction(action.getValue());

        SOAPElement foreignMessageData = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "MessageData");

        SOAPElement messageId = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageData, "MessageId");
        EbxmlMessageData messageData = messageHeader.getEbxmlMessageData();
        // The MessageId text is wrapped in an EbxmlMessageId. Timestamp and TimeToLive below are
        // parsed through the UTCTimestamp string constructor.
        if (messageId != null)
          messageData.setMessageId(new EbxmlMessageId(messageId.getValue()));

        SOAPElement timestamp = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageData, "Timestamp");
        if (timestamp != null)
          messageData.setTimestamp(new UTCTimestamp(timestamp.getValue()));

        SOAPElement refToMessageId = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageData, "RefToMessageId");
        if (refToMessageId != null)
          messageData.setRefToMessageId(new EbxmlMessageId(refToMessageId.getValue()));

        SOAPElement timeToLive = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageData, "TimeToLive");
        if (timeToLive != null)
          messageData.setTimeToLive(new UTCTimestamp(timeToLive.getValue()));

        // QualityOfServiceInfo is written as a child of the MessageHeader
        SOAPElement qualityOfServiceInfo = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "QualityOfServiceInfo");
        if (qualityOfServiceInfo != null)
        {
          boolean syncReply = false;
          String syncReplyAttribute = qualityOfServiceInfo.getAttributeValue(this.soapEnvelope.createName("syncReply"));
          if (syncReplyAttribute != null)
            syncReply = Boolean.valueOf(syncReplyAttribute);
          boolean duplicateElimination = false;
          String duplicateEliminationAtt = qualityOfServiceInfo.getAttributeValue(this.soapEnvelope.createName("duplicateElimination"));
          if (duplicateEliminationAtt != null)
            duplicateElimination = Boolean.valueOf(duplicateEliminationAtt);
          // The model gets a new quality-of-service object only when the element is present.
          messageHeader.setQualityOfServiceInfo(new EbxmlQualityOfServiceInfo(syncReply, duplicateElimination));
        }

        SOAPElement description = EbxmlUtil.getChildElement(this.soapEnvelope, foreignMessageHeader, "Description");
        if (description != null)
          messageHeader.setDescription(description.getValue());

        // Attachments
        Iterator i = soapMessage.getAttachments();
        // The received message's Manifest is not read. Attachments are copied over, and pack()
        // then writes a new Manifest from their Content-IDs.
        while (i.hasNext())
        {
          AttachmentPart attachmentPart = (AttachmentPart) i.next();
          super.addAttachmentPart(attachmentPart);
        }
        
        // needsPacking is still true here, so this call runs verify() and the full rebuild, then
        // clears the flag.
        pack();
      }
      catch (EbxmlException e)
      {
        throw e;
      }
    }
  }

  /**
   * @param ackRequested
   *          The ackRequested to set.
   */
  public void setAckRequested(boolean ackRequested)
  {
    // pack(boolean) reads this value when deciding whether to write the AckRequested header
    // element.
    this.ackRequested = ackRequested;
  }

  /**
   * @param ackRequested
   *          Ignored.
   * @return Whether an acknowledgement is requested.
   */
  public boolean getAckRequested(boolean ackRequested)
  {
    // The argument is not used; the result is the same as that of getAckRequested().
    return this.ackRequested;
  }

  /**
   * @return Whether an acknowledgement is requested.
   */
  public boolean getAckRequested()
  {
    return ackRequested;
  }
}
