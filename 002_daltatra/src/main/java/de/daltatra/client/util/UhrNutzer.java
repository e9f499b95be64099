package de.daltatra.client.util;

/**
 * Nutzer einer Uhr: liefert den Panelnamen und
 * zeichnet die Uhr neu.
 */

public interface UhrNutzer
{
   public String getPanelName();
   public void repaintUhr(String panelName);
}
