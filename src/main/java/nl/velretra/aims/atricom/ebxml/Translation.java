/*
 * Translates message fields between ebXML and Net400 forms in both directions. Enumerated fields
 * use pairs of parallel lookup tables, which each public method passes to toNet400Value or
 * toEbxmlValue. Timestamps go through one shared dd/MM/yy HH:mm formatter. X.400 O/R names are
 * flattened by toAddressInformation into an AddressInformation property set, encoded as a party id
 * of type "x400-address", and rebuilt by the toORName overloads. main runs round trips of each
 * conversion and prints the results.
 */
package nl.velretra.aims.atricom.ebxml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.velretra.aims.atricom.AtricomException;
import nl.velretra.aims.atricom.objects.ORName;
import nl.velretra.aims.atricom.objects.ORNameAlias;
import nl.velretra.aims.atricom.objects.ORNameDistList;
import nl.velretra.aims.atricom.objects.ORNameForm11;
import nl.velretra.aims.atricom.objects.Recipient;
import nl.velretra.aims.common.ebxml.EbxmlException;
import nl.velretra.aims.common.ebxml.EbxmlPartyId;
import nl.velretra.aims.common.ebxml.RecipientParty;
import nl.velretra.aims.common.ebxml.SenderParty;
import nl.velretra.aims.common.ebxml.ext.AddressInformation;
import nl.velretra.aims.common.util.UTCTimestamp;

/**
 * Every member is static and the class holds no per-instance state; the only mutable shared object
 * is FORMATTER.
 */
public class Translation {

  // codec to translate ebXML elements to Net400 properties + vice versa

  private static final short[] Net400PriorityValues = new short[] { 1, 2, 3 };
  private static final String[] EbxmlPriorityValues = new String[] { "normal", "not urgent", "urgent" };

  public static short toNet400Priority(String value) throws AtricomException
  {
    return toNet400Value(value, "Priority", EbxmlPriorityValues, Net400PriorityValues);
  }

  public static String toEbxmlPriority(short value) throws AtricomException
  {
    return toEbxmlValue(value, "Priority", Net400PriorityValues, EbxmlPriorityValues);
  }


  private static final short[] Net400SensitivityValues = new short[] { 1, 2, 3, 4 };
  private static final String[] EbxmlSensitivityValues = new String[] { "not conf", "conf", "personal", "private" };

  public static short toNet400Sensitivity(String value) throws AtricomException
  {
    return toNet400Value(value, "Sensitivity", EbxmlSensitivityValues, Net400SensitivityValues);
  }

  public static String toEbxmlSensitivity(short value) throws AtricomException
  {
    return toEbxmlValue(value, "Sensitivity", Net400SensitivityValues, EbxmlSensitivityValues);
  }


  /**
   * The codes here are not in ascending order: "report" maps to 3 and "notify" maps to 2, so
   * reordering either array alone would swap those two meanings.
   */
  private static final short[] Net400MessageTypeValues = new short[] { 1, 3, 2 };
  private static final String[] EbxmlMessageTypeValues = new String[] { "message", "report", "notify" };

  public static short toNet400MessageType(String value) throws AtricomException
  {
    return toNet400Value(value, "MessageType", EbxmlMessageTypeValues, Net400MessageTypeValues);
  }

  public static String toEbxmlMessageType(short value) throws AtricomException
  {
    return toEbxmlValue(value, "MessageType", Net400MessageTypeValues, EbxmlMessageTypeValues);
  }


  private static final short[] Net400ReportReqValues = new short[] { 1, 2, 3 };
  private static final String[] EbxmlReportReqValues = new String[] { "never", "on error", "always" };

  public static short toNet400ReportReq(String value) throws AtricomException
  {
    return toNet400Value(value, "ReportReq", EbxmlReportReqValues, Net400ReportReqValues);
  }

  public static String toEbxmlReportReq(short value) throws AtricomException
  {
    return toEbxmlValue(value, "ReportReq", Net400ReportReqValues, EbxmlReportReqValues);
  }

  /**
   * NotifyReq has the same contents as ReportReq but its own arrays, so either mapping can be
   * changed without affecting the other.
   */
  private static final short[] Net400NotifyReqValues = new short[] { 1, 2, 3 };
  private static final String[] EbxmlNotifyReqValues = new String[] { "never", "on error", "always" };

