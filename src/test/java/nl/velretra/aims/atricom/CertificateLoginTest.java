/*
 * Checks that u3, whose certificate file sits in the session's working dir, opens through the
 * certificate endpoint of the in-process MessageServer and can then list its empty inbox; it has a
 * class of its own because JSSE reads its key store once per JVM.
 */
package nl.velretra.aims.atricom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import nl.velretra.aims.atricom.objects.OpenSession;
import nl.velretra.aims.atricom.objects.SessionInfo;

import org.junit.Rule;
import org.junit.Test;

/**
 * Login by client certificate; a class of its own, as JSSE reads its key store once per JVM.
 */
public class CertificateLoginTest {

    @Rule
    public final StubServer stub = new StubServer();

    @Test
    public void opensOnCertificateEndpointWithUserCertificate() throws Exception {
        OpenSession session = stub.session("u3", "secret3");
        session.setLogging(1);
        // u3.abc comes from the key material StubServer's makekeys.sh writes into the shared home,
        // and must be in place before API_open runs.
        Files.copy(new File(StubServer.HOME, "u3.abc").toPath(), new File(session.getWorkingDir(), "u3.abc").toPath());

        Client client = new Client();
        assertEquals(0, client.API_open(session, new SessionInfo()));
        assertEquals(0, StubServer.list(client, "").size());
        String journal = StubServer.journal(session);
        // With logging 1 the journal records the URL the open chose, and /aims/cert instead of
        // /aims/basic shows the certificate path was taken.
        assertTrue(journal, journal.contains("URL van server: https://localhost:" + stub.server.getPort() + "/aims/cert"));
    }
}
