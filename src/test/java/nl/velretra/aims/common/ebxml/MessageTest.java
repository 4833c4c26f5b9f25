/*
 * JUnit 3 tests for the ebXML Message class. They cover party lists and roles, message data
 * setters, timestamps, attachments, and conversion to and from a SOAPMessage. The protected
 * assertEquals overload parses a SOAPMessage back into a Message and compares every header field
 * and attachment, so each call checks toSOAP and the Message(SOAPMessage) constructor as a round
 * trip. The marshalling tests also push the SOAPMessage through SOAPMessageMarshalling bytes and
 * back. setUp and tearDown are empty, so each test builds its own Message and no state is shared
 * between tests.
 */
package nl.velretra.aims.common.ebxml;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import nl.velretra.aims.common.soap.SOAPMessageMarshalling;
import nl.velretra.aims.common.util.UTCTimestamp;

public class MessageTest extends TestCase {
	
	/**
	 * Passes the method name up so TestSuite can create one instance per test method.
	 */
	public MessageTest(String testName) {
		super(testName);
	}
	
	/**
	 * Parses soap into a second Message and checks each header field against msg. Party IDs are
	 * compared by position and their types are looked up by ID, so both the order of parties and
	 * their types must survive the conversion.
	 */
	protected void assertEquals(Message msg, SOAPMessage soap) throws SOAPException, EbxmlException {
		Message soapmsg = new Message(soap);
		// The lengths are asserted equal first, so the loop below can index soapmsg's array by i
		// without running past its end.
		Assert.assertEquals(msg.getFromParties().length, soapmsg.getFromParties().length);
		Assert.assertEquals(msg.getFromRole(), soapmsg.getFromRole());
		Assert.assertEquals(msg.getFromParty(), soapmsg.getFromParty());
		String partyid ;
		for (int i=0; i<msg.getFromParties().length; i++) {
			partyid = msg.getFromParties()[i];
			Assert.assertEquals(partyid, soapmsg.getFromParties()[i]);
			Assert.assertEquals(msg.getFromType(partyid), soapmsg.getFromType(partyid));
		}
		Assert.assertEquals(msg.getToParties().length, soapmsg.getToParties().length);
		Assert.assertEquals(msg.getToRole(), soapmsg.getToRole());
		Assert.assertEquals(msg.getToParty(), soapmsg.getToParty());
		for (int i=0; i<msg.getToParties().length; i++) {
			partyid = msg.getToParties()[i];
			Assert.assertEquals(partyid, soapmsg.getToParties()[i]);
			Assert.assertEquals(msg.getToType(partyid), soapmsg.getToType(partyid));
		}
		Assert.assertEquals(msg.getAckRequested(), soapmsg.getAckRequested());
		Assert.assertEquals(msg.getAction(), soapmsg.getAction());
		Assert.assertEquals(msg.getConversationId(), soapmsg.getConversationId());
		Assert.assertEquals(msg.getCPAId(), soapmsg.getCPAId());
		Assert.assertEquals(msg.getDescription(), soapmsg.getDescription());
		Assert.assertEquals(msg.getDuplicateElimination(), soapmsg.getDuplicateElimination());
		Assert.assertEquals(msg.getId(), soapmsg.getId());
		Assert.assertEquals(msg.getService(), soapmsg.getService());
		Assert.assertEquals(msg.getSyncReply(), soapmsg.getSyncReply());
		Assert.assertEquals(msg.getVersion(), soapmsg.getVersion());
		Assert.assertEquals(msg.getMessageType(), soapmsg.getMessageType());
		Assert.assertEquals(msg.getNotifyReq(), soapmsg.getNotifyReq());
		Assert.assertEquals(msg.getReportReq(), soapmsg.getReportReq());
		Assert.assertEquals(msg.getSensitivity(), soapmsg.getSensitivity());
		Assert.assertEquals(msg.getMessageSize(), soapmsg.getMessageSize());
		Assert.assertEquals(msg.getMessageId(), soapmsg.getMessageId());
		Assert.assertEquals(msg.getTimestamp(), soapmsg.getTimestamp());
		Assert.assertEquals(msg.getTimeToLive(), soapmsg.getTimeToLive());
		Assert.assertEquals(msg.getRefToMessageId(), soapmsg.getRefToMessageId());
		Assert.assertEquals(msg.countAttachments(), soapmsg.countAttachments());
		// Walks both attachment lists in step. The count check above plus the hasNext assertion
		// keep soapai from running out first. Content is compared through toString, so only its
		// text form has to match.
		Iterator ai = msg.getAttachments();
		Iterator soapai = soapmsg.getAttachments();
		while (ai.hasNext()) {
			Assert.assertTrue(soapai.hasNext());
			AttachmentPart part = (AttachmentPart) ai.next();
			AttachmentPart soappart = (AttachmentPart) soapai.next();
			Assert.assertEquals(part.getContent().toString(), soappart.getContent().toString());
			Assert.assertEquals(part.getContentType(), soappart.getContentType());
			Assert.assertEquals(part.getContentId(), soappart.getContentId());
		}
	}
	