  public static short toNet400NotifyReq(String value) throws AtricomException
  {
    return toNet400Value(value, "NotifyReq", EbxmlNotifyReqValues, Net400NotifyReqValues);
  }

  public static String toEbxmlNotifyReq(short value) throws AtricomException
  {
    return toEbxmlValue(value, "NotifyReq", Net400NotifyReqValues, EbxmlNotifyReqValues);
  }


  // Net400 timestamp format
  private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd/MM/yy HH:mm");

  /**
   * Synchronized because SimpleDateFormat keeps internal state and FORMATTER is shared with
   * toNet400Timestamp(UTCTimestamp); the Net400 text has a two-digit year and no seconds, and it
   * is read in the JVM's default time zone.
   */
  public static synchronized UTCTimestamp toEbxmlTimestamp(String date) throws AtricomException
  {
    try {
      // A null date reaches DateFormat.parse and raises NullPointerException rather than the
      // ParseException handled below, so it is not wrapped in AtricomException.
      Date dateTime = FORMATTER.parse(date);
      return new UTCTimestamp(dateTime);
    }
    catch(ParseException pe) {
      throw new AtricomException("can't parse Net400 timestamp [" + date + "]");
    }
  }

  /**
   * The UTCTimestamp constructor reports bad ebXML text as EbxmlException, which is rewrapped with
   * its cause; this overload is not synchronized itself because only the delegated call touches
   * FORMATTER.
   */
  public static String toNet400Timestamp(String utcTimestamp) throws AtricomException
  {
    try {
      UTCTimestamp ts = new UTCTimestamp(utcTimestamp);
      return toNet400Timestamp(ts);
    }
    catch(EbxmlException ee) {
      throw new AtricomException("can't parse ebXML timestamp", ee);
    }
  }

  public static synchronized String toNet400Timestamp(UTCTimestamp utcTimestamp)
  {
    // Seconds are dropped, so a time of 14:05:37 comes back from toEbxmlTimestamp as 14:05:00.
    return FORMATTER.format(utcTimestamp.getDate());
  }


  public static RecipientParty toEbxmlRecipientParty(Recipient recipient) throws AtricomException
  {
    // A recipient without an O/R name fails inside toAddressInformation with "no orname passed".
    AddressInformation info = toAddressInformation(recipient.getORName());
    short recipientType = recipient.getType();
    // Type 1 becomes "to" and 2 becomes "cc"; every other value, including 3 and 0, becomes "bcc".
    if (recipientType == 1) {
      info.setProperty("RCPT", "to");
    }
    else if (recipientType == 2) {
      info.setProperty("RCPT", "cc");
    }
    else {
      info.setProperty("RCPT", "bcc");
    }

    // The party id type "x400-address" is the only type that toRecipient and
    // toORName(EbxmlPartyId) accept back.
    return new RecipientParty(info.encode(), "x400-address");
  }

  public static Recipient toRecipient(EbxmlPartyId partyId) throws AtricomException
  {
    // The type is checked before decoding, so a party id of another type is never parsed as an
    // address.
    if (!"x400-address".equals(partyId.getType())) {
      throw new AtricomException("unsupported PartyId.Type passed");
    }

    AddressInformation info = AddressInformation.decode(partyId.getValue());
    Recipient recipient = new Recipient();
    recipient.setORName(toORName(info));

    // A missing or unrecognised RCPT falls through to type 3, so a recipient encoded with type 0
    // comes back as type 3.
    String recipientType = info.getProperty("RCPT");
    if ("to".equals(recipientType)) {
      recipient.setType((short) 1);
    }
    else if ("cc".equals(recipientType)) {
      recipient.setType((short) 2);
    }
    else {
      recipient.setType((short) 3);
    }

    return recipient;
  }
 
  /**
   * Unlike recipients, the sender party carries no RCPT property.
   */
  public static SenderParty toEbxmlSenderParty(ORName orname) throws AtricomException
  {
    AddressInformation info = toAddressInformation(orname);

    return new SenderParty(info.encode(), "x400-address");
  }

  public static ORName toORName(EbxmlPartyId partyId) throws AtricomException
  {
    if (!"x400-address".equals(partyId.getType())) {
      throw new AtricomException("unsupported PartyId.Type passed");
    }

    return toORName(AddressInformation.decode(partyId.getValue()));
  }


