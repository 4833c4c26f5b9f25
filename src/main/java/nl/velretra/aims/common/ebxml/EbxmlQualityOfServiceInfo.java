/*
 * Holds two delivery flags, sync reply and duplicate elimination. Both are false unless set
 * through the two-argument constructor or the setters, and each getter just returns its flag.
 */
package nl.velretra.aims.common.ebxml;

import java.io.Serializable;

public class EbxmlQualityOfServiceInfo implements Serializable
{
	protected boolean syncReply = false;
	protected boolean duplicateElimination = false;

	public EbxmlQualityOfServiceInfo (boolean syncReply, boolean duplicateElimination)
	{
		setSyncReply (syncReply);
		setDuplicateElimination (duplicateElimination);
	}

	/**
	 * Repeats the field defaults explicitly, so a newly built object has both flags false.
	 */
	public EbxmlQualityOfServiceInfo ()
	{
		setSyncReply (false);
		setDuplicateElimination (false);
	}

	/**
	 * @param syncReply
	 *            The syncReply to set.
	 */
	public void setSyncReply (boolean syncReply)
	{
		this.syncReply = syncReply;
	}
	/**
	 * @return boolean
	 */
	public boolean getSyncReply ()
	{
		return syncReply;
	}

	/**
	 * @param duplicateElimination
	 *            The duplicateElimination to set.
	 */
	public void setDuplicateElimination (boolean duplicateElimination)
	{
		this.duplicateElimination = duplicateElimination;
	}
	/**
	 * @return boolean
	 */
	public boolean getDuplicateElimination ()
	{
		return duplicateElimination;
	}

}
