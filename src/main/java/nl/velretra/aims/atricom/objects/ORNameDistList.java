package nl.velretra.aims.atricom.objects;

/**
 * Object that holds the address of a recipient being a DISTRIBUTION LIST
 */
@SuppressWarnings("unused")
public class ORNameDistList extends ORName {
	private String distList;
	
	/**
	 * Construct ORNameDistList
	 */
	public ORNameDistList() {
		// Type code 6 marks a distribution list, as listed on ORName.getType.
		super((short )6);
		this.distList = null;
	}
	
	public String getDistList() {
		return distList;
	}
	public void setDistList(String distList) {
		this.distList = distList;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer( "ORNameDistList[" );
		
		// Output nests the base form, e.g.
		// ORNameDistList[ORName[freeFormName=null,type=6],distList=null].
		s.append( super.toString() );
		s.append( ",distList=" ).append( distList );
		
		s.append( ']' );
		
		return s.toString();
	}
}
