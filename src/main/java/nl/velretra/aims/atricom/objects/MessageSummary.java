/*
 * Holds the fields of one mail message summary as a plain mutable bean. Text identifiers, times
 * and names are strings, status and flag codes are shorts, the size is a long and there is a fixed
 * array of eight body-part type codes. The no-argument constructor puts every field at null or
 * zero, and each setter stores its argument as given, so callers fill only the fields they have
 * and read the rest back as null or 0. Besides per-message data it carries the notification fields
 * also found in NotifyInfo, and toString renders every field in declaration order.
 */
package nl.velretra.aims.atricom.objects;

/**
 * Information from one Atricom MAIL-message
 */
@SuppressWarnings("unused")
public class MessageSummary {
	private String listId;
	private String ipMsgId;
	private String mbxEntryTime;
	private String applicationInfo;
	/**
	 * Status, type and flag values are kept as raw short codes; no setter checks their range, so
	 * any short value is stored.
	 */
	private short  accessStatus;
	private short  archiveStatus;
	private short  msgType;
	private String surName;
	private String givenName;
	private String freeFormName;
	private String inReplyTo;
	private String subject;
	private short  priority;
	private short  sensitivity;
	/**
	 * Dates and times are kept as strings exactly as supplied; nothing here parses or compares
	 * them.
	 */
	private String expiryDate;
	private String defDeliveryDate;
	private short  notify;
	private short  report;
	private short  reply;
	private short  eit;
	private String fwdFatherListId;
	/**
	 * Size is a long, so values beyond the int range fit; it starts at 0.
	 */
	private long   msgSize;
	/**
	 * Slot array for body-part type codes; its length is fixed when the object is constructed and
	 * the array is never replaced.
	 */
	private short  bodyPartTypes[];
	private short  notifyType;
	private String remoteDeliveryTime;
	private short  reasonCode;
	private short  diagnostic;
	
	/**
	 * Construct MessageSummary
	 */
	public MessageSummary() {
		listId = null;
		ipMsgId = null;
		mbxEntryTime = null;
		applicationInfo = null;
		accessStatus = 0;
		archiveStatus = 0;
		msgType = 0;
		surName = null;
		givenName = null;
		freeFormName = null;
		inReplyTo = null;
		subject = null;
		priority = 0;
		sensitivity = 0;
		expiryDate = null;
		defDeliveryDate = null;
		notify = 0;
		report = 0;
		reply = 0;
		eit = 0;
		fwdFatherListId = null;
		msgSize = 0L;
		// Eight slots are allocated up front whatever the message holds. The zeroing loop leaves
		// each at 0, the same value getBodyPartType returns for a bad index, so an unset slot and
		// an out-of-range read look alike.
		bodyPartTypes = new short[ 8 ];
		for (int i = 0, n = bodyPartTypes.length; i < n; i++) {
			bodyPartTypes[ i ] = 0;
		}
		notifyType = 0;
		remoteDeliveryTime = null;
		reasonCode = 0;
		diagnostic = 0;
	}
	
	public String getListId() {
		return listId;
	}
	public void setListId(String listId) {
		this.listId = listId;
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
	
	public String getApplicationInfo() {
		return applicationInfo;
	}
	public void setApplicationInfo(String applicationInfo) {
		this.applicationInfo = applicationInfo;
	}
	
	public short getAccessStatus() {
		return accessStatus;
	}
	public void setAccessStatus(short accessStatus) {
		this.accessStatus = accessStatus;
	}
	
	public short getArchiveStatus() {
		return archiveStatus;
	}
	public void setArchiveStatus(short archiveStatus) {
		this.archiveStatus = archiveStatus;
	}
	
	/**
	 * Returns the array length, which stays 8, not the number of slots set to a non-zero type; a
	 * message with two body parts still reports 8.
	 */
	public short getBodyPartQtty() {
		return (short )bodyPartTypes.length;
	}
	/**
	 * Bounds-checked read: an index below 0 or at or above 8 yields 0 instead of throwing, e.g.
	 * getBodyPartType(8) returns 0.
	 */
	public short getBodyPartType(int i) {
		return ((i >= 0) && (i < bodyPartTypes.length)) ? bodyPartTypes[ i ] : 0;
	}
	/**
	 * Returns the internal array itself, so writes through it change this summary and bypass the
	 * index check in setBodyPartType.
	 */
	public short[] getBodyPartTypes() {
		return bodyPartTypes;
	}
	/**
	 * Writes only when the index is within 0..7; any other index is ignored silently with no
	 * error.
	 */
	public void setBodyPartType(int i, short type) {
		if ((i >= 0) && (i < bodyPartTypes.length)) {
			bodyPartTypes[ i ] = type;
		}
	}
	
	public String getDefDeliveryDate() {
		return defDeliveryDate;
	}
	public void setDefDeliveryDate(String defDeliveryDate) {
		this.defDeliveryDate = defDeliveryDate;
	}
	
	public short getDiagnostic() {
		return diagnostic;
	}
	public void setDiagnostic(short diagnostic) {
		this.diagnostic = diagnostic;
	}
	
	public short getEit() {
		return eit;
	}
	public void setEit(short eit) {
		this.eit = eit;
	}
	
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	public String getFreeFormName() {
		return freeFormName;
	}
	public void setFreeFormName(String freeFormName) {
		this.freeFormName = freeFormName;
	}
	
	public String getFwdFatherListId() {
		return fwdFatherListId;
	}
	public void setFwdFatherListId(String fwdFatherListId) {
		this.fwdFatherListId = fwdFatherListId;
	}
	
	public String getGivenName() {
		return givenName;
	}
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}
	
