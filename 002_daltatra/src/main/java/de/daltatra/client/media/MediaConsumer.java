/*
 * Lets the manager read its main consumer's name and tell it when the nation changes.
 */
package de.daltatra.client.media;

public interface  MediaConsumer
{
  public String getConsumerName();
  
  public void languageChanged();
}
