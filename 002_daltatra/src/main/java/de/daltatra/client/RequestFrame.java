/*
 * Alert window for when another player searches for this user. It is a 640×40 frame at the
 * screen's top-left, titled with the current time and the player's name, and its own thread plays
 * sound 11 repeatedly.
 */
package de.daltatra.client;

import de.daltatra.client.media.SoundProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;

public class RequestFrame extends JFrame implements Runnable {
	private static final long serialVersionUID = 7771272825007564289L;
	SoundProvider snd;
    
    public RequestFrame(SoundProvider snd, String who){
        super("ACHTUNG ! -- ("+
                new SimpleDateFormat("HH:mm:ss").format(new Date())+
                ") Spieler _"+who+"_ sucht Dich in der DaltaTra. ");
        this.snd = snd;
        setResizable(false);
        setLocation(0,0);
        setSize(640,40);
        toFront();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);
        Thread th = new Thread(this);
        th.setName("RequestFrame");
        th.start();
    }

    public void run(){
        // Five bursts of five plays 200 ms apart, each burst followed by 1 s, take about 10 s for
        // 25 plays. Interrupts are ignored.
        for(int j=0;j<5;j++){
            for(int i=0;i<5;i++){
                snd.play(11);
                try{
                	Thread.sleep(200);
                }catch(Exception e){}
            }
            try{
            	Thread.sleep(1000);
            }catch(Exception e){}
        }
    }
    
}
