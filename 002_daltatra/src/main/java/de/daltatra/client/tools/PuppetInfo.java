/*
 * Carries one puppet's state (identity, room, owner, sizes, load, debug flags, registration
 * settings) and builds short display strings from it. getOverview and getHeader both switch to a
 * kicked form whenever kicker is set.
 */
package de.daltatra.client.tools;

import java.util.Vector;

class PuppetInfo {
    String name,orgname,type,classname;
    long starttime;
    String startdate,room;
    String techtitle,language,msg_login, msg_logout, msg_appear, msg_disappear, msg_info;
    int rights=0;
    boolean chatSU=false;
    int yellvolume=0;
    boolean twindow=false;
    String owner;
    boolean sound = false;
    String url,charset;
    int size_code=0,size_variables=0,size_expressions=0,size_stack=0,size_mem=0;
    String prgname,actionname,starter;
    int starterId=-1;
    int maxcommand=0;
    long abarbeit=0,sleepto=0;
    String wakeup;
    int load=0,loadpercent=0,mempercent=0,nextscope=0,globalline=0;
    
    String kicker;

    boolean maydebug=false;    
    boolean debug=false, debugaction=false, debugevent=false, debugvar=false, debugstep=false, debuglocal=false, debugscope=false, debugtool=false;
    boolean debugging=false;
    /**
     * Raw Vector whose element type the shown code does not fix.
     */
    Vector atcommands=new Vector();
    
    boolean isregistered=false;
    boolean rautostart=false;
    boolean rpublicstart=false;
    String rtype="", rname="", rurl="", rcharset="", rpwd="", ruser="", rinfo="";
    /**
     * -1 stays in these fields until a value is assigned.
     */
    int rpts=-1, rstack=-1, rmaxsave=-1, rmaxpublic=-1;
    
    boolean isnowhere=false;

    /**
     * Keys on orgname, not on the display name.
     */
    public String getKey() {
        return orgname;
    }

    /**
     * Shared by all instances; both start null until assigned and are placed before and after the
     * kicker name.
     */
    public static String texte67=null;
    public static String texte68=null;

    /**
     * Gives "classname name: owner (room)" unless kicker is set.
     */
    public String getOverview() {
        if (kicker!=null)
	        return name+texte67+kicker+texte68; 
	    else
            return classname+" "+name+": "+owner+" ("+room+")";
    }

    /**
     * Adds the program name in parentheses only when prgname is non-null.
     */
    public String getHeader() {
        if (kicker!=null)
	        return name+texte67+kicker+texte68; 
	    else
            return classname+" "+name+((prgname!=null) ? " ("+prgname+")" : "");
    }

    /**
     * Shows the starter with its id, e.g. "starter (-1)" while starterId keeps its default.
     */
    public String getFullStarter() {
        return starter+" ("+starterId+")";
    }
}
