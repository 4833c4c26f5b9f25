package nl.velretra.aims.atricom.objects;

/**
 * Object that holds the address of a recipient being an ALIAS
 */
@SuppressWarnings("unused")
public class ORNameAlias extends ORName {
	private String alias;
	
	public ORNameAlias() {
		// Type code 5 marks an alias, as listed on ORName.getType.
		super((short )5);
		this.alias = null;
	}
	
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "ORNameAlias[" );
		
		// The base part prints first, so freeFormName and type come before alias.
		s.append( super.toString() );
		s.append( ",alias=" ).append( alias );
		
		s.append( ']' );
		
		return s.toString();
	}
}
