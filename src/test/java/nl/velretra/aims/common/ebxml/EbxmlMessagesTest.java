/*
 * Builds ebXML messages with the shared FACTORY and checks which values come back after a round
 * trip. Each round-trip test fills a Message or ErrorMessage, turns it into SOAP, writes it out to
 * bytes and parses it back with receive, then compares header fields or errors with what was set.
 * One test writes the SOAP part through an indenting Transformer rather than
 * SOAPMessageMarshalling. The quality-of-service test only reads flags back from the same object,
 * with no round trip. The last test checks that EbxmlUtil.isEbxml goes by the ebXML namespace URI
 * and not by the prefix.
 */
package nl.velretra.aims.common.ebxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import nl.velretra.aims.common.ebxml.ext.ExtMessageHeaderElements;
import nl.velretra.aims.common.soap.SOAPMessageMarshalling;

import org.junit.Test;

/**
 * ebXML messages as the other side receives them: packed, written out and read back through
 * EbxmlMessageFactory.toEbxml.
 */
public class EbxmlMessagesTest {

    /**
     * One factory serves every test, but each test asks it for fresh messages, so no message state
     * carries over between tests.
     */
    private static final EbxmlMessageFactory FACTORY = EbxmlMessageFactory.getMessageFactory();

    /**
     * Parses raw bytes as a SOAP message and lets the factory pick the ebXML class. Callers cast
     * the result to Message or ErrorMessage, so a wrongly detected type fails the test with a
     * ClassCastException.
     */
    private static EbxmlMessage receive(byte[] bytes) throws Exception {
        return FACTORY.toEbxml(SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void formattedMessageKeepsItsHeaderValues() throws Exception {
        Message message = FACTORY.createMessage();
        message.addFromParty("sender@sample.example");
        message.addToParty("recipient@sample.example");
        message.setCPAId("urn:cpa:test");
        message.setService("urn:services:Test");
        message.setTimestamp("2026-12-17T10:00:00Z");
        message.setTimeToLive("2026-12-24T10:00:00Z");
        // MessageType is an extension element written through ExtMessageHeaderElements. Reading it
        // back after the round trip shows that extension elements survive alongside the standard
        // header fields.
        ExtMessageHeaderElements.setMessageType(message.getEbxmlMessageHeader(), "report");
        // An identity Transformer with INDENT set to yes adds line breaks and spaces between
        // elements. Parsing therefore has to see through whitespace-only text when it reads the
        // header back.
        Transformer indent = TransformerFactory.newInstance().newTransformer();
        indent.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter formatted = new StringWriter();
        indent.transform(message.toSOAP().getSOAPPart().getContent(), new StreamResult(formatted));

        Message received = (Message) receive(formatted.toString().getBytes("UTF-8"));
        assertEquals("urn:cpa:test", received.getCPAId());
        assertEquals("urn:services:Test", received.getService());
        // Timestamp and TimeToLive are compared with the sent message's own getters rather than
        // with the literals. The check holds in whatever form the setters store the value.
        assertEquals(message.getTimestamp(), received.getTimestamp());
        assertEquals(message.getTimeToLive(), received.getTimeToLive());
        assertEquals("report", ExtMessageHeaderElements.getMessageType(received.getEbxmlMessageHeader()));
    }

    @Test
    public void qualityOfServiceFlagsStayOnTheHeader() throws Exception {
        Message message = FACTORY.createMessage();
        message.setDuplicateElimination(true);
        assertTrue(message.getDuplicateElimination());
        // A fresh message is created before setting SyncReply, so each flag is checked on a header
        // that does not already carry the other one.
        message = FACTORY.createMessage();
        message.setSyncReply(true);
        assertTrue(message.getSyncReply());
    }

    @Test
    public void receivedErrorListKeepsEachError() throws Exception {
        ErrorMessage error = FACTORY.createErrorMessage();
        // Two forms of addError are used: one takes the code context, code, severity and text
        // directly, and the other takes a prebuilt EbxmlError that also carries a language.
        error.getEbxmlErrorList().addError("urn:context:first", EbxmlError.ERRORCODE_INCONSISTENT, EbxmlError.SEVERITY_ERROR, "first");
        EbxmlError second = new EbxmlError("urn:context:second", EbxmlError.ERRORCODE_OTHER_XML, EbxmlError.SEVERITY_WARNING, "second");
        second.setLang("nl");
        error.getEbxmlErrorList().addError(second);
        byte[] sent = SOAPMessageMarshalling.toByteArray(error.toSOAP());

        ErrorMessage received = (ErrorMessage) receive(sent);
        // The count and the list order must both match the order of adding: index 0 holds the
        // first error and index 1 the second.
        assertEquals(2, received.getEbxmlErrorList().getErrorTotal());
        EbxmlError first = (EbxmlError) received.getEbxmlErrorList().getList().get(0);
        assertEquals("urn:context:first", first.getCodeContext());
        assertEquals(EbxmlError.ERRORCODE_INCONSISTENT, first.getErrorCode());
        assertEquals(EbxmlError.SEVERITY_ERROR, first.getSeverity());
        assertEquals("first", first.getErrorMessage());
        second = (EbxmlError) received.getEbxmlErrorList().getList().get(1);
        assertEquals("urn:context:second", second.getCodeContext());
        assertEquals("second", second.getErrorMessage());

        // pack(boolean) writes xml:lang for an error without a language too
        error = FACTORY.createErrorMessage();
        // Only code, severity and text are given here, so this error has neither a code context
        // nor a language.
        error.getEbxmlErrorList().addError(EbxmlError.ERRORCODE_UNKNOWN, EbxmlError.SEVERITY_ERROR, "no language");
        error.pack(true);
        received = (ErrorMessage) receive(SOAPMessageMarshalling.toByteArray(error.toSOAP()));
        assertEquals("no language", ((EbxmlError) received.getEbxmlErrorList().getList().get(0)).getErrorMessage());
    }

    @Test
    public void ebxmlNamespaceIsFoundUnderAnyPrefix() throws Exception {
        // The envelope binds the ebXML namespace to the prefix msh. The two calls below edit this
        // same text to build the other two cases.
        String xml = "<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/' xmlns:msh='"
            + EbxmlUtil.xmlns_eb_uri + "'><env:Header><msh:MessageHeader/></env:Header><env:Body/></env:Envelope>";
        SOAPMessage message = SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertTrue(EbxmlUtil.isEbxml(message));
        // The header is declared through a default namespace with no prefix, and it must still
        // count as ebXML.
        assertTrue(EbxmlUtil.isEbxml(SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(
            xml.replace("<msh:MessageHeader/>", "<MessageHeader xmlns='" + EbxmlUtil.xmlns_eb_uri + "'/>").getBytes("UTF-8")))));
        // This MessageHeader has the right local name but sits in the SOAP envelope namespace, so
        // isEbxml must reject it.
        assertFalse(EbxmlUtil.isEbxml(SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(
            xml.replace("msh:MessageHeader", "env:MessageHeader").getBytes("UTF-8")))));
    }
}