	/**
	 * Nothing to prepare, because every test creates a fresh Message.
	 */
	protected void setUp() {
	}
	
	/**
	 * TestSuite picks up every public test method of this class by reflection.
	 */
	public static Test suite() {
		return new TestSuite(MessageTest.class);
	}
	
	protected void tearDown() {
	}
	
	/**
	 * Adds three attachments one at a time and re-reads the whole list after each add. This checks
	 * that getAttachments keeps insertion order and that countAttachments matches the iterated
	 * count: 1, then 2, then 3.
	 */
	public void testAttachments() throws SOAPException {
		Message msg = new Message();
		String attachment[][] = {
				{ "Attachment1", "text/plain; charset=ISO-8859-1", "att1@sample.example" },
				{ "Attachment2", "text/plain; charset=ISO-8859-1", "att2@sample.example" },
				{ "Attachment3", "text/plain; charset=ISO-8859-1", "att3@sample.example" }
		};
		for (int i=0; i<attachment.length; i++) {
			msg.addAttachmentPart(attachment[i][0], attachment[i][1], attachment[i][2]);
			int count = 0;
			Iterator ai = msg.getAttachments();
			while (ai.hasNext()) {
				AttachmentPart part = (AttachmentPart) ai.next();
				// count doubles as the row index into attachment, which only works if parts come
				// back in the order they were added.
				Assert.assertEquals(attachment[count][0], part.getContent().toString());
				Assert.assertEquals(attachment[count][1], part.getContentType());
				Assert.assertEquals(attachment[count][2], part.getContentId());
				count ++;
			}
			Assert.assertEquals(count, msg.countAttachments());
		}
		// After removal the count must drop to zero.
		msg.removeAllAttachments();
		Assert.assertEquals(0, msg.countAttachments());
	}
	
	/**
	 * Only checks that both constructors run without throwing. The long argument is a millisecond
	 * value 100 ms ahead of the current time.
	 */
	public void testConstructors() throws SOAPException {
		Message msg = new Message();
		msg = new Message(System.currentTimeMillis() + 100L);
	}

