/*
 * Checks that XMLMessageSummary.toObject reads ListId and Subject from a MessageSummary element
 * that sits inside an indented SOAP envelope. The envelope is parsed with SOAPMessageMarshalling,
 * and the summary element is then looked up in its body and handed over together with the
 * envelope.
 */
package nl.velretra.aims.atricom.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import nl.velretra.aims.atricom.objects.MessageSummary;
import nl.velretra.aims.common.soap.SOAPMessageMarshalling;

import org.junit.Test;

public class XMLMessageSummaryTest {

    @Test
    public void formattedSummaryIsRead() throws Exception {
        // The line breaks and leading spaces around the child elements are on purpose: the values
        // are compared exactly, so whitespace text between elements must not end up in them.
        String xml = "<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'>\n<env:Body>\n"
            + "  <aims:MessageSummary xmlns:aims='http://www.velretra.nl/schemas/aims'>\n"
            + "    <aims:ListId>0000000001</aims:ListId>\n"
            + "    <aims:Subject>Offerte</aims:Subject>\n"
            + "  </aims:MessageSummary>\n</env:Body>\n</env:Envelope>\n";
        SOAPMessage message = SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        // The namespace wildcard "*" finds MessageSummary whatever namespace it is in, and item(0)
        // is the only match in this body.
        MessageSummary summary = XMLMessageSummary.toObject(envelope,
            (javax.xml.soap.SOAPElement) envelope.getBody().getElementsByTagNameNS("*", "MessageSummary").item(0));
        // ListId is compared as a string, so its leading zeros must come back unchanged.
        assertEquals("0000000001", summary.getListId());
        assertEquals("Offerte", summary.getSubject());
    }
}
