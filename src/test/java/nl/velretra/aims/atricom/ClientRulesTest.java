/*
 * Tests the rules and error paths behind the Client jobs: verdict codes on refused calls, how a
 * verdict is kept or reset from one call to the next, trimming of open arguments, the alias cache,
 * send failures, the cap on stored attachments, cleanup after a failed acknowledgement, IP mapping
 * and proxy file lookup. A test that needs a real handshake at open makes a fresh user through
 * newUserSession.
 */
package nl.velretra.aims.atricom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.xml.soap.SOAPMessage;

import nl.velretra.aims.atricom.objects.MessageInHolder;
import nl.velretra.aims.atricom.objects.MessageInMessage;
import nl.velretra.aims.atricom.objects.MessageSummaryList;
import nl.velretra.aims.atricom.objects.ORNameForm11;
import nl.velretra.aims.atricom.objects.ORNameHolder;
import nl.velretra.aims.atricom.objects.OpenSession;
import nl.velretra.aims.atricom.objects.SessionInfo;
import nl.velretra.aims.atricom.transport.HTTPTransport;
import nl.velretra.aims.common.ebxml.AcknowledgementMessage;
import nl.velretra.aims.common.ebxml.EbxmlMessageFactory;
import nl.velretra.aims.common.ebxml.EbxmlMessageHeader;
import nl.velretra.aims.common.ebxml.Message;
import nl.velretra.aims.common.ebxml.RecipientParty;
import nl.velretra.aims.common.ebxml.SenderParty;
import nl.velretra.aims.common.ebxml.ext.ExtMessageHeaderElements;
import nl.velretra.aims.common.schema.ResultCodes;

import org.junit.Rule;
import org.junit.Test;

/**
 * The rules, branches and error paths the Client jobs rest on. Users that must reach the server
 * at open are added per test: the alias cache lets a user resolved before skip the handshake.
 */
public class ClientRulesTest {

    /**
     * No message in these tests has this listId, so the server answers with its no-such-message
     * verdict 5.
     */
    private static final String UNKNOWN_LISTID = "9999999999";

    @Rule
    public final StubServer stub = new StubServer();

    /**
     * Adds a user with password secret-<user> and a form11 address whose surname is the user name,
     * then returns a session for it; a name no other test has used makes the open really meet the
     * server.
     */
    private OpenSession newUserSession(String user) throws Exception {
        stub.users.setProperty(user + ".password", "secret-" + user);
        stub.users.setProperty(user + ".address", "TYPE=form11,CTN=NL,SUR=" + user);
        return stub.session(user, "secret-" + user);
    }

    @Test
    public void refusedCallsGiveTheirVerdicts() throws Exception {
        Client client = new Client();
        OpenSession session = newUserSession("wrongpw");
        session.setPassword("wrong");
        // A wrong password gives -1 with verdict 25.
        assertEquals(-1, client.API_open(session, new SessionInfo()));
        assertEquals(25, client.API_verdictValue());

        session = newUserSession("unreachable");
        // Binding port 0 picks a free port, which is closed again when the try block ends, so
        // nothing listens on it and the open fails with verdict 24.
        try (ServerSocket socket = new ServerSocket(0)) {
            session.setPortNb(socket.getLocalPort());
        }
        assertEquals(-1, client.API_open(session, new SessionInfo()));
        assertEquals(24, client.API_verdictValue());

        client = stub.open("u1");
        // The unknown listId gives verdict 5 for both delete and get, and sending to an
        // unresolvable alias gives verdict 7.
        assertEquals(-1, client.API_delMsg(UNKNOWN_LISTID));
        assertEquals(5, client.API_verdictValue());
        assertEquals(-1, client.API_getMsg(UNKNOWN_LISTID, new MessageInHolder(), null));
        assertEquals(5, client.API_verdictValue());
        assertEquals(-1, client.API_sendMsg(StubServer.message("ALIAS", new File[0], "nobody")));
        assertEquals(7, client.API_verdictValue());
    }

