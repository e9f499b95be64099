/*
 * Reuses TerrainView unchanged under its own type, adding no fields or methods.
 */
package de.daltatra.client.boards;

public class CityView extends TerrainView {
}
