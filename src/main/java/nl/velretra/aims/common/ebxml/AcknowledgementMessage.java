/*
 * Builds an ebXML acknowledgement as a SOAP message. It can be addressed back to the sender of a
 * received message, or rebuilt from a received acknowledgement. Both paths first fill the
 * inherited message-header object (From and To party lists, roles, ids) and then call pack(false).
 * That call writes the object into the inherited soapEnvelope and soapHeader as an
 * eb:MessageHeader plus a sibling eb:Acknowledgement element, and leaves the body empty. The
 * inherited needsPacking flag gates each building method: packing clears it, so later pack,
 * reconstitute or toSOAP calls add nothing and toSOAP just returns the soapMessage already built.
 */
package nl.velretra.aims.common.ebxml;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import nl.velretra.aims.common.ebxml.ext.ExtMessageHeaderElements;

/**
 * @see EbxmlMessage
 */

public class AcknowledgementMessage extends EbxmlMessage {
  /**
   * Creates an empty acknowledgement; toSOAP later runs pack(), which reads every header value
   * from the inherited header object, so those values must be set before the first toSOAP call.
   */
  public AcknowledgementMessage() throws SOAPException {
    super();
  }

  /**
   * Reply path: after the superclass takes the received message, pack(receivedMessage) turns that
   * message's From into this acknowledgement's To and packs straight away when needsPacking is
   * set, so a later toSOAP only returns the built message.
   */
  public AcknowledgementMessage(SOAPMessage receivedMessage) throws SOAPException, EbxmlException {
    super(receivedMessage);
    pack(receivedMessage);
  }

  /**
   * construct from SOAPMessage
   */
  public AcknowledgementMessage(SOAPMessage soapMessage, boolean reconstitute) throws SOAPException, EbxmlException {
    // Only the implicit no-argument superclass constructor runs before reconstitute, which copies
    // the given message's header into this object and packs it.
    reconstitute(soapMessage);
  }

  /**
   * pack() does work only while needsPacking is set, so the first call verifies and builds the
   * header and any later call returns the same soapMessage unchanged.
   */
  public SOAPMessage toSOAP() throws SOAPException, EbxmlException {
    pack();

    return soapMessage;
  }

  /**
   * Verify if all required fields are set in the object
   */
  public void verify() throws EbxmlException {
    // do nothing
  }

  /**
   * Verify if all required fields are set in the given SOAPMessage
   */
  public void verify(SOAPMessage soapMessage) throws EbxmlException {
    // do nothing
  }

