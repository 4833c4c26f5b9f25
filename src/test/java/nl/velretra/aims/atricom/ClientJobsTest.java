/*
 * Runs each Client job end to end, as the host calls them, against the in-process MessageServer
 * that StubServer starts for every test. The jobs are open and close, alias lookup, sending, paged
 * listing, fetching a message with its file plus the report and notification that follow,
 * deleting, and the session journal. A test usually sends as one user and then opens another
 * user's Client to read that user's mailbox. A return of 0 means success, and for listings the
 * return is the number of summaries filled.
 */
package nl.velretra.aims.atricom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import nl.velretra.aims.atricom.objects.MessageInHolder;
import nl.velretra.aims.atricom.objects.MessageInMessage;
import nl.velretra.aims.atricom.objects.MessageInNotify;
import nl.velretra.aims.atricom.objects.MessageInReport;
import nl.velretra.aims.atricom.objects.MessageOut;
import nl.velretra.aims.atricom.objects.MessageSummaryList;
import nl.velretra.aims.atricom.objects.ORNameForm11;
import nl.velretra.aims.atricom.objects.ORNameHolder;
import nl.velretra.aims.atricom.objects.OpenSession;
import nl.velretra.aims.atricom.objects.SessionInfo;

import org.junit.Rule;
import org.junit.Test;

/**
 * One test a Client job, through Client as the host calls it, against the stand-in server.
 */
public class ClientJobsTest {

    /**
     * The rule gives each test a new server on a free port, loaded from stubs/users.properties,
     * and stops it after the test.
     */
    @Rule
    public final StubServer stub = new StubServer();

    @Test
    public void openFillsSessionInfoAndCloses() throws Exception {
        Client client = new Client();
        SessionInfo info = new SessionInfo();
        assertEquals(0, client.API_open(stub.session("u1", "secret1"), info));
        assertEquals("u1", info.getUaName());
        assertEquals(0, client.API_close());

        info = new SessionInfo();
        // A numeric user name such as 1004 is expected to come back as the UA id, with no UA name
        // set.
        assertEquals(0, new Client().API_open(stub.session("1004", "secret4"), info));
        assertEquals(1004L, info.getUaId());
        assertNull(info.getUaName());
    }

    @Test
    public void resolvesAliasToSurnameOnly() throws Exception {
        Client client = stub.open("u1");
        ORNameHolder holder = new ORNameHolder();
        // sales resolves to a form11 name with only the surname filled; given name and country
        // stay null.
        assertEquals(0, client.API_aliasToOrname("sales", holder));
        ORNameForm11 form11 = (ORNameForm11) holder.getORName();
        assertEquals("de Vries", form11.getSurName());
        assertNull(form11.getGivenName());
        assertNull(form11.getCountryName());

        holder = new ORNameHolder();
        // An unknown alias is not an error: the call still returns 0 and leaves the holder empty.
        assertEquals(0, client.API_aliasToOrname("nobody", holder));
        assertNull(holder.getORName());
    }

    @Test
    public void sentMessageLandsInEachRecipientsMailbox() throws Exception {
        File file = new File("target/attachment.txt");
        Files.write(file.toPath(), "offerte".getBytes());
        // There are two recipients, u1's own form11 address and the alias sales, and the loop
        // below expects one copy in u1's inbox and one in u2's.
        MessageOut message = StubServer.message("SENT1", new File[] { file }, stub.users.getProperty("u1.address"), "sales");
        message.setReportReq((short) 2);
        message.setNotifReq((short) 3);
        assertEquals(0, stub.open("1004").API_sendMsg(message));

        for (String user : new String[] { "u1", "u2" }) {
            MessageSummaryList inbox = StubServer.list(stub.open(user), "");
            // Each summary must show the sender's surname Smit, a size of 7 (the seven bytes of
            // "offerte") and the report and notify requests 2 and 3 unchanged.
            assertEquals(1, inbox.size());
            assertEquals("SENT1", inbox.getMessageSummary(0).getIpMsgId());
            assertEquals("Smit", inbox.getMessageSummary(0).getSurName());
            assertEquals(7, inbox.getMessageSummary(0).getMsgSize());
            assertEquals(2, inbox.getMessageSummary(0).getReport());
            assertEquals(3, inbox.getMessageSummary(0).getNotify());
        }
    }

