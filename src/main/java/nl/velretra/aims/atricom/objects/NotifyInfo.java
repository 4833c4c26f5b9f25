/*
 * Pairs one recipient address, held as an ORName or one of its subclasses, with notification
 * details: a notification type, a remote delivery time string, and reason and diagnostic codes.
 * All fields start null or 0, and setters store references as given.
 */
package nl.velretra.aims.atricom.objects;

/**
 * Contains info about recipient and notification
 */
@SuppressWarnings("unused")
public class NotifyInfo {
	private ORName orName;
	private short  notifyType;
	private String   remoteDeliveryTime;
	private short  reasonCode;
	private short  diagnostic;
	
	/**
	 * Construct NotifyInfo
	 */
	public NotifyInfo() {
		orName = null;
		notifyType = 0;
		remoteDeliveryTime = null;
		reasonCode = 0;
		diagnostic = 0;
	}
	
	public short getDiagnostic() {
		return diagnostic;
	}
	public void setDiagnostic(short diagnostic) {
		this.diagnostic = diagnostic;
	}
	
	public short getNotifyType() {
		return notifyType;
	}
	public void setNotifyType(short notifyType) {
		this.notifyType = notifyType;
	}
	
	public ORName getORName() {
		return orName;
	}
	public void setORName(ORName orname) {
		this.orName = orname;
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
	
	public String toString() {
		StringBuffer s = new StringBuffer( "NotifyInfo[" );
		
		// A null address prints as the text null. Otherwise the ORName's own toString is used, so
		// a subclass such as ORNameForm11 prints all its fields, wrapped in an extra bracket pair.
		s.append( "orname=[" ).append( (orName != null) ? orName.toString() : "null" ).append( ']' );
		s.append( ",notifyType=" ).append( notifyType );
		s.append( ",remoteDeliveryTime=" ).append( remoteDeliveryTime );
		s.append( ",reasonCode=" ).append( reasonCode );
		s.append( ",diagnostic=" ).append( diagnostic );
		
		s.append( ']');
		
		return s.toString();
	}
}
