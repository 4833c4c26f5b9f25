/*
 * Keeps up to 20 Recipient entries in the order added, drops further adds silently, and returns
 * null for any index outside 0..size()-1.
 */
package nl.velretra.aims.atricom.objects;

/**
 * A list of recipients with a fixed capacity
 */
public class RecipientList {
	private Recipient[]   recipients;
	private short         count;
	
	/**
	 * Construct RecipientList
	 */
	public RecipientList() {
		recipients = new Recipient[ 20 ];
		count = 0;
		for (int i = 0, n = recipients.length; i < n; i++) {
			recipients[ i ] = null;
		}
	}
	
	public void addRecipient(Recipient recipient) {
		if (count < recipients.length) {
			recipients[ count++ ] = recipient;
		}
	}
	public Recipient getRecipient(int i) {
		return (( i >= 0 ) && ( i < count )) ? recipients[ i ] : null;
	}
	public short size() {
		return count;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "RecipientList[" );
		
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				s.append( ',' );
			}
			// Appending the object lets StringBuffer print a null entry as the text null; entries
			// are joined by commas only.
			s.append( recipients[ i ] );
		}
		s.append( ']' );
		
		return s.toString();
	}
}
