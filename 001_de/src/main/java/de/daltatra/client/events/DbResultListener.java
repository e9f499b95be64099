package de.daltatra.client.events;

import java.util.Vector;

/**
 * Interface to listen for results of database queries
 *
 */
public interface DbResultListener {
    /**
     * Handles the result of a database query
     *
     * @param key
     *            same key as for the query call
     * @param result
     *            the results as a Vector of Objects
     */
    void dbResult(String key, Vector result);
}
