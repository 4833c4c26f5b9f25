/*
 * Stand-in for the AIMS message server, which cannot be had here. It serves the basic and the
 * certificate endpoint over HTTPS on localhost, checks the caller's credentials, keeps a mailbox
 * per user in memory for as long as it runs, and answers the nasa:Request actions and ebXML
 * SendMessage with the project's own server-side code in nl.velretra.aims.common.
 *
 * Usage: MessageServer <port> <users.properties> <key dir made by makekeys.sh>
 */
package nl.velretra.aims.stub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import nl.velretra.aims.atricom.config.GlobalConfiguration;
import nl.velretra.aims.common.ebxml.EbxmlError;
import nl.velretra.aims.common.ebxml.EbxmlMessage;
import nl.velretra.aims.common.ebxml.EbxmlMessageFactory;
import nl.velretra.aims.common.ebxml.EbxmlMessageHeader;
import nl.velretra.aims.common.ebxml.EbxmlParty;
import nl.velretra.aims.common.ebxml.EbxmlUtil;
import nl.velretra.aims.common.ebxml.ErrorMessage;
import nl.velretra.aims.common.ebxml.Message;
import nl.velretra.aims.common.ebxml.ext.AddressInformation;
import nl.velretra.aims.common.ebxml.ext.DeliveryNotification;
import nl.velretra.aims.common.ebxml.ext.DeliveryReport;
import nl.velretra.aims.common.ebxml.ext.ExtMessageHeaderElements;
import nl.velretra.aims.common.schema.ActionListInbox;
import nl.velretra.aims.common.schema.ActionResolveAlias;
import nl.velretra.aims.common.schema.Actions;
import nl.velretra.aims.common.schema.Namespace;
import nl.velretra.aims.common.schema.ResultCodes;
import nl.velretra.aims.common.schema.nasasoap.Request;
import nl.velretra.aims.common.schema.nasasoap.Response;
import nl.velretra.aims.common.soap.AIMSSOAPElementFactory;
import nl.velretra.aims.common.soap.AIMSUtils;
import nl.velretra.aims.common.soap.SOAPMessageMarshalling;
import nl.velretra.aims.common.soap.nasasoap.NASASOAPMessageFactory;
import nl.velretra.aims.common.util.UTCTimestamp;
import nl.velretra.aims.common.vo.MessageVO;

public class MessageServer {

    /** password of the server's key store made by makekeys.sh. */
    private static final char[] STORE_PASSWORD = "stubserver".toCharArray();

    /** X.400 non-delivery reason: unable-to-transfer. */
    private static final short REASON_UNABLE_TO_TRANSFER = 1;

    /** alias prefix that names a mailbox id. */
    private static final String USERID_PREFIX = "userid:";

    private static final AIMSSOAPElementFactory elementFactory = AIMSSOAPElementFactory.newInstance();

    /** one mailbox entry: its index record, the stored ebXML message, and whether it was read. */
    private static class Entry {
        MessageVO vo;
        byte[] message;
        boolean read;
    }

    private final Properties users;
    private final Map<String, List<Entry>> mailboxes = new HashMap<String, List<Entry>>();
    private long lastListId = 0;
    private HttpsServer server;
    private String certPath;

    public MessageServer(Properties users) {
        this.users = users;
    }

