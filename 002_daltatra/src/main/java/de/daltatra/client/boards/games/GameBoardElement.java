package de.daltatra.client.boards.games;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 *  This class may be used as a base class for gameboard components like cards or board fields.
 *  after setting up a gameboard element, it may register functions of the gameboard that will get called from user events on the component with a unique identifier. 
 */
class GameBoardElement {
	String name="";
	/**
	 * Maps a call name to the object and method registered for it.
	 */
	Hashtable calls=new Hashtable();
	
	class Callable{
		Method method=null;
		Object object=null;
		public Callable(Object o,Method m){
			method=m;
			object=o;
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public boolean hasCall(String name){
		if (calls.get(name)!=null) return true;
		else return false;
	}
	
	/**
	 * o must not be null. Only a public method taking exactly one ParameterObject is found.
	 * Registering a name again replaces the previous entry, and a failed lookup is only printed,
	 * leaving any earlier entry in place.
	 */
	public void setCall(String name,Object o,String methodName){
		try {
			// Get the called object's class
			Class cc=o.getClass();
			// The Method object that a class of type Class returns requires an array of paramater types as a param.
			// The called methods take a single parameter (ParameterObject), so we create an array of types consisting of that very class.
			Class[] params=new Class[1];
			// Resolved once and cached in a static field. A missing class surfaces as
			// NoClassDefFoundError.
			if (parameterObjectClass == null) {
				try {
					parameterObjectClass = Class.forName("de.daltatra.client.boards.games.ParameterObject");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			params[0]=parameterObjectClass;
			Method methode = cc.getMethod(methodName, params);
			// register the request to get called with the function.
			calls.put(name,new Callable(o,methode));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	static Class parameterObjectClass;
	
	/**
	 * The defaults return false, meaning the event was not handled.
	 */
	public boolean mouseDown( MouseEvent me,int x, int y){return false;}
	public boolean mouseMove( MouseEvent me,int x, int y){return false;}
	
	public void paint(Graphics g){
		}
	
}