  /**
   * Verifies unconditionally inside the needsPacking guard, then writes the same element layout as
   * pack(boolean); a change to the header layout has to be made in both methods to keep the two
   * outputs alike.
   */
  public void pack() throws SOAPException, EbxmlException {
    if (needsPacking) {
System.out.println("AcknowledgementMessage pack() called");
      try {
        verify();

        // Set soapEnvelope
        soapEnvelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        // The xsi prefix declared on the line above is the namespace this schemaLocation attribute
        // is created in.
        soapEnvelope.addAttribute(soapEnvelope.createName("schemaLocation", "xsi", "http://www.w3.org/2001/XMLSchema-instance"),
          "http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd");

        // Set soapHeader
        soapHeader.addNamespaceDeclaration("eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
        // The SOAP header gets its own xsi:schemaLocation, pointing at the eb header schema whose
        // prefix was declared just above.
        soapHeader.addAttribute(soapEnvelope.createName("schemaLocation", "xsi", "http://www.w3.org/2001/XMLSchema-instance"),
          "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
    
        EbxmlMessageHeader ebxmlMessageHeader = super.getEbxmlMessageHeader();

        EbxmlMessageData messageData = ebxmlMessageHeader.getEbxmlMessageData();
        EbxmlMessageId messageId = messageData.getMessageId();
        Name messageHeaderName = soapEnvelope.createName("MessageHeader", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
        // setMustUnderstand marks the MessageHeader block itself; the id attribute below and the
        // MessageData/MessageId text further down both use messageId.toString(), so the two values
        // match.
        SOAPHeaderElement ebxmlHeaderElement = soapHeader.addHeaderElement(messageHeaderName);
        ebxmlHeaderElement.setMustUnderstand(true);
        ebxmlHeaderElement.addAttribute(soapEnvelope.createName("id"), messageId.toString());
        ebxmlHeaderElement.addAttribute(soapEnvelope.createName("version", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"), "1.1");

        // Acknowledgement is added to soapHeader, not to MessageHeader, so it is a sibling header
        // block; its mustUnderstand and actor are written as plain attributes in the soap-env
        // namespace rather than through setMustUnderstand.
        SOAPElement Acknowledgement = soapHeader.addChildElement(soapEnvelope.createName("Acknowledgement", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        Acknowledgement.addAttribute(soapEnvelope.createName("mustUnderstand", "soap-env", "http://schemas.xmlsoap.org/soap/envelope/"), "1");
        Acknowledgement.addAttribute(soapEnvelope.createName("version", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"), "1.1");
        Acknowledgement.addAttribute(soapEnvelope.createName("actor", "soap-env", "http://schemas.xmlsoap.org/soap/envelope/"), "http://www.oasis-open.org/committees/ebxml-msg/nextMSH");
        SOAPElement AckTimestamp = Acknowledgement.addChildElement(soapEnvelope.createName("Timestamp", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        AckTimestamp.addTextNode(messageData.getTimestamp().toString());
        SOAPElement AckRefToMessageId = Acknowledgement.addChildElement(soapEnvelope.createName("RefToMessageId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        // Written with no null check, unlike the optional RefToMessageId in MessageData below, so
        // packing needs the message data to hold a reference id.
        AckRefToMessageId.addTextNode(messageData.getRefToMessageId().toString());
    
        // The Acknowledgement From is this Server
        SOAPElement fromElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("From", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        EbxmlAddressList fromList = ebxmlMessageHeader.getEbxmlFromList();
        // Each party becomes one eb:PartyId child in list order; an empty party list yields a From
        // element with no PartyId children.
        Iterator fromParties = fromList.getEbxmlParties().iterator();
        while (fromParties.hasNext()) {
          EbxmlParty party = (EbxmlParty) fromParties.next();
          EbxmlPartyId partyId = party.getPartyId();
          SOAPElement partyIdElement = fromElement.addChildElement("PartyId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");

          // A null type omits the attribute entirely; the text node always carries the party
          // value.
          if (partyId.getType() != null)
            partyIdElement.addAttribute(soapEnvelope.createName("type"), partyId.getType());
          partyIdElement.addTextNode(partyId.getValue());
        }
        // Role is optional and, when present, is written after all PartyId children.
        if (fromList.getRole() != null) {
          SOAPElement roleElement = fromElement.addChildElement(soapEnvelope.createName("Role", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          roleElement.addTextNode(fromList.getRole());
        }

        // The Acknowledgement To is the MsgTransporter
        SOAPElement toElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("To", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        // To is built exactly like From, from the header's to list.
        EbxmlAddressList toList = ebxmlMessageHeader.getEbxmlToList();
        Iterator toParties = toList.getEbxmlParties().iterator();
        while (toParties.hasNext()) {
          EbxmlParty party = (EbxmlParty) toParties.next();
          EbxmlPartyId partyId = party.getPartyId();
          SOAPElement partyIdElement = toElement.addChildElement("PartyId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");

          if (partyId.getType() != null)
            partyIdElement.addAttribute(soapEnvelope.createName("type"), partyId.getType());
          partyIdElement.addTextNode(partyId.getValue());
        }
        if (toList.getRole() != null) {
          SOAPElement roleElement = toElement.addChildElement(soapEnvelope.createName("Role", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          roleElement.addTextNode(toList.getRole());
        }

        SOAPElement CPAIdElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("CPAId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        CPAIdElement.addTextNode(ebxmlMessageHeader.getCPAId());
        SOAPElement ConversationIdElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("ConversationId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        ConversationIdElement.addTextNode(ebxmlMessageHeader.getConversationId());
        SOAPElement ServiceElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Service", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        // Service and Action are fixed literals; service and action values stored on the header
        // object are not used here.
        ServiceElement.addTextNode("uri:www.oasis-open.org/messageService");
        SOAPElement ActionElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Action", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        ActionElement.addTextNode("Acknowledgement");

        SOAPElement MessageDataElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("MessageData", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        SOAPElement MessageIdElement = MessageDataElement.addChildElement(soapEnvelope.createName("MessageId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        MessageIdElement.addTextNode(messageId.toString());
        SOAPElement TimestampElement = MessageDataElement.addChildElement(soapEnvelope.createName("Timestamp", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        // The same timestamp value appears both in Acknowledgement/Timestamp and in
        // MessageData/Timestamp.
        TimestampElement.addTextNode(messageData.getTimestamp().toString());

        if (messageData.getRefToMessageId() != null) {    // RefToMessageId is optional
          SOAPElement RefToMessageId = MessageDataElement.addChildElement(soapEnvelope.createName("RefToMessageId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          RefToMessageId.addTextNode(messageData.getRefToMessageId().toString());
        }
        
        // Clearing the flag is what stops toSOAP or another pack call from appending a second
        // MessageHeader and Acknowledgement; if any earlier step throws, the flag stays set.
        needsPacking = false;

      }
      catch (EbxmlException e) {
        throw e;
      }
    }
  }

  /**
   * Same construction as pack() with verification made optional; reconstitute and
   * pack(SOAPMessage) pass false because each has already called verify(soapMessage) itself.
   */
  protected void pack(boolean mustVerify) throws SOAPException, EbxmlException {
    if (needsPacking) {
System.out.println("AcknowledgementMessage pack(boolean) called");
System.out.println("AcknowledgementMessage.soapMessage == null is " + String.valueOf(soapMessage == null));
      try {
        if (mustVerify)
          verify();

        // Set soapEnvelope
        soapEnvelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        soapEnvelope.addAttribute(soapEnvelope.createName("schemaLocation", "xsi", "http://www.w3.org/2001/XMLSchema-instance"),
          "http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd");

        // Set soapHeader
        soapHeader.addNamespaceDeclaration("eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
        soapHeader.addAttribute(soapEnvelope.createName("schemaLocation", "xsi", "http://www.w3.org/2001/XMLSchema-instance"),
          "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
    
        EbxmlMessageHeader ebxmlMessageHeader = super.getEbxmlMessageHeader();

        EbxmlMessageData messageData = ebxmlMessageHeader.getEbxmlMessageData();
        EbxmlMessageId messageId = messageData.getMessageId();
        Name messageHeaderName = soapEnvelope.createName("MessageHeader", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
        SOAPHeaderElement ebxmlHeaderElement = soapHeader.addHeaderElement(messageHeaderName);
        ebxmlHeaderElement.setMustUnderstand(true);
        ebxmlHeaderElement.addAttribute(soapEnvelope.createName("id"), messageId.toString());
        ebxmlHeaderElement.addAttribute(soapEnvelope.createName("version", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"), "1.1");

        // As in pack(), Acknowledgement is a sibling of MessageHeader under the SOAP header, not a
        // child of it.
        SOAPElement Acknowledgement = soapHeader.addChildElement(soapEnvelope.createName("Acknowledgement", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        Acknowledgement.addAttribute(soapEnvelope.createName("mustUnderstand", "soap-env", "http://schemas.xmlsoap.org/soap/envelope/"), "1");
        Acknowledgement.addAttribute(soapEnvelope.createName("version", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"), "1.1");
        Acknowledgement.addAttribute(soapEnvelope.createName("actor", "soap-env", "http://schemas.xmlsoap.org/soap/envelope/"), "http://www.oasis-open.org/committees/ebxml-msg/nextMSH");
        SOAPElement AckTimestamp = Acknowledgement.addChildElement(soapEnvelope.createName("Timestamp", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        AckTimestamp.addTextNode(messageData.getTimestamp().toString());
        SOAPElement AckRefToMessageId = Acknowledgement.addChildElement(soapEnvelope.createName("RefToMessageId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        // Callers fill messageData beforehand: reconstitute sets RefToMessageId only when the
        // foreign message carries one, and pack(SOAPMessage) sets none itself, so the value must
        // already be on the header object.
        AckRefToMessageId.addTextNode(messageData.getRefToMessageId().toString());
    
        // The Acknowledgement From is this Server
        SOAPElement fromElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("From", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        EbxmlAddressList fromList = ebxmlMessageHeader.getEbxmlFromList();
        Iterator fromParties = fromList.getEbxmlParties().iterator();
        // The from list here is the one the calling method just created, so its parties and role
        // are what appear in the output From.
        while (fromParties.hasNext()) {
          EbxmlParty party = (EbxmlParty) fromParties.next();
          EbxmlPartyId partyId = party.getPartyId();
          SOAPElement partyIdElement = fromElement.addChildElement("PartyId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");

          if (partyId.getType() != null)
            partyIdElement.addAttribute(soapEnvelope.createName("type"), partyId.getType());
          partyIdElement.addTextNode(partyId.getValue());
        }
        if (fromList.getRole() != null) {
          SOAPElement roleElement = fromElement.addChildElement(soapEnvelope.createName("Role", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          roleElement.addTextNode(fromList.getRole());
        }

        // The Acknowledgement To is the MsgTransporter
        SOAPElement toElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("To", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        EbxmlAddressList toList = ebxmlMessageHeader.getEbxmlToList();
        Iterator toParties = toList.getEbxmlParties().iterator();
        while (toParties.hasNext()) {
          EbxmlParty party = (EbxmlParty) toParties.next();
          EbxmlPartyId partyId = party.getPartyId();
          SOAPElement partyIdElement = toElement.addChildElement("PartyId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");

          if (partyId.getType() != null)
            partyIdElement.addAttribute(soapEnvelope.createName("type"), partyId.getType());
          partyIdElement.addTextNode(partyId.getValue());
        }
        if (toList.getRole() != null) {
          SOAPElement roleElement = toElement.addChildElement(soapEnvelope.createName("Role", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          roleElement.addTextNode(toList.getRole());
        }

        SOAPElement CPAIdElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("CPAId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        // CPAId and ConversationId come straight from the header object; neither caller of this
        // method sets CPAId itself.
        CPAIdElement.addTextNode(ebxmlMessageHeader.getCPAId());
        SOAPElement ConversationIdElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("ConversationId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        ConversationIdElement.addTextNode(ebxmlMessageHeader.getConversationId());
        SOAPElement ServiceElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Service", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        ServiceElement.addTextNode("uri:www.oasis-open.org/messageService");
        SOAPElement ActionElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Action", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        ActionElement.addTextNode("Acknowledgement");

        SOAPElement MessageDataElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("MessageData", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        SOAPElement MessageIdElement = MessageDataElement.addChildElement(soapEnvelope.createName("MessageId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        MessageIdElement.addTextNode(messageId.toString());
        SOAPElement TimestampElement = MessageDataElement.addChildElement(soapEnvelope.createName("Timestamp", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
        TimestampElement.addTextNode(messageData.getTimestamp().toString());

        if (messageData.getRefToMessageId() != null) {    // RefToMessageId is optional
          SOAPElement RefToMessageId = MessageDataElement.addChildElement(soapEnvelope.createName("RefToMessageId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
          RefToMessageId.addTextNode(messageData.getRefToMessageId().toString());
        }

        // No Body!

        needsPacking = false;
      }
      catch (EbxmlException e) {
        throw e;
      }
    }
  }

  /**
   * Rebuilds an acknowledgement from a received one and keeps its direction: From parties are
   * stored as senders and To parties as recipients, whereas pack(SOAPMessage) swaps them. The
   * foreign message is only read; all output goes into this object's soapMessage through
   * pack(false). Nothing happens when needsPacking is already cleared.
   */
  public void reconstitute(SOAPMessage foreignSOAPMessage) throws SOAPException, EbxmlException {
    if (needsPacking) {
System.out.println("AcknowledgementMessage reconstitute(SOAPMessage) called");
      verify(soapMessage); // verify my own message

      // Parse and store foreign message
      
      SOAPEnvelope foreignSOAPEnvelope = foreignSOAPMessage.getSOAPPart().getEnvelope();
      SOAPHeader foreignSOAPHeader = foreignSOAPEnvelope.getHeader();

      SOAPElement foreignMessageHeader;
      // MessageHeader is looked up under the foreign SOAP header, and each later lookup searches
      // beneath that element.
      foreignMessageHeader = EbxmlUtil.getChildElement(soapEnvelope, foreignSOAPHeader, "MessageHeader");

      EbxmlMessageHeader messageHeader = super.getEbxmlMessageHeader();

      // The populate step runs first; the From and To lists, ids, service and action copied below
      // are set on the header object after it.
      ExtMessageHeaderElements.populate(foreignMessageHeader, messageHeader);

      SOAPElement From = EbxmlUtil.getChildElement(soapEnvelope, foreignMessageHeader, "From");
      Iterator iPartyIds = EbxmlUtil.getChildElements(soapEnvelope, From, "PartyId");
      ArrayList list = new ArrayList();
      while (iPartyIds.hasNext()) {
        SOAPElement PartyId = (SOAPElement) iPartyIds.next();
        // getAttributeValue gives null when the type attribute is absent, and that null is passed
        // to the party as is.
        String type = PartyId.getAttributeValue(soapEnvelope.createName("type"));
        String value = PartyId.getValue();
        EbxmlParty party = new SenderParty(value, type); // From is of type Sender here ("sender" is the next hop on the path now)
        list.add(party);
      }
      SOAPElement Role = EbxmlUtil.getChildElement(soapEnvelope, From, "Role");
      // With a Role the list is stored together with its value; without one, the one-argument
      // createFromList is used.
      if (Role != null)
        messageHeader.createFromList(list, Role.getValue());
      else
        messageHeader.createFromList(list);

      SOAPElement To = EbxmlUtil.getChildElement(soapEnvelope, foreignMessageHeader, "To");
      iPartyIds = EbxmlUtil.getChildElements(soapEnvelope, To, "PartyId");
      list = new ArrayList();
      while (iPartyIds.hasNext()) {
        SOAPElement PartyId = (SOAPElement) iPartyIds.next();
        String type = PartyId.getAttributeValue(soapEnvelope.createName("type"));
        String value = PartyId.getValue();
        // Parties under To keep the recipient side, so the stored direction matches the foreign
        // header.
        EbxmlParty party = new RecipientParty(value, type); // To is of type Recipient here ("recipient" is the final recipient)
        list.add(party);
      }
      Role = EbxmlUtil.getChildElement(soapEnvelope, To, "Role");
      if (Role != null)
        messageHeader.createToList(list, Role.getValue());
      else
        messageHeader.createToList(list);

      String conversationId;
      // ConversationId, Service, Action and MessageId are read with getValue directly, unlike Role
      // and RefToMessageId, so the foreign header must contain each of them.
      conversationId = EbxmlUtil.getChildElement(soapEnvelope, foreignMessageHeader, "ConversationId").getValue();
      messageHeader.setConversationId(conversationId);
      
      String service;
      service = EbxmlUtil.getChildElement(soapEnvelope, foreignMessageHeader, "Service").getValue();
      messageHeader.setService(service);
      
      String action;
      action = EbxmlUtil.getChildElement(soapEnvelope, foreignMessageHeader, "Action").getValue();
      messageHeader.setAction(action);

      SOAPElement foreignMessageData;
      foreignMessageData = EbxmlUtil.getChildElement(soapEnvelope, foreignMessageHeader, "MessageData");
      String messageId;
      messageId = EbxmlUtil.getChildElement(soapEnvelope, foreignMessageData, "MessageId").getValue();
      EbxmlMessageData messageData = messageHeader.getEbxmlMessageData();
      // Only the message id text is copied; it is wrapped in a new EbxmlMessageId and later
      // written both as the MessageHeader id attribute and as MessageData/MessageId.
      messageData.setMessageId(new EbxmlMessageId(messageId));

      EbxmlUtil.getChildElement(soapEnvelope, foreignMessageData, "Timestamp").getValue();

      // Copied only when present; if absent, the message data keeps whatever reference id it
      // already held, and pack(false) needs one for the Acknowledgement element.
      SOAPElement RefToMessageId = EbxmlUtil.getChildElement(soapEnvelope, foreignMessageData, "RefToMessageId");
      if (RefToMessageId != null)
        messageData.setRefToMessageId(new EbxmlMessageId(RefToMessageId.getValue()));

      // Writes the rebuilt header into this object's soapMessage and clears needsPacking.
      pack(false);
    }
  }

  /**
   * Builds the acknowledgement header from the specified SOAPMessage:
   * its From becomes the To of the acknowledgement.
   */
  public void pack(SOAPMessage foreignSOAPMessage) throws SOAPException, EbxmlException {
    // The foreign To element is not read; the From list is replaced by one fixed sender. Message
    // id, timestamp, reference id, CPAId and ConversationId are not touched here, so pack(false)
    // takes them from whatever the header object already holds.
    if (needsPacking) {
System.out.println("AcknowledgementMessage.pack(SOAPMessage) called");
      try {
        verify(soapMessage); // verify my own message

        // Parse and store foreign message header
        
        SOAPEnvelope foreignSOAPEnvelope = foreignSOAPMessage.getSOAPPart().getEnvelope();
        SOAPHeader foreignSOAPHeader = foreignSOAPEnvelope.getHeader();
        // Here names and lookups use the foreign envelope throughout.
        SOAPElement foreignMessageHeader = EbxmlUtil.getChildElement(foreignSOAPEnvelope, foreignSOAPHeader, "MessageHeader");
  
        EbxmlMessageHeader messageHeader = super.getEbxmlMessageHeader();
  
        SOAPElement From = EbxmlUtil.getChildElement(foreignSOAPEnvelope, foreignMessageHeader, "From");
        Iterator iPartyIds = EbxmlUtil.getChildElements(foreignSOAPEnvelope, From, "PartyId");
        ArrayList list = new ArrayList();
        while (iPartyIds.hasNext()) {
          SOAPElement PartyId = (SOAPElement) iPartyIds.next();
          String type = PartyId.getAttributeValue(foreignSOAPEnvelope.createName("type"));
          String value = PartyId.getValue();
          // Each foreign sender party is wrapped as a RecipientParty with the same value and type,
          // null when the type attribute is absent.
          EbxmlParty party = new RecipientParty(value, type); // sender of the received message is the recipient of the ack
          list.add(party);
        }
        SOAPElement Role = EbxmlUtil.getChildElement(foreignSOAPEnvelope, From, "Role");
        // A foreign Role, if any, stays attached to the same parties in their new place as
        // recipients.
        if (Role != null)
          messageHeader.createToList(list, Role.getValue());  // Use From as To of Ack
        else
          messageHeader.createToList(list); // Use From as To of Ack

        list = new ArrayList();
        // A single fixed party with type MTA becomes the only From entry, and MTA is passed as the
        // role too, so the packed From holds one PartyId followed by a Role.
        EbxmlParty party = new SenderParty("AIMS Central Server", "MTA"); // From is of type Sender here ("sender" is the next hop on the path now)
        list.add(party);
        messageHeader.createFromList(list, "MTA");


        // Verification is skipped because verify(soapMessage) already ran at the start of this
        // method.
        pack(false);
      }
      catch (EbxmlException e) {
        throw e;
      }
    }
  }

}
