/*
 * Declares an empty class with no fields or methods.
 */
package de.daltatra.client.tool;

public class COWList {
}
