/*
 * Holds one named, namespaced header child whose content is either text or a nested SOAPElement,
 * and writes it under a parent element. The value starts null; each setValue picks its kind, and
 * getValue or getElement return it only when the kind matches, otherwise they throw
 * EbxmlException.
 */
package nl.velretra.aims.common.ebxml;

import java.io.Serializable;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class EbxmlMessageHeaderElement implements Serializable
{
	protected String name;
	protected String prefix;
	protected String uri;
	protected Object value;

	public EbxmlMessageHeaderElement (String name, String prefix, String uri)
	{
		this.name = name;
		this.prefix = prefix;
		this.uri = uri;
		value = null;
	}

	/**
	 * Creates the child from name, prefix and uri, then fills it from value. A null value prints a
	 * warning and leaves an empty text node. A SOAPException is rethrown as EbxmlException without
	 * its cause.
	 */
	protected SOAPElement addToElement (SOAPElement parent) throws EbxmlException
	{
		try {
			SOAPElement element = parent.addChildElement (name, prefix, uri);
			if (value == null) {
				System.err.println ("" + EbxmlMessageHeaderElement.class.getName () + ": value is null for element '" + name + "'. Adding as textnode");
				element.addTextNode ("");
			}
			else if (value instanceof String) {
				element.addTextNode ((String)value);
			}
			else {
				// The setters store only a String or a SOAPElement, so this branch expects a
				// SOAPElement.
				element.addChildElement ((SOAPElement)value);
			}
			return element;
		}
		catch (SOAPException se) {
			throw new EbxmlException ("can't add ext header element");
		}
	}

	public String getName ()
	{
		return name;
	}

	public String getPrefix ()
	{
		return prefix;
	}

	public String getURI ()
	{
		return uri;
	}

	public void setValue (String value)
	{
		this.value = value;
	}

	public void setValue (SOAPElement value)
	{
		this.value = value;
	}

	public String getValue () throws EbxmlException
	{
		if (value instanceof String) {
			return (String)value;
		}
		throw new EbxmlException ("value is not a String");
	}

	public SOAPElement getElement () throws EbxmlException
	{
		if (value instanceof SOAPElement) {
			return (SOAPElement)value;
		}
		throw new EbxmlException ("value is not a SOAPElement");
	}
}
