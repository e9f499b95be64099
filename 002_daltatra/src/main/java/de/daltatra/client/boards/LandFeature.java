/*
 * Holds a display text, a numeric id and an active flag.
 */
package de.daltatra.client.boards;

class LandFeature
{
  String displayText = "";
  int id;
  boolean spielAktiv = false;
}
