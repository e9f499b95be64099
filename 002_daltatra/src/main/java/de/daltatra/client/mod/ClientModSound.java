package de.daltatra.client.mod;

import de.daltatra.client.Client;
import de.daltatra.client.Sound;
import de.daltatra.client.media.MediaAppender;

import java.applet.AudioClip;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * ".au" files play through the applet clip, other files through Java Sound on their own thread.
 */
public class ClientModSound extends Sound {
	class SoundFile { public String filename; public boolean playing= false;
		public SoundFile(String filename, boolean playing) { this.filename= filename; this.playing= playing; }
	}
	/**
	 * Keyed by sound name; play looks sounds up by their number as a string.
	 */
	static Hashtable soundFiles= new Hashtable();
	static Class sourceDataLineClass;
	
	public ClientModSound() {
		super();
	}
	
	public ClientModSound(Client master) {
		super(master);
	}
	
	/* Checks whether the file can be opened relative to the code base.
	 */
	protected boolean exists(String datei) {				
		// Opening and closing a stream is the existence test, and any exception counts as missing.
		try {
			InputStream file= new URL(media.getCodeBase(), datei).openStream();
			file.close();
		} catch(Exception e) { 
			return(false);
		}
		
		return(true);
	}
	
	public void ladeAU(MediaAppender app, String datei, String name) {
		if(media.hasSoundDevice()) { /* has something to play sound  */
			//Search for filename and - if available - use it instead
			
			System.out.print("++ ClientModSound: loading: "+datei);
			
			String soundDir= app.getSoundDir();
			String wav= datei;
			
			// ".au" names are tried as ".wav" first, e.g. "ding.au" becomes "ding.wav".
			if(datei.endsWith(".au")) {
				wav= datei.substring(0, (datei.length()-3))+".wav";				
			}
			
			// Lookup order: sound dir, then its ClientMod subdir, else the original name.
			if(exists(soundDir+"/"+wav)) {
				// if exist a sound file in the sounds/ dir, then use that.
				datei= wav;
			} else if(exists(soundDir+"/ClientMod/"+wav)) {
				// Use of free/ClientMod sound instead of original sound.
				datei= "ClientMod/"+wav;
			}
			// (if neither exists, then use the original file)
			
			System.out.println(" -> using: "+datei);
			super.ladeAU(app, datei, name);		    
		    
		    //write into separate hash
		    soundFiles.put(name, new SoundFile(soundDir+"/"+datei, false));
		}
	}
	
  public void play(int nr) {
	  if(media!=null && media.hasSound()) {
		  SoundFile snd= (SoundFile)soundFiles.get(nr+"");
		  // A sound already playing through Java Sound is not started again. ".au" clips never set
		  // the flag.
		  if(snd != null && !snd.playing) {
			  //If sound is .au use fordefault java interface
			  if(snd.filename.endsWith(".au")) {
				  AudioClip ac= (AudioClip) clips.get(nr+"");
				  if(ac!=null) {
					  ac.play();
				  }
			  } else { //else use javasound interface and thread
				  new PlaySound(this, snd).start();
			  }
		  }
	  }
  }
  
  static class PlaySound extends Thread {
  	SoundFile snd;
  	//The sound object that started this thread
  	final ClientModSound sound;
  	
  	PlaySound(ClientModSound sound, SoundFile snd) {
  		this.sound= sound;
  		this.snd= snd;
  	}

	public void run() {   
		// The flag stays set until playAudioFile returns.
		boolean start;
		synchronized(snd) {
			start= !snd.playing;
			snd.playing= true;
		}
		if(start) {
			playAudioFile(snd.filename);
			synchronized(snd) {
				snd.playing= false;
			}
		}
	}

	/**
	 * This method illustrates how to play an audio file
	 * via Java Sound.
	 */
	public void playAudioFile(String fileName) {
	    try{
	      // Move on to play the audio
	      AudioInputStream audioInputStream= AudioSystem.getAudioInputStream(new URL(sound.media.getCodeBase(), fileName));
	      try {
	        playAudioStream(audioInputStream);
	      } finally {
	        audioInputStream.close();
	      }
	    }catch(Exception e) {
	      System.out.println("++ ClientModSound: Problem with file "+fileName+":");
	      e.printStackTrace();
	    }
	}
  
