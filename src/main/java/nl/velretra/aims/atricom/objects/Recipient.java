package nl.velretra.aims.atricom.objects;

/**
 * Information from one recipient
 */
@SuppressWarnings("unused")
public class Recipient {
	/**
	 * This addressee type is separate from the type code held inside the ORName.
	 */
	private short type;
	private ORName orName;
	
	/**
	 * Construct Recipient
	 */
	public Recipient() {
		// Delegates with type 0 and no ORName.
		this((short )0, null);
	}

	/**
	 * Construct Recipient with data
	 * 
	 * @param type of addressee
	 * @param orname address of the recipient
	 */
	public Recipient(short type, ORName orname) {
		this.type = type;
		this.orName = orname;
	}
	
	/**
	 * Get type of addressee
	 * 
	 * @return type of addressee
	 */
	public short getType() {
		return type;
	}
	/**
	 * Set type of this addressee.
	 * 
	 * @param type of addressee
	 */
	public void setType(short type) {
		this.type = type;
	}
	
	public ORName getORName() {
		return orName;
	}
	public void setORName(ORName orName) {
		this.orName = orName;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "Recipient[" );
		
		s.append( "type=" ).append( type );
		// A null ORName prints as orname=[null].
		s.append( ",orname=[" ).append( (orName == null) ? "null" : orName.toString() ).append( ']' );
	
		s.append( ']' );
		
		return s.toString();
	}
}
