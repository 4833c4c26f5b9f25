/*
 * Wraps a message id string; toString returns it unchanged, null included.
 */
package nl.velretra.aims.common.ebxml;

import java.io.Serializable;

public class EbxmlMessageId implements Serializable
{
	protected String id;

	public EbxmlMessageId (String messageId)
	{
		id = messageId;
	}

	public String toString ()
	{
		return id;
	}
}