	/**
	 * The three party types are null, empty and a value, and each must come back unchanged from
	 * getFromType, so an empty type is not folded into null.
	 */
	public void testFrom() throws SOAPException, EbxmlException {
		Message msg = new Message();
		String from[][] = {
			{ "from1@sample.example", null },
			{ "from2@sample.example", "" },
			{ "from3@sample.example", "ABC" }
		};
		Assert.assertEquals(0, msg.getFromParties().length);
		for (int i=0; i<from.length; i++) {
			msg.addFromParty(from[i][0], from[i][1]);
			Assert.assertEquals(i+1, msg.getFromParties().length);
			Assert.assertEquals(from[i][0], msg.getFromParties()[i]);
			Assert.assertEquals(from[i][1], msg.getFromType(from[i][0]));
		}
		// After clearFrom the list is empty. Adding the same ID twice gives two entries, so
		// duplicates are kept, and a null ID is stored as a null entry at the end.
		msg.clearFrom();
		Assert.assertEquals(0, msg.getFromParties().length);
		msg.addFromParty(from[0][0]);
		Assert.assertEquals(1, msg.getFromParties().length);
		msg.addFromParty(from[0][0]);
		Assert.assertEquals(2, msg.getFromParties().length);
		msg.addFromParty(null);
		Assert.assertEquals(3, msg.getFromParties().length);
		Assert.assertNull(msg.getFromParties()[2]);
		// The role starts as null, each set overwrites it, and setting null clears it again.
		Assert.assertNull(msg.getFromRole());
		msg.setFromRole("acme");
		Assert.assertEquals("acme", msg.getFromRole());
		msg.setFromRole("ned");
		Assert.assertEquals("ned", msg.getFromRole());
		msg.setFromRole(null);
		Assert.assertNull(msg.getFromRole());
	}
	
