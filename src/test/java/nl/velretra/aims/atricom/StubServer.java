package nl.velretra.aims.atricom;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import nl.velretra.aims.atricom.objects.MessageOut;
import nl.velretra.aims.atricom.objects.MessageSummaryList;
import nl.velretra.aims.atricom.objects.OpenSession;
import nl.velretra.aims.atricom.objects.SessionInfo;
import nl.velretra.aims.stub.HostExample;
import nl.velretra.aims.stub.MessageServer;

import org.junit.rules.ExternalResource;

/**
 * Test rule: the stand-in message server started in-process on a free port for each test, with
 * the users of stubs/users.properties and the key material of stubs/makekeys.sh (u3 logs in by
 * certificate), and Client sessions opened against it as the host opens them.
 */
public class StubServer extends ExternalResource {

    /** key material, and the home dir of every session: lib/aimscerts, u3.abc. */
    public static final File HOME = new File("target/stubhome").getAbsoluteFile();

    public final Properties users = new Properties();
    public MessageServer server;

    protected void before() throws Exception {
        if (!new File(HOME, "stubserver.p12").exists()) {
            Process keys = new ProcessBuilder("bash", "stubs/makekeys.sh", HOME.getPath(), "u3").inheritIO().start();
            assertEquals("makekeys.sh", 0, keys.waitFor());
        }
        try (InputStream in = new FileInputStream("stubs/users.properties")) {
            users.load(in);
        }
        server = new MessageServer(users);
        server.start(0, HOME);
    }

    protected void after() {
        server.stop();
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
        return open(session(user, users.getProperty(user + ".password")));
    }

    /** @return a Client opened for session */
    public static Client open(OpenSession session) {
        Client client = new Client();
        assertEquals(0, client.API_open(session, new SessionInfo()));
        return client;
    }

    /**
     * @return a message as the host example builds it, with the subject "subject of ipMsgId"
     * @param recipients a form11 address, or else an alias, per recipient; all of type "to"
     */
    public static MessageOut message(String ipMsgId, File[] files, String... recipients) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList(ipMsgId, "subject of " + ipMsgId, "", "1", "1", "1", "1", ""));
        for (String recipient : recipients) {
            args.add("to:" + recipient);
        }
        for (File file : files) {
            args.add("file:" + file.getPath());
        }
        return HostExample.message(args.toArray(new String[0]), 0);
    }

    /** @return what the journal wrote for a session opened with logging 1 */
    public static String journal(OpenSession session) throws Exception {
        return new String(Files.readAllBytes(new File(session.getWorkingDir(), "adn400.log").toPath()));
    }

    /** @return the inbox of an opened client, as it lists it in one page of 50 */
    public static MessageSummaryList list(Client client, String filter) {
        MessageSummaryList list = new MessageSummaryList(50);
        short count = client.API_listMbxInNext(filter, null, list);
        assertEquals(list.size(), count);
        return list;
    }
}
