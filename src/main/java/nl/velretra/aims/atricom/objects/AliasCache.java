/*
 * Keeps one process-wide map from alias strings to ORNameForm11 values, reached through
 * getInstance; hasAlias, getAlias and setAlias all read and write that same map, so an alias
 * stored by one caller is visible to every later caller.
 */
package nl.velretra.aims.atricom.objects;

import java.util.HashMap;

public class AliasCache {

    /**
     * Single instance of AliasCache.
     */
    private static AliasCache instance = null;

    /**
     * Map of aliases mapped to ORNameForm11.
     */
    private HashMap aliases = new HashMap();

    /**
     * Private constructor for singleton class.
     */
    private AliasCache() {
    }

    public static AliasCache getInstance() {
        if (instance == null) {
            instance = new AliasCache();
        }

        return instance;
    }

    public boolean hasAlias(final String alias) {
        return this.aliases.containsKey(alias);
    }

    /**
     * Returns null for an unknown alias, and also for an alias stored with a null value, since
     * HashMap accepts null; hasAlias tells the two apart.
     */
    public ORNameForm11 getAlias(final String alias) {
        return (ORNameForm11) this.aliases.get(alias);
    }

    /**
     * A second call with the same alias replaces the earlier value.
     */
    public void setAlias(final String alias, final ORNameForm11 form) {
        this.aliases.put(alias, form);
    }
}
