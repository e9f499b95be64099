/*
 * Terrain house with a fixed 63×63 size whose type can be changed while the previous type is kept.
 */
package de.daltatra.client.board;

class House extends TerrainObject {

    boolean wohnHaus = false;
    int oldTyp = -1;

    public void changeTyp(int nTyp) {
        oldTyp = typ;
        typ = nTyp;
    }

    public House(int fx, int fy, int typ) {
        super(fx, fy, 63, 63, typ,HOUSE);
        oldTyp = typ;
    }
}
