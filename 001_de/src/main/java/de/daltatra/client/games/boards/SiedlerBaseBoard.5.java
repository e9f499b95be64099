package de.daltatra.client.games.boards;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/*
 * Painting routines for the board: coast and harbour overlays, field tiles and
 * number tokens, buildings, roads, ships, the robber and the camels.
 */
public class SiedlerBaseBoard extends BaseGameBoard {

    /**
     * Counts animation steps; the frame is step / 4 % 8, so step 37 shows frame 1.
     */
    int waterAnimStep = 0;

    /**
     * The first index into every image and coordinate table.
     */
    public int zoom = 0;

    /*
     * Field's Order relative to one Field
     */
    static final int[][] nachbarn;

    protected int Zeilen = 7;

    protected int Spalten = 7;

    protected int anzStaedte = 4;

    /**
     * Static, so shared by every board. Each strassen row needs 2 * anzStrassen entries when ships
     * are used.
     */
    protected static int anzStrassen;

    protected Image[][] feldImg;

    public Image[][] zahlImg;

    Image[][] hafenImg;

    protected Image[][] bauwerkImg;

    protected Image[][] kuesteAnimImg, hafenAnimImg;

    /**
     * Index [0] is added to every x position and index [1] to every y position.
     */
    protected int[] offset;

    protected boolean blink;

    protected boolean rblink;

    protected boolean removeblink;
    
    protected boolean altblink;

    protected boolean baublink;

    protected int sum; // Rollresult

    public int zahl[][];

    protected int rohstoff[][];

    protected int[][] hafen;

    protected int hafenkante[][][];

    protected int[] raeuber;

    protected int tobuild;

    protected int siedlungen[][][];

    protected byte[][][] strassen;

    protected byte[][] possibleStreets;

    protected int[] possibleVillages;

    protected int[] possibleCities;

    // In catan, 'chips' are the little plates on the fields that tell you
    // the dice roll for that field.
    protected int[] possibleChips;

    protected byte[][] possibleShipMovements;

    /**
     * Per zoom, row and column, y is stored at [0] and x at [1]. kantenkor adds the edge 0..2
     * before that pair, and landkor stores fields the same way.
     */
    protected int eckenkor[][][][];

    protected int[][][][][] kantenkor;

    protected int landkor[][][][];

    protected int zahlOff[][];

    protected int siedlungOff[][];

    protected int[][][] cor; // offsets for the different objects built on edges
                             // (Streets and Ships)

    protected int[][][] kamelCor; //offsets for the new camels wants

    int[][][] hafencor;

    int[][] kuestenCor;

    protected int[][] kueste;

    protected boolean iAmPlaying;

    public int anzMitSpieler;

    public int phase;

    protected boolean schiffe;

    protected int[] seeraeuber;

    protected boolean movingShip;

    protected boolean move;

    protected int[] displayRemove;

    public byte[][] kamele;

    public int restKamele;

    public int[][] kamelBauplaetze;

    public int[][] kamelWunsch;

    public boolean[] abstimmungAktiv;

    protected int[][] chipwechsel;

    protected int neuChip;

    protected boolean eckegesperrt[][];

    protected Image[][] wuestenreiterImg;

    protected byte[][][] staedte;

    public Image[][] kamelImg;


