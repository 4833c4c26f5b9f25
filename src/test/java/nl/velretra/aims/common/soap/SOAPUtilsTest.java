/*
 * Checks that AIMSSOAPElementFactory.toSOAP turns a namespace-aware DOM element into a SOAPElement
 * with the aims prefix in place of the source prefix. It also checks that the child keeps its
 * local name and text value and shares the parent's namespace URI.
 */
package nl.velretra.aims.common.soap;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPElement;

import org.junit.Test;
import org.w3c.dom.Element;

public class SOAPUtilsTest {

    @Test
    public void prefixedDomElementGetsTheAimsPrefixInstead() throws Exception {
        DocumentBuilderFactory builder = DocumentBuilderFactory.newInstance();
        // Namespace awareness makes the parser give each node a namespace URI and a local name
        // apart from the x prefix.
        builder.setNamespaceAware(true);
        Element source = builder.newDocumentBuilder().parse(new ByteArrayInputStream(
            "<x:Item xmlns:x='urn:x'><x:Name>first</x:Name></x:Item>".getBytes("UTF-8"))).getDocumentElement();

        SOAPElement element = AIMSSOAPElementFactory.toSOAP(source);
        assertEquals("aims:Item", element.getElementName().getQualifiedName());
        SOAPElement name = (SOAPElement) element.getChildElements().next();
        assertEquals("Name", name.getElementName().getLocalName());
        // The child's URI is compared with the parent's rather than with a literal, so the test
        // holds whichever URI the aims prefix maps to.
        assertEquals(element.getElementName().getURI(), name.getElementName().getURI());
        assertEquals("first", name.getValue());
    }
}
