/*
 * Loads a level file in the background. The constructor starts a low-priority thread that polls
 * every 200 ms until stop; getData sets a flag that makes it read the file through the parent,
 * verify a checksum and pack the bytes into 32-bit words that getLevel returns.
 */
package de.daltatra.client.boards.single;

import de.daltatra.client.Client;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class ServerCon implements Runnable {
	Client client;
	transient Rotactical master;
	int[] feld=new int[800];
	int[] feld2=new int[200];
	URL u;
	int anz=0,lvl;
	URLConnection ucon;
	Thread runThread;
	volatile boolean quit=false;
	String fileName;
	boolean loading=false;

	public ServerCon(int nummer, Rotactical master) {
		lvl=nummer;
		String nuller="";
		if(nummer<10) nuller="00";
		if(nummer<100 && nummer>=10) nuller="0";
		// The number is padded to three digits, e.g. 7 gives level_007.txt and 42 gives
		// level_042.txt.
		fileName=new StringBuffer("level_").append(nuller).append(nummer).append(".txt").toString();
		this.master=master;
		this.client=master.master;
		this.start();
	}

	public void start() {
		quit=false;
		if(runThread == null) {
			runThread = new Thread(this);
			runThread.setName("Rotactical ServerCon");
			runThread.start();
		}
	}

	public void stop() {
		quit=true;
	}

	public void getData() {
		loading=true;
	}

	public int[] getLevel() {
		return feld2;
	}


	public boolean getDatas() {
		int counter=0;
		int cs=lvl;
		for(int t=0;t<1;t++) {
			try {
				InputStream input;
				input = master.getLevelStream(fileName);
				byte[] arr=new byte[800];
				try {
					int c=0;
					while((anz = input.read(arr)) != -1) {
						for(int i=0;i<anz;i++){
							feld[i+c]=(arr[i] & 255);
							// The sum starts at the level number and adds each of the first 608
							// bytes shifted by its index mod 3, e.g. byte 10 at index 4 adds 20.
							if(i+c<608) cs+=feld[i+c]<<((i+c)%3);
							counter++;
						}
						c+=anz;
					}
				} catch(java.lang.Exception ex) {ex.printStackTrace();}
				anz=counter/4;
				if (u != null) input.close();
			} catch(java.lang.Exception ex) {ex.printStackTrace();}
		}
		for(int i=0;i<anz;i++) {
			feld2[i]=0;
			for(int c=0;c<4;c++)
				feld2[i]|=(feld[i*4+c]<<((3-c)*8));
		}
		if(cs!=feld2[152]) {
			// On a mismatch the client reports the file as broken and leaves.
			client.output(""+fileName+" ist defekt.");
			client.sendLeave();
		}
		return false;
	}

	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while(!quit) {
			if(loading) {
				getDatas();
				loading=false;
			}
			threadBremse();
		}
		runThread=null;
	}

	public void threadBremse() {
		int delay=200;
		try {
				Thread.sleep(delay);
		} catch (Exception e){}
	}

}
