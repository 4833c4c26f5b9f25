/*
 * Shared constants and static helpers for ebXML messaging: namespace and schema URIs, actor URIs,
 * a default CPA id and service, and lookups of eb-namespaced children in a SOAP envelope.
 * getChildElements builds a qualified name with the eb prefix and namespace URI through the
 * envelope, getChildElement takes the first match, and hasEbxmlNamespace uses that to find a
 * MessageHeader in the SOAP header. The class is abstract and holds only static members.
 */
package nl.velretra.aims.common.ebxml;

import java.util.Iterator;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

public abstract class EbxmlUtil
{
	public static final String CPAID_DEFAULTCPAID = "http://www.company.example/schemas/aims";
	public static final String SERVICE_DEFAULTSERVICE = "urn:services:AIMS";

	public static final String ebXML_version = "1.1";
	public static final String xmlns_xml = "http://www.w3.org/2001/XMLSchema";
	public static final String xmlns_xsi_uri = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String xmlns_eb_uri = "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd";
	/**
	 * Two URIs separated by a space, a namespace followed by its schema location, as an
	 * xsi:schemaLocation value expects.
	 */
	public static final String envelope_xsi_schemaLocation_uri= "http://schemas.xmlsoap.org/soap/envelope/ "
	+ "http://www.oasis-open.org/committees/ebxml-msg/schema/envelope.xsd";
	public static final String header_xsi_schemaLocation_uri= "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-1_1.xsd";
	public static final String actor_toPartyMSH = "http://www.oasis-open.org/committees/ebxml-msg/toPartyMSH";
	public static final String actor_nextMSH = "http://www.oasis-open.org/committees/ebxml-msg/nextMSH";
	public static final String service_uri_for_acknowledgements = "uri:www.oasis-open.org/messageService";

	/**
	 * Returns the first matching child, or null when the parent is null or has no such child.
	 */
	public static SOAPElement getChildElement (SOAPEnvelope soapEnvelope, SOAPElement soapElement, String name)
	throws SOAPException
	{
		Iterator elements = getChildElements (soapEnvelope, soapElement, name);
		if ((elements != null) && elements.hasNext ()) {
			return (SOAPElement) elements.next ();
		}
		return null;
	}
	/**
	 * A null parent gives null rather than an empty iterator, so callers must test for null, as
	 * getChildElement does.
	 */
	public static Iterator getChildElements (SOAPEnvelope soapEnvelope, SOAPElement soapElement, String name)
	throws SOAPException
	{
		if (soapElement != null) {
			return soapElement.
				getChildElements (soapEnvelope.
					createName (name, "eb", EbxmlUtil.xmlns_eb_uri));
		}
		return null;
	}

	public static boolean isEbxml (SOAPMessage messageReceived)
	{
		return hasEbxmlNamespace (messageReceived);
	}

	/**
	 * True only when the header holds a MessageHeader in the eb namespace. A SOAPException is
	 * printed and gives false.
	 */
	public static boolean hasEbxmlNamespace (SOAPMessage messageReceived)
	{
		// A message without a SOAP header yields a null header here, which the lookup turns into
		// null and so false.
		try {
			SOAPEnvelope soapEnvelope = messageReceived.getSOAPPart().getEnvelope();
			SOAPHeader soapHeader = soapEnvelope.getHeader ();
			SOAPElement MessageHeader = getChildElement (soapEnvelope, soapHeader, "MessageHeader");
			// getChildElement matches by the eb namespace URI, so the lookup itself proves the
			// namespace, whatever prefix (or default namespace) and declaration the message uses.
			if (MessageHeader != null) {
				return true;
			}
		}
		catch (SOAPException e) {
			e.printStackTrace ();
		}
		return false;
	}
}
