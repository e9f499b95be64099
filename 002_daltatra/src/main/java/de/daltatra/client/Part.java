/*
 * Plain data record with package-level fields and no behavior; numbers start at 0, flags at false,
 * name at an empty string, and text and tr at null.
 */
package de.daltatra.client;

class Part
{
  int typ= 0;
  int zIndex= 0;
  String name= "";
  String text;
  boolean blink= false;
  boolean flicker= false;
  boolean timed= false;
  int sFrame= 0;
  int eFrame= 0;
  boolean rect= false;
  int x, y, width, height;
  boolean over= false;
  int overx, overy, overwidth, overheight;
  boolean down= false;
  int downx, downy, downwidth, downheight;
  int step= 0;
  int jump = 0;
  int goTo = 0; // where go to if
  TutorialText tr;
}
