/*
 * Runs the play menu's tutorial, scenario and campaign buttons. It decides whether to continue a
 * saved game, start a new one or discard one, using the save files under KiSaveGames/<player> and
 * the SpielerData held in the session. buttonExecute reads the button id from buttonDef[2] and
 * either sets a return target or calls addTool with an index; the later answers reach toolSelect
 * as a head and text pair. A saved scenario or campaign is stale when the Integer in its .info
 * file differs from the player's current game id, or when there is no file but that id is not -1.
 * In that case, unless ServerKi.checkMagic is off, its files are deleted and the player data is
 * reloaded. Game starts are signalled through session keys such as gameStyle and contGame,
 * followed by the return target "contGame".
 */
package de.daltatra.client.board;

import de.daltatra.client.board.menucomponents.SpielerData;
import de.daltatra.server.base.ServerKi;
import de.daltatra.server.games.GameStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class MenuSpielen extends MenuDialogInputer {

    @Override
    public void buttonExecute(Object buttonDef[], int toggle) {
        // With no tutorial.info there is no saved tutorial, so the player goes straight to
        // MenuTutorial; otherwise addTool(3) is called.
        if (buttonDef[2].equals("EinzelTutorial")) {
            SpielerData sp=(SpielerData)session.get("spielerData");
            File fi=new File("KiSaveGames/"+sp.name+"/tutorial.info");
            if (!fi.exists()) {
                setReturn("MenuTutorial");
            } else addTool(3);
            return;
        }
    	if (buttonDef[2].equals("EinzelSzenario")) {
            SpielerData sp=(SpielerData)session.get("spielerData");
            File fi = new File("KiSaveGames/"+sp.name+"/szenario.info");
            // magicsTested ends true when the saved scenario does not match the player's current
            // game id. For example, a file holding 42 with currentSpielId 17 gives true, while no
            // file with currentSpielId -1 gives false.
            boolean magicsTested=false;
            if (fi.exists()) {
                // Try-with-resources closes both streams. Any read or cast failure is only logged
                // and leaves magicsTested false, so the save is kept.
                try (FileInputStream fin=new FileInputStream(fi);
                        ObjectInputStream oin=new ObjectInputStream(fin)) {
                    Object obj=null;
                    obj=oin.readObject();
                    if (obj instanceof Integer) {
                        int magicValue=((Integer)obj).intValue();
                        if (sp.currentSpielId != magicValue) magicsTested=true;
                    }
                    oin.close();
                } catch (Exception e) {
                    System.err.println("Ladefehler: ");
                }
            } else if (sp.currentSpielId!=-1) magicsTested=true;
            // With ServerKi.checkMagic off, the id comparison never discards anything.
            if (!ServerKi.checkMagic) magicsTested=false;
            if (magicsTested) {
                // The id is reset on a freshly loaded copy, which is then saved. After that every
                // scenario file (info, txt, the four ki que files and tut) is deleted.
                SpielerData sp2=SpielerData.load(sp.name);
                sp2.currentSpielId=-1;
                SpielerData.save(sp2);
                String name=sp.name;
                String typ="szenario";
                (new File("KiSaveGames/"+name+"/"+typ+".info")).delete();
                (new File("KiSaveGames/"+name+"/"+typ+".txt")).delete();
    			for (int i = 0; i < 4; i++) {
    				(new File("KiSaveGames/"+name+"/"+typ+"-ki"+i+".que")).delete();
                }
                (new File("KiSaveGames/"+name+"/"+typ+".tut")).delete();
                // The saved copy is put back into the session in place of sp, which still holds
                // the old currentSpielId.
                session.remove("spielerData");
                session.put("spielerData",SpielerData.load(sp.name));
                addTool(4);
                return;
            }
            // fi still reflects the state before the check, because the discard branch has already
            // returned. No save leads to MenuSpielErstellen; a save leads to addTool(0).
            if (!fi.exists()) {
                setReturn("MenuSpielErstellen");
            } else addTool(0);
            return;
        }
        if (buttonDef[2].equals("Kampagne")) {
            SpielerData sp=(SpielerData)session.get("spielerData");
            // aktuelleKampagne 0 means no campaign has been chosen yet.
            if (sp.aktuelleKampagne==0) {
                setReturn("MenuKampagneAuswahl");
            } else  addTool(1);
            return;
        }
        // Any button not handled above falls through to the inherited handler.
        super.buttonExecute(buttonDef,toggle);
    }
    
    /**
     * Set by the "Nein" answers so that a later "Warn" answer knows whether to abandon the
     * campaign (true) or the scenario (false).
     */
    boolean inCampaign=false;
    
    /**
     * Called before every game start. It is empty here, but it is public and non-final, so a
     * subclass may override it.
     */
    public void sessionCleanup() {
    }

    @Override
    public void toolSelect(String head, String text) {
        // Continuing the saved scenario marks the session with szenario style and contGame "go",
        // then leaves through "contGame".
        if (head.equals("Szenario") && (text.equals("Ja"))) {
       	    sessionCleanup();
            session.remove("gameStyle");
            session.put("gameStyle", "szenario");
            session.put("szenarioSpiel", "true");
            session.put("contGame", "go");
            weiterGehts = true;
            setReturn("contGame");
        }
        if (head.equals("Szenario") && (text.equals("Nein"))) {
            // Declining the scenario leads to addTool(2), and a later "Warn" answer then discards
            // the scenario rather than the campaign.
            addTool(2);
            inCampaign=false;
        }
        if (head.equals("Tutorial") && (text.equals("Ja"))) {
       	    sessionCleanup();
            session.remove("gameStyle");
            session.put("gameStyle", "tutorial");
            // Clears a szenarioSpiel flag that may be left over, so only the tutorial flag is
            // present.
            session.remove("szenarioSpiel");
            session.put("tutorialSpiel", "true");
            session.put("contGame", "go");
            weiterGehts = true;
            setReturn("contGame");
        }
        // Declining the tutorial deletes its save files at once, with no warning step, and reopens
        // MenuTutorial.
        if (head.equals("Tutorial") && (text.equals("Nein"))) {
            SpielerData sp=(SpielerData)session.get("spielerData");
            (new File("KiSaveGames/"+sp.name+"/tutorial.info")).delete();
            (new File("KiSaveGames/"+sp.name+"/tutorial.txt")).delete();
			for (int i = 0; i < 4; i++) {
				(new File("KiSaveGames/"+sp.name+"/tutorial-ki"+i+".que")).delete();
            }
            (new File("KiSaveGames/"+sp.name+"/tutorial.tut")).delete();
            setReturn("MenuTutorial");
        }
        // If a campaign save exists, inCampaign is set before addTool(2) so the "Warn" answer
        // targets it; without a save the player goes straight to campaign selection.
        if (head.equals("Kampagne") && (text.equals("Nein"))) {
            SpielerData sp=(SpielerData)session.get("spielerData");
            File fi = new File("KiSaveGames/"+sp.name+"/campaign.info");
            if (fi.exists()) {
                inCampaign=true;
                addTool(2);
                return;
            }
            setReturn("MenuKampagneAuswahl");
        }
        if (head.equals("Kampagne") && (text.equals("Ja"))) {
            SpielerData sp=(SpielerData)session.get("spielerData");
            File fi = new File("KiSaveGames/"+sp.name+"/campaign.info");
            // The same stale-save test as for scenarios, this time against currentKampagneSpielId.
            boolean magicsTested=false;
            if (fi.exists()) {
                try (FileInputStream fin=new FileInputStream(fi);
                        ObjectInputStream oin=new ObjectInputStream(fin)) {
                    Object obj=null;
                    obj=oin.readObject();
                    if (obj instanceof Integer) {
                        int magicValue=((Integer)obj).intValue();
                        if (sp.currentKampagneSpielId != magicValue) magicsTested=true;
                    }
                    oin.close();
                } catch (Exception e) {
                    System.err.println("Ladefehler: ");
                }
            } else if (sp.currentKampagneSpielId!=-1) magicsTested=true;
            if (!ServerKi.checkMagic) magicsTested=false;
            System.err.println("NO LEGAL CAMPAIGN: "+magicsTested);
            if (magicsTested) {
                SpielerData sp2=SpielerData.load(sp.name);
                sp2.currentKampagneSpielId=-1;
                SpielerData.save(sp2);
                String name=sp.name;
                String typ="campaign";
                (new File("KiSaveGames/"+name+"/"+typ+".info")).delete();
                (new File("KiSaveGames/"+name+"/"+typ+".txt")).delete();
    			for (int i = 0; i < 4; i++) {
    				(new File("KiSaveGames/"+name+"/"+typ+"-ki"+i+".que")).delete();
                }
    			// typ is fixed to "campaign" here, so the tut file is always deleted.
    			if(typ.equalsIgnoreCase("campaign")){
                    (new File("KiSaveGames/"+name+"/"+typ+".tut")).delete();
    			}
                session.remove("spielerData");
                session.put("spielerData",SpielerData.load(sp.name));
                addTool(4);
                return;
            }
            // A matching save is continued; afterCampaign is also set for the story menu.
            if (fi.exists()) {
            	sessionCleanup();
                session.remove("gameStyle");
                session.put("gameStyle","campaign");
                session.put("campaignSpiel","true");
                session.put("afterCampaign","true");
                session.put("contGame", "go");
                weiterGehts = true;
                setReturn("contGame");
                return;
            }
            // With no save and no chosen campaign, the method returns without setting any return
            // target.
            if (sp.aktuelleKampagne>0) {
                setReturn("MenuKampagnenUebersicht");
            }
            return;
        }    
        // Confirming the warning discards the game that inCampaign points to.
        if (head.equals("Warn") && (text.equals("Ja"))) {
            if (inCampaign) {
                SpielerData sp=(SpielerData)session.get("spielerData");
                // This reset on the session object is not saved. The object is replaced by a
                // reload, which then gets its own reset and a "lost|a,b,c" result before being
                // saved.
                sp.currentKampagneSpielId=-1;
                GameStore.deleteAndRateGame(sp.name, "campaign");
                session.remove("spielerData");
                sp=SpielerData.load(sp.name);
                sp.currentKampagneSpielId=-1;
                session.put("spielerData",sp);
                sp.doneKampagnenSpiel(sp.aktuelleKampagne, "lost|a,b,c");
                SpielerData.save(sp);
                setReturn("MenuKampagneAuswahl");
            } else {
                // The scenario reset is saved before deleteAndRateGame runs, and the reload then
                // puts the stored state into the session.
                SpielerData sp=(SpielerData)session.get("spielerData");
                sp.szenarioName="-";
                sp.currentSpielId=-1;
                SpielerData.save(sp);
                GameStore.deleteAndRateGame(sp.name, "szenario");
                session.remove("spielerData");
                sp=SpielerData.load(sp.name);
                session.put("spielerData",sp);
                setReturn("MenuSpielErstellen");
            }
        }
    }
}
