/*
 * Builds and checks an ebXML error message: a SOAP message whose header holds an eb:MessageHeader
 * and an eb:ErrorList with one eb:Error per entry of the held error list. Errors come in through
 * the list setters, or the second constructor copies them from the Error elements of a received
 * message's ErrorList. toSOAP() calls pack(), which runs verify() first and then writes the
 * envelope and header from the inherited message header data and the error list. The inherited
 * needsPacking flag means that writing happens only once. pack(SOAPMessage) runs only
 * verify(SOAPMessage), whose body is empty, and clears the flag without writing any elements.
 */
package nl.velretra.aims.common.ebxml;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * An ebXML message that carries an ErrorList in its SOAP header.
 */
public class ErrorMessage
	extends EbxmlMessage
	 {
	/**
	 * Starts as an empty list, so verify() throws until at least one error is added or a filled
	 * list is set. pack() reads the errors from this field, and so does highestSeverity.
	 */
	protected EbxmlErrorList errorList = new EbxmlErrorList();
	
	/**
	 * Leaves errorList empty; the header is written later by pack(), not here.
	 */
	public ErrorMessage () throws SOAPException
	{
		super();
	}
	
	/**
	 * Takes the errors of msg's ErrorList, if it has one, into this message's list. The SOAP
	 * message stays this object's own, so an error built in reply to msg leaves msg as it was.
	 */
	public ErrorMessage (SOAPMessage msg) throws SOAPException
	{
		super();
		// Reads from the received message's own envelope; the Name objects built below only
		// identify attributes to read, and they add nothing to that envelope.
		SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
		// Looks for ErrorList only among the direct children of the SOAP header.
		SOAPElement errorListElement = EbxmlUtil.getChildElement(envelope, envelope.getHeader(), "ErrorList");
		// The loop's null check lets a message with no ErrorList, or no Error children, finish
		// with an empty list.
		Iterator errors = EbxmlUtil.getChildElements(envelope, errorListElement, "Error");
		while (errors != null && errors.hasNext())
		{
			SOAPElement error = (SOAPElement) errors.next();
			// Copies the three eb-qualified attributes and the element's text into a new list
			// entry, so one Error element becomes one entry. Any xml:lang on the element is not
			// copied.
			errorList.addError(error.getAttributeValue(envelope.createName("codeContext", "eb", EbxmlUtil.xmlns_eb_uri)),
							   error.getAttributeValue(envelope.createName("errorCode", "eb", EbxmlUtil.xmlns_eb_uri)),
							   error.getAttributeValue(envelope.createName("severity", "eb", EbxmlUtil.xmlns_eb_uri)),
							   error.getValue());
		}
	}

	/**
	 * Returns the live list, not a copy, so errors added through it before pack() appear in the
	 * header.
	 */
	public EbxmlErrorList getEbxmlErrorList()
	{
		return errorList;
	}

	/**
	 * Replaces the list that verify() and pack() use. A null here makes verify() throw
	 * NullPointerException when it counts errors.
	 */
	public void setEbxmlErrorList(EbxmlErrorList errorList)
	{
		this.errorList = errorList;
	}

	/**
	 * pack() runs only while needsPacking is set, so a second call returns the same inherited
	 * soapMessage without adding header elements again. Verification failures propagate as
	 * EbxmlException.
	 */
	public SOAPMessage toSOAP() throws SOAPException, EbxmlException
	{
		pack();
		return soapMessage;
	}
	
	/**
	 * Enforces two rules before anything is written: at least one error, and no attachments when
	 * the highest severity is "Error".
	 */
	public void verify() throws EbxmlException
	{
		// An empty list gives a total of 0 and is rejected at once.
		if (errorList.getErrorTotal() == 0)
		{
			throw new EbxmlException("An ebXML ErrorList must contain at least one Error element");
		}		
		
		// The severity test is an exact, case-sensitive equals on "Error"; with any other highest
		// severity, such as "Warning", attachments are allowed.
		if (soapMessage.countAttachments() > 0 && errorList.getHighestSeverity().equals("Error"))
		{
			throw new EbxmlException("An ebXML message containing an ErrorList with highestSeverity == " +
          		  "Error may not contain a Manifest, and therefore also no payload attachments.");
		}
	}
	
	/**
	 * Has an empty body, so calling it never throws.
	 */
	public void verify(SOAPMessage soapMessage) throws EbxmlException
	{
	
	}
	
	/**
	 * Writes the whole ebXML header into the inherited envelope. The steps are: verify, declare
	 * namespaces, add MessageHeader with id and version, add ErrorList with its Error children,
	 * then fill MessageHeader in the order From, To, CPAId, ConversationId, optional
	 * Service/Action, MessageData, optional QualityOfServiceInfo, optional Description and
	 * extension elements.
	 */
	public void pack() throws SOAPException, EbxmlException
	{
		if (needsPacking)
		{
			try
			{
				// Runs before any element is added, so a message that fails verification leaves
				// the envelope untouched and needsPacking still set.
				verify();
				// Declares xsi on the envelope so the schemaLocation attributes on the envelope
				// and header can use that prefix.
				soapEnvelope.addNamespaceDeclaration("xsi","http://www.w3.org/2001/XMLSchema-instance");
				soapEnvelope.addAttribute(soapEnvelope.createName("schemaLocation","xsi","http://www.w3.org/2001/XMLSchema-instance"),
													   "http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd");
				// Declares the eb prefix once on the header, where both MessageHeader and
				// ErrorList sit.
				soapHeader.addNamespaceDeclaration("eb","http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
				soapHeader.addAttribute (soapEnvelope.createName("schemaLocation","xsi","http://www.w3.org/2001/XMLSchema-instance"),
				 						  				"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
				EbxmlMessageHeader ebxmlMessageHeader = super.getEbxmlMessageHeader();
				EbxmlMessageData messageData = ebxmlMessageHeader.getEbxmlMessageData();
				EbxmlMessageId messageId = messageData.getMessageId();					
				Name messageHeaderName = soapEnvelope.createName("MessageHeader","eb",
								 			"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
				// MessageHeader gets mustUnderstand=true, and its id attribute takes the same
				// message id string later written into MessageData/MessageId.
				SOAPHeaderElement ebxmlHeaderElement = soapHeader.addHeaderElement(messageHeaderName);
				ebxmlHeaderElement.setMustUnderstand(true);
				ebxmlHeaderElement.addAttribute(soapEnvelope.createName("id"),messageId.toString());
				ebxmlHeaderElement.addAttribute(soapEnvelope.createName("version","eb",
								 			"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),"1.1");			
				// ErrorList is a second header entry beside MessageHeader, not a child of it. It
				// is added before MessageHeader gets its children, but it has no child or
				// attribute link to them.
				SOAPElement ErrorListElement = soapHeader.addChildElement(soapEnvelope.createName("ErrorList","eb",
								 			"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				// This local has the same name as the field, and the getter returns the field, so
				// both refer to one list.
				EbxmlErrorList errorList = getEbxmlErrorList();
				ArrayList errors = errorList.getList();
				// Writes one eb:Error per list entry in list order, each with codeContext,
				// errorCode and severity attributes and the message as text content.
				for (Iterator errorIterator = errors.iterator(); errorIterator.hasNext();)
				{
					EbxmlError error = (EbxmlError) errorIterator.next();
					SOAPElement ErrorElement = ErrorListElement.addChildElement(soapEnvelope.createName("Error","eb",
								 						"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));		
					ErrorElement.addAttribute(soapEnvelope.createName("codeContext","eb",
							 					"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
												error.getCodeContext());	
					ErrorElement.addAttribute(soapEnvelope.createName("errorCode","eb",
								 					"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
													error.getErrorCode());
					String severity  = error.getSeverity();				
					ErrorElement.addAttribute(soapEnvelope.createName("severity","eb",
							 						"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
													severity);
					// xml:lang is added only for a non-null, non-empty value; for example, "" or
					// null means the Error has no lang attribute.
					if (error.getXmlLang() != null && error.getXmlLang().length() != 0)
					{
						ErrorElement.addAttribute(soapEnvelope.createName("lang","xml",
									   					  "http://www.w3.org/XML/1998/namespace"),
														error.getXmlLang());								
					}
					ErrorElement.addTextNode(error.getErrorMessage());
				}
				// Attributes can be added after the children; their place in the element does not
				// depend on that order.
				ErrorListElement.addAttribute(soapEnvelope.createName("version","eb",
										"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
										"1.1");
				// highestSeverity comes from the list as a whole, not from the last Error written.
				ErrorListElement.addAttribute(soapEnvelope.createName("highestSeverity","eb",
										"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
										this.errorList.getHighestSeverity());										
				// Marks the ErrorList header entry with SOAP mustUnderstand="1", using the SOAP
				// envelope namespace.
				ErrorListElement.addAttribute (soapEnvelope.createName("mustUnderstand","soap-env",
										"http://schemas.xmlsoap.org/soap/envelope/"),"1");

				//From
				SOAPElement fromElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("From","eb",
								  					  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				// From gets one PartyId per party, in list order. With no parties it stays an
				// empty From element.
				EbxmlAddressList fromList = ebxmlMessageHeader.getEbxmlFromList();
				Iterator fromParties = fromList.getEbxmlParties().iterator();
				while(fromParties.hasNext()){
						EbxmlParty party = (EbxmlParty)fromParties.next();
						EbxmlPartyId partyId = party.getPartyId();
						SOAPElement partyIdElement = fromElement.addChildElement("PartyId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
						// The type attribute is added only when the party id has a type; otherwise
						// PartyId carries only its value text.
						if(partyId.getType()!= null){
							partyIdElement.addAttribute(soapEnvelope.createName("type"),partyId.getType());
						}
						partyIdElement.addTextNode(partyId.getValue());
	
					}

						// Role is added after all PartyId children, and only when the address list
						// has one.
						if(fromList.getRole()!=null){
							SOAPElement roleElement = fromElement.addChildElement(soapEnvelope.createName("Role","eb",
														"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
							roleElement.addTextNode(fromList.getRole());
						}

				//To
				SOAPElement toElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("To","eb",
								  					  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				// Same layout as From: PartyId per party with an optional type, then an optional
				// Role.
				EbxmlAddressList toList = ebxmlMessageHeader.getEbxmlToList();
				Iterator toParties = toList.getEbxmlParties().iterator();
				while(toParties.hasNext()){
						EbxmlParty party = (EbxmlParty)toParties.next();
						EbxmlPartyId partyId = party.getPartyId();
						SOAPElement partyIdElement = toElement.addChildElement("PartyId","eb","http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
						if (partyId.getType()!= null){
								partyIdElement.addAttribute(soapEnvelope.createName("type"),partyId.getType());
						}
						partyIdElement.addTextNode(partyId.getValue());
				}

						if(toList.getRole()!=null){
							SOAPElement roleElement = toElement.addChildElement(soapEnvelope.createName("Role","eb",
																	"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
							roleElement.addTextNode(toList.getRole());
						}

				//CPA
				SOAPElement CPAIdElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("CPAId","eb",
															"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				// CPAId and ConversationId are always written, with no null check on their text.
				CPAIdElement.addTextNode(ebxmlMessageHeader.getCPAId());

				//ConversationId
				SOAPElement ConversationIdElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("ConversationId","eb",
																	"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				ConversationIdElement.addTextNode(ebxmlMessageHeader.getConversationId());
	
				// Service/Action
				if (this.errorList.getHighestSeverity().equals("Error"))
				{
					SOAPElement ServiceElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Service","eb",
				  											  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					ServiceElement.addTextNode("uri:www.oasis-open.org/messageService/");
							
					SOAPElement ActionElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Action","eb",
														  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					ActionElement.addTextNode("MessageError");
				}
	
				//MessageData
				SOAPElement MessageDataElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("MessageData","eb",
																"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				SOAPElement MessageIdElement = MessageDataElement.addChildElement(soapEnvelope.createName("MessageId","eb",
															   	  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				MessageIdElement.addTextNode(messageId.toString());
				SOAPElement TimestampElement = MessageDataElement.addChildElement(soapEnvelope.createName("Timestamp","eb",
															 "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				TimestampElement.addTextNode(messageData.getTimestamp().toString());
				if( messageData.getRefToMessageId()!=null){
					SOAPElement RefToMessageId = MessageDataElement.addChildElement(soapEnvelope.createName("RefToMessageId","eb",
													"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					RefToMessageId.addTextNode(messageData.getRefToMessageId().toString());
				}
				if( messageData.getTimeToLive()!=null){
					SOAPElement TimeToLiveElement = MessageDataElement.addChildElement(soapEnvelope.createName("TimeToLive","eb",
															 "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					TimeToLiveElement.addTextNode(messageData.getTimeToLive().toString());
				}
				
				//QualityOfServiceInfo
				if(ebxmlMessageHeader.getQualityOfServiceInfo()!=null){
					EbxmlQualityOfServiceInfo qualServ = ebxmlMessageHeader.getQualityOfServiceInfo();
					if(qualServ.getDuplicateElimination()||
					   qualServ.getSyncReply()){
						SOAPElement QualServInfoElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("QualityOfServiceInfo","eb",
																	   "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));					
						QualServInfoElement.addAttribute(soapEnvelope.createName("syncReply"), qualServ.getSyncReply() + "");				
						QualServInfoElement.addAttribute(soapEnvelope.createName("duplicateElimination"), qualServ.getDuplicateElimination()+"");
					}
				}
				//DESCRIPTION
				if(ebxmlMessageHeader.getDescription() != null){
					SOAPElement DescriptionElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Description","eb",
														 "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					DescriptionElement.addTextNode(ebxmlMessageHeader.getDescription());				
				}
				// Extension elements are added last, after all standard children, and each one
				// adds itself to MessageHeader.
				Iterator extHeaders = ebxmlMessageHeader.getExtHeaderElements();
			    while (extHeaders.hasNext()) {
			        EbxmlMessageHeaderElement header = (EbxmlMessageHeaderElement) extHeaders.next();
			        header.addToElement(ebxmlHeaderElement);
			    }
					
				// Cleared only after every element above has been added. A throw earlier leaves
				// the flag set, and any elements already added stay in the envelope.
				needsPacking = false;
			}
			catch (EbxmlException e)
			{
				// Passes the EbxmlException from verify() or from the header data unchanged to the
				// caller.
				throw e;
			}
		}
	}

	/**
	 * Builds the same header as pack(), except that xml:lang is always added to each Error, empty
	 * when getXmlLang() is null or empty.
	 */
	public void pack(boolean mustVerify) throws SOAPException, EbxmlException
	{
		// Follows the same needsPacking guard as pack(): after a successful run by either method,
		// the other adds nothing.
		if (needsPacking)
		{
			try
			{
				// As in pack(), verification runs before anything is written to the envelope.
				verify();
				soapEnvelope.addNamespaceDeclaration("xsi","http://www.w3.org/2001/XMLSchema-instance");
				soapEnvelope.addAttribute(soapEnvelope.createName("schemaLocation","xsi","http://www.w3.org/2001/XMLSchema-instance"),
													   "http://schemas.xmlsoap.org/soap/envelope/ http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd");
				soapHeader.addNamespaceDeclaration("eb","http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
				soapHeader.addAttribute (soapEnvelope.createName("schemaLocation","xsi","http://www.w3.org/2001/XMLSchema-instance"),
				 						  				"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
				// Reads the same inherited header data as pack(): message id, timestamp, parties,
				// CPAId and conversation id.
				EbxmlMessageHeader ebxmlMessageHeader = super.getEbxmlMessageHeader();
				EbxmlMessageData messageData = ebxmlMessageHeader.getEbxmlMessageData();
				EbxmlMessageId messageId = messageData.getMessageId();					
				Name messageHeaderName = soapEnvelope.createName("MessageHeader","eb",
								 			"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
				// MessageHeader is built here just as in pack(), with mustUnderstand=true and the
				// message id as its id attribute.
				SOAPHeaderElement ebxmlHeaderElement = soapHeader.addHeaderElement(messageHeaderName);
				ebxmlHeaderElement.setMustUnderstand(true);
				ebxmlHeaderElement.addAttribute(soapEnvelope.createName("id"),messageId.toString());
				ebxmlHeaderElement.addAttribute(soapEnvelope.createName("version","eb",
								 			"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),"1.1");			
				SOAPElement ErrorListElement = soapHeader.addChildElement(soapEnvelope.createName("ErrorList","eb",
								 			"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				EbxmlErrorList errorList = getEbxmlErrorList();
				ArrayList errors = errorList.getList();
				// Each list entry becomes one Error element, written in list order.
				for (Iterator errorIterator = errors.iterator(); errorIterator.hasNext();)
				{
					EbxmlError error = (EbxmlError) errorIterator.next();
					SOAPElement ErrorElement = ErrorListElement.addChildElement(soapEnvelope.createName("Error","eb",
								 						"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));		
					ErrorElement.addAttribute(soapEnvelope.createName("codeContext","eb",
							 					"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
												error.getCodeContext());	
					ErrorElement.addAttribute(soapEnvelope.createName("errorCode","eb",
								 					"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
													error.getErrorCode());
					String severity  = error.getSeverity();				
					ErrorElement.addAttribute(soapEnvelope.createName("severity","eb",
							 						"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
													severity);
					// This attribute is written for every Error; the only difference from pack()
					// is that no null or empty check comes first.
					ErrorElement.addAttribute(soapEnvelope.createName("lang","xml",
								   					  "http://www.w3.org/XML/1998/namespace"),
													error.getXmlLang());
					ErrorElement.addTextNode(error.getErrorMessage());
				}
				ErrorListElement.addAttribute(soapEnvelope.createName("version","eb",
										"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
										"1.1");
				// highestSeverity is again taken from the field's list, which is the same object
				// as the local list.
				ErrorListElement.addAttribute(soapEnvelope.createName("highestSeverity","eb",
										"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"),
										this.errorList.getHighestSeverity());										
				ErrorListElement.addAttribute (soapEnvelope.createName("mustUnderstand","soap-env",
										"http://schemas.xmlsoap.org/soap/envelope/"),"1");

				//From
				SOAPElement fromElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("From","eb",
								  					  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				// From and To are written with the same per-party PartyId loop and optional Role
				// as in pack().
				EbxmlAddressList fromList = ebxmlMessageHeader.getEbxmlFromList();
				Iterator fromParties = fromList.getEbxmlParties().iterator();
				while(fromParties.hasNext()){
						EbxmlParty party = (EbxmlParty)fromParties.next();
						EbxmlPartyId partyId = party.getPartyId();
						SOAPElement partyIdElement = fromElement.addChildElement("PartyId", "eb", "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
						if(partyId.getType()!= null){
							partyIdElement.addAttribute(soapEnvelope.createName("type"),partyId.getType());
						}
						partyIdElement.addTextNode(partyId.getValue());
	
					}

						if(fromList.getRole()!=null){
							SOAPElement roleElement = fromElement.addChildElement(soapEnvelope.createName("Role","eb",
														"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
							roleElement.addTextNode(fromList.getRole());
						}

				//To
				SOAPElement toElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("To","eb",
								  					  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				EbxmlAddressList toList = ebxmlMessageHeader.getEbxmlToList();
				Iterator toParties = toList.getEbxmlParties().iterator();
				while(toParties.hasNext()){
						EbxmlParty party = (EbxmlParty)toParties.next();
						EbxmlPartyId partyId = party.getPartyId();
						SOAPElement partyIdElement = toElement.addChildElement("PartyId","eb","http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd");
						if (partyId.getType()!= null){
								partyIdElement.addAttribute(soapEnvelope.createName("type"),partyId.getType());
						}
						partyIdElement.addTextNode(partyId.getValue());
				}

						// Role here follows all PartyId children, just as it does under From.
						if(toList.getRole()!=null){
							SOAPElement roleElement = toElement.addChildElement(soapEnvelope.createName("Role","eb",
																	"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
							roleElement.addTextNode(toList.getRole());
						}

				//CPA
				SOAPElement CPAIdElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("CPAId","eb",
															"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				// CPAId and ConversationId are written unconditionally here too.
				CPAIdElement.addTextNode(ebxmlMessageHeader.getCPAId());

				//ConversationId
				SOAPElement ConversationIdElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("ConversationId","eb",
																	"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				ConversationIdElement.addTextNode(ebxmlMessageHeader.getConversationId());
	
				// Service/Action
				if (this.errorList.getHighestSeverity().equals("Error"))
				{
					SOAPElement ServiceElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Service","eb",
				  											  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					ServiceElement.addTextNode("uri:www.oasis-open.org/messageService/");
							
					SOAPElement ActionElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Action","eb",
														  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					ActionElement.addTextNode("MessageError");
				}
	
				//MessageData
				SOAPElement MessageDataElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("MessageData","eb",
																"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				// MessageId text repeats the id attribute set on MessageHeader earlier.
				SOAPElement MessageIdElement = MessageDataElement.addChildElement(soapEnvelope.createName("MessageId","eb",
															   	  "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				MessageIdElement.addTextNode(messageId.toString());
				SOAPElement TimestampElement = MessageDataElement.addChildElement(soapEnvelope.createName("Timestamp","eb",
															 "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
				TimestampElement.addTextNode(messageData.getTimestamp().toString());
				// RefToMessageId and TimeToLive are optional and are written only when non-null.
				if( messageData.getRefToMessageId()!=null){
					SOAPElement RefToMessageId = MessageDataElement.addChildElement(soapEnvelope.createName("RefToMessageId","eb",
													"http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					RefToMessageId.addTextNode(messageData.getRefToMessageId().toString());
				}
				if( messageData.getTimeToLive()!=null){
					SOAPElement TimeToLiveElement = MessageDataElement.addChildElement(soapEnvelope.createName("TimeToLive","eb",
															 "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					TimeToLiveElement.addTextNode(messageData.getTimeToLive().toString());
				}
				
				//QualityOfServiceInfo
				if(ebxmlMessageHeader.getQualityOfServiceInfo()!=null){
					EbxmlQualityOfServiceInfo qualServ = ebxmlMessageHeader.getQualityOfServiceInfo();
					// QualityOfServiceInfo is written only if at least one flag is true, with both
					// attributes written as text.
					if(qualServ.getDuplicateElimination()||
					   qualServ.getSyncReply()){
						SOAPElement QualServInfoElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("QualityOfServiceInfo","eb",
																	   "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));					
						QualServInfoElement.addAttribute(soapEnvelope.createName("syncReply"), qualServ.getSyncReply() + "");				
						QualServInfoElement.addAttribute(soapEnvelope.createName("duplicateElimination"), qualServ.getDuplicateElimination()+"");
					}
				}
				//DESCRIPTION
				if(ebxmlMessageHeader.getDescription() != null){
					SOAPElement DescriptionElement = ebxmlHeaderElement.addChildElement(soapEnvelope.createName("Description","eb",
														 "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd"));
					DescriptionElement.addTextNode(ebxmlMessageHeader.getDescription());				
				}
				// Extension elements are appended last to MessageHeader, in iterator order.
				Iterator extHeaders = ebxmlMessageHeader.getExtHeaderElements();
			    while (extHeaders.hasNext()) {
			        EbxmlMessageHeaderElement header = (EbxmlMessageHeaderElement) extHeaders.next();
			        header.addToElement(ebxmlHeaderElement);
			    }
					
				// Cleared only on success, which makes later toSOAP() calls return the message
				// without rebuilding it.
				needsPacking = false;
			}
			catch (EbxmlException e)
			{
				throw e;
			}
		}
	}
	
	/**
	 * Writes no header elements. Once verify(SOAPMessage) returns, it clears needsPacking, so a
	 * later pack() or toSOAP() also leaves the envelope as it is.
	 */
	public void pack(SOAPMessage soapMessage) throws SOAPException, EbxmlException
	{
		if (needsPacking)
		{
			try
			{
				// verify(SOAPMessage) has an empty body, so this call cannot throw and the flag is
				// always cleared when it was set.
				verify(soapMessage);
				needsPacking = false;
			}
			catch (EbxmlException e)
			{
				throw e;
			}
		}
	}
}
