/*
 * Callback taking three strings and an int flag to send a message.
 */
package de.daltatra.client.events;

public interface MessageListener {
    void sendMessage(String empfaenger, String topic, String message,
                     int direct);

}
