/*
 * Declares one method that turns a help page string into a string array.
 */
package de.daltatra.client.media;

import java.util.Vector;

public interface HelpFormatter {
  String[] formatHelpPage(String helpPage, int defaultSize, Vector waitFor);
}
