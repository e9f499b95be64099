/*
 * Text tool whose text buttons are all "Weiter" with size -10, whatever is passed.
 */
package de.daltatra.client.tool;

/** Anleitung für tutorial */
public class TutorialTool extends TextTool {

  public TextButtonTool addTextButton(String s, int size) {
    // Both arguments are ignored.
    return super.addTextButton("Weiter", -10);
  }


  public TutorialTool(String[] bilder, String[] seiten, boolean large) {
    super(bilder, seiten, large);
  }
}
