package nl.velretra.aims.atricom.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import nl.velretra.aims.common.soap.SOAPMessageMarshalling;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Category;

/**
 * Atricom specific transport class based on apache httpclient classes.
 */
public class HTTPTransport {

    /** Logger. */
    private static final Category log = Category.getInstance(HTTPTransport.class);

    /** Supplied HTTP client for communication. */
    private HttpClient client;

    /** Transfer endpoint/end-point. */
    private String endpoint;

    /** User Agent. */
    private String userAgent = "Atricom/HTTPTransport ($Revision)";

    /** Response status line after a call. */
    private StatusLine statusLine = null;

    /**
     * Constructs Transport instance with supplied configuration.
     *
     * @param endpoint         endpoint.
     * @param endpointUser     end-point username.
     * @param endpointPassword end-point password.
     */
    public HTTPTransport(String endpoint,
                         String endpointUser,
                         String endpointPassword) {
        // Each instance owns its own HttpClient, so credentials and proxy settings never leak
        // between instances.
        this.client = new HttpClient();
        this.endpoint = endpoint;
        this.userAgent = null;

        log.debug(new StringBuffer()
                .append("Transport config: endpoint=").append(endpoint)
                .append(",user=").append(endpointUser).toString());

        // Credentials go out with the first request instead of after a 401 challenge, which saves
        // a round trip per call.
        client.getState().setAuthenticationPreemptive(true);
        // Null realm and host make these the default credentials for any realm on any host.
        client.getState().setCredentials(null, null, new UsernamePasswordCredentials(endpointUser, endpointPassword));

    }

    /** @param userAgent set new value */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Set proxy host configuration.
     * ONLY support NTLM at the moment.
     *
     * @param proxyHost proxy host.
     * @param proxyPort proxy port.
     */
    public void setProxyHostConfiguration(String proxyHost, int proxyPort) {
        client.getHostConfiguration().setProxy(proxyHost, proxyPort);
    }

    /**
     * ONLY support NTLM at the moment.
     *
     * @param proxyNTLMUser Proxy NTLM username.
     * @param proxyNTLMPassword Proxy NTLM password.
     * @param localHost Local hostname.
     * @param proxyNTLMDomain Proxy NTLM domain.
     */
    public void setProxyNTLMCredentials(String proxyNTLMUser,
                                        String proxyNTLMPassword,
                                        String localHost,
                                        String proxyNTLMDomain) {

        // Null realm and host apply the NTLM credentials to whatever proxy answers.
        client.getState().setProxyCredentials(
                null,
                null,
                new NTCredentials(proxyNTLMUser, proxyNTLMPassword, localHost, proxyNTLMDomain)
        );

    }

    /** @return returns true if proxy host has been set in client hostconfiguration. */
    public boolean usingProxy() {
        return this.client.getHostConfiguration().isProxySet();
    }

    /**
     * Execute a remote web-service method call.
     *
     * @param request web-service method invocation request.
     * @return web-service response
     * @throws SOAPException error returned
     */
    public SOAPMessage call(SOAPMessage request) throws SOAPException {
        String requestMessage = null;
        // Construct stringified request message.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            request.writeTo(out);
            out.close();
            // ISO-8859-1 maps each byte to exactly one char. The string length therefore equals
            // the number of bytes writeTo produced, which the Content-Length header below relies
            // on.
            requestMessage = out.toString("8859_1");
        } catch (IOException e) {
            throw new SOAPException("Request message conversion error", e);
        }

        // TODO: Check if contentType may be better..?
        String contentType = null;
        // Preset multipart/related for multipart XML messages..
        if (requestMessage.startsWith("--")) {
            int eol = requestMessage.indexOf('\r');
            if (eol == -1) eol = requestMessage.indexOf('\n');
            contentType = "multipart/related; type=\"text/xml\"; boundary="+requestMessage.substring(2, eol);
        } else {
            contentType = "text/xml; charset=\"utf-8\"";
        }

        PostMethod method = new PostMethod(this.endpoint);
        // The body goes out as the very bytes writeTo produced. setRequestBody(String) would encode
        // the string in the Content-Type charset, utf-8 for plain XML, and so double-encode it.
        method.setRequestEntity(new ByteArrayRequestEntity(requestMessage.getBytes(StandardCharsets.ISO_8859_1)));
        method.setRequestHeader("Content-Type", contentType);
        method.setRequestHeader("Content-Length", "" + requestMessage.length());
        method.setRequestHeader("Connection", "Keep-Alive");
        method.setRequestHeader("User-Agent", userAgent);

        int statuscode = -1;
        try {
            statuscode = this.client.executeMethod(method);
        } catch (HttpException he) {
            throw new SOAPException("Transport HTTP (Proxy?) error: " + he.getMessage());
        } catch (IOException ie) {
            throw new SOAPException("Transport I/O error: " + ie.getMessage());
        }

        // Stored before the status check, so getStatusLine still reports a failed call.
        statusLine = method.getStatusLine();
        // Only 200 counts as success. Any other code, including other 2xx codes, becomes a
        // SOAPException.
        if (statuscode != 200)
            throw new SOAPException("HTTP error. Statusline: " + statusLine.toString());

        SOAPMessage response = null;
        try {
            response = SOAPMessageMarshalling.toSOAPMessage(
                method.getResponseBodyAsStream());
        } catch (Exception e) {
            throw new SOAPException("Response message conversion error: " + e);
        }

        return response;
    }

    /** @return returns response status line after last call. */
    public StatusLine getStatusLine() {
        // Null until a call has got as far as executing the request.
        return statusLine;
    }

}