    public static void main(String[] args) throws Exception {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            users.load(in);
        }
        MessageServer server = new MessageServer(users);
        server.start(Integer.parseInt(args[0]), new File(args[2]));
    }

    /**
     * Starts serving on localhost; port 0 takes a free port.
     */
    public void start(int port, File keyDir) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keyDir, "stubserver.p12"))) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        GlobalConfiguration config = new GlobalConfiguration();
        config.load("atricom.properties");
        certPath = config.getCertEndpointPath();

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setWantClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        server.createContext(config.getBasicEndpointPath(), this::handle);
        server.createContext(certPath, this::handle);
        server.start();
        System.out.println("stand-in message server listening on https://localhost:" + getPort()
            + config.getBasicEndpointPath() + " (basic) and " + certPath + " (certificate)");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String user = authenticate((HttpsExchange) exchange);
        if (user == null) {
            System.out.println("- " + exchange.getRequestURI() + " 401");
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"aims\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        String action = Actions.SENDMESSAGE;
        try {
            SOAPMessage request = SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(body));
            SOAPEnvelope env = request.getSOAPPart().getEnvelope();
            SOAPElement nasaRequest = AIMSUtils.getNasaChild(env, env.getBody(), Request.NAME_REQUEST);
            SOAPMessage response;
            if (nasaRequest == null) {
                response = sendMessage(user, request, body);
            } else {
                action = AIMSUtils.getAttributeValue(env, nasaRequest, Request.ATTR_ACTION);
                response = perform(user, action, env, nasaRequest);
            }
            byte[] out = SOAPMessageMarshalling.toByteArray(response);
            System.out.println(user + " " + action + " " + result(response));
            exchange.getResponseHeaders().set("Content-Type", response.getMimeHeaders().getHeader("Content-Type")[0]);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            System.out.println(user + " " + action + " 500 " + e);
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    /**
     * @return the mailbox id the request's Basic credentials name, or null when they are wrong, or
     * when on the certificate path the TLS peer showed no certificate made for that user.
     */
    private String authenticate(HttpsExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
        int colon = credentials.indexOf(':');
        String user = credentials.substring(0, Math.max(colon, 0));
        String password = users.getProperty(user + ".password");
        if (colon < 0 || password == null || !password.equals(credentials.substring(colon + 1))) {
            return null;
        }
        if (exchange.getHttpContext().getPath().equals(certPath)) {
            try {
                Certificate[] peer = exchange.getSSLSession().getPeerCertificates();
                if (!("CN=" + user).equals(((X509Certificate) peer[0]).getSubjectX500Principal().getName())) {
                    return null;
                }
            } catch (SSLPeerUnverifiedException e) {
                return null;
            }
        }
        return user;
    }

    private SOAPMessage perform(String user, String action, SOAPEnvelope env, SOAPElement request) throws Exception {
        if (Actions.RESOLVEALIAS.equals(action)) {
            return resolveAlias(param(env, request, ActionResolveAlias.NAME_ALIAS));
        } else if (Actions.LISTINBOX.equals(action)) {
            return listInbox(user, param(env, request, ActionListInbox.NAME_FILTER),
                param(env, request, ActionListInbox.NAME_MSGQTTY), param(env, request, ActionListInbox.NAME_PREVIOUSLISTID));
        } else if (!Actions.GETMESSAGE.equals(action) && !Actions.ACKGETMESSAGE.equals(action)
            && !Actions.DELETEMESSAGE.equals(action)) {
            return response(ResultCodes.ERR_INVALID_ACTION_ATTRIBUTE);
        }
        Entry entry = find(user, param(env, request, ActionListInbox.NAME_LISTID));
        if (entry == null) {
            return response(ResultCodes.ERR_NO_SUCH_MESSAGE);
        } else if (Actions.GETMESSAGE.equals(action)) {
            return SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(entry.message));
        } else if (Actions.ACKGETMESSAGE.equals(action)) {
            acknowledge(user, entry);
        } else {
            mailbox(user).remove(entry);
        }
        return response(ResultCodes.OK);
    }

    private SOAPMessage resolveAlias(String alias) throws SOAPException {
        String id = alias.startsWith(USERID_PREFIX) ? alias.substring(USERID_PREFIX.length()) : users.getProperty("alias." + alias);
        String address = id == null ? null : users.getProperty(id + ".address");
        if (address == null) {
            return response(ResultCodes.ERR_ALIAS_NOT_FOUND,
                elementFactory.createTextNodeElement(ActionResolveAlias.NAME_ORNAMEFORM11, ""));
        }
        return response(ResultCodes.OK, elementFactory.createTextNodeElement(ActionResolveAlias.NAME_ORNAMEFORM11, address));
    }

    /**
     * Delivers an ebXML message from user to the users its To parties name.
     */
    private SOAPMessage sendMessage(String user, SOAPMessage request, byte[] body) throws Exception {
        EbxmlMessageFactory factory = EbxmlMessageFactory.getMessageFactory();
        EbxmlMessage ebxml = factory.toEbxml(request);
        if (!(ebxml instanceof Message) || !Actions.SENDMESSAGE.equals(ebxml.getEbxmlMessageHeader().getAction())) {
            return response(ResultCodes.ERR_INVALID_ACTION_ATTRIBUTE);
        }
        Message message = (Message) ebxml;
        EbxmlMessageHeader header = message.getEbxmlMessageHeader();
        String sender = users.getProperty(user + ".address");
        if (!addressKey(message.getFromParty()).equals(addressKey(sender))) {
            return error(request, ResultCodes.ERR_FROM_PARTYID_INVALID, "From party [" + message.getFromParty()
                + "] is not the address of " + user);
        }

        String now = new UTCTimestamp().toString();
        DeliveryReport report = new DeliveryReport();
        Set<String> delivered = new LinkedHashSet<String>();
        List<String> unmatched = new ArrayList<String>();
        for (String party : message.getToParties()) {
            String recipient = userFor(party);
            if (recipient != null) {
                delivered.add(recipient);
                report.addDeliveryInfo(party, true, now);
            } else {
                unmatched.add(party);
                report.addDeliveryInfo(party, false, now, REASON_UNABLE_TO_TRANSFER, (short) 0);
            }
        }
        for (String recipient : delivered) {
            store(recipient, user, ExtMessageHeaderElements.MSGTYPE_MESSAGE, message.getMessageId(), body);
        }
        String reportReq = ExtMessageHeaderElements.getReportReq(header);
        if (ExtMessageHeaderElements.REPORTREQ_ALWAYS.equals(reportReq)
            || (ExtMessageHeaderElements.REPORTREQ_ONERROR.equals(reportReq) && !unmatched.isEmpty())) {
            store(user, user, ExtMessageHeaderElements.MSGTYPE_REPORT, message.getMessageId(),
                SOAPMessageMarshalling.toByteArray(report.toMessage(sender, message.getMessageId()).toSOAP()));
        }
        if (delivered.isEmpty()) {
            return error(request, ResultCodes.ERR_TO_PARTYID_INVALID, "no user for To parties " + unmatched);
        }
        return factory.createAcknowledgement(request).toSOAP();
    }

    private SOAPMessage error(SOAPMessage request, String code, String text) throws Exception {
        ErrorMessage error = EbxmlMessageFactory.getMessageFactory().createErrorMessage(request);
        error.getEbxmlErrorList().addError(code, EbxmlError.SEVERITY_ERROR, text);
        return error.toSOAP();
    }

    private SOAPMessage listInbox(String user, String filter, String quantity, String previousListId) throws Exception {
        boolean all = filter == null || filter.length() == 0;
        if (!all && !ActionListInbox.MESSAGETYPE_MESSAGE.equals(filter) && !ActionListInbox.MESSAGETYPE_NOTIFY.equals(filter)
            && !ActionListInbox.MESSAGETYPE_REPORT.equals(filter)) {
            return response(ResultCodes.ERR_FILTER_ERROR);
        }
        List<Entry> mailbox = mailbox(user);
        int start = 0;
        if (previousListId != null && previousListId.length() != 0) {
            Entry previous = find(user, previousListId);
            if (previous == null) {
                return response(ResultCodes.ERR_NO_SUCH_MESSAGE);
            }
            start = mailbox.indexOf(previous) + 1;
        }
        SOAPElement list = aimsElement(ActionListInbox.NAME_MESSAGESUMMARYLIST);
        int max = Integer.parseInt(quantity);
        for (int i = start, listed = 0; i < mailbox.size() && listed < max; i++) {
            if (all || filter.equals(mailbox.get(i).vo.getMessageType())) {
                list.addChildElement(summary(mailbox.get(i)));
                listed++;
            }
        }
        return response(ResultCodes.OK, list);
    }

    private SOAPElement summary(Entry entry) throws Exception {
        Message message = parse(entry);
        EbxmlMessageHeader header = message.getEbxmlMessageHeader();
        SOAPElement summary = aimsElement(ActionListInbox.NAME_MESSAGESUMMARY);
        add(summary, ActionListInbox.NAME_LISTID, entry.vo.getListId());
        add(summary, ActionListInbox.NAME_MESSAGEID, entry.vo.getMessageId());
        add(summary, ActionListInbox.NAME_MESSAGETYPE, entry.vo.getMessageType());
        add(summary, ActionListInbox.NAME_MBXENTRYTIME, entry.vo.getEntrytime());
        add(summary, ActionListInbox.NAME_SUBJECT, header.getDescription());
        add(summary, ActionListInbox.NAME_PRIORITY, ExtMessageHeaderElements.getPriority(header));
        add(summary, ActionListInbox.NAME_SENSITIVIY, ExtMessageHeaderElements.getSensitivity(header));
        add(summary, ActionListInbox.NAME_NOTIFY, ExtMessageHeaderElements.getNotifyReq(header));
        add(summary, ActionListInbox.NAME_REPORT, ExtMessageHeaderElements.getReportReq(header));
        add(summary, ActionListInbox.NAME_MESSAGESIZE, Long.toString(ExtMessageHeaderElements.getMessageSize(header)));
        add(summary, ActionListInbox.NAME_INREPLYTO, message.getRefToMessageId());
        EbxmlParty from = (EbxmlParty) header.getEbxmlFromList().getEbxmlParties().get(0);
        if (AddressInformation.PARTY_ID_TYPE_X400.equals(from.getPartyId().getType())) {
            AddressInformation originator = AddressInformation.decode(from.getPartyId().getValue());
            add(summary, ActionListInbox.NAME_SURNAME, originator.getProperty(AddressInformation.SURNAME));
            add(summary, ActionListInbox.NAME_GIVENNAME, originator.getProperty(AddressInformation.GIVENNAME));
            add(summary, ActionListInbox.NAME_FREEFORMNAME, originator.getProperty(AddressInformation.FREEFORMNAME));
        }
        return summary;
    }

    /**
     * Marks the entry read; the first time, a message that asked for it always gets a delivery
     * notification in its originator's mailbox.
     */
    private void acknowledge(String user, Entry entry) throws Exception {
        if (entry.read) {
            return;
        }
        entry.read = true;
        if (ExtMessageHeaderElements.MSGTYPE_MESSAGE.equals(entry.vo.getMessageType())
            && ExtMessageHeaderElements.NOTIFYREQ_ALWAYS.equals(ExtMessageHeaderElements.getNotifyReq(parse(entry).getEbxmlMessageHeader()))) {
            String originator = entry.vo.getSender();
            DeliveryNotification notification = new DeliveryNotification(users.getProperty(user + ".address"), true,
                new UTCTimestamp().toString());
            Message message = notification.toMessage(entry.vo.getMessageId(), users.getProperty(originator + ".address"));
            store(originator, user, ExtMessageHeaderElements.MSGTYPE_NOTIFY, entry.vo.getMessageId(),
                SOAPMessageMarshalling.toByteArray(message.toSOAP()));
        }
    }

    private void store(String owner, String sender, String type, String messageId, byte[] message) {
        Entry entry = new Entry();
        entry.vo = new MessageVO();
        entry.vo.setListId(String.format("%010d", ++lastListId));
        entry.vo.setEntrytime(new UTCTimestamp().toString());
        entry.vo.setRecipient(owner);
        entry.vo.setSender(sender);
        entry.vo.setMessageType(type);
        entry.vo.setMessageId(messageId);
        entry.vo.setMessageSize(message.length);
        entry.message = message;
        mailbox(owner).add(entry);
    }

    private List<Entry> mailbox(String user) {
        return mailboxes.computeIfAbsent(user, u -> new ArrayList<Entry>());
    }

    private Entry find(String user, String listId) {
        for (Entry entry : mailbox(user)) {
            if (entry.vo.getListId().equals(listId)) {
                return entry;
            }
        }
        return null;
    }

    private Message parse(Entry entry) throws Exception {
        return new Message(SOAPMessageMarshalling.toSOAPMessage(new ByteArrayInputStream(entry.message)));
    }

    /**
     * @return the mailbox id whose address the encoded address names, or null.
     */
    private String userFor(String address) {
        Map<String, String> key = addressKey(address);
        for (String name : users.stringPropertyNames()) {
            if (name.endsWith(".address") && key.equals(addressKey(users.getProperty(name)))) {
                return name.substring(0, name.length() - ".address".length());
            }
        }
        return null;
    }

    /**
     * An address's properties other than its recipient type and free-form name.
     */
    private static Map<String, String> addressKey(String address) {
        AddressInformation info = AddressInformation.decode(address);
        info.removeProperty(AddressInformation.RECIPIENT_TYPE);
        info.removeProperty(AddressInformation.FREEFORMNAME);
        Map<String, String> key = new TreeMap<String, String>();
        for (Iterator i = info.getPropertyNames(); i.hasNext();) {
            String name = (String) i.next();
            key.put(name, info.getProperty(name));
        }
        return key;
    }

    private static String param(SOAPEnvelope env, SOAPElement request, String name) throws SOAPException {
        SOAPElement element = AIMSUtils.getChild(env, request, name);
        return element == null ? null : element.getValue();
    }

    private static SOAPMessage response(String result, SOAPElement... parameters) throws SOAPException {
        return NASASOAPMessageFactory.newInstance().createResponseMessage(result, parameters);
    }

    private static SOAPElement aimsElement(String name) throws SOAPException {
        return SOAPFactory.newInstance().createElement(name, Namespace.NS_AIMS_PREFIX, Namespace.NS_AIMS_URI);
    }

    private static void add(SOAPElement parent, String name, String value) throws SOAPException {
        if (value != null) {
            parent.addChildElement(elementFactory.createTextNodeElement(name, value));
        }
    }

    /**
     * @return the result of a nasa:Response, else the kind of ebXML answer, for the request log.
     */
    private static String result(SOAPMessage response) throws SOAPException {
        SOAPEnvelope env = response.getSOAPPart().getEnvelope();
        SOAPElement element = AIMSUtils.getNasaChild(env, env.getBody(), Response.NAME_RESPONSE);
        if (element != null) {
            return AIMSUtils.getAttributeValue(env, element, Response.ATTR_RESULT);
        }
        return EbxmlUtil.getChildElement(env, env.getHeader(), "ErrorList") != null ? "ErrorMessage" : "ebXML message";
    }
}
