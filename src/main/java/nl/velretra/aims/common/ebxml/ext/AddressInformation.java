package nl.velretra.aims.common.ebxml.ext;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The AddressInformation class represents extended address information that
 * may be used with ebXML headers.
 * <p>
 * When a message is destined for an X400 recipient, this class can be used
 * to encode (and decode) extended X400 information.
 * <p>
 * The AddressInformation class uses key-value pairs, called the
 * "extended address form":
 * <code><pre>
 *   key=value,key=value,...
 * </pre></code>
 * For an example:
 * <code><pre>
 *   TYPE=form11,CTN=NL,PRI=EXM,SUR=Doe,GIV=John
 * </pre></code>
 * A comma inside a value is escaped as a pair of commas.
 * <br>
 * If an alias or a distribution list is used the TYPE keyword has the value
 * "alias" or "distlist" respectively.
 * <p>
 * For convenience some constants are defined that can be used as
 * <b>keys</b> in the extended address form:
 * <ul>
 * <li>TYPE - type
 * <li>PID - postbox-id
 * <li>CTN - country-name
 * <li>PRI - private-domain-name
 * <li>ADM - administration-domain-name
 * <li>FFN - free-form-name
 * <li>RCPT - recipient-type
 * <li>ALIAS - alias
 * <li>DL - distribution-list
 * <li>SUR - surname
 * <li>GIV - given-name
 * <li>INI - initials
 * <li>GEN - generation-qualifier
 * <li>ORG - organization-name
 * <li>OUA - organization-unit-name-a
 * <li>OUB - organization-unit-name-b
 * <li>OUC - organization-unit-name-c
 * <li>OUD - organization-unit-name-d
 * <li>DTA - domain-defined-attribute-type-a
 * <li>DTB - domain-defined-attribute-type-b
 * <li>DTC - domain-defined-attribute-type-c
 * <li>DTD - domain-defined-attribute-type-d
 * <li>DVA - domain-defined-attribute-value-a
 * <li>DVB - domain-defined-attribute-value-b
 * <li>DVC - domain-defined-attribute-value-c
 * <li>DVD - domain-defined-attribute-value-d
 * </ul>
 * <p>
 * For ebXML messages, the extended address form is put into the
 * <i>PartyId type="x400-address"</i> element in an ebXML header:
 * <code><pre>
 *   &lt;PartyId type="x400-address">TYPE=form11,CTN=NL&lt;/PartyId>
 * </pre></code>
 */
public class AddressInformation {

    public static final String PARTY_ID_TYPE_X400 = "x400-address";

    public static final String ADDRESS_TYPE = "TYPE";
    public static final String FREEFORMNAME = "FFN";
    public static final String RECIPIENT_TYPE = "RCPT";
    public static final String ALIAS = "ALIAS";
    public static final String DISTRIBUTION_LIST = "DL";
    public static final String COUNTRY = "CTN";
    public static final String ADMIN_DOMAINNAME = "ADM";
    public static final String PRIMARY_DOMAINNAME = "PRI";
    public static final String SURNAME = "SUR";
    public static final String GIVENNAME = "GIV";
    public static final String INITIALS = "INI";
    public static final String GENQUALIFIER = "GEN";
    public static final String ORGNAME = "ORG";
    public static final String ORGUNITA = "OUA";
    public static final String ORGUNITB = "OUB";
    public static final String ORGUNITC = "OUC";
    public static final String ORGUNITD = "OUD";
    public static final String DOMDEFATTRTA = "DTA";
    public static final String DOMDEFATTRTB = "DTB";
    public static final String DOMDEFATTRTC = "DTC";
    public static final String DOMDEFATTRTD = "DTD";
    public static final String DOMDEFATTRVA = "DVA";
    public static final String DOMDEFATTRVB = "DVB";
    public static final String DOMDEFATTRVC = "DVC";
    public static final String DOMDEFATTRVD = "DVD";
    public static final String POSTBOX_ID = "PID";

    public static final String ADDRESS_TYPE_FORM11 = "form11";
    public static final String ADDRESS_TYPE_ALIAS = "alias";
    public static final String ADDRESS_TYPE_DISTLIST = "distlist";

    public static final String RECIPIENT_TYPE_TO = "to";
    public static final String RECIPIENT_TYPE_CC = "cc";
    public static final String RECIPIENT_TYPE_BCC = "bcc";

    private static final char KEYVALUE_SEPARATOR = '=';
    private static final char PROPERTY_SEPARATOR = ',';

    /**
     * Keys and values are Strings; setting an existing key replaces its value, and getProperty
     * returns null for an unset key.
     */
    private HashMap properties;    // NOT synchronized

