/*
 * Pairs a party id value with an optional type; type stays null when the one-argument constructor
 * is used.
 */
package nl.velretra.aims.common.ebxml;

import java.io.Serializable;

public class EbxmlPartyId implements Serializable
{
	protected String value = null;
	protected String type = null;

	public EbxmlPartyId (String partyId, String type)
	{
		this.value = partyId;
		this.type = type;
	}

	public EbxmlPartyId (String partyId)
	{
		this.value = partyId;
	}

	public String getValue ()
	{
		return value;
	}

	public void setValue (String val)
	{
		this.value = val;
	}

	public String getType ()
	{
		return type;
	}

	public void setType (String t)
	{
		this.type = t;
	}

	/**
	 * Only the values are compared, ignoring case and type, so "A" typed "x" equals untyped "a".
	 * If obj's value is null, this throws NullPointerException.
	 */
	public boolean equals (Object obj)
	{
		if (obj instanceof EbxmlPartyId) {
			EbxmlPartyId partyId = (EbxmlPartyId)obj;
			if (partyId.getValue ().equalsIgnoreCase (value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, value "123" with type "duns" gives "duns:123"; untyped gives "123", or "null"
	 * when value is null.
	 */
	public String toString ()
	{
		return (type != null)
			? type + ":" + value
			: String.valueOf (value);
	}
}