    @Test
    public void verdictIsFilteredPerCallAndKeptBySuccess() throws Exception {
        Client client = stub.open("u1");
        assertEquals(-1, client.API_getMsg(UNKNOWN_LISTID, new MessageInHolder(), null));
        // A successful list leaves the earlier verdict 5 in place instead of clearing it.
        StubServer.list(client, "");
        assertEquals(5, client.API_verdictValue());

        // the server's ERR_NO_SUCH_MESSAGE carries verdict 5, which is not in ListInbox's list
        assertEquals(-1, client.API_listMbxInNext("", UNKNOWN_LISTID, new MessageSummaryList(5)));
        assertEquals(0, client.API_verdictValue());

        assertEquals(-1, client.API_getMsg(UNKNOWN_LISTID, new MessageInHolder(), null));
        // The failing changeNet400Pwd also reports verdict 0, which replaces the 5 left by the
        // getMsg just before it.
        assertEquals(-1, client.API_changeNet400Pwd("newsecret"));
        assertEquals(0, client.API_verdictValue());
    }

    @Test
    public void openTrimsUserPasswordAndServer() throws Exception {
        OpenSession session = newUserSession("trimmed");
        // The open is expected to succeed and report the user name without the surrounding spaces.
        session.setUser(" trimmed ");
        session.setPassword(" secret-trimmed ");
        session.setServer(" localhost ");
        SessionInfo info = new SessionInfo();
        assertEquals(0, new Client().API_open(session, info));
        assertEquals("trimmed", info.getUaName());
    }

    @Test
    public void secondResolveOfAnAliasComesFromTheCache() throws Exception {
        Client client = stub.open("u1");
        ORNameHolder holder = new ORNameHolder();
        assertEquals(0, client.API_aliasToOrname("helpdesk", holder));
        // With the alias gone from the server's users, the second resolve can only return Bakker
        // from the Client's alias cache.
        stub.users.remove("alias.helpdesk");
        holder = new ORNameHolder();
        assertEquals(0, client.API_aliasToOrname("helpdesk", holder));
        assertEquals("Bakker", ((ORNameForm11) holder.getORName()).getSurName());
    }

    @Test
    public void sendFailsOnMissingFileAndOnEbxmlErrorAnswer() throws Exception {
        OpenSession session = stub.session("u1", "secret1");
        session.setLogging(1);
        Client client = StubServer.open(session);
        // An attachment that does not exist makes the send fail with -1.
        assertEquals(-1, client.API_sendMsg(StubServer.message("MISSING", new File[] { new File("target/no-such-file") }, "sales")));
        // A form11 address with no matching user gets an ebXML error answer from the server; the
        // journal below must record its code, severity and text.
        assertEquals(-1, client.API_sendMsg(StubServer.message("NOUSER", new File[0], "TYPE=form11,CTN=NL,SUR=Nobody")));
        // Neither failed send may reach u2's inbox.
        assertEquals(0, StubServer.list(stub.open("u2"), "").size());
        String journal = StubServer.journal(session);
        assertTrue(journal, journal.contains("errors=[error=" + ResultCodes.ERR_TO_PARTYID_INVALID + "/severity=Error/msg=no user for To parties"));
    }

    @Test
    public void getStoresAtMostEightAttachments() throws Exception {
        Client recipient = stub.open("u2");
        Message message = EbxmlMessageFactory.getMessageFactory().createMessage();
        EbxmlMessageHeader header = message.getEbxmlMessageHeader();
        header.getEbxmlFromList().addEbxmlParty(new SenderParty(stub.users.getProperty("u1.address"), "x400-address"));
        header.getEbxmlToList().addEbxmlParty(new RecipientParty(stub.users.getProperty("u2.address"), "x400-address"));
        ExtMessageHeaderElements.setMessageType(header, "message");
        ExtMessageHeaderElements.setPriority(header, "normal");
        ExtMessageHeaderElements.setSensitivity(header, "not conf");
        ExtMessageHeaderElements.setMessageSize(header, 9);
        for (int i = 1; i <= 9; i++) {
            message.addAttachmentPart(message.createAttachmentPart("part " + i, "text/plain"));
        }
        // The nine-part message is posted directly through HTTPTransport as u1, not through the
        // Client's send job.
        SOAPMessage answer = new HTTPTransport("https://localhost:" + stub.server.getPort() + "/aims/basic", "u1", "secret1")
            .call(message.toSOAP());
        // An acknowledgement means the server accepted the message into u2's inbox with all nine
        // parts.
        assertTrue(EbxmlMessageFactory.getMessageFactory().toEbxml(answer) instanceof AcknowledgementMessage);

        File dir = Files.createTempDirectory(new File("target").toPath(), "in").toFile();
        MessageInHolder holder = new MessageInHolder();
        assertEquals(0, recipient.API_getMsg(StubServer.list(recipient, "").getMessageSummary(0).getListId(), holder,
            dir.getPath() + File.separator));
        // Only eight body parts come back, and only eight files are written to the directory.
        assertEquals(8, ((MessageInMessage) holder.getMessageIn()).getBodyPartList().size());
        assertEquals(8, dir.list().length);
    }

