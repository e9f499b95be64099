/*
 * Launches an external program and uses this thread to wait for it to exit. Its output and error
 * streams are read on daemon threads so the child cannot stall on a full pipe.
 */
package de.daltatra.client.util;

public class ProgramExecuter extends Thread{

    /** If set, the program is wrapped in a "start" command instead of
     * being started directly as a separate process. */
    public static boolean badOs = false;

    Process proc;
    
    public void startProgram(String prog) {
        try { 
            if(badOs) {
                String cmd = "start "+prog; 
                // Runtime.exec(String) splits the command on whitespace, so "start" becomes the
                // first token and prog follows.
                proc = Runtime.getRuntime().exec(cmd, null, null);
            } else {
                proc = Runtime.getRuntime().exec(prog, null, null);
            }
        } catch(Exception ex) { ex.printStackTrace(); }
        setName("ProgramExecuter "+prog);
        // Being a Thread, an instance can be started only once, so a second startProgram call on
        // it throws here.
        start();
    }
    
    public void run() {
        System.out.println("Startet Thread");
        waitForEnd();
        System.out.println("Finished Thread");
    }
    
    public void waitForEnd(){
        try { drain(proc.getInputStream()); drain(proc.getErrorStream()); proc.waitFor(); }
        catch(Exception ex) { ex.printStackTrace(); }
        System.out.println("-- After running game returned here");
    }

    private static void drain(final java.io.InputStream in) {
        Thread t = new Thread() {
            public void run() {
                try { byte[] buf = new byte[4096]; while(in.read(buf) != -1) { } }
                catch(java.io.IOException ex) { }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
