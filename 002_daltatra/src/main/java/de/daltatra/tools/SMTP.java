/*
 * Sends one mail through a plain SMTP dialogue on port 25 of hostName. smtpSend issues greeting,
 * HELO, MAIL FROM, RCPT TO, DATA, message, end marker and QUIT in that fixed order, and returns
 * false as soon as a checked reply code is wrong. A three-element message array becomes a
 * multipart mail whose attachment convertToBase64 encodes, building each character through
 * mimeVal.
 */
package de.daltatra.tools;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SMTP {
    String hostName = "localhost";
    
    public SMTP() {
    }

    public SMTP(String host) {
	hostName = host;
    }
    
    /**
     * Maps the low six bits of w onto the base64 alphabet A–Z, a–z, 0–9, '+', '/'. The mask lets
     * callers pass shifted, sign-extended bytes; for example, w = 28 gives 97 + 2, the letter c.
     */
    public byte mimeVal(int w) {
	int z = 61;
	w = w & 63;
	if(w < 26)
	    z = 65 + w;
	else if(w < 52)
	    z = 97 + w - 26;
	else if(w < 62)
	    z = 48 + w - 52;
	else if(w == 62)
	    z = 43;
	else if(w == 63)
	    z = 47;
	return (byte)z;
    }
    
    /**
     * Reads 60 bytes per pass, so each pass yields one line of at most 80 characters ended by
     * CRLF. A short read ends the loop, and a file whose length is a multiple of 60 ends with an
     * empty CRLF line from the final read of -1.
     */
    public void convertToBase64(FileInputStream Datei,DataOutputStream data) {
	byte [] getArr=new byte[60];
	byte [] destArr=new byte[4];
	int count, t;
	
	try{
	    while(true) {
		count=Datei.read(getArr);
		// full 3-byte groups only; the remainder is padded below
		for(t=0;t+2< count;t+=3) {
		    // Three bytes become four six-bit values, and mimeVal's mask drops the sign extension
		    // left by the byte shifts.
		    destArr[0]=mimeVal(getArr[t] >> 2);
    		    destArr[1]=mimeVal( (getArr[t] << 4) | (((getArr[t+1] >> 4)&15) & 0xff));    
		    destArr[2]=mimeVal( (getArr[t+1] << 2) | (((getArr[t+2] >> 6)&3) & 0xff));    
		    destArr[3]=mimeVal(getArr[t+2]);    
		    data.write(destArr,0,4);
		}
		if(count!=t&&count> 0) {
		    // number of '=' padding characters
		    int i=t+3-count;
		    destArr[0]=mimeVal(getArr[t] >> 2);
		    if(i==1) {
    			destArr[1]=mimeVal( (getArr[t] << 4) | (((getArr[t+1] >> 4)&15)));    
		        destArr[2]=mimeVal( getArr[t+1] << 2);
		    }
		    if(i==2) {
			destArr[1]=mimeVal( (getArr[t] << 4));    
			destArr[2]=61;
		    }
		    destArr[3]=61;
		    data.write(destArr,0,4);
		    
		}
    	        data.writeByte(13);
                data.writeByte(10);
		if(count!=60)
		    break;
	    }	    
	}         
	catch(IOException e){}
    }

    private static boolean containsLineBreak(String s) {
       return s != null && (s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0);
    }
    
    /**
     * With exactly three Msg elements, Msg[0] is the path of the file to attach, Msg[1] its
     * attachment name and Msg[2] the subject. A connection or I/O failure returns false.
     */
    public boolean smtpSend(String To,String From,String[] Msg) {
       
       int count=Msg.length;
       boolean success = true;
       Socket smtpServer = null;
       DataOutputStream data;
       String reply=null;
       DataInputStream smtpServerInputStream;
       // addresses with CR/LF would inject extra SMTP commands
       if(containsLineBreak(To) || containsLineBreak(From))
           return false;
       try{
           smtpServer = new Socket(hostName,25);
           if(smtpServer == null)
               return false;

           InputStream in = smtpServer.getInputStream();
           BufferedInputStream bin = new BufferedInputStream(in);
           smtpServerInputStream = new DataInputStream(bin);
           if(smtpServerInputStream == null) {
               smtpServer=null;
               return false;
           }
       }
       catch(Exception e){
           new StringBuffer("Exception! ").append(e.toString()).toString();
           smtpServer=null;
           return false;
       }
       try{
           // readLine yields null once the server closes the connection, and the substring call
           // then throws the NullPointerException handled below.
           reply = smtpServerInputStream.readLine();
           if (!(reply.substring(0,3)).equals("220"))
               return false;
           OutputStream out = smtpServer.getOutputStream();
           data = new DataOutputStream(out);
           data.writeBytes("HELO Schlabber\r\n");                   
           reply = smtpServerInputStream.readLine();
           if (!(reply.substring(0,3)).equals("250"))
               return false;
           data.writeBytes("MAIL FROM: " + From+"\r\n");
           reply = smtpServerInputStream.readLine();
           if (!(reply.substring(0,3)).equals("250"))
               return false;
           data.writeBytes("RCPT TO: " + To+"\r\n");
           reply = smtpServerInputStream.readLine();
           if (!(reply.substring(0,3)).equals("250"))
               return false;
           data.writeBytes("DATA\r\n");
           reply = smtpServerInputStream.readLine();
	   if(count!=3){
		// A line starting with a dot gets a second dot, so the server does not take it as the
		// end-of-data marker.
		for(int i=0;i<count;i++)
	           data.writeBytes((Msg[i] != null && Msg[i].startsWith(".") ? "." : "")+Msg[i]+"\r\n");
	   }
	   else {
		  data.writeBytes("To: "+To+"\r\n");
		  data.writeBytes("From: "+From+" (Daltatra)\r\n");
		  data.writeBytes("Subject: "+Msg[2]+"\r\n");
		  data.writeBytes("MIME-Version: 1.0\r\n");
		  data.writeBytes("Content-Type: multipart/mixed; boundary=\"_=_=_=IMA.BOUNDARY.H3SEJM138764=_=_=_\"\r\n");
		  data.writeBytes("\r\n--_=_=_=IMA.BOUNDARY.H3SEJM138764=_=_=_\r\n");
                  data.writeBytes("Content-Type: text/plain; charset=\"us-ascii\"\r\n");
                  data.writeBytes("Content-Transfer-Encoding: 7bit\r\n\r\n");
                  data.writeBytes("Hallo Lieber Leser.\r\n\r\nDas gesamte YELL Team hat fleissigst an dieser Ausgabe gearbeitet.\r\n");
                  data.writeBytes("Wir hoffen Du hast viel Vergnuegen damit.\r\n\r\n     Das YELL Team.\r\n\r\n");
                 
		  data.writeBytes("--_=_=_=IMA.BOUNDARY.H3SEJM138764=_=_=_\r\n");
		  data.writeBytes("Content-Type: application/pdf; name=\""+Msg[1]+"\"\r\n");
		  data.writeBytes("Content-Transfer-Encoding: base64\r\n");
		  data.writeBytes("\r\n");
		  int end=4;
		  int inc=0;
		  // A path that cannot be opened throws FileNotFoundException, which is an IOException, so
		  // the method returns false.
		  FileInputStream Datei=new FileInputStream(Msg[0]);
		  convertToBase64(Datei,data);
		  Datei.close();
		  data.writeBytes("--_=_=_=IMA.BOUNDARY.H3SEJM138764=_=_=_--\r\n");
	   }
           // A line holding a single dot ends DATA, and the reply to it must be 250 for the mail
           // to count as sent.
           data.writeBytes("\r\n.\r\n");
	   reply = smtpServerInputStream.readLine();
           if (!(reply.substring(0,3)).equals("250"))
               return false;
           data.writeBytes("QUIT\r\n");
           success = true;
       }
       catch (IOException f){System.err.println("Caught exception while sending command to SMTP server");return false;}
       catch (NullPointerException n){System.err.println("SMTP server closed the connection");return false;}
       finally {
           try { smtpServer.close(); } catch (IOException c) {}
       }
       return success;
    }

}