    /**
     * Parses the extended address form into a new object. Null input gives null, and an empty
     * string gives an object with no properties. A chunk without '=' is skipped, a key given twice
     * keeps its last value, and only the first '=' splits a chunk, so a value may itself contain
     * '='.
     */
    public static AddressInformation decode(String hash) {
    // format ::= TYPE=form11,CTN=NL,ORG=...,...
        if (hash == null) return null;
        AddressInformation info = new AddressInformation();
        int startPosition = 0;
        int propertyPosition = 0;
        int length = hash.length();
        // Example: for "A=x,,,B=y" the comma after the escaped pair ends the first property,
        // giving A="x," and B="y".
        while (true) {
            propertyPosition = hash.indexOf(PROPERTY_SEPARATOR, propertyPosition);
            if (propertyPosition == -1) {
                propertyPosition = length;
            }
            else
                if (propertyPosition < (length - 1))
                    // before decoding check on "...,,..." case (a comma is escaped to ",,",
                    // so "...,foo,,bar,..." means "...,foo,bar,...")
                    if (hash.charAt(propertyPosition + 1) == PROPERTY_SEPARATOR) {
                        // Jump past both commas and search again, so the escaped pair stays inside
                        // the current chunk instead of ending it.
                        propertyPosition = propertyPosition + 2;
                        continue;
                    }
            // now we have an sub-string in variable 'keyvalue' with an unknown comma position
            String keyvalue = hash.substring(startPosition, propertyPosition);
            int keyvaluePosition = keyvalue.indexOf(KEYVALUE_SEPARATOR);
            if (keyvaluePosition == -1) {
                // no keyvalue pair found/extracted ? get another chunk
                propertyPosition++;
                startPosition = propertyPosition;
            }
            else {
                // split keyvalue pair
                String key = keyvalue.substring(0, keyvaluePosition);
                String value = keyvalue.substring(keyvaluePosition + 1);
                // check whether the value has multiple (escaped) comma's
                if (value.indexOf(PROPERTY_SEPARATOR) != -1) {
                    // Turn each ",," back into one comma, e.g. "x,,y" becomes "x,y".
                    StringBuffer decoding = new StringBuffer();
                    int n = value.length();
                    for (int i = 0; i < n; i++) {
                        char ch = value.charAt(i);
                        if (ch == PROPERTY_SEPARATOR) {
                            // before decoding check on ",," case
                            if ( (i < (n - 1)) && (value.charAt(i + 1) == PROPERTY_SEPARATOR) ) {
                                // an escaped comma: keep one comma and skip the second
                                decoding.append(ch);
                                i++;
                            }
                            else {
                                // illegal extended address form: missing escaped comma
                            }
                        }
                        else {
                            decoding.append(ch);
                        }
                    }
                    value = decoding.toString();
                }
                // and store the keyvalue pair's parts
                info.setProperty(key, value);
                propertyPosition++;
                startPosition = propertyPosition;
            }
            // Stop once the position reaches or passes the end. This also ends the loop for an
            // empty string and after a trailing comma, which adds no empty chunk.
            if (propertyPosition >= length) {
                // 'hash' is processed
                break;
            }
        }
        return info;
    }

    /**
     * Builds the extended address form. Entries come out in HashMap order, so TYPE is not
     * necessarily first. Null or empty values are left out, so an empty value does not survive
     * encode followed by decode.
     */
    public String encode() {
        StringBuffer hash = new StringBuffer();
        Iterator keys = getPropertyNames();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = getProperty(key);
            if (value == null) continue;
            if (value.length() == 0) continue;
            // check whether any value has any unescaped comma's
            if (value.indexOf(PROPERTY_SEPARATOR) != -1) {
                // replace each (single) occurrence of a comma with a pair of comma's
                StringBuffer encoding = new StringBuffer();
                int n = value.length();
                for (int i = 0; i < n; i++) {
                    char ch = value.charAt(i);
                    if (ch == PROPERTY_SEPARATOR) {
                        // found a comma in the value, escape it
                        encoding.append(ch);
                    }
                    encoding.append(ch);
                }
                value = encoding.toString();
            }
            // write out
            if (hash.length() != 0) {
                hash.append(PROPERTY_SEPARATOR);
            }
            hash.append(key);
            hash.append(KEYVALUE_SEPARATOR);
            hash.append(value);
        }
        return hash.toString();
    }

    /**
     * Calling equals on the constant makes these return false, not fail, when TYPE is unset.
     */
    public boolean isAlias() {
        return ADDRESS_TYPE_ALIAS.equals(getProperty(ADDRESS_TYPE));
    }

    public boolean isForm11() {
        return ADDRESS_TYPE_FORM11.equals(getProperty(ADDRESS_TYPE));
    }

    public boolean isDistributionList() {
        return ADDRESS_TYPE_DISTLIST.equals(getProperty(ADDRESS_TYPE));
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    /**
     * The iterator runs over the live key set: calling setProperty with a new key while iterating
     * makes the next step throw ConcurrentModificationException.
     */
    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }

    public AddressInformation() {
        properties = new HashMap();
    }

    /**
     * Round-trip demo: encodes, decodes and re-encodes one form11 address, printing the length and
     * text each time.
     */
    public static void main(String[] args) {
        AddressInformation info = new AddressInformation();
        info.setProperty(AddressInformation.ADDRESS_TYPE, AddressInformation.ADDRESS_TYPE_FORM11);
        info.setProperty(AddressInformation.COUNTRY, "NL");
        info.setProperty(AddressInformation.PRIMARY_DOMAINNAME, "EXM");
        info.setProperty(AddressInformation.SURNAME, "Doe");
        info.setProperty(AddressInformation.GIVENNAME, "John");
        String encoded = info.encode();
        System.out.println(encoded.length() + ":" + encoded);
        info = decode(encoded);
        encoded = info.encode();
        System.out.println(encoded.length() + ":" + encoded);
    }

}