  /**
   * Unlike the EbxmlPartyId overload, this takes the encoded value directly and performs no
   * party-type check.
   */
  public static ORName toORName(String x400PartyId) throws AtricomException
  {
    return toORName(AddressInformation.decode(x400PartyId));
  }

  /**
   * Inverse of toAddressInformation, reading the same property keys. The form11 test runs first,
   * then alias, then distribution list, so exactly one subclass is built; any other kind is
   * rejected.
   */
  public static ORName toORName(AddressInformation info) throws AtricomException
  {
    ORName orname = null;

    if (info.isForm11()) {
      ORNameForm11 form11 = new ORNameForm11();
      orname = form11;

      form11.setCountryName(info.getProperty("CTN"));
      form11.setAdDomainName(info.getProperty("ADM"));
      form11.setPrDomainName(info.getProperty("PRI"));
      form11.setSurName(info.getProperty("SUR"));
      form11.setGivenName(info.getProperty("GIV"));
      form11.setInitials(info.getProperty("INI"));
      form11.setGenQualifier(info.getProperty("GEN"));
      form11.setOrgName(info.getProperty("ORG"));
      form11.setOrgUnitA(info.getProperty("OUA"));
      form11.setOrgUnitB(info.getProperty("OUB"));
      form11.setOrgUnitC(info.getProperty("OUC"));
      form11.setOrgUnitD(info.getProperty("OUD"));
      form11.setDomDefAttrTA(info.getProperty("DTA"));
      form11.setDomDefAttrTB(info.getProperty("DTB"));
      form11.setDomDefAttrTC(info.getProperty("DTC"));
      form11.setDomDefAttrTD(info.getProperty("DTD"));
      form11.setDomDefAttrVA(info.getProperty("DVA"));
      form11.setDomDefAttrVB(info.getProperty("DVB"));
      form11.setDomDefAttrVC(info.getProperty("DVC"));
      form11.setDomDefAttrVD(info.getProperty("DVD"));
    }
    else if (info.isAlias()) {
      ORNameAlias alias = new ORNameAlias();
      orname = alias;

      alias.setAlias(info.getProperty("ALIAS"));
    }
    else if (info.isDistributionList()) {
      ORNameDistList distList = new ORNameDistList();
      orname = distList;

      distList.setDistList(info.getProperty("DL"));
    }
    else {
      // The TYPE property is included in the message to show which address kind was not
      // recognised.
      throw new AtricomException("unsupported AddressInformation.Type [" + info.getProperty("TYPE") + "]");
    }

    // FFN is copied after the branch, so every address kind keeps its free-form name.
    orname.setFreeFormName(info.getProperty("FFN"));

    return orname;
  }

  private static short toNet400Value(String value, String name, String[] list, short[] translation)
                                    throws AtricomException
  {
    // Linear scan that calls equals on the table entry, so a null value matches nothing and ends
    // in the exception below instead of a NullPointerException.
    int n = list.length;
    for (int i = 0; i < n; i++) {
      if (list[i].equals(value)) {
        return translation[i];
      }
    }

    throw new AtricomException("invalid value [" + value + "] for Ebxml element [" + name + "]");
  }
 