    @Test
    public void failedAcknowledgementRemovesStoredFiles() throws Exception {
        File file = new File("target/acknowledged.txt");
        Files.write(file.toPath(), "stored".getBytes());
        assertEquals(0, stub.open("u1").API_sendMsg(StubServer.message("ACK", new File[] { file }, "sales")));

        // ServerConnector is driven directly so that a delete can come between getMessage, which
        // stores the attachment, and ackGetMessage.
        ServerConnector connector = new ServerConnector();
        connector.open(stub.session("u2", "secret2"));
        MessageSummaryList list = new MessageSummaryList(5);
        connector.listInbox("", null, list);
        String listId = list.getMessageSummary(0).getListId();
        // getMessage writes the attachment under the given prefix before any acknowledgement.
        MessageInMessage in = (MessageInMessage) connector.getMessage(listId, new File("target").getAbsolutePath() + File.separator);
        File stored = new File(in.getBodyPartList().getBodyPart(0).getFileName());
        assertTrue(stored.exists());

        connector.deleteMessage(listId);
        try {
            // Acknowledging a deleted message must throw AtricomException with verdict 5, and the
            // file getMessage stored must be gone afterwards.
            connector.ackGetMessage(listId, in);
            fail("acknowledged a deleted message");
        } catch (AtricomException e) {
            assertEquals(5, e.getVerdict());
        }
        assertFalse(stored.exists());
    }

    @Test
    public void ipMappingReplacesServerName() throws Exception {
        OpenSession session = newUserSession("mapped");
        // The journal must show localhost for aims.test, which relies on an ipmapping.aims.test
        // entry, the key GlobalConfiguration.getIPMappingValue builds, in the global
        // configuration.
        session.setServer("aims.test");
        session.setLogging(1);
        StubServer.open(session);
        String journal = StubServer.journal(session);
        assertTrue(journal, journal.contains("URL van server: https://localhost:" + stub.server.getPort() + "/aims/basic"));
    }

    @Test
    public void proxyFileComesFromFirstSearchPathAndItsPortMustBeNumeric() throws Exception {
        OpenSession session = newUserSession("proxied");
        // The new home dir holds only lib/aimscerts, copied from the shared home, and a proxy file
        // whose port is not a number.
        File home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
        new File(home, "lib").mkdir();
        Files.copy(new File(StubServer.HOME, "lib/aimscerts").toPath(), new File(home, "lib/aimscerts").toPath());
        session.setHomeDir(home.getPath());
        Files.write(new File(home, "proxy.properties").toPath(), "proxy.host=localhost\nproxy.port=none\n".getBytes());
        Client client = new Client();
        // A non-numeric proxy.port fails the open with -1 but leaves verdict 0.
        assertEquals(-1, client.API_open(session, new SessionInfo()));
        assertEquals(0, client.API_verdictValue());

        // A proxy.properties in the working dir that holds only a comment wins over the one in
        // home, so no proxy is set and the open succeeds; ProxyConfiguration.load stops at the
        // first search path that has the file.
        Files.write(new File(session.getWorkingDir(), "proxy.properties").toPath(), "# no proxy\n".getBytes());
        assertEquals(0, client.API_open(session, new SessionInfo()));
    }
}
