/*
 * Holds up to 20 NotifyInfo entries in insertion order; adds beyond 20 are dropped without notice
 * and reads outside 0..size()-1 return null.
 */
package nl.velretra.aims.atricom.objects;

/**
 * A list of notification info objects with a fixed capacity
 */
public class NotifyInfoList {
	private NotifyInfo[]   infos;
	private short          count;
	
	/**
	 * Construct NotifyInfoList
	 */
	public NotifyInfoList() {
		infos = new NotifyInfo[ 20 ];
		count = 0;
		for (int i = 0, n = infos.length; i < n; i++) {
			infos[ i ] = null;
		}
	}
	
	public void addNotifyInfo(NotifyInfo info) {
		if (count < infos.length) {
			infos[ count++ ] = info;
		}
	}
	public NotifyInfo getNotifyInfo(int i) {
		return (( i >= 0 ) && ( i < count )) ? infos[ i ] : null;
	}

	public short size() {
		return count;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "NotifyInfoList[" );
		
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				s.append( ',' );
			}
			// Entries are printed comma-separated with no spaces, e.g. two entries give
			// NotifyInfoList[NotifyInfo[...],NotifyInfo[...]].
			s.append( infos[ i ].toString() );
		}
		s.append( ']' );
		
		return s.toString();
	}
}