    @Test
    public void listsInboxInPages() throws Exception {
        Client sender = stub.open("u1");
        // Three messages to sales give u2 an inbox of three, listed in the order they were sent.
        for (String id : new String[] { "PAGE1", "PAGE2", "PAGE3" }) {
            assertEquals(0, sender.API_sendMsg(StubServer.message(id, new File[0], "sales")));
        }
        Client client = stub.open("u2");
        // A list made with room for 2 caps the page, so the call fills two summaries and returns
        // 2.
        MessageSummaryList page = new MessageSummaryList(2);
        assertEquals(2, client.API_listMbxInNext("", "", page));
        assertEquals("PAGE1", page.getMessageSummary(0).getIpMsgId());
        assertEquals("PAGE2", page.getMessageSummary(1).getIpMsgId());

        MessageSummaryList next = new MessageSummaryList(2);
        // Passing the listId of the last summary on the first page continues after it, which
        // leaves the one remaining message.
        assertEquals(1, client.API_listMbxInNext("", page.getMessageSummary(1).getListId(), next));
        assertEquals("PAGE3", next.getMessageSummary(0).getIpMsgId());
    }

    @Test
    public void getsMessageWithItsFileThenReportAndNotification() throws Exception {
        // 3000 random bytes from seed 7 make a repeatable binary attachment whose round trip can
        // be compared byte for byte.
        byte[] bytes = new byte[3000];
        new Random(7).nextBytes(bytes);
        File file = new File("target/attachment.bin");
        Files.write(file.toPath(), bytes);
        MessageOut message = StubServer.message("GET1", new File[] { file }, "sales");
        // Request code 3 is "always" in the Translation tables, and after u2 fetches the message
        // u1 is expected to find exactly one report and one notification.
        message.setReportReq((short) 3);
        message.setNotifReq((short) 3);
        assertEquals(0, stub.open("u1").API_sendMsg(message));

        Client recipient = stub.open("u2");
        // The prefix ends in a separator, and the stored file name must start with it.
        String prefix = Files.createTempDirectory(new File("target").toPath(), "in") + File.separator;
        MessageInHolder holder = new MessageInHolder();
        assertEquals(0, recipient.API_getMsg(StubServer.list(recipient, "").getMessageSummary(0).getListId(), holder, prefix));
        MessageInMessage in = (MessageInMessage) holder.getMessageIn();
        assertEquals("GET1", in.getIpMsgId());
        assertEquals(1, in.getBodyPartList().size());
        String stored = in.getBodyPartList().getBodyPart(0).getFileName();
        assertTrue(stored.startsWith(prefix));
        assertArrayEquals(bytes, Files.readAllBytes(new File(stored).toPath()));

        Client sender = stub.open("u1");
        MessageSummaryList reports = StubServer.list(sender, "report");
        assertEquals(1, reports.size());
        // The holder is reused, and each call replaces its content with a different MessageIn
        // type; a null prefix is passed here because only headers are checked.
        assertEquals(0, sender.API_getMsg(reports.getMessageSummary(0).getListId(), holder, null));
        MessageInReport report = (MessageInReport) holder.getMessageIn();
        assertEquals("GET1", report.getHeader().getIpMsgId());
        assertEquals(1, report.getNotifyList().size());
        // Notify type 1 is the value expected for the single recipient that fetched the message.
        assertEquals(1, report.getNotifyList().getNotifyInfo(0).getNotifyType());

        MessageSummaryList notifications = StubServer.list(sender, "notify");
        assertEquals(1, notifications.size());
        assertEquals(0, sender.API_getMsg(notifications.getMessageSummary(0).getListId(), holder, null));
        MessageInNotify notify = (MessageInNotify) holder.getMessageIn();
        assertEquals("GET1", notify.getHeader().getIpMsgId());
        // The notification names the recipient by the surname de Vries, the same form11 name the
        // sales alias resolves to.
        assertEquals("de Vries", ((ORNameForm11) notify.getInfo().getORName()).getSurName());
    }

    @Test
    public void deletesMessage() throws Exception {
        assertEquals(0, stub.open("u1").API_sendMsg(StubServer.message("DEL1", new File[0], "sales")));
        Client client = stub.open("u2");
        // Deleting by listId must empty u2's inbox, which held only this message.
        assertEquals(0, client.API_delMsg(StubServer.list(client, "").getMessageSummary(0).getListId()));
        assertEquals(0, StubServer.list(client, "").size());
    }

    @Test
    public void journalWritesSessionToWorkingDir() throws Exception {
        OpenSession session = stub.session("u1", "secret1");
        // Logging 1 makes the open write adn400.log in the session's working dir, which
        // StubServer.journal reads back; the Client's lines carry the |JAVA| tag.
        session.setLogging(1);
        assertEquals(0, StubServer.open(session).API_close());
        String journal = StubServer.journal(session);
        assertTrue(journal, journal.contains("|JAVA|Java runtime version: "));
        // A password login goes to /aims/basic on the server's free port.
        assertTrue(journal, journal.contains("|JAVA|URL van server: https://localhost:" + stub.server.getPort() + "/aims/basic"));
        assertTrue(journal, journal.contains("|JAVA|API_close();"));
    }
}