	/**
	 * Plays an audio clip as specified in an AudioInputStream.
	 */
	public void playAudioStream(AudioInputStream audioInputStream) {
	    // From file
	    AudioFormat audioFormat= audioInputStream.getFormat();
	    SourceDataLine auline= null;
	    // Looked up once and then cached in the static field.
	    Class sourceDataLine= ClientModSound.sourceDataLineClass;
	    if (sourceDataLine == null) {
	        try {
	            sourceDataLine= Class.forName("javax.sound.sampled.SourceDataLine");
	        }catch(ClassNotFoundException e1) {
	            throw new NoClassDefFoundError (e1.getMessage());
	        }
	        ClientModSound.sourceDataLineClass= sourceDataLine;
	    }
	    DataLine.Info info= new DataLine.Info(sourceDataLine, audioFormat);
	    // Formats the system cannot play are logged and skipped.
	    if (! AudioSystem.isLineSupported(info)) {
	        // Handle the error ...
	        System.out.println("++ ClientModSound: Play.playAudioStream does not handle this type of audio on this system.");
	        return;
	    }else{
	    	try {
	    		auline= (SourceDataLine)AudioSystem.getLine(info);
	    		auline.open(audioFormat);
	    	}catch(LineUnavailableException e) {
	    		e.printStackTrace();
	    		return;
	    	}
	    }

	    // this implements volume changes
	    try{
	    	// Volume is a percentage, 100 by default, scaled to 0..1.
	    	int vl= 100;
	    	if(ClientMod.cfg.isSetParameter("volume")) {
	    		vl= ClientMod.cfg.getIntParameter("volume");
	    	}	    	
	    	float valume= new Integer(vl).floatValue();
	    	valume= valume/100;
	    	
	    	// VOLUME takes the linear value. Values outside the control's range are not applied.
	    	if(auline.isControlSupported(FloatControl.Type.VOLUME)) {            	
	    		FloatControl gainControl= (FloatControl)auline.getControl(FloatControl.Type.VOLUME);
	
	    		//In some System the Control are switched
	    		if(valume >= gainControl.getMinimum() && valume <= gainControl.getMaximum()) {
	    			gainControl.setValue(valume);
	    		}
	    	} else if(auline.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
	    		FloatControl gainControl = (FloatControl)auline.getControl(FloatControl.Type.MASTER_GAIN);
	    		// MASTER_GAIN takes decibels, 20*log10(v): 50 gives about -6.0 dB. 0 is replaced
	    		// by 0.0001, giving -80 dB instead of the log of zero.
	    		float dB= (float) (Math.log(valume==0.0?0.0001:valume) / Math.log(10.0)*20.0);
	    		
	    		if(dB >= gainControl.getMinimum() && dB <= gainControl.getMaximum()) {
	    			gainControl.setValue(dB);
	    		}	                	
	    	}
	    }catch(Exception ex) {
		    ex.printStackTrace();
	    }

	    // Continuously read a chunk from the audio stream and write it
	    //  to the audio line.
	    auline.start();
	    int nBytesRead= 0;
	    // The buffer holds one second of audio, e.g. 44100 Hz * 4-byte frames = 176400 bytes.
	    int nBufferSize= (int)audioFormat.getSampleRate()*audioFormat.getFrameSize();
	    byte [] abData= new byte[nBufferSize]; // i use a larger buffer   
	    try{
	      // read returns -1 at the end of the stream, which ends the loop.
	      while(nBytesRead >= 0) {
	        nBytesRead= audioInputStream.read(abData, 0, abData.length);
	        if(nBytesRead >= 0){
	          auline.write(abData, 0, nBytesRead);
	        }
	      }
	    }catch(IOException e) {
	      e.printStackTrace();
	    }
	    // drain blocks until the buffered data has played, so close does not cut off the end.
	    auline.drain(); // plays rest of buffer
	    auline.close(); // frees audio system resources
	  }
  }
}
