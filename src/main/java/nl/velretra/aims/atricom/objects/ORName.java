package nl.velretra.aims.atricom.objects;

/**
 * Object that holds one address of a recipient 
 */
@SuppressWarnings("unused")
public class ORName {
	protected String freeFormName;
	protected short type;
	
	/**
	 * Construct ORName with specified type
	 * 
	 * @param type of ORName
	 */
	protected ORName(short type) {
		// Protected, so instances come from the subclasses, each passing its own fixed type code;
		// same-package code can also call it.
		freeFormName = null;
		this.type = type;
	}
	
	public String getFreeFormName() {
		return freeFormName;
	}
	public void setFreeFormName(String freeFormName) {
		this.freeFormName = freeFormName;
	}
	
	/**
	 * Get type of this ORName
	 * 
	 * @return 1 (form 1.1) or 5 (alias) or 6 (distribution list)
	 */
	public short getType() {
		return type;
	}
	/**
	 * Set type of this ORName.
	 * <p>
	 * Normally this is done automatically when the object is created.
	 * 
	 * @param type is 1 (form 1.1) or 5 (alias) or 6 (distribution list)
	 */
	public void setType(short type) {
		// Nothing checks the value, so this can make the code disagree with the subclass, e.g. an
		// ORNameAlias reporting 1.
		this.type = type;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "ORName[" );
		
		s.append( "freeFormName=" ).append( freeFormName );
		s.append( ",type=" ).append( type );
		
		s.append( ']' );
		
		return s.toString();
	}
}
