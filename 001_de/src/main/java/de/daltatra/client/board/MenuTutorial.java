/*
 * Starts a scripted tutorial game when one of two tutorial buttons is clicked. The button's script
 * file gives the scenario number, the co-player names and the options. Each name is resolved by
 * getSpieler and the scenario by getSpiel, and the results go into the shared session as
 * spielParameter0 to spielParameter3, next to the flags that ask for the game to start.
 */
package de.daltatra.client.board;

import de.daltatra.client.board.menucomponents.SpielerData;
import de.daltatra.client.util.CodedInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/******************************************************************************
*
* MenuTutorial - extending the MenuDialogInputer class
*   Starts a tutorial game from a script file.
*
******************************************************************************/

public class MenuTutorial extends MenuDialogInputer
{


  //******  buttonExecute - called, if a button is clicked  ******
  @Override
  public void buttonExecute (Object [] buttonDef, int toggle)
  {
    // Index 2 of the button definition is the button name, which also picks the script file, e.g.
    // "basisspiel" reads script/basisspiel.txt.
    String buttonName = (String) buttonDef [2];
    if ( buttonName.equalsIgnoreCase ("basisspiel")
      || buttonName.equalsIgnoreCase ("surspiel") )
    {
      session.remove ("tutorialSpiel");
      session.put ("tutorialSpiel", "true");
      session.remove ("gameStyle");
      session.put ("gameStyle", "tutorial");
      SpielerData sp = (SpielerData)
          session.get ("spielerData");
      Properties props = new Properties ();
      try
      {
        CodedInputStream input = new CodedInputStream (MenuBoard.dataPath+
            "script/"+buttonName+".txt");
        props.load (input);
        input.close ();
      }
      catch (Exception ex)
      {
        ex.printStackTrace ();
      } 
      //  Spielernamen aufsuchen u. als |-getrennten String uebergeben
      // Spiel aufbauen + Optionen festlegen

      int spiel = Integer.parseInt (props.getProperty ("Spiel"));
      // Co-players are separated by "|", e.g. "jean|louis"; names that getSpieler cannot match are
      // skipped.
      String [] mitspieler = props.getProperty ("Mitspieler").split ("\\|");
      String fnam = "";
      String snam = "";
      for (int i = 0; i < mitspieler.length; i++)
      {
        String [] bl = getSpieler (mitspieler [i]);
        if (bl != null)
        {
          // Two matches give "|F1|F2", which substring(1) below turns into "F1|F2", so at least
          // one match is needed; fnam collects the Filename entry and snam the Name entry.
          fnam += "|"+bl [1];
          snam += "|"+bl [0];
        }
      }
      session.put ("spielParameter", "true");
      // Index 2 of getSpiel's result is the third comma field of the matching scenario line.
      session.put ("spielParameter0", getSpiel (spiel) [2]);
      session.put ("spielParameter1", fnam.substring (1));
      session.put ("spielParameter2", snam.substring (1));
      session.put ("spielParameter3", props.getProperty ("Options"));
      session.put ("startGame", "go");
      weiterGehts = true;
    }
    // Runs for every button, after the tutorial set-up above.
    super.buttonExecute (buttonDef, toggle);
  }


  // Spielernamen anhand gegebener Namen suchen
  public static String [] getSpieler (String name)
  {
    // One Properties object is reused across the fixed file list, so a file without a key keeps
    // the previous file's value. The first file whose Name contains the search text, ignoring
    // case, wins, and the result is {Name, Filename}; null comes back if none match or reading
    // fails.
    try {
      File dir = new File("KI/Chars");
      String[] list = {"0-Candamir.txt","1-Jean.txt",
        "2-Hildergard.txt","3-Vincent.txt","4-Siegfried.txt",
        "5-Marianne.txt","6-William.txt","7-Louis.txt"};
      Properties ch = new Properties();
      for(int i = 0;i<list.length;i++) {
        if(!list[i].contains("CVS")) {
          InputStream stream = new CodedInputStream("KI/Chars/" + list[i]);
          try {
            ch.load(stream);
          } finally {
            stream.close();
          }
          if(ch.getProperty("Name").toLowerCase().contains(name.toLowerCase())) {
            return new String[] {
              ch.getProperty("Name"), 
              ch.getProperty("Filename")
            };
          }
        }
      }
    } catch(FileNotFoundException e) {
      e.printStackTrace();
    } catch(IOException e) {
      e.printStackTrace();
    }
    return null;
  }


  // Spieldaten anhand einer Nr. suchen
  public static String [] getSpiel (int id)
  {
    try (BufferedReader br = new BufferedReader (
          new InputStreamReader (
          new CodedInputStream (
          MenuBoard.dataPath + "script/szenarien.txt")))) {
      String line = "";
      while ((line = br.readLine ()) != null)
      {
        if (line.contains ("="))
        {
          String[] li = line.split ("=");
          String[] bi = li [1].split (",");
          // For the line "Foo=3,x,y" and id 3 the result is {"3", "Foo", "y", "x"}; the first
          // field is compared trimmed but returned as read.
          if ((id + "").equals (bi [0].trim ()))
          {
            return new String[] {bi [0], li [0], bi [2], bi [1]};
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace ();
    }
    return null;
  }


}