  private static String toEbxmlValue(short value, String name, short[] list, String[] translation)
                                    throws AtricomException
  {
    int n = list.length;
    for (int i = 0; i < n; i++) {
      // Plain primitive comparison; the first matching position wins, which only matters if a
      // table held duplicates.
      if (list[i] == value) {
        return translation[i];
      }
    }

    throw new AtricomException("invalid value [" + value + "] for Net400 property [" + name + "]");
  }

 
  /**
   * Mirrors toORName(AddressInformation): every key written here must be read there under the same
   * name, or that field is lost on a round trip.
   */
  private static AddressInformation toAddressInformation(ORName orname) throws AtricomException
  {
    if (orname == null) {
      throw new AtricomException("no orname passed");
    }

    AddressInformation info = new AddressInformation();
    // FFN is set before the type branch so it is present for every supported subclass.
    info.setProperty("FFN", orname.getFreeFormName());

    if (orname instanceof ORNameForm11) {
      ORNameForm11 form11 = (ORNameForm11) orname;
      // TYPE records which subclass was flattened.
      info.setProperty("TYPE", "form11");

      info.setProperty("CTN", form11.getCountryName());
      info.setProperty("ADM", form11.getAdDomainName());
      info.setProperty("PRI", form11.getPrDomainName());
      info.setProperty("SUR", form11.getSurName());
      info.setProperty("GIV", form11.getGivenName());
      info.setProperty("INI", form11.getInitials());
      info.setProperty("GEN", form11.getGenQualifier());
      info.setProperty("ORG", form11.getOrgName());
      info.setProperty("OUA", form11.getOrgUnitA());
      info.setProperty("OUB", form11.getOrgUnitB());
      info.setProperty("OUC", form11.getOrgUnitC());
      info.setProperty("OUD", form11.getOrgUnitD());
      info.setProperty("DTA", form11.getDomDefAttrTA());
      info.setProperty("DTB", form11.getDomDefAttrTB());
      info.setProperty("DTC", form11.getDomDefAttrTC());
      info.setProperty("DTD", form11.getDomDefAttrTD());
      info.setProperty("DVA", form11.getDomDefAttrVA());
      info.setProperty("DVB", form11.getDomDefAttrVB());
      info.setProperty("DVC", form11.getDomDefAttrVC());
      info.setProperty("DVD", form11.getDomDefAttrVD());
    }
    else if (orname instanceof ORNameAlias) {
      ORNameAlias alias = (ORNameAlias) orname;
      info.setProperty("TYPE", "alias");

      info.setProperty("ALIAS", alias.getAlias());
    }
    else if (orname instanceof ORNameDistList) {
      ORNameDistList distList = (ORNameDistList) orname;
      info.setProperty("TYPE", "distlist");

      info.setProperty("DL", distList.getDistList());
    }
    else {
      // Any ORName subclass other than these three is rejected by its class name rather than
      // encoded without a TYPE.
      throw new AtricomException("orname class is not supported: " + orname.getClass().getName());
    }

    return info;
  }


  /**
   * Manual round trip check: current time to Net400 text and back, a Form 1 1 name to a sender
   * party and back, then a recipient to a recipient party and back, printing each stage for
   * comparison.
   */
  public static void main(String[] args)
  {
    try {

      // time stamps
      UTCTimestamp utcTimestamp = new UTCTimestamp();
      String ts = utcTimestamp.toString();
      System.out.println(ts);

      // Passing the string form exercises the parsing overload, not just formatting.
      String net400Timestamp = toNet400Timestamp(ts);
      System.out.println(net400Timestamp);

      // The printed result differs from the first line by the seconds and sub-minute detail lost
      // in the Net400 format.
      utcTimestamp = toEbxmlTimestamp(net400Timestamp);
      System.out.println(utcTimestamp.toString());

      // senderParty
      ORNameForm11 form11 = new ORNameForm11();
      form11.setCountryName("NL");
      form11.setAdDomainName("400TEST");
      form11.setPrDomainName("ADN400TEST");
      form11.setFreeFormName("Jan Jansen");
      form11.setGivenName("Jan");
      form11.setSurName("Jansen");
      form11.setOrgName("ATS");
      // This value contains '=', so the printed party id shows how encode writes such a character
      // and whether decode restores it.
      form11.setOrgUnitA("Systeemontwikkeling=");

      System.out.println(form11.toString());

      SenderParty senderParty = toEbxmlSenderParty(form11);
      System.out.println(senderParty.getPartyId().getValue());

      // Decoding the sender party should yield an ORNameForm11 again, which the class name printed
      // next confirms.
      ORName orname = toORName(senderParty.getPartyId());
      System.out.println(orname.getClass().getName());
      if (orname instanceof ORNameForm11) {
        System.out.println(((ORNameForm11)orname).toString());
      }

      // recipient / recipient party
      Recipient recipient = new Recipient((short) 1, form11);
      System.out.println(recipient.toString());

      RecipientParty recipientParty = toEbxmlRecipientParty(recipient);
      System.out.println(recipientParty.getPartyId().getValue());

      recipient = toRecipient(recipientParty.getPartyId());
      System.out.println(recipient.toString());
    }
    catch(Exception e) {
      // Any conversion error ends the run after printing its stack trace.
      e.printStackTrace();
    }
  }
}
