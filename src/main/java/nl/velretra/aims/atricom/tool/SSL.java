package nl.velretra.aims.atricom.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;

import nl.velretra.aims.atricom.AtricomException;
import nl.velretra.aims.atricom.objects.OpenSession;

import org.apache.log4j.Category;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * AIMS/Atricom  tool helper class for initialising SSL and storing various SSL specific
 * default aims Atricom configuration settings. 
 */
public class SSL {
	
    /** Logger. */
    private static final Category log = Category.getInstance("Tool.SSL");
    
    /**
     * Initialises SSL Provider (BouncyCastle).
     * Needs to be called before a secure SSL connection is attempted.
     */
    public static void initSSL() throws AtricomException {
        Provider provider = new BouncyCastleProvider();
        log.info("Adding Provider - " + provider.getClass().getName());
        // Position 2 places BouncyCastle right after the first installed provider and ahead of the
        // rest. If a BouncyCastle provider is already installed, the call returns -1 and leaves
        // the order unchanged, so repeated calls are harmless.
        Security.insertProviderAt(provider, 2);
        log.debug("Provider added");
        log.info("Initalizing random seed");
        // The drawn value is discarded. The call only makes the generator seed itself here, so
        // seeding does not happen during the first SSL handshake.
        new SecureRandom().nextInt();
        log.debug("Random seed initialized");
    }

    /** Keystore file name suffix. */
    private static final String KEYSTORE_SUFFIX=".abc";

    /**
     * Returns the keystore path IF an existing keystore is
     * found for the supplied session and the keystore
     * can be opened IF it is found.
     * If the keystore is not found it returns null, so that
     * the caller may try another search path.
     *
     * @param session session details.
     * @param paths path list to search.
     * @return path to keystore if found, null otherwise.
     * @throws Exception on severe errors (keystore can not be read).
     */
    public static String findValidBAC(
        OpenSession session,
        String[] paths
    ) throws Exception {
        // Keystore file name is the session user plus the suffix, e.g. user "u1" gives "u1.abc".
        String filename=new StringBuffer()
            .append(session.getUser())
            .append(KEYSTORE_SUFFIX).toString();
        // Paths are tried in array order and the first existing file that loads wins. A file that
        // exists but fails to load throws instead of moving on to the next path. An empty array
        // returns null.
        for (int i=0,n=paths.length;i<n;i++) {
            File ksfile=new File(paths[i],filename);
            if (!ksfile.exists()) {
                log.warn(new StringBuffer("keystore ")
                    .append(filename)
                    .append(" not found in path ")
                    .append(paths[i]));
                continue;
            } else {
                log.info(new StringBuffer("keystore ")
                    .append(filename)
                    .append(" found in path ")
                    .append(paths[i]));
            }
            // Open keystore
            KeyStore ks=null;
            {
                FileInputStream fis=null;
                try {
                    // Files are always read as PKCS12, whatever the suffix suggests.
                    ks=KeyStore.getInstance("PKCS12");
                } catch (KeyStoreException kse) {
                    throw new Exception("no PKCS12 implementation found");
                }
                try {
                    fis=new FileInputStream(ksfile);
                } catch (IOException ioe) {
                    log.error("no keystore found for name " + ksfile.getAbsolutePath());
                    throw new Exception("ksopen(ioe): "+ioe.getMessage());
                }
                try {
                    // The session password is also the keystore password. A wrong password
                    // surfaces as an IOException and ends the whole search.
                    ks.load(fis,session.getPassword().toCharArray());
                } catch (CertificateException ce) {
                    throw new Exception("ksload(ce): "+ce.getMessage());
                } catch (NoSuchAlgorithmException nsae) {
                    throw new Exception("ksload(nsae): "+nsae.getMessage());
                } catch (IOException ioe) {
                    throw new Exception("ksload(ioe): "+ioe.getMessage());
                } finally {
                    // Close errors are ignored so they cannot replace a load exception or the
                    // found path.
                    if (fis!=null) try { fis.close(); } catch (Exception e) {}
                }
            }

            // Keystore successfully opened. No need to go further..
            return ksfile.getAbsolutePath();
        }
        // Reached only when no path holds the file.
        return null;
    }

}