    public void paintPostField(Graphics backG) {
        // Refreshed on every paint, before the coast is drawn.
        kueste = getKueste();
        // A RuntimeException ends this layer for the current pass without reaching the caller;
        // whatever was drawn before it stays.
        try {
            // Paints the coast, animated or static.
            if (hasWaterAni == 1) {
                // Animation frame 0..7, advancing every fourth step.
                int currentFrame = (waterAnimStep / 4) % 8;
                for (int i = 0; i < Zeilen; i++) {
                    // Columns run right to left, so where images overlap, the left columns paint
                    // over the right ones.
                    for (int j = Spalten - 1; j > -1; j--) {
                        // Coast is drawn only around fields whose whole value is 1, that is type 1
                        // with no flags from bit 10 up.
                        if (rohstoff[i][j] >> 10 == 0
                                && rohstoff[i][j] == 1) {
                            for (int k = 0; k < nachbarn.length; k++) {
                                // Bit k of kueste marks a coast segment on side k, with one side
                                // per nachbarn entry. Animated frames are stored 8 per side, so
                                // side 2 at frame 5 is image 21. The static coast uses hafenImg[7
                                // + k].
                                if ((kueste[i][j] >> k & 1) == 1) {
                                    backG
                                            .drawImage(
                                                    kuesteAnimImg[zoom][8
                                                            * k + currentFrame],
                                                    this.offset[0]
                                                            + this.landkor[zoom][i][j][1]
                                                            + kuestenCor[zoom][2 * k],
                                                    this.offset[1]
                                                            + this.landkor[zoom][i][j][0]
                                                            + kuestenCor[zoom][2 * k + 1],
                                                    null);
                                }
                            }
                        }
                    }
                }
            } else {
                // Draw the static water images
                for (int i = 0; i < Zeilen; i++) {
                    for (int j = Spalten - 1; j > -1; j--) {
                        if (rohstoff[i][j] >> 10 == 0
                                && rohstoff[i][j] == 1) {
                            for (int k = 0; k < nachbarn.length; k++) {
                                if ((kueste[i][j] >> k & 1) == 1) {
                                    backG
                                            .drawImage(
                                                    hafenImg[zoom][7 + k],
                                                    this.offset[0]
                                                            + this.landkor[zoom][i][j][1]
                                                            + kuestenCor[zoom][2 * k],
                                                    this.offset[1]
                                                            + this.landkor[zoom][i][j][0]
                                                            + kuestenCor[zoom][2 * k + 1],
                                                    null);
                                }
                            }
                        }
                    }
                }
            }

            // Draws the generic Harbor images centered on the specific harbor
            // nodes (eckenkor)
            for (int i = 0; i < (Zeilen * 2 + 2); i++) {
                for (int j = 0; j < Spalten + 1; j++) {
                    if (hafen[i][j] > 1) {
                        backG.drawImage(hafenImg[zoom][0], this.offset[0]
                                + this.eckenkor[zoom][i][j][1]
                                + this.zahlOff[zoom][2], this.offset[1]
                                + this.eckenkor[zoom][i][j][0]
                                + this.zahlOff[zoom][3], null);
                    }
                }
            }

            if (hasWaterAni == 1) {
                int currentFrame = (waterAnimStep / 4) % 8;
                // Edges form 2 * Zeilen + 1 rows of Spalten + 1 cells, with three edges each.
                // waterAnimStep does not change within this method, so harbours show the same
                // frame as the coast.
                for (int i = 0; i < (Zeilen * 2 + 1); i++) {
                    for (int j = 0; j < Spalten + 1; j++) {
                        for (int k = 0; k < 3; k++) {
                            // Bits 0..9 hold the harbour type and the bits from 10 up pick the
                            // placement set. A type above 1 marks a harbour, and its resource chip
                            // is hafenImg[type - 1]. Example: 1028 = (1 << 10) | 4 is type 4 in
                            // set 1, chip hafenImg[3].
                            if ((hafenkante[i][j][k] & 1023) > 1) {
                                // A failure switches later paints to the static images. The
                                // remaining harbours of this pass still take the animated branch,
                                // because the branch was already chosen above.
                                try {
                                    // Only an upper value of exactly 1 uses hafencor[k] and frames
                                    // from 8 * k; every other value uses hafencor[3 + k] and
                                    // frames from 24 + 8 * k. Example: k = 1, frame 3 gives image
                                    // 11 here and 35 in the else branch.
                                    if (hafenkante[i][j][k] >> 10 == 1) {
                                        backG.drawImage(hafenAnimImg[zoom][8
                                                * k + currentFrame], this.offset[0]
                                                + this.kantenkor[zoom][i][j][k][1]
                                                + this.hafencor[zoom][k][0],
                                                this.offset[1]
                                                        + this.kantenkor[zoom][i][j][k][0]
                                                        + this.hafencor[zoom][k][1],
                                                null);

                                    } else {
                                        backG
                                                .drawImage(
                                                        hafenAnimImg[zoom][24 + 8
                                                                * k + currentFrame],
                                                        this.offset[0]
                                                                + this.kantenkor[zoom][i][j][k][1]
                                                                + this.hafencor[zoom][3 + k][0],
                                                        this.offset[1]
                                                                + this.kantenkor[zoom][i][j][k][0]
                                                                + this.hafencor[zoom][3 + k][1],
                                                        null);

                                    }
                                    // draw the specific resource on the harbor
                                    // chips based on the harbor map
                                    if (hafenkante[i][j][k] >> 10 == 1) {
                                        backG.drawImage(
                                                hafenImg[zoom][(hafenkante[i][j][k] & 1023) - 1],
                                                this.offset[0]
                                                        + this.kantenkor[zoom][i][j][k][1]
                                                        + this.zahlOff[zoom][4]
                                                        + this.hafencor[zoom][k][0]
                                                        + this.hafencor[zoom][k][2],
                                                this.offset[1]
                                                        + this.kantenkor[zoom][i][j][k][0]
                                                        + this.zahlOff[zoom][5]
                                                        + this.hafencor[zoom][k][1]
                                                        + this.hafencor[zoom][k][3],
                                                null);
                                    } else {
                                        backG
                                                .drawImage(
                                                        hafenImg[zoom][(hafenkante[i][j][k] & 1023) - 1],
                                                        this.offset[0]
                                                                + this.kantenkor[zoom][i][j][k][1]
                                                                + this.zahlOff[zoom][4]
                                                                + this.hafencor[zoom][3 + k][0]
                                                                + this.hafencor[zoom][3 + k][2],
                                                        this.offset[1]
                                                                + this.kantenkor[zoom][i][j][k][0]
                                                                + this.zahlOff[zoom][5]
                                                                + this.hafencor[zoom][3 + k][1]
                                                                + this.hafencor[zoom][3 + k][3],
                                                        null);
                                    }
                                } catch (Exception e) {
                                    // Fall back to the static water images.
                                    hasWaterAni = 0;
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                // draw regular harbor images
                for (int i = 0; i < (Zeilen * 2 + 1); i++) {
                    for (int j = 0; j < Spalten + 1; j++) {
                        for (int k = 0; k < 3; k++) {
                            if ((hafenkante[i][j][k] & 1023) > 1) {
                                if (hafenkante[i][j][k] >> 10 == 1) {
                                    backG.drawImage(hafenImg[zoom][13 + k],
                                            this.offset[0] + kantenkor[zoom][i][j][k][1]
                                                    + hafencor[zoom][k][0],
                                            this.offset[1] + this.kantenkor[zoom][i][j][k][0]
                                                    + this.hafencor[zoom][k][1],
                                            null);

                                } else {
                                    backG
                                            .drawImage(
                                                    hafenImg[zoom][16 + k],
                                                    this.offset[0]
                                                            + this.kantenkor[zoom][i][j][k][1]
                                                            + this.hafencor[zoom][3 + k][0],
                                                    this.offset[1]
                                                            + this.kantenkor[zoom][i][j][k][0]
                                                            + this.hafencor[zoom][3 + k][1],
                                                    null);
                                }
                                // draw the resource chip for the harbor
                                // drawn according to the harbor map
                                if (hafenkante[i][j][k] >> 10 == 1) {
                                    backG.drawImage(
                                            hafenImg[zoom][(hafenkante[i][j][k] & 1023) - 1],
                                            this.offset[0]
                                                    + this.kantenkor[zoom][i][j][k][1]
                                                    + this.zahlOff[zoom][4]
                                                    + this.hafencor[zoom][k][0]
                                                    + this.hafencor[zoom][k][2],
                                            this.offset[1]
                                                    + this.kantenkor[zoom][i][j][k][0]
                                                    + this.zahlOff[zoom][5]
                                                    + this.hafencor[zoom][k][1]
                                                    + this.hafencor[zoom][k][3],
                                            null);
                                } else {
                                    backG
                                            .drawImage(
                                                    hafenImg[zoom][(hafenkante[i][j][k] & 1023) - 1],
                                                    this.offset[0]
                                                            + this.kantenkor[zoom][i][j][k][1]
                                                            + this.zahlOff[zoom][4]
                                                            + this.hafencor[zoom][3 + k][0]
                                                            + this.hafencor[zoom][3 + k][2],
                                                    this.offset[1]
                                                            + this.kantenkor[zoom][i][j][k][0]
                                                            + this.zahlOff[zoom][5]
                                                            + this.hafencor[zoom][3 + k][1]
                                                            + this.hafencor[zoom][3 + k][3],
                                                    null);
                                }
                            }
                        }
                    }
                }
            }
            // Draw the overlay of fields flagged in the upper bits of rohstoff
            for (int i = 0; i < Zeilen; i++) {
                for (int j = 0; j < Spalten; j++) {
                    if ((rohstoff[i][j] >> 10 & 1) > 0) {
                        int img = 11;
                        for (int k = 1; k < 20; k++) {
                            // The shift count is 10 + k, because + binds tighter than >>, so bits
                            // 11 to 29 are tested and the highest set one wins. Example: bits 10
                            // and 13 set give k = 3 and feldImg[14]; bit 10 alone gives
                            // feldImg[11].
                            if ((rohstoff[i][j] >> 10 + k & 1) > 0) {
                                img = 11 + k;
                            }
                        }
                        backG
                                .drawImage(
                                        feldImg[zoom][img],
                                        this.offset[0]
                                                + this.landkor[zoom][i][j][1]
                                                + this.zahlOff[zoom][18],
                                        this.offset[1]
                                                + this.landkor[zoom][i][j][0]
                                                + this.zahlOff[zoom][19], null);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void paintField(Graphics backG) {
        for (int i = 0; i < Zeilen; i++) {
            for (int j = Spalten - 1; j > -1; j--) {
                // The low 4 bits select the tile image. Types 0 and 1, and fields flagged from bit
                // 10 up, get no tile here.
                if (rohstoff[i][j] >> 10 == 0
                        && (rohstoff[i][j] & 15) > 1) {
                    // With camels, type 2 shows the camel tile kamelImg[0] instead of its field
                    // image.
                    if ((this.hasKamele() && (rohstoff[i][j] & 15) == 2)) {
                        backG.drawImage(kamelImg[zoom][0], this.offset[0]
                                + this.landkor[zoom][i][j][1], this.offset[1]
                                + this.landkor[zoom][i][j][0], null);
                    } else {
                        backG.drawImage(feldImg[zoom][rohstoff[i][j] & 15],
                                this.offset[0] + this.landkor[zoom][i][j][1],
                                this.offset[1] + this.landkor[zoom][i][j][0],
                                null);
                    }
                    // In phase 18 the chips are drawn by the last test instead. A chip equal to
                    // the roll shows only while blink is on, so it flashes.
                    if (phase != 18 && zahl[i][j] > 1
                            && (zahl[i][j] != sum || blink)) {
                        // zahlImg has no slot for 7: chips 2..6 map to 0..4 and 8..12 map to 5..9.
                        // Example: 6 gives index 4, 8 gives index 5.
                        backG.drawImage(
                                this.zahlImg[zoom][zahl[i][j]
                                        - (zahl[i][j] > 7 ? 3 : 2)],
                                this.offset[0] + this.landkor[zoom][i][j][1]
                                        + this.zahlOff[zoom][0], this.offset[1]
                                        + this.landkor[zoom][i][j][0]
                                        + this.zahlOff[zoom][1], null);
                    }
                    // zahl -2 marks the field whose chip is being swapped. At the field named in
                    // chipwechsel[0], the new value neuChip flashes with altblink.
                    if (zahl[i][j] == -2
                            && chipwechsel[0][0] == i
                            && chipwechsel[0][1] == j && altblink) {
                        backG.drawImage(
                                this.zahlImg[zoom][neuChip
                                        - (neuChip > 7 ? 3 : 2)],
                                this.offset[0] + this.landkor[zoom][i][j][1]
                                        + this.zahlOff[zoom][0], this.offset[1]
                                        + this.landkor[zoom][i][j][0]
                                        + this.zahlOff[zoom][1], null);
                    }
                    // In phase 18, a set bit i of possibleChips[j] marks the chip at row i, column
                    // j as removable. Those chips flash with removeblink; the others stay steady.
                    if (phase == 18
                            && zahl[i][j] > 1
                            && ((possibleChips[j] >> i & 1) == 0 || removeblink)) {
                        backG.drawImage(
                                this.zahlImg[zoom][zahl[i][j]
                                        - (zahl[i][j] > 7 ? 3 : 2)],
                                this.offset[0] + this.landkor[zoom][i][j][1]
                                        + this.zahlOff[zoom][0], this.offset[1]
                                        + this.landkor[zoom][i][j][0]
                                        + this.zahlOff[zoom][1], null);
                    }
                }
            }
        }

    }

    public void paintFigs(Graphics backG) {
        // Strassen malen(Spieler)

        for (int i = 0; i < anzMitSpieler; i++) {
            for (int j = 0; j < anzStrassen; j++) {
                // An entry whose row and column are both 0 is an empty slot, so no piece is ever
                // drawn at cell (0, 0). Each entry holds row, column and edge 0..2.
                if ((strassen[i][j][0] != 0 || strassen[i][j][1] != 0)
                        && (!isBlinkBau(3, strassen[i][j][0],
                                strassen[i][j][1], strassen[i][j][2]) || baublink)) {
                    // Road images are 8 + player + 4 * edge, so players 0..3 on edges 0..2 use
                    // 8..19. Example: player 2 on edge 1 gives 14. The cor offset is subtracted,
                    // not added.
                    backG.drawImage(bauwerkImg[zoom][8 + i + (4 * strassen[i][j][2])],
                            offset[0]
                                    + this.kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][1]
                                    - this.cor[zoom][strassen[i][j][2]][0],
                            offset[1]
                                    + this.kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][0]
                                    - this.cor[zoom][strassen[i][j][2]][1],
                            null);
                }
                // Schiffe
                if (schiffe
                        && (strassen[i][anzStrassen + j][0] != 0 || strassen[i][anzStrassen
                                + j][1] != 0)
                        && (!isBlinkBau(4,
                                strassen[i][anzStrassen + j][0],
                                strassen[i][anzStrassen + j][1],
                                strassen[i][anzStrassen + j][2]) || baublink)) {
                    // Ships sit in the second half of each player's strassen row, at anzStrassen +
                    // j. They use images 20 + player + 4 * edge and the cor offsets at edge + 3.
                    backG
                            .drawImage(
                                    bauwerkImg[zoom][20 + i
                                            + (4 * strassen[i][anzStrassen
                                                    + j][2])],
                                    offset[0]
                                            + kantenkor[zoom][strassen[i][anzStrassen
                                                    + j][0]][strassen[i][anzStrassen
                                                    + j][1]][strassen[i][anzStrassen
                                                    + j][2]][1]
                                            - cor[zoom][strassen[i][anzStrassen
                                                    + j][2] + 3][0],
                                    offset[1]
                                            + kantenkor[zoom][strassen[i][anzStrassen
                                                    + j][0]][strassen[i][anzStrassen
                                                    + j][1]][strassen[i][anzStrassen
                                                    + j][2]][0]
                                            - cor[zoom][strassen[i][anzStrassen
                                                    + j][2] + 3][1], null);
                }
            }
        }

        // This loop always covers four player slots, unlike the road loop that stops at
        // anzMitSpieler, so siedlungen and staedte need four rows. Settlements use images 0..3 and
        // cities 4..7.
        for (int i = 0; i < 4; i++) {
            // Siedlungen malen(Spieler)
            for (int j = 0; j < siedlungen[i].length; j++) {
                if (siedlungen[i][j][0] != 0 || siedlungen[i][j][1] != 0) {
                    if (!isBlinkBau(1, siedlungen[i][j][0],
                            siedlungen[i][j][1])
                            || baublink) {

                        backG.drawImage(bauwerkImg[zoom][i],
                                offset[0]
                                        + eckenkor[zoom][siedlungen[i][j][0]][siedlungen[i][j][1]][1]
                                        + siedlungOff[zoom][20],
                                offset[1]
                                        + eckenkor[zoom][siedlungen[i][j][0]][siedlungen[i][j][1]][0]
                                        + siedlungOff[zoom][21], null);
                    }
                    // The blocked-corner marker is drawn outside the blink test, so it stays
                    // visible while the settlement under it blinks off.
                    if (hasWuestenreiter()
                            && eckegesperrt[siedlungen[i][j][0]][siedlungen[i][j][1]]) {

                        backG
                                .drawImage(
                                        wuestenreiterImg[zoom][1],
                                        offset[0]
                                                + eckenkor[zoom][siedlungen[i][j][0]][siedlungen[i][j][1]][1]
                                                + siedlungOff[zoom][20]
                                                + siedlungOff[zoom][26],
                                        offset[1]
                                                + eckenkor[zoom][siedlungen[i][j][0]][siedlungen[i][j][1]][0]
                                                + siedlungOff[zoom][21]
                                                + siedlungOff[zoom][27], null);
                    }
                }

            }
            // Staedte malen(Spieler)
            for (int j = 0; j < anzStaedte; j++) {
                if (staedte[i][j][0] != 0 || staedte[i][j][1] != 0) {
                    if (!isBlinkBau(2, staedte[i][j][0], staedte[i][j][1])
                            || baublink) {

                        backG.drawImage(bauwerkImg[zoom][4 + i],
                                offset[0]
                                        + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][1]
                                        + siedlungOff[zoom][8],
                                offset[1]
                                        + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][0]
                                        + siedlungOff[zoom][9], null);
                    }
                    // The same marker for cities adds offsets 28/29 on top of the city offsets
                    // 8/9.
                    if (hasWuestenreiter()
                            && eckegesperrt[staedte[i][j][0]][staedte[i][j][1]]) {

                        backG
                                .drawImage(
                                        wuestenreiterImg[zoom][1],
                                        offset[0]
                                                + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][1]
                                                + siedlungOff[zoom][8]
                                                + siedlungOff[zoom][28],
                                        offset[1]
                                                + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][0]
                                                + siedlungOff[zoom][9]
                                                + siedlungOff[zoom][29], null);
                    }
                }
            }
        }

        // Strassen und Staedte malen(Eigener Spieler)

        backG.setColor(Color.white);
        for (int i = 0; i < 2 * Zeilen + 1; i++) {
            for (int j = 0; j < Spalten + 1; j++) {
                for (int k = 0; k < 3; k++) {
                    // displayRemove holds the row, column and edge of one edge to mark for
                    // removal; a first value of -1 marks none.
                    if ((this.displayRemove[0] != -1)
                            && (displayRemove[0] == i && displayRemove[1] == j && displayRemove[2] == k)) {
                        backG.drawImage(bauwerkImg[zoom][34],
                                this.offset[0]
                                        + this.kantenkor[zoom][i][j][k][1]
                                        + this.siedlungOff[zoom][12],
                                this.offset[1]
                                        + this.kantenkor[zoom][i][j][k][0]
                                        + this.siedlungOff[zoom][13], null);
                    }
                    // possibleStreets packs two bits per edge: bit 2 * k for roads and bit 2 * k +
                    // 1 for ships, chosen by tobuild 3 or 4. Example: a ship on edge 2 tests bit
                    // 5.
                    if (tobuild > 2 && tobuild < 5 && iAmPlaying
                            && ((possibleStreets[i][j] >> ((tobuild - 3) + 2
                                    * k)) & 1) == 1) {
                        backG.drawRect(this.offset[0]
                                + this.kantenkor[zoom][i][j][k][1]
                                + this.siedlungOff[zoom][14],
                                this.offset[1]
                                        + this.kantenkor[zoom][i][j][k][0]
                                        + this.siedlungOff[zoom][15],
                                this.siedlungOff[zoom][16],
                                this.siedlungOff[zoom][17]);
                    }
                    // Bit k of possibleShipMovements marks a movable ship on edge k of this cell.
                    if (schiffe && tobuild == 8 && move
                            && !movingShip
                            && ((possibleShipMovements[i][j] >> k) & 1) == 1) {
                        backG.drawRect(this.offset[0]
                                + this.kantenkor[zoom][i][j][k][1]
                                + this.siedlungOff[zoom][14],
                                this.offset[1]
                                        + this.kantenkor[zoom][i][j][k][0]
                                        + this.siedlungOff[zoom][15],
                                this.siedlungOff[zoom][16],
                                this.siedlungOff[zoom][17]);
                    }
                    // Moving a ship takes two steps. While move is set, the ships that can be
                    // lifted are outlined from possibleShipMovements. Once movingShip is set, the
                    // target edges come from the ship bits of possibleStreets.
                    if (schiffe && tobuild == 8 && !move
                            && movingShip
                            && ((possibleStreets[i][j] >> (1 + 2 * k)) & 1) == 1) {
                        backG.drawRect(this.offset[0]
                                + this.kantenkor[zoom][i][j][k][1]
                                + this.siedlungOff[zoom][14],
                                this.offset[1]
                                        + this.kantenkor[zoom][i][j][k][0]
                                        + this.siedlungOff[zoom][15],
                                this.siedlungOff[zoom][16],
                                this.siedlungOff[zoom][17]);
                    }
                }
            }
        }
        for (int i = 0; i < 2 * Zeilen + 2; i++) {
            for (int j = 0; j < Spalten + 1; j++) {
                // Bit j of possibleVillages[i] or possibleCities[i] marks corner (i, j) as
                // buildable.
                if (iAmPlaying
                        && ((tobuild == 1 && (possibleVillages[i] >> j & 1) == 1) || (tobuild == 2 && (possibleCities[i] >> j & 1) == 1))) {
                    // Image 31 + tobuild gives 32 for a settlement spot and 33 for a city spot.
                    // The offsets are the same pairs the real buildings use, 20/21 and 8/9, so the
                    // marker sits where the building will stand.
                    backG.drawImage(bauwerkImg[zoom][31 + tobuild],
                            this.offset[0] + this.eckenkor[zoom][i][j][1]
                                    + this.siedlungOff[zoom][(tobuild == 2 ? 8
                                            : 20)],
                            this.offset[1] + this.eckenkor[zoom][i][j][0]
                                    + this.siedlungOff[zoom][(tobuild == 2 ? 9
                                            : 21)], null);
                }
            }
        }

    }

    public void paintRaeuber(Graphics backG) {
        if (rblink && (raeuber[0] > 0 || raeuber[1] > 0)) {
            // Packs the robber position into one int, with the first coordinate in the low 4 bits
            // and the second above them, so both must stay within 0..15. Example: (3, 5) gives 3 |
            // 80 = 83. Position (0, 0) shows no robber.
            drawLocatedObj(backG, 37, 7, raeuber[0] | raeuber[1] << 4, 0);
        }
        if (schiffe && rblink && (seeraeuber[0] > 0 || seeraeuber[1] > 0)) {
            // The pirate uses the same packing and the same (0, 0) rule.
            drawLocatedObj(backG, 38, 8, seeraeuber[0] | seeraeuber[1] << 4, 0);
        }
    }

    public void paintKamele(Graphics backG) {

        // Only the entries from restKamele to the end are drawn, last to first. Each entry holds
        // row, column, edge and an image variant, giving image 1 + edge + 3 * variant.
        for (int i = kamele.length - 1; i >= restKamele; i--) {
            if (!isBlinkBau(127, kamele[i][0], kamele[i][1], kamele[i][2])
                    || baublink) {
                // The x shift is half of cor for every edge, using integer division. The y shift
                // is three times cor for edge 0 and once for the others.
                backG.drawImage(kamelImg[zoom][1 + kamele[i][2]
                        + 3 * kamele[i][3]], this.offset[0]
                        + this.kantenkor[zoom][kamele[i][0]][kamele[i][1]][kamele[i][2]][1]
                        - this.cor[zoom][kamele[i][2]][0]
                        / (kamele[i][2] == 0 ? 2 : 2), this.offset[1]
                        + this.kantenkor[zoom][kamele[i][0]][kamele[i][1]][kamele[i][2]][0]
                        - this.cor[zoom][kamele[i][2]][1]
                        * (kamele[i][2] == 0 ? 3 : 1), null);
            }
        }
        // Phases 101 and 102 also show the building sites, using images 19 + edge + 3 * variant.
        if (phase == 101 || phase == 102) {
            for (int i = kamelBauplaetze.length - 1; i >= 0; i--) {
                backG.drawImage(kamelImg[zoom][19 + kamelBauplaetze[i][2]
                        + 3 * kamelBauplaetze[i][3]], this.offset[0]
                        + this.kantenkor[zoom][kamelBauplaetze[i][0]][kamelBauplaetze[i][1]][kamelBauplaetze[i][2]][1]
                        - this.cor[zoom][kamelBauplaetze[i][2]][0]
                        / (kamelBauplaetze[i][2] == 0 ? 2 : 2), this.offset[1]
                        + this.kantenkor[zoom][kamelBauplaetze[i][0]][kamelBauplaetze[i][1]][kamelBauplaetze[i][2]][0]
                        - this.cor[zoom][kamelBauplaetze[i][2]][1]
                        * (kamelBauplaetze[i][2] == 0 ? 3 : 1), null);
            }

            // Abstimmungsphase
            for (int i = 0; i < anzMitSpieler; i++) {
                // A wished edge of -1 means player i has not chosen. A choice shows only while
                // that player's vote is active, and it blinks with removeblink. Images are 7 +
                // edge + 3 * player. kamelCor[zoom][player] holds an x, y pair per edge at 2 *
                // edge and 2 * edge + 1.
                if (kamelWunsch[i][2] > -1 && abstimmungAktiv[i] && removeblink) {
                    backG
                            .drawImage(
                                    kamelImg[zoom][7 + kamelWunsch[i][2] + 3
                                            * i],
                                    offset[0]
                                            + kantenkor[zoom][kamelWunsch[i][0]][kamelWunsch[i][1]][kamelWunsch[i][2]][1]
                                            + kamelCor[zoom][i][2 * kamelWunsch[i][2]],
                                    offset[1]
                                            + kantenkor[zoom][kamelWunsch[i][0]][kamelWunsch[i][1]][kamelWunsch[i][2]][0]
                                            + kamelCor[zoom][i][2 * kamelWunsch[i][2] + 1],
                                    null);
                }
            }
        }
    }

}
