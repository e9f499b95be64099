/*
 * Describes a puppet definition and turns it into a "/puppet" command line.
 */
package de.daltatra.client.tools;

class PuppetDef {
	String type = "";
	String name = "";
	String path = "";
	String filename = "";
	String pwd = "";
	
	/**
	 * Splits at the last slash, e.g. "a/b/c.txt" becomes path "a/b/" and filename "c.txt"; without
	 * a slash the whole path becomes the filename.
	 */
	public void splitPath() {
		int pos = path.lastIndexOf("/");
        if (pos>-1) {
        	filename=path.substring(pos+1).trim();
        	path=path.substring(0,pos+1).trim();
        }
        else {
        	filename=path.trim();
        	path="";
        }
    }		
	
	public String getKey() {
		return name;
	}
    public String getCommand() {
    	// The outer trim removes the trailing space left when pwd is empty.
    	return ("/puppet "+type+" "+name+" "+path+filename+" "+pwd).trim();
    }
}
