/*
 * Serializable message: an int type code (-1 until set), a Vect payload and an optional sender.
 */
package de;

import java.io.Serializable;

public class Data implements Serializable {
    public int typ=-1;
    public Vect v=new Vect();
    public Object sender=null;
};
