/*
 * Holds a structured recipient address as strings: country, administration and private domain
 * names, personal name parts, an organisation name with four organisational units, and four
 * type/value pairs of domain-defined attributes. The constructor fixes the inherited type code to
 * 1 and sets every string to null; setters store values as given with no validation or length
 * limit. toString prefixes the ORName base rendering, giving a nested form such as
 * ORNameForm11[ORName[freeFormName=null,type=1],countryName=...].
 */
package nl.velretra.aims.atricom.objects;

/**
 * Object that holds the address of a recipient being a FORM 1.1
 */
@SuppressWarnings("unused")
public class ORNameForm11 extends ORName {
	/**
	 * Every address part is an independent nullable string; no field depends on another, so any
	 * subset may be filled.
	 */
	private String countryName;
	private String adDomainName;
	private String prDomainName;
	private String surName;
	private String givenName;
	private String initials;
	private String genQualifier;
	private String orgName;
	/**
	 * The four organisational unit slots, A to D, are fixed fields rather than a list, so a fifth
	 * unit has nowhere to go.
	 */
	private String orgUnitA;
	private String orgUnitB;
	private String orgUnitC;
	private String orgUnitD;
	/**
	 * Domain-defined attributes come in four pairs, each a type string T and a value string V with
	 * the same letter, e.g. domDefAttrTA goes with domDefAttrVA. The class does not check that
	 * both halves of a pair are set.
	 */
	private String domDefAttrTA;
	private String domDefAttrVA;
	private String domDefAttrTB;
	private String domDefAttrVB;
	private String domDefAttrTC;
	private String domDefAttrVC;
	private String domDefAttrTD;
	private String domDefAttrVD;
	
	/**
	 * Construct ORNameForm11
	 */
	public ORNameForm11() {
		// Passes 1 to the protected ORName constructor, so getType reports 1 unless setType later
		// changes it.
		super((short )1);

		// These assignments keep every part null until a setter runs, so toString of a fresh
		// object shows null for all twenty parts.
		countryName = null;
		adDomainName = null;
		prDomainName = null;
		surName = null;
		givenName = null;
		initials = null;
		genQualifier = null;
		orgName = null;
		orgUnitA = null;
		orgUnitB = null;
		orgUnitC = null;
		orgUnitD = null;
		domDefAttrTA = null;
		domDefAttrVA = null;
		domDefAttrTB = null;
		domDefAttrVB = null;
		domDefAttrTC = null;
		domDefAttrVC = null;
		domDefAttrTD = null;
		domDefAttrVD = null;
	}
	
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	public String getAdDomainName() {
		return adDomainName;
	}
	public void setAdDomainName(String adDomainName) {
		this.adDomainName = adDomainName;
	}
	
	public String getPrDomainName() {
		return prDomainName;
	}
	public void setPrDomainName(String prDomainName) {
		this.prDomainName = prDomainName;
	}
	
	public String getSurName() {
		return surName;
	}
	public void setSurName(String surName) {
		this.surName = surName;
	}
	
	public String getGivenName() {
		return givenName;
	}
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}
	
	public String getInitials() {
		return initials;
	}
	public void setInitials(String initials) {
		this.initials = initials;
	}
	
	public String getGenQualifier() {
		return genQualifier;
	}
	public void setGenQualifier(String genQualifier) {
		this.genQualifier = genQualifier;
	}
	
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	
	public String getOrgUnitA() {
		return orgUnitA;
	}
	public void setOrgUnitA(String orgUnitA) {
		this.orgUnitA = orgUnitA;
	}
	
	public String getOrgUnitB() {
		return orgUnitB;
	}
	public void setOrgUnitB(String orgUnitB) {
		this.orgUnitB = orgUnitB;
	}
	
	public String getOrgUnitC() {
		return orgUnitC;
	}
	public void setOrgUnitC(String orgUnitC) {
		this.orgUnitC = orgUnitC;
	}
	
	public String getOrgUnitD() {
		return orgUnitD;
	}
	public void setOrgUnitD(String orgUnitD) {
		this.orgUnitD = orgUnitD;
	}
	
	public String getDomDefAttrTA() {
		return domDefAttrTA;
	}
	/**
	 * Setting only a type or only a value is accepted; toString will show the other half as null.
	 */
	public void setDomDefAttrTA(String domDefAttrTA) {
		this.domDefAttrTA = domDefAttrTA;
	}
	
	public String getDomDefAttrVA() {
		return domDefAttrVA;
	}
	public void setDomDefAttrVA(String domDefAttrVA) {
		this.domDefAttrVA = domDefAttrVA;
	}
	
	public String getDomDefAttrTB() {
		return domDefAttrTB;
	}
	public void setDomDefAttrTB(String domDefAttrTB) {
		this.domDefAttrTB = domDefAttrTB;
	}
	
	public String getDomDefAttrVB() {
		return domDefAttrVB;
	}
	public void setDomDefAttrVB(String domDefAttrVB) {
		this.domDefAttrVB = domDefAttrVB;
	}
	
	public String getDomDefAttrTC() {
		return domDefAttrTC;
	}
	public void setDomDefAttrTC(String domDefAttrTC) {
		this.domDefAttrTC = domDefAttrTC;
	}
	
	public String getDomDefAttrVC() {
		return domDefAttrVC;
	}
	public void setDomDefAttrVC(String domDefAttrVC) {
		this.domDefAttrVC = domDefAttrVC;
	}
	
	public String getDomDefAttrTD() {
		return domDefAttrTD;
	}
	public void setDomDefAttrTD(String domDefAttrTD) {
		this.domDefAttrTD = domDefAttrTD;
	}
	
	public String getDomDefAttrVD() {
		return domDefAttrVD;
	}
	public void setDomDefAttrVD(String domDefAttrVD) {
		this.domDefAttrVD = domDefAttrVD;
	}
	
	/**
	 * Fields are printed as name=value after the inherited freeFormName and type, with null shown
	 * as the text null. The order matches the field list, so the output can be read against it.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer( "ORNameForm11[" );
		
		s.append( super.toString() );
		s.append( ",countryName=" ).append( countryName );
		s.append( ",adDomainName=" ).append( adDomainName );
		s.append( ",prDomainName=" ).append( prDomainName );
		s.append( ",surName=" ).append( surName );
		s.append( ",givenName=" ).append( givenName );
		s.append( ",initials=" ).append( initials );
		s.append( ",genQualifier=" ).append( genQualifier );
		s.append( ",orgName=" ).append( orgName );
		s.append( ",orgUnitA=" ).append( orgUnitA );
		s.append( ",orgUnitB=" ).append( orgUnitB );
		s.append( ",orgUnitC=" ).append( orgUnitC );
		s.append( ",orgUnitD=" ).append( orgUnitD );
		s.append( ",domDefAttrTA=" ).append( domDefAttrTA );
		s.append( ",domDefAttrVA=" ).append( domDefAttrVA );
		s.append( ",domDefAttrTB=" ).append( domDefAttrTB );
		s.append( ",domDefAttrVB=" ).append( domDefAttrVB );
		s.append( ",domDefAttrTC=" ).append( domDefAttrTC );
		s.append( ",domDefAttrVC=" ).append( domDefAttrVC );
		s.append( ",domDefAttrTD=" ).append( domDefAttrTD );
		s.append( ",domDefAttrVD=" ).append( domDefAttrVD );
		
		s.append( ']' );
		
		return s.toString();
	}
}
