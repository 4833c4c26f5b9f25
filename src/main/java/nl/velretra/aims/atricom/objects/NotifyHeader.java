/*
 * Carries five header fields of a message: message id, mailbox entry time and application info as
 * strings, plus access and archive status as short codes. The constructor leaves the strings null
 * and the codes 0, and setters store values unchecked. toString lists all five fields in one
 * bracketed line, with null shown as the text null. The same five fields appear at the start of
 * MessageSummary.
 */
package nl.velretra.aims.atricom.objects;

/**
 * Common information from the Atricom MAIL-message
 */
@SuppressWarnings("unused")
public class NotifyHeader {
	private String ipMsgId;
	private String mbxEntryTime;
	private String applicationInfo;
	/**
	 * Status codes are plain shorts with no range check.
	 */
	private short  accessStatus;
	private short  archiveStatus;
	
	/**
	 * Construct NotifyHeader
	 */
	public NotifyHeader() {
		ipMsgId = null;
		mbxEntryTime = null;
		applicationInfo = null;
		accessStatus = 0;
		archiveStatus = 0;
	}
	
	public short getAccessStatus() {
		return accessStatus;
	}
	public void setAccessStatus(short accessStatus) {
		this.accessStatus = accessStatus;
	}
	
	public String getApplicationInfo() {
		return applicationInfo;
	}
	public void setApplicationInfo(String applicationInfo) {
		this.applicationInfo = applicationInfo;
	}
	
	public short getArchiveStatus() {
		return archiveStatus;
	}
	public void setArchiveStatus(short archiveStatus) {
		this.archiveStatus = archiveStatus;
	}
	
	public String getIpMsgId() {
		return ipMsgId;
	}
	public void setIpMsgId(String ipMsgId) {
		this.ipMsgId = ipMsgId;
	}
	
	public String getMbxEntryTime() {
		return mbxEntryTime;
	}
	public void setMbxEntryTime(String mbxEntryTime) {
		this.mbxEntryTime = mbxEntryTime;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "NotifyHeader[" );
		
		s.append( "ipMsgId=" ).append( ipMsgId );
		s.append( ",mbxEntryTime=" ).append( mbxEntryTime );
		s.append( ",applicationInfo=" ).append( applicationInfo );
		s.append( ",accessStatus=" ).append( accessStatus );
		s.append( ",archiveStatus=" ).append( archiveStatus );
		
		s.append( ']' );
		
		return s.toString();
	}
}
