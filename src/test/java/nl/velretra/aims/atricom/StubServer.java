package nl.velretra.aims.atricom;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import nl.velretra.aims.atricom.ebxml.Translation;
import nl.velretra.aims.atricom.objects.BodyPart;
import nl.velretra.aims.atricom.objects.MessageOut;
import nl.velretra.aims.atricom.objects.MessageSummaryList;
import nl.velretra.aims.atricom.objects.ORName;
import nl.velretra.aims.atricom.objects.ORNameAlias;
import nl.velretra.aims.atricom.objects.OpenSession;
import nl.velretra.aims.atricom.objects.Recipient;
import nl.velretra.aims.atricom.objects.SessionInfo;
import nl.velretra.aims.stub.MessageServer;

/**
 * Test helper: the stand-in message server started in-process on a free port, with the users of
 * stubs/users.properties and the key material of stubs/makekeys.sh (u3 logs in by certificate),
 * and Client sessions opened against it as the host opens them.
 */
public class StubServer {

    /** key material, and the home dir of every session: lib/aimscerts, u3.abc. */
    public static final File HOME = new File("target/stubhome").getAbsoluteFile();

    public final Properties users = new Properties();
    public final MessageServer server;

    public StubServer() throws Exception {
        synchronized (StubServer.class) {
            if (!new File(HOME, "stubserver.p12").exists()) {
                Process keys = new ProcessBuilder("bash", "stubs/makekeys.sh", HOME.getPath(), "u3").inheritIO().start();
                assertEquals("makekeys.sh", 0, keys.waitFor());
            }
        }
        try (InputStream in = new FileInputStream("stubs/users.properties")) {
            users.load(in);
        }
        server = new MessageServer(users);
        server.start(0, HOME);
    }

    public OpenSession session(String user, String password) throws Exception {
        OpenSession session = new OpenSession();
        session.setServer("localhost");
        session.setPortNb(server.getPort());
        session.setUser(user);
        session.setPassword(password);
        session.setWorkingDir(Files.createTempDirectory(new File("target").toPath(), "work").toString());
        session.setHomeDir(HOME.getPath());
        return session;
    }

    /** @return a Client opened for user, whose password is the one in users.properties */
    public Client open(String user) throws Exception {
        Client client = new Client();
        assertEquals(0, client.API_open(session(user, users.getProperty(user + ".password")), new SessionInfo()));
        return client;
    }

    /**
     * @param recipients a form11 address, or else an alias, per recipient; all of type "to"
     */
    public static MessageOut message(String ipMsgId, File[] files, String... recipients) throws Exception {
        MessageOut message = new MessageOut();
        message.setIpMsgId(ipMsgId);
        message.setSubject("subject of " + ipMsgId);
        message.setPriority((short) 1);
        message.setSensitivity((short) 1);
        message.setReportReq((short) 1);
        message.setNotifReq((short) 1);
        for (String recipient : recipients) {
            ORName orname;
            if (recipient.indexOf('=') >= 0) {
                orname = Translation.toORName(recipient);
            } else {
                orname = new ORNameAlias();
                ((ORNameAlias) orname).setAlias(recipient);
            }
            message.getRecipientList().addRecipient(new Recipient((short) 1, orname));
        }
        for (File file : files) {
            BodyPart part = new BodyPart();
            part.setFileName(file.getPath());
            message.getBodyPartList().addBodyPart(part);
        }
        return message;
    }

    /** @return the inbox of an opened client, as it lists it in one page of 50 */
    public static MessageSummaryList list(Client client, String filter) {
        MessageSummaryList list = new MessageSummaryList(50);
        short count = client.API_listMbxInNext(filter, null, list);
        assertEquals(list.size(), count);
        return list;
    }
}