	/**
	 * Full byte round trip: toSOAP, serialize with SOAPMessageMarshalling, parse the bytes back
	 * into a SOAPMessage, then compare every field with the protected assertEquals.
	 */
	public void testMarshalling() throws Exception {
		Message msg = new Message();
		Assert.assertNotNull(msg);
		msg.setRefToMessageId("REFTOMESSAGEID");
		msg.setFromRole("FROMROLE");
		msg.addFromParty("Sender1@sample.example");
		msg.addFromParty("Sender2@sample.example", "ATYPE");
		msg.setToRole("TOROLE");
		msg.addToParty("Recipient1@sample.example");
		msg.addToParty("Recipient2@sample.example", "ATYPE");
		msg.addAttachmentPart("ATTACHMENT1", "text/plain; charset=ISO-8859-1");
		SOAPMessage soap = msg.toSOAP();
		Assert.assertNotNull(soap);
		byte buf[] = SOAPMessageMarshalling.toByteArray(soap);
		// Prints the serialized size to standard error; no assertion depends on the printed value.
		System.err.println("testMarshalling: buf.length="+buf.length);
		Assert.assertTrue(buf.length > 0);
		soap = SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(buf));
		Assert.assertNotNull(soap);
		assertEquals(msg, soap);
		System.err.println("testMarshalling ok");
	}
	
	/**
	 * Each value, including null, the empty string and a 16-character string, must read back
	 * exactly, for both the reference ID and the conversation ID.
	 */
	public void testMessageData() throws SOAPException {
		Message msg = new Message();
		String value[] = {
			"ABC",
			null,
			"",
			"AAAAAAAAAAAAAAAA"
		};
		for (int i=0; i<value.length; i++) {
			msg.setRefToMessageId(value[i]);
			Assert.assertEquals(value[i], msg.getRefToMessageId());
			msg.setConversationId(value[i]);
			Assert.assertEquals(value[i], msg.getConversationId());
		}
	}
	
	/**
	 * pack is called before writeTo, and the output goes to standard out. Nothing is asserted, so
	 * the test fails only if one of the calls throws.
	 */
	public void testOneAttachment() throws Exception {
		Message msg = new Message();
		msg.addAttachmentPart("bla bla bla", "text/plain", "attachment1@sample.example");
		msg.pack();
		msg.writeTo(System.out);
	}
	
	/**
	 * Counts full build-and-toSOAP cycles for 10 seconds.
	 */
	public void testPerformance1() throws SOAPException, EbxmlException {
		long start = System.currentTimeMillis();
		long count = 0;
		while (System.currentTimeMillis() - start < 10000) {
			Message msg = new Message();
			msg.setRefToMessageId("REFTOMESSAGEID");
			msg.setFromRole("FROMROLE");
			msg.addFromParty("Sender1@sample.example");
			msg.addFromParty("Sender2@sample.example", "ATYPE");
			msg.setToRole("TOROLE");
			msg.addToParty("Recipient1@sample.example");
			msg.addToParty("Recipient2@sample.example", "ATYPE");
			msg.addAttachmentPart("ATTACHMENT1", "text/plain; charset=ISO-8859-1");
			msg.toSOAP();
			count ++;
		}
		// Divides by the 10-second window to get messages per second. Integer division truncates,
		// so 3000 cycles gives 300 and passes, while 2509 cycles gives 250 and fails the strict
		// greater-than check.
		long persec = count / 10;
		System.err.println("testPerformance1: "+persec+" msg/second");
		Assert.assertTrue(persec > 250);	// require more than 250 messages per second
	}
	
	/**
	 * Builds one SOAPMessage up front and times only the parsing of it back into a Message, using
	 * the same 10-second window and the same floor of more than 250 per second.
	 */
	public void testPerformance2() throws SOAPException, EbxmlException {
		Message msg = new Message();
		msg.setRefToMessageId("REFTOMESSAGEID");
		msg.setFromRole("FROMROLE");
		msg.addFromParty("Sender1@sample.example");
		msg.addFromParty("Sender2@sample.example", "ATYPE");
		msg.setToRole("TOROLE");
		msg.addToParty("Recipient1@sample.example");
		msg.addToParty("Recipient2@sample.example", "ATYPE");
		msg.addAttachmentPart("ATTACHMENT1", "text/plain; charset=ISO-8859-1");
		SOAPMessage soap = msg.toSOAP();
		long start = System.currentTimeMillis();
		long count = 0;
		while (System.currentTimeMillis() - start < 10000) {
			msg = new Message(soap);
			count ++;
		}
		long persec = count / 10;
		System.err.println("testPerformance2: "+persec+" msg/second");
		Assert.assertTrue(persec > 250);	// require more than 250 messages per second
	}
	
	/**
	 * Uses the current time, 10 s ago and 10 s ahead for both the timestamp and the time-to-live.
	 * The getters return strings, so the expected value is UTCTimestamp.toString of the same
	 * instant, and Message's text form must match it exactly.
	 */
	public void testTimestamps() throws SOAPException {
		Message msg = new Message();
		UTCTimestamp start = new UTCTimestamp();
		UTCTimestamp done = new UTCTimestamp(System.currentTimeMillis() - 10000);
		UTCTimestamp future = new UTCTimestamp(System.currentTimeMillis() + 10000);
		UTCTimestamp time[] = {
				start,
				done,
				future
		};
		for (int i=0; i<time.length; i++) {
			msg.setTimestamp(time[i].getDate());
			Assert.assertEquals(time[i].toString(), msg.getTimestamp());
			msg.setTimeToLive(time[i].getDate());
			Assert.assertEquals(time[i].toString(), msg.getTimeToLive());
		}
	}

	/**
	 * Same checks as testFrom, applied to the recipient side: types returned as given, duplicates
	 * kept, a null ID stored, and the role set, overwritten and cleared.
	 */
	public void testTo() throws SOAPException, EbxmlException {
		Message msg = new Message();
		String to[][] = {
			{ "to1@sample.example", null },
			{ "to2@sample.example", "" },
			{ "to3@sample.example", "ABC" }
		};
		Assert.assertEquals(0, msg.getToParties().length);
		for (int i=0; i<to.length; i++) {
			msg.addToParty(to[i][0], to[i][1]);
			Assert.assertEquals(i+1, msg.getToParties().length);
			Assert.assertEquals(to[i][0], msg.getToParties()[i]);
			Assert.assertEquals(to[i][1], msg.getToType(to[i][0]));
		}
		msg.clearTo();
		Assert.assertEquals(0, msg.getToParties().length);
		msg.addToParty(to[0][0]);
		Assert.assertEquals(1, msg.getToParties().length);
		msg.addToParty(to[0][0]);
		Assert.assertEquals(2, msg.getToParties().length);
		msg.addToParty(null);
		Assert.assertEquals(3, msg.getToParties().length);
		Assert.assertNull(msg.getToParties()[2]);
		Assert.assertNull(msg.getToRole());
		msg.setToRole("acme");
		Assert.assertEquals("acme", msg.getToRole());
		msg.setToRole("ned");
		Assert.assertEquals("ned", msg.getToRole());
		msg.setToRole(null);
		Assert.assertNull(msg.getToRole());
	}
	
	/**
	 * Calls toSOAP twice on one unchanged Message and serializes both results. Only the two byte
	 * lengths are compared, never the bytes themselves.
	 */
	public void testToSOAP() throws Exception {
		Message msg = new Message();
		Assert.assertNotNull(msg);
		msg.setRefToMessageId("REFTOMESSAGEID");
		msg.setFromRole("FROMROLE");
		msg.addFromParty("Sender1@sample.example");
		msg.addFromParty("Sender2@sample.example", "ATYPE");
		msg.setToRole("TOROLE");
		msg.addToParty("Recipient1@sample.example");
		msg.addToParty("Recipient2@sample.example", "ATYPE");
		msg.addAttachmentPart("ATTACHMENT1", "text/plain; charset=ISO-8859-1");
		// convert this msg to soap, and get a buffer (that is the one we will compare!)
		SOAPMessage soap1 = msg.toSOAP();
		Assert.assertNotNull(soap1);
		byte buf1[] = SOAPMessageMarshalling.toByteArray(soap1);
		Assert.assertTrue("buf#1 zero-length", (buf1.length > 0));
		// convert msg to soap again, and get another buffer (that we will compare with the other buffer)
		SOAPMessage soap2 = msg.toSOAP();
		Assert.assertNotNull(soap2);
		byte buf2[] = SOAPMessageMarshalling.toByteArray(soap2);
		Assert.assertTrue("buf#2 zero-length", (buf2.length > 0));
		// check that buffers are same length (or almost): a difference of up to 3 bytes is tolerated
		int buf1len = buf1.length;
		int buf2len = buf2.length;
		System.out.println("buf1:"+buf1len);
		System.out.println("buf2:"+buf2len);
		// A difference of up to 3 bytes is made equal before the assertion. For example, lengths
		// 1500 and 1502 pass, while 1500 and 1504 fail.
		if (Math.abs(buf1len - buf2len) <= 3) {
			buf2len = buf1len;
		}
		System.out.println("buf1:"+buf1len);
		System.out.println("buf2:"+buf2len);
		Assert.assertEquals("buf lengths differ too much", buf1len, buf2len);
	}	

	/**
	 * Repeats the round-trip comparison after each stage of filling in the Message, starting from
	 * an empty one, so each field is checked both unset and set.
	 */
	public void testToSoap() throws SOAPException, EbxmlException {
		Message msg = new Message();
		assertEquals(msg, msg.toSOAP());
		msg.setRefToMessageId("REFTOMESSAGEID");
		Assert.assertNotNull(msg.getRefToMessageId());
		assertEquals(msg, msg.toSOAP());
		msg.setFromRole("FROMROLE");
		msg.addFromParty("Sender1@sample.example");
		msg.addFromParty("Sender2@sample.example", "ATYPE");
		msg.setToRole("TOROLE");
		msg.addToParty("Recipient1@sample.example");
		msg.addToParty("Recipient2@sample.example", "ATYPE");
		assertEquals(msg, msg.toSOAP());
		msg.addAttachmentPart("ATTACHMENT1", "text/plain; charset=ISO-8859-1");
		// The count is checked before and after toSOAP, which shows that conversion neither adds
		// nor drops attachment parts.
		Assert.assertEquals(1, msg.countAttachments());
		assertEquals(msg, msg.toSOAP());
		Assert.assertEquals(1, msg.countAttachments());
		// The final round trip checks that a Message whose attachments were removed converts with
		// zero parts.
		msg.removeAllAttachments();
		Assert.assertEquals(0, msg.countAttachments());
		assertEquals(msg, msg.toSOAP());
	}
}
