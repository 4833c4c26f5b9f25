/*
 * Abstract base for a party that owns one EbxmlPartyId. Every constructor passes through
 * setPartyId, which builds the id with or without a type.
 */
package nl.velretra.aims.common.ebxml;

import java.io.Serializable;

public abstract class EbxmlParty implements Serializable
{
	protected EbxmlPartyId partyId;

	public EbxmlParty (String partyId, String type)
	{
		setPartyId (partyId, type);
	}

	public EbxmlParty (EbxmlPartyId partyId)
	{
		setPartyId (partyId);
	}

	public EbxmlParty (String partyId)
	{
		setPartyId (partyId, null);
	}

	/**
	 * A null type picks the untyped constructor, so the id's toString then shows the bare value.
	 */
	public void setPartyId (String prtyId, String type)
	{
		partyId = (type != null)
			? new EbxmlPartyId (prtyId, type)
			: new EbxmlPartyId (prtyId);
	}

	public void setPartyId (EbxmlPartyId partyId)
	{
		this.partyId = partyId;
	}

	public EbxmlPartyId getPartyId ()
	{
		return partyId;
	}

}
