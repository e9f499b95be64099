/*
 * Loads the Starter class through a COWClassLoader and calls its main with the single argument
 * "COW/", in a thread that starts itself on construction.
 */
package de.daltatra.client.tool;

import java.lang.reflect.Method;

/**
 * Startet COW im separaten Thread
 *
 */
class StartThread extends Thread{

	public StartThread(){
		this.start();
	}

	public void run(){
		try{
			Class starterClass = Class.forName("de.daltatra.client.base.Starter",true,new COWClassLoader("de."));
			String[] main = new String[] {"COW/"};
			Method me = starterClass.getMethod("main", new Class[]{main.getClass()});
			me.invoke(null,new Object[]{main});
		}catch(Exception ex){ex.printStackTrace();}
	}
}
