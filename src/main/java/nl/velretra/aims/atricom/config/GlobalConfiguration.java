package nl.velretra.aims.atricom.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import nl.velretra.aims.atricom.AtricomException;

/**
 * Global Atricom settings, read from a properties file on the classpath.
 */
public class GlobalConfiguration {

    /** prefix of the keys that map a server name to another address. */
    private static final String IPMAPPING_PREFIX = "ipmapping.";

    /** loaded settings. */
    private Properties properties = new Properties();

    /**
     * Loads the named properties file from the classpath.
     *
     * @param name resource name, such as atricom.properties
     */
    public void load(String name) throws AtricomException {
        InputStream in = GlobalConfiguration.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new AtricomException("configuration " + name + " not found on classpath");
        }
        try {
            properties.load(in);
            in.close();
        } catch (IOException e) {
            throw new AtricomException("can't read configuration " + name, e);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * @param server server name as given by the user
     * @return the configured replacement address, or <code>null</code> if there is none.
     */
    public String getIPMappingValue(String server) {
        return properties.getProperty(IPMAPPING_PREFIX + server);
    }

    public String getBasicEndpointPrefix() {
        return properties.getProperty("endpoint.basic.prefix");
    }

    public String getBasicEndpointPath() {
        return properties.getProperty("endpoint.basic.path");
    }

    public String getCertEndpointPrefix() {
        return properties.getProperty("endpoint.cert.prefix");
    }

    public String getCertEndpointPath() {
        return properties.getProperty("endpoint.cert.path");
    }
}
