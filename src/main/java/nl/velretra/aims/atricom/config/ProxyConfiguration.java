package nl.velretra.aims.atricom.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import nl.velretra.aims.atricom.AtricomException;

/**
 * HTTP proxy settings, read from the first search path that holds the proxy file. Without such a
 * file no proxy is configured.
 */
public class ProxyConfiguration {

    public static final String KEY_PROXY_HOST = "proxy.host";
    public static final String KEY_PROXY_PORT = "proxy.port";
    public static final String KEY_PROXY_NTLM_USERNAME = "proxy.ntlm.username";
    public static final String KEY_PROXY_NTLM_PASSWORD = "proxy.ntlm.password";
    public static final String KEY_PROXY_NTLM_HOSTNAME = "proxy.ntlm.hostname";
    public static final String KEY_PROXY_NTLM_DOMAIN = "proxy.ntlm.domain";

    /** loaded settings, empty when no file was found. */
    private Properties properties = new Properties();

    /**
     * Loads fileName from the first of the search paths that holds it.
     *
     * @param fileName name of the proxy file
     * @param searchPaths directories, tried in order
     */
    public void load(String fileName, String[] searchPaths) throws AtricomException {
        properties = new Properties();
        for (int i = 0; i < searchPaths.length; i++) {
            File file = new File(searchPaths[i], fileName);
            if (!file.exists()) {
                continue;
            }
            try {
                FileInputStream in = new FileInputStream(file);
                properties.load(in);
                in.close();
            } catch (IOException e) {
                throw new AtricomException("can't read proxy configuration " + file.getAbsolutePath(), e);
            }
            return;
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
