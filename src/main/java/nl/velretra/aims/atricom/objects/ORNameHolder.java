/*
 * Wraps a single ORName reference, null until set, so it can be passed and replaced as one object;
 * toString shows null or the address's own rendering.
 */
package nl.velretra.aims.atricom.objects;

/**
 * This object holds an ORName
 */
@SuppressWarnings("unused")
public class ORNameHolder {
	private ORName orName;
	
	/**
	 * Construct ORNameHolder
	 */
	public ORNameHolder() {
		orName = null;
	}
	
	public ORName getORName() {
		return orName;
	}
	public void setORName(ORName orname) {
		this.orName = orname;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "ORNameHolder[" );
		
		s.append( "orname=" ).append( (orName == null) ? "null" : orName.toString() );
		
		s.append( ']' );
		
		return s.toString();
	}
}
