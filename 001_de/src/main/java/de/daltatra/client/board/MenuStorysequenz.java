/*
 * Plays campaign story sequences around a campaign game and starts the game itself. start finds
 * the campaign's folders in script/kampagne.txt. Before a game it picks the Intro sequence; after
 * one (afterCampaign in the session) it picks Sieg or Verloren from spielStatus and records the
 * result and any unlocks in SpielerData. When the story ends, storyEnd sends PLAYCAMPAIGN. After a
 * game this returns to MenuKampagnenUebersicht; before one it fills the spielParameter session
 * keys and sets startGame. A teststory.txt in the data path replaces the sequence choice, and
 * paintingOn suppresses painting while start runs and after any button.
 */
package de.daltatra.client.board;

import de.daltatra.client.board.menucomponents.SpielerData;
import de.daltatra.client.board.menucomponents.StoryListener;
import de.daltatra.client.board.menucomponents.StorySequenz;
import de.daltatra.client.games.boards.BaseGameBoard;
import de.daltatra.client.util.CodedInputStream;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class MenuStorysequenz extends Inputer implements StoryListener {

    /**
     * Created in setTheFields from a "story_" property; start needs it to be set.
     */
    StorySequenz story=null;
    /**
     * True when the current start follows a finished campaign game, and it selects the branch
     * taken by PLAYCAMPAIGN.
     */
    boolean after=false;
    boolean paintingOn=true;
 
    @Override
    public void paint(Graphics g){
	    if(paintingOn)super.paint(g);
    }
    
    @Override
    public void start() {
        session.remove("freigeschaltetesSzenario");
        paintingOn=false;
        weiterGehts=false;
        result=null;
        story.setStoryListener(this);
        // These stay empty if no line of kampagne.txt matches the current campaign.
        String home="";
        String snds="";
        String pics="";
        try {
            SpielerData sp=(SpielerData)session.get("spielerData");
            BufferedReader br=new BufferedReader(new InputStreamReader(new CodedInputStream(MenuBoard.dataPath+"script/kampagne.txt")));
            String line="";
            while ((line=br.readLine())!=null) {
                // The value's fields are the campaign number, home, an unused field, sounds and
                // pictures, in that order. If several lines match, the last one wins.
                if (line.contains("=")) {
                    String[] li=line.split("=");
                    String[] bi=li[1].split(",");
                    if (sp.aktuelleKampagne==Integer.parseInt(bi[0].trim())) {
                        home=bi[1];
                        snds=bi[3];
                        pics=bi[4];
                    }
                }
            }
            br.close();
        } catch (Exception ex) {ex.printStackTrace();}
        story.setKampagneLoc(home,pics,snds);
        try {
            // The first line of teststory.txt is the sequence number and the second the campaign
            // folder, with img and snd below it. This path skips all result handling.
            if ((new File(MenuBoard.dataPath+"teststory.txt")).exists()) {
                BufferedReader br=new BufferedReader(new FileReader(MenuBoard.dataPath+"teststory.txt"));
                String sequenz=br.readLine();
                String kampi=br.readLine();
                br.close();
                story.setKampagneLoc(kampi.trim(),kampi.trim()+"/img",kampi.trim()+"/snd");
                story.readSequence(Integer.parseInt(sequenz));
                paintingOn=true;
                return;
            }
        } catch (IOException e) {e.printStackTrace();}
        after=false;
        // afterCampaign is consumed, so the next start plays the Intro again unless something sets
        // it anew.
        if (session.get("afterCampaign")!=null) {
            session.remove("afterCampaign");
            after=true;
        }
        System.err.println("After:"+after);
        SpielerData sp=(SpielerData)session.get("spielerData");
        Properties p=MenuKampagnenUebersicht.getActualSzenario(sp);
        String sequenz="";
        if (!after) {
            sequenz=p.getProperty("Intro");
        } else {
            if (session.get("spielStatus")!=null) {
                String result=session.getProperty("spielStatus");
                if (result.startsWith("won|")) {
                    sequenz=p.getProperty("Sieg");
                    String freisch=p.getProperty("Freischalten");
                    if (freisch==null) freisch="";
                    // Freischalten is a comma list. "K" entries unlock a campaign and the other
                    // entries unlock scenarios. For example, "K2,5" unlocks campaign 2 and
                    // scenario 5, and stores scenario 5's name from getSpiel in
                    // freigeschaltetesSzenario; a later scenario entry overwrites it.
                    String[] sz=freisch.split(",");
                    for (int i=0;i<sz.length;i++) {
                        if (sz[i].startsWith("K"))
                            sp.freigeschalteneKampagnen.add(sz[i].substring(1));
                        else {
                            if (sz[i]!=null && sz[i].length()>0) {
                                sp.freigeschalteneSzenarien.add(sz[i]);
                                try {
                                    session.setProperty("freigeschaltetesSzenario",MenuKampagnenUebersicht.getSpiel(Integer.parseInt(sz[i]))[1]);
                                } catch (NumberFormatException e) {e.printStackTrace();}
                            }
                        }
                    }
                    sp.doneKampagnenSpiel(sp.aktuelleKampagne,result);
                    SpielerData.save(sp);
                }
                if (result.startsWith("lost|")) {
                    sequenz=p.getProperty("Verloren");
                    sp.doneKampagnenSpiel(sp.aktuelleKampagne,result);
                    SpielerData.save(sp);
                }
                // The program exits only after the result has been saved.
                if (BaseGameBoard.systemQuit) System.exit(0);
                // A game that is still running skips the story and goes to "Chooser".
                if (result.startsWith("running")) {
                    setReturn("Chooser");
                    paintingOn=true;
                    return;
                }
            }
        }
        if (MenuBoard.backgroundMusic!=null) {
            MenuBoard.backgroundMusic.stopPlay();
            MenuBoard.backgroundMusic=null;
        }
        try {
            if ((new File(MenuBoard.dataPath+"teststory.txt")).exists()) {
                BufferedReader br=new BufferedReader(new FileReader(MenuBoard.dataPath+"teststory.txt"));
                sequenz=br.readLine();
            }
        } catch (IOException e) {e.printStackTrace();}
        System.err.println("Sequenz: "+sequenz);
        // The chosen property must hold a number; a missing or non-numeric sequence makes parseInt
        // throw here.
        story.readSequence(Integer.parseInt(sequenz));
        paintingOn=true;
    }

    @Override
    public int setTheFields() {
        int i=super.setTheFields();
        de.daltatra.client.board.menucomponents.MenuComp[] a=fieldComponents;
        Enumeration e=prop.keys();
        while (e.hasMoreElements()) {
            String fk=(String)e.nextElement();
            if (fk.toLowerCase().startsWith("story_")) {
                String fieldDef=prop.getProperty(fk);
                StringTokenizer stw=new StringTokenizer(fieldDef,",");
                String name=stw.nextToken();
                a[i]=new StorySequenz();
                story=(StorySequenz)a[i];
                a[i].setName(name);
                int x=Integer.parseInt(stw.nextToken());
                int y=Integer.parseInt(stw.nextToken());
                int w=Integer.parseInt(stw.nextToken());
                int h=Integer.parseInt(stw.nextToken());
                a[i].setPlace(new Rectangle(x,y,w,h));
                this.add(a[i++]);
            }
        }
        return i;
    }

    @Override
    public void storyEnd() {
        System.err.println("Story End");
        // Ending the story behaves like pressing the PLAYCAMPAIGN button, whose id sits at index
        // 2.
        buttonExecute(new Object[]{"","","PLAYCAMPAIGN"},0);
    }

    @Override
    public void buttonExecute(Object buttonDef[], int toggle) {
        paintingOn=false;
        String b=(String)buttonDef[2];
        
        if (after && b.equalsIgnoreCase("PLAYCAMPAIGN")) {
            setReturn("MenuKampagnenUebersicht");
        }
        
        if (!after && b.equalsIgnoreCase("PLAYCAMPAIGN")) {
            SpielerData sp=(SpielerData)session.get("spielerData");
            // A new game id in 0..16777214 is saved, and later continue checks compare the
            // campaign's .info file against it.
            sp.currentKampagneSpielId=(int)(Math.random()*16777215d);
            SpielerData.save(sp);
            Properties p=MenuKampagnenUebersicht.getActualSzenario(sp);
            int spiel=Integer.parseInt(p.getProperty("Spiel"));
            // Mitspieler keys are separated by "|". For example, "a|b" builds fnam "|F1|F2", and
            // substring(1) yields "F1|F2". At least one key must resolve through getSpieler, or
            // substring(1) on the empty string throws.
            String[] mitspieler=p.getProperty("Mitspieler").split("\\|");
            String fnam="";
            String snam="";
            for (int i=0;i<mitspieler.length;i++) {
                String[] bl=MenuKampagnenUebersicht.getSpieler(mitspieler[i]);
                if (bl!=null) {
                    fnam+="|"+bl[1];
                    snam+="|"+bl[0];
                }
            }
            session.put("spielParameter","true");
            session.put("spielParameter0",MenuKampagnenUebersicht.getSpiel(spiel)[2]);
            session.put("spielParameter1",fnam.substring(1));
            session.put("spielParameter2",snam.substring(1));
            session.put("spielParameter3",p.getProperty("Options"));
            session.put("campaignSpiel","true");
            session.put("afterCampaign","true");
            session.remove("gameStyle");
            session.put("gameStyle","campaign");
            session.put("startGame", "go");
            weiterGehts=true;
        }
        // The inherited handler runs for every button, including PLAYCAMPAIGN.
        super.buttonExecute(buttonDef,toggle);
    }
}
