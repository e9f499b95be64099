/*
 * Background-thread timer that shows elapsed time, divided by teiler, to a UhrNutzer as an
 * hh:mm:ss string each time the value grows. The constructor starts the thread; start() and stop()
 * only toggle quit and reset startTime. If the value runs backwards again after one correction,
 * the display is fixed at 99:59:59 until startUhr() resets that state.
 */
package de.daltatra.client.util;

public class Clock implements Runnable
{
    Thread  runThread;
    volatile boolean quit=false;
    long    startTime;
    long    currentTime=0;
    String  zeit="";
    boolean stop = false;
    boolean cheat = false;
    boolean firstcheat = true;
    /**
     * The sleep per pass is 1000/bremse ms: 5 gives 200 ms, 1 gives 1000 ms.
     */
    int bremse =5;
    int teiler;
    
    UhrNutzer uhrN;
     
    public Clock(UhrNutzer nutzer, int teiler)
    {
        this.teiler = teiler;
        uhrN=nutzer;
        start();
    }
    
    public void startUhr()
    {
        firstcheat = true;
        cheat = false;
        bremse = 5;
        currentTime=0;
        start();
    }
    public void stopUhr()
    {
        stop();
    }
    
    public long getMillis()
    {
        return System.currentTimeMillis()-startTime;
    }
    
    public long readCurrentTime()
    {
      return currentTime;
    }
    
    public void resetUhr()
    {
        stopUhr();
        startUhr();
    }

    /**
     * quit is cleared first, so a loop that has not exited yet just continues with the new
     * startTime; a thread is created only when none exists.
     */
    public synchronized void start()
    {
        quit=false;
        startTime=System.currentTimeMillis();
        if (runThread==null)
        {
            runThread=new Thread(this);
            runThread.setName("Clock "+uhrN.getPanelName());
            runThread.start();
        }
    }
    
    public void stop()
    {
        quit=true;
    }
    
    public void run()
    {
        
        while (!quit)
        {
            if (cheat)
            {
            	currentTime=359999;
                zeit = "99:59:59";
                uhrN.repaintUhr(zeit);
                
                threadBremse();
                continue;
            }
            else threadBremse();
            
            long nextTime=(System.currentTimeMillis()-startTime)/teiler;
            
            // A value below the one already shown means the system clock went back. The first
            // time, startTime moves back by the gap plus 200 ms so counting resumes; any later
            // drop switches to the fixed display.
            if (nextTime<currentTime)
            {
            	if (firstcheat)   //ausgelöst bei ersten Uhrfehler
            	{
            		firstcheat = false;
            		startTime-=(currentTime-nextTime)*teiler+200;
            		nextTime=(System.currentTimeMillis()-startTime)/teiler;
            	}
            	if (nextTime<currentTime)
            	{
            		cheat = true;
            		bremse = 1;
            		System.out.println("Zeit erfolgreich umgestellt :)");
            		continue;
            	}
            }
            if (nextTime>currentTime)
            {
                currentTime=nextTime;
                zeit = dieZeit(currentTime); 
                uhrN.repaintUhr(zeit);
            }
        }
        // If start() ran after the loop saw quit but before runThread was cleared, it found a live
        // thread and created none; quit is false again here, so a new thread is started.
        synchronized (this)
        {
            runThread=null;
            if (!quit) start();
        }
    }
    public void threadBremse()
    {
        int delay = 1000/bremse;
    	try { Thread.sleep(delay); } catch (Exception e) {}
    }
    
    /**
     * Treats the value as seconds: 3725 gives "01:02:05", 359999 gives "99:59:59", and 100 hours
     * or more give three hour digits.
     */
    public String dieZeit(long zeitWert)
    // liefert Zeit zurück
    {
    	String dieZeit ="";
    	long stunden = 0;
        long minuten = 0;
        long sekunden = 0;
        String derNuller = new String("0");
        String derNuller2 = new String("0");
        String derNuller3 = new String("0");
        
        long copyZeit = zeitWert;
        
        stunden = copyZeit/3600;
        copyZeit -= stunden*3600;
        
        minuten = copyZeit/60;
        copyZeit -= minuten*60;
        
        sekunden = copyZeit;
        copyZeit -= sekunden;
        
        if (sekunden >= 10) derNuller = new String("");
        if (minuten >= 10)  derNuller2 = new String("");
        if (stunden >= 10)  derNuller3 = new String("");
        
        dieZeit = derNuller3+stunden+":"+derNuller2+minuten+":"+derNuller+sekunden;
        	
        
        return dieZeit;
    }
    
    public void addTime(int sec)
    {
    	// Moving startTime earlier adds sec to the next tick's value; for a positive sec the repaint
    	// shows the old text until then. A negative sec takes time away.
    	startTime -= sec*1000;
    	// currentTime is lowered at once; otherwise run() would read the smaller value as a
    	// backward jump.
    	if (sec<0)
    	{
    		currentTime=(System.currentTimeMillis()-startTime)/teiler;
    		zeit = dieZeit(currentTime);
    	}
    	uhrN.repaintUhr(zeit);
    }
}
