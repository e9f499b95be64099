/*
 * Process-wide mutable switches held as public statics; BrowserClient sets the browser and piped
 * flags, and AppLoader reads kiMode and browserMode.
 */
package de;

public class Settings {

  static public boolean pipedConnection=false;
  static public boolean browserMode=false;
  static public boolean jarMode=false;
  static public boolean kiMode=false;
  static public boolean ALIASED=true;
  static public boolean minaMode=true;
  static public boolean fastDayTicker=false;
  static public int fastDayTickerSeconds=60;
  static public boolean geroAutoPremium=false;
}