	public String getInReplyTo() {
		return inReplyTo;
	}
	public void setInReplyTo(String inReplyTo) {
		this.inReplyTo = inReplyTo;
	}
	
	public long getMsgSize() {
		return msgSize;
	}
	public void setMsgSize(long msgSize) {
		this.msgSize = msgSize;
	}
	
	public short getMsgType() {
		return msgType;
	}
	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}
	
	public short getNotify() {
		return notify;
	}
	public void setNotify(short notify) {
		this.notify = notify;
	}
	
	public short getReport() {
		return report;
	}
	public void setReport(short report) {
		this.report = report;
	}
	
	public short getNotifyType() {
		return notifyType;
	}
	public void setNotifyType(short notifyType) {
		this.notifyType = notifyType;
	}
	
	public short getPriority() {
		return priority;
	}
	public void setPriority(short priority) {
		this.priority = priority;
	}
	
	public short getReasonCode() {
		return reasonCode;
	}
	public void setReasonCode(short reasonCode) {
		this.reasonCode = reasonCode;
	}
	
	public String getRemoteDeliveryTime() {
		return remoteDeliveryTime;
	}
	public void setRemoteDeliveryTime(String remoteDeliveryTime) {
		this.remoteDeliveryTime = remoteDeliveryTime;
	}
	
	public short getReply() {
		return reply;
	}
	public void setReply(short reply) {
		this.reply = reply;
	}
	
	public short getSensitivity() {
		return sensitivity;
	}
	public void setSensitivity(short sensitivity) {
		this.sensitivity = sensitivity;
	}
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getSurName() {
		return surName;
	}
	public void setSurName(String surName) {
		this.surName = surName;
	}
	
	/**
	 * Builds a single-line dump of every field; null strings appear as the text null and shorts as
	 * decimal numbers.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer( "MessageSummary[" );
		
		s.append( "listId=" ).append( listId );
		s.append( ",ipMsgId=" ).append( ipMsgId );
		s.append( ",mbxEntryTime=" ).append( mbxEntryTime );
		s.append( ",applicationInfo=" ).append( applicationInfo );
		s.append( ",accessStatus=" ).append( accessStatus );
		s.append( ",archiveStatus=" ).append( archiveStatus );
		s.append( ",msgType=" ).append( msgType );
		s.append( ",surName=" ).append( surName );
		s.append( ",givenName=" ).append( givenName );
		s.append( ",freeFormName=" ).append( freeFormName );
		s.append( ",inReplyTo=" ).append( inReplyTo );
		s.append( ",subject=" ).append( subject );
		s.append( ",priority=" ).append( priority );
		s.append( ",sensitivity=" ).append( sensitivity );
		s.append( ",expiryDate=" ).append( expiryDate );
		s.append( ",defDeliveryDate=" ).append( defDeliveryDate );
		s.append( ",notify=" ).append( notify );
		s.append( ",report=" ).append( report );
		s.append( ",reply=" ).append( reply );
		s.append( ",eit=" ).append( eit );
		s.append( ",fwdFatherListId=" ).append( fwdFatherListId );
		s.append( ",msgSize=" ).append( msgSize );
		
		// Body-part codes are comma-joined without spaces, e.g. codes 1 and 2 in the first slots
		// give bodyPartType=[1,2,0,0,0,0,0,0].
		s.append( ",bodyPartType=[" );
		for (int i = 0, n = bodyPartTypes.length; i < n; i++) {
			if (i != 0) {
				s.append( ',' );
			}
			s.append( bodyPartTypes[ i ] );
		}
		s.append( "]" );
		
		s.append( ",notifyType=" ).append( notifyType );
		s.append( ",remoteDeliveryTime=" ).append( remoteDeliveryTime );
		s.append( ",reasonCode=" ).append( reasonCode );
		s.append( ",diagnostic=" ).append( diagnostic );
		
		s.append( ']' );
		
		return s.toString();
	}
}
