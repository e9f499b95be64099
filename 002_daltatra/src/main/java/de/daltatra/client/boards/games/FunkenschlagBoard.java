/*
 * Runs the client panel for a power-plant board game with a scrollable city map. Server messages
 * arrive in getNioData and overwrite shared game-state fields. The mouse handlers turn clicks on
 * the map, the resource market, the player column and up to five floating windows into packed
 * integer actions, sent through sendAction or sendGebot. paintComponent redraws everything from
 * that state through backG. Every send sets the gelegt flag, and getNioData clears it only on
 * state messages, so each server update allows one action; newData tells the next paint to rebuild
 * the cached map image playField.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

/**
 * Implements ClientPanel for the host Client and Runnable for its polling loop; state lives in
 * package-visible fields that getNioData and the mouse handlers write and that the paint methods
 * read.
 */
public class FunkenschlagBoard extends LocalPanel implements ClientPanel,
		Runnable {

	private static final long serialVersionUID = 6795108464695154726L;

	/**
	 * Graphics copy created at the start of each paintComponent call and disposed at its end;
	 * drawBox, drawFenster, drawRsBox, drawBubble and Animaniac.paint all draw through it, so they
	 * only work while a paint is in progress.
	 */
	Graphics backG;

	/**
	 * When true and map 4 is shown, two header zones become hover and click targets, and the
	 * header shows the longer promotional text.
	 */
	boolean advert = true;

	Font fensterFont, baseFont, infoFont, bubbleFont, sloganFont;

	/**
	 * Player colours indexed by player id, used for the square on each player card.
	 */
	static Color cols[] = { new Color(0x393CA6), new Color(0x97358B),
			new Color(0xB7B53D), new Color(0x9E2C33), new Color(0x597B6D),
			new Color(0x9B763A) };

	String knopfNamen[], localStrings[], phasenString[];

	/**
	 * Bound for valid player ids in city slots: buildUpFieldImg draws a house only for slot values
	 * below it, and hausImg indices 0 to 5 are the player house pictures.
	 */
	final static int mitsp = 6;

	/**
	 * preise gives resource prices by market position: row 0 for the first three kinds (24
	 * positions) and row 1 for the fourth (12). Position 0 is dearest, so from a full stock of 24
	 * the next unit sells at position 23 for 1. Each kraftwerke row is a plant: column 0 is its
	 * number and opening bid, column 1 a type code (bits 1, 2, 4 and 8 each pick one kind, 3 mixes
	 * kinds 1 and 2, 0 needs none), column 2 the resources one firing uses, column 3 the value
	 * shown on the player card. staedteXY gives each city's pixel centre per map.
	 */
	final static int preise[][] = {
			{ 8, 8, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1,
					1, 1 }, { 16, 14, 12, 10, 8, 7, 6, 5, 4, 3, 2, 1 } },

	kraftwerke[][] = { { 3, 2, 2, 1 }, { 4, 1, 2, 1 }, { 5, 3, 2, 1 },
			{ 6, 4, 1, 1 }, { 7, 2, 3, 2 }, { 8, 1, 3, 2 }, { 9, 2, 1, 1 },
			{ 10, 1, 2, 2 }, { 11, 8, 1, 2 }, { 12, 3, 2, 2 }, { 13, 0, 0, 1 },
			{ 14, 4, 2, 2 }, { 15, 1, 2, 3 }, { 16, 2, 2, 3 }, { 17, 8, 1, 2 },
			{ 18, 0, 0, 2 }, { 19, 4, 2, 3 }, { 20, 1, 3, 5 }, { 21, 3, 2, 4 },
			{ 22, 0, 0, 2 }, { 23, 8, 1, 3 }, { 24, 4, 2, 4 }, { 25, 1, 2, 5 },
			{ 26, 2, 2, 5 }, { 27, 0, 0, 3 }, { 28, 8, 1, 4 }, { 29, 3, 1, 4 },
			{ 30, 4, 3, 6 }, { 31, 1, 3, 6 }, { 32, 2, 3, 6 }, { 33, 0, 0, 4 },
			{ 34, 8, 1, 5 }, { 35, 2, 1, 5 }, { 36, 1, 3, 7 }, { 37, 0, 0, 4 },
			{ 38, 4, 3, 7 }, { 39, 8, 1, 6 }, { 40, 2, 2, 6 }, { 42, 1, 2, 6 },
			{ 44, 0, 0, 5 }, { 46, 3, 3, 7 }, { 50, 0, 0, 6 }, { 1000, 0, 0, 0 } },
			nachbarn[][][] = {
					// USA //0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36 37 38 39 40 41
					{ { 4137 }, { 3074, 12291, 9220 }, { 3073, 13315, 24584 },
							{ 12289, 13314, 12292, 24581, 23560, 8204 },
							{ 9217, 12291, 9221, 17423, 18449 },
							{ 24579, 9220, 6, 14343, 18449 },
							{ 5, 21516, 13326, 16406 },
							{ 14341, 8209, 13330, 5142 },
							{ 24578, 23555, 9225, 14347, 27660 },
							{ 9224, 3082, 9227 }, { 3081, 9227, 14349 },
							{ 14344, 9225, 8202, 18444, 15373, 27662 },
							{ 8195, 21510, 27656, 18443, 28686 },
							{ 14346, 15371, 18446 },
							{ 13318, 27659, 28684, 18445, 16406, 15383, 16409,
									21530 },
							{ 17412, 6161, 6160 },
							{ 6159, 5137, 12306, 15389 },
							{ 18436, 18437, 8199, 6159, 5136, 8210 },
							{ 13319, 12304, 8209, 10259, 7188, 8214, 7197 },
							{ 10258, 12308, 6166, 7192, 12326 },
							{ 7186, 12307, 6165, 4125, 7199, 15397 },
							{ 6164, 5158 },
							{ 16390, 5127, 16398, 8210, 6163, 8215, 12312 },
							{ 15374, 8214, 14360, 3097 },
							{ 7187, 12310, 14359, 12313, 7195, 6172 },
							{ 16398, 3095, 12312, 5146, 12315 },
							{ 21518, 5145, 8219 },
							{ 7192, 12313, 8218, 11292, 16424 },
							{ 6168, 11291, 3110, 9256 },
							{ 15376, 7186, 4116, 7198, 6175 },
							{ 7197, 7199, 8225 },
							{ 7188, 6173, 7198, 6179, 7205 }, { 3105 },
							{ 8222, 3104, 34 }, { 33, 3107 }, { 6175, 3106, 5156 },
							{ 5155, 3109 },
							{ 15380, 7199, 3108, 7206, 7207 },
							{ 12307, 5141, 3100, 7205, 7207 },
							{ 7205, 7206, 40 }, { 16411, 9244, 39, 4137 },
							{ 4136, 4096 } },

					// Deutschland
					{ { 6183, 10280, 14377 }, { 4098 }, { 4097, 8195, 4104 },
							{ 8194, 11268, 11269, 17415, 6152, 8201 },
							{ 11267, 8197 },
							{ 11267, 8196, 11270, 10247, 11279 },
							{ 11269, 14351 },
							{ 17411, 10245, 19465, 15374, 16399, 15380, 19481 },
							{ 4098, 6147, 6153 },
							{ 8195, 19463, 6152, 6154, 19467, 18444, 16398 },
							{ 6153, 19467 },
							{ 19465, 19466, 15372 },
							{ 18441, 15371, 6157, 10254, 17430 },
							{ 6156, 16407, 21528 },
							{ 15367, 16393, 10252, 11286 },
							{ 11269, 14342, 16391, 7184, 20500 },
							{ 7183, 6161, 2067 },
							{ 6160, 18, 4115, 2069 },
							{ 17 },
							{ 2064, 4113, 18452, 20509, 10271 },
							{ 15367, 20495, 18451, 15385, 8218, 13341 },
							{ 2065, 4127, 9248 },
							{ 17420, 11278, 24, 6169 },
							{ 16397, 13336, 19481 },
							{ 21517, 22, 13335 },
							{ 19463, 15380, 6166, 19479, 13338, 21532 },
							{ 8212, 13337, 11291, 8221 },
							{ 11290, 8220, 13341, 10275, 12324, 19495 },
							{ 21529, 8219, 18471, 12328 },
							{ 20499, 13332, 8218, 13339, 30 },
							{ 29, 21535, 18465, 10274, 11299 },
							{ 10259, 4117, 7200, 20513, 21534 },
							{ 9237, 7199, 19489 },
							{ 18462, 20511, 19488, 11298 },
							{ 10270, 11297, 11299, 21540 },
							{ 11294, 11298, 10267, 6180 },
							{ 12315, 21538, 6179, 16421, 16422, 15399 },
							{ 16420, 14374 },
							{ 16420, 14373, 17447 },
							{ 19483, 18460, 15396, 17446, 13352, 6144 },
							{ 12316, 13351, 12329, 10240 }, { 12328, 14336 } },

					// Frankreich
					{ { 9217, 6154, 9256, 5161 }, { 2, 3, 9226, 9216 },
							{ 1, 3, 9227, 21518, 20497 },
							{ 1, 2, 7172, 10279, 12328 },
							{ 7171, 7173, 19462, 18439, 18449, 8231 },
							{ 7172, 13318, 13346, 6182, 5159 },
							{ 19460, 13317, 12295, 19486, 13345, 13346 },
							{ 18436, 12294, 19473, 11282, 10261, 22555, 24606 },
							{ 7177, 8202, 13353 }, { 7176, 7178, 9227 },
							{ 9217, 8200, 7177, 11275, 6144 },
							{ 9218, 9225, 11274, 12300, 13326 },
							{ 12299, 11277, 3086 }, { 11276, 10254, 6159 },
							{ 21506, 13323, 3084, 10253, 12303, 14352, 15377 },
							{ 6157, 12302, 8208 },
							{ 14350, 8207, 6161, 16402, 19475 },
							{ 20482, 18436, 19463, 15374, 6160, 13330 },
							{ 11271, 13329, 16400, 13331, 7188, 6165 },
							{ 19472, 13330, 12308 },
							{ 7186, 12307, 10261, 18454, 17431, 19480 },
							{ 10247, 6162, 10260, 16406, 18459 },
							{ 16405, 18452, 8215, 3099 },
							{ 17428, 8214, 8216, 26 },
							{ 19476, 8215, 7193 },
							{ 7192, 3098 }, { 3097, 23 },
							{ 22535, 18453, 3094, 11292, 9245, 14366 },
							{ 11291, 6173, 20511 },
							{ 9243, 6172, 15391, 6174 },
							{ 19462, 24583, 14363, 6173, 10271, 14369 },
							{ 20508, 15389, 10270, 9248, 14369 },
							{ 9247, 12321 },
							{ 13318, 14366, 14367, 12320, 13346 },
							{ 13317, 13318, 13345, 9251, 12326 },
							{ 9250, 19492, 7205, 5158 },
							{ 19491, 16421 },
							{ 7203, 16420, 7206, 9255, 12328 },
							{ 6149, 12322, 5155, 7205, 5159 },
							{ 10243, 8196, 5125, 9253, 5158, 10280 },
							{ 12325, 12291, 10279, 5161, 9216 },
							{ 13320, 5160, 5120 } },

					// Italien
					{ { 3113 }, { 12290, 8195 },
							{ 12289, 9219, 7173, 5135, 11280 },
							{ 8193, 9218, 3076, 4101, 4102 },
							{ 3075, 3078, 12302 },
							{ 7170, 4099, 5126, 4112 },
							{ 4099, 3076, 5125, 4103, 12302, 6160 },
							{ 4102, 3080, 5129, 6160, 8211, 7188 },
							{ 3079, 3081, 10254 },
							{ 5127, 3080, 3082, 7188 },
							{ 3081, 11, 12302 }, { 10, 7180, 9236, 12310 },
							{ 7179, 4109, 14350 }, { 4108 },
							{ 12292, 12294, 10248, 12298, 14348 },
							{ 5122, 9232, 9233, 5138 },
							{ 11266, 4101, 6150, 6151, 9231, 2065 },
							{ 9231, 2064, 2067, 10258 },
							{ 5135, 10257, 12309, 5147, 28 },
							{ 2065, 8199, 4116, 3093 },
							{ 7175, 7177, 9227, 4115, 3093, 4118 },
							{ 12306, 3091, 3092, 4118, 8219 },
							{ 12299, 4116, 4117, 4119, 10267 },
							{ 4118, 6168, 26 },
							{ 6167, 10265, 9246 },
							{ 10264, 12314, 13339, 13341 },
							{ 23, 12313, 12315 },
							{ 5138, 8213, 10262, 13337, 12314, 20509 },
							{ 18, 19485 },
							{ 17432, 13337, 20507, 19484, 14366, 22559, 14368 },
							{ 9240, 14365, 10271 },
							{ 22557, 10270, 12320, 10273, 8226 },
							{ 14365, 12319, 3105 },
							{ 10271, 3104, 16418, 19492, 18469 },
							{ 8223, 16417, 7203, 7204 },
							{ 7202, 4132 },
							{ 19489, 7202, 4131, 15397 },
							{ 18465, 15396, 13350 },
							{ 13349, 3111 },
							{ 3110, 15400, 6185 },
							{ 15399, 15401 }, { 6183, 15400, 3072 } },

					// Baden-Württemberg
					{ { 18466 }, { 13314, 13315, 15364 },
							{ 13313, 8226, 11297, 10272, 9219 },
							{ 13313, 9218, 6148, 5152 },
							{ 15361, 6147, 5125, 9224, 10250, 10272 },
							{ 5124, 4102, 9224 }, { 4101, 7, 10248 }, { 6 },
							{ 4, 9221, 10246, 4105, 6154 },
							{ 4104, 2059 },
							{ 10244, 6152, 9227, 7198, 8223, 8224 },
							{ 2057, 9226, 8204, 22557, 15390 },
							{ 8203, 3085, 5134, 27665, 30749 },
							{ 3084, 8207, 19472 }, { 5132 },
							{ 8205, 13328, 15379, 10260 },
							{ 19469, 6161, 7186, 11283, 13327 },
							{ 27660, 6160, 7186, 11286, 7194, 17437 },
							{ 7184, 7185, 6166 },
							{ 11280, 15375, 9236 },
							{ 10255, 9235, 2069 }, { 2068 },
							{ 11281, 6162, 9239, 14362 },
							{ 9238, 3096, 11290 },
							{ 3095, 9241, 10266 },
							{ 9240, 11290, 8219 },
							{ 7185, 14358, 11287, 10264, 11289, 14363, 11293 },
							{ 8217, 14362, 16412, 16413, 10273, 19490 },
							{ 16411 },
							{ 22539, 30732, 17425, 11290, 16411, 8222, 9247,
									10273 },
							{ 7178, 15371, 8221, 4127 },
							{ 8202, 9245, 4126, 2080, 8225 },
							{ 10242, 5123, 10244, 8202, 2079, 9249 },
							{ 11266, 10267, 10269, 8223, 9248, 10274 },
							{ 8194, 19483, 10273, 18432 } } },

			staedteXY[][][] = {
					{ { 896, 614 }, { 64, 36 }, { 34, 104 }, { 176, 160 },
							{ 340, 112 }, { 404, 214 }, { 394, 268 },
							{ 568, 230 }, { 36, 314 }, { 104, 404 },
							{ 150, 454 }, { 192, 350 }, { 262, 250 },
							{ 260, 430 }, { 372, 374 }, { 552, 88 },
							{ 636, 68 }, { 622, 128 }, { 718, 216 },
							{ 682, 298 }, { 802, 282 }, { 806, 358 },
							{ 588, 292 }, { 550, 378 }, { 680, 384 },
							{ 564, 444 }, { 572, 512 }, { 682, 510 },
							{ 746, 426 }, { 810, 196 }, { 920, 178 },
							{ 892, 248 }, { 1064, 178 }, { 1022, 220 },
							{ 996, 262 }, { 942, 294 }, { 980, 338 },
							{ 928, 372 }, { 810, 424 }, { 876, 444 },
							{ 872, 498 }, { 832, 562 } }, // USA

					{ { 479, 930 }, { 300, 25 }, { 341, 93 }, { 337, 195 },
							{ 245, 153 }, { 259, 258 }, { 190, 195 },
							{ 338, 358 }, { 401, 137 }, { 455, 200 },
							{ 503, 113 }, { 656, 194 }, { 604, 334 },
							{ 688, 359 }, { 485, 366 }, { 197, 343 },
							{ 152, 405 }, { 95, 453 }, { 45, 434 },
							{ 165, 483 }, { 298, 498 }, { 58, 512 },
							{ 499, 469 }, { 656, 542 }, { 544, 500 },
							{ 440, 540 }, { 337, 597 }, { 350, 703 },
							{ 440, 743 }, { 248, 642 }, { 199, 665 },
							{ 111, 562 }, { 34, 585 }, { 66, 706 },
							{ 136, 782 }, { 241, 761 }, { 266, 845 },
							{ 173, 928 }, { 266, 972 }, { 398, 874 },
							{ 505, 808 }, { 626, 863 } }, // Deutschland

					{ { 348, 175 }, { 407, 202 }, { 458, 209 }, { 426, 252 },
							{ 400, 317 }, { 329, 368 }, { 352, 487 },
							{ 459, 491 }, { 385, 42 }, { 468, 64 },
							{ 410, 128 }, { 529, 188 }, { 645, 187 },
							{ 725, 244 }, { 644, 257 }, { 709, 321 },
							{ 646, 375 }, { 573, 358 }, { 577, 480 },
							{ 690, 477 }, { 628, 555 }, { 531, 539 },
							{ 530, 641 }, { 609, 673 }, { 711, 670 },
							{ 640, 730 }, { 571, 712 }, { 483, 687 },
							{ 454, 770 }, { 415, 719 }, { 364, 673 },
							{ 274, 728 }, { 189, 684 }, { 244, 576 },
							{ 215, 459 }, { 182, 375 }, { 27, 267 },
							{ 181, 292 }, { 253, 355 }, { 297, 295 },
							{ 242, 212 }, { 279, 153 } }, // Frankreich

					{ { 94, 1016 }, { 327, 25 }, { 324, 148 }, { 428, 92 },
							{ 509, 93 }, { 426, 148 }, { 520, 149 },
							{ 532, 196 }, { 603, 200 }, { 588, 242 },
							{ 627, 286 }, { 614, 313 }, { 712, 325 },
							{ 686, 376 }, { 676, 164 }, { 333, 212 },
							{ 447, 191 }, { 432, 230 }, { 341, 270 },
							{ 454, 267 }, { 526, 300 }, { 445, 317 },
							{ 530, 370 }, { 511, 424 }, { 508, 513 },
							{ 408, 474 }, { 443, 422 }, { 377, 352 },
							{ 327, 298 }, { 315, 547 }, { 452, 610 },
							{ 456, 745 }, { 321, 713 }, { 324, 764 },
							{ 495, 839 }, { 521, 918 }, { 433, 905 },
							{ 306, 926 }, { 204, 984 }, { 188, 944 },
							{ 99, 842 }, { 103, 976 } }, // Italien

					{ { 849, 253 }, { 623, 102 }, { 647, 320 }, { 508, 305 },
							{ 419, 262 }, { 372, 205 }, { 320, 145 },
							{ 260, 168 }, { 290, 350 }, { 227, 415 },
							{ 363, 408 }, { 250, 486 }, { 176, 562 },
							{ 130, 638 }, { 87, 518 }, { 127, 753 },
							{ 303, 796 }, { 395, 763 }, { 397, 874 },
							{ 225, 913 }, { 85, 905 }, { 34, 964 },
							{ 496, 914 }, { 589, 920 }, { 625, 847 },
							{ 667, 729 }, { 507, 743 }, { 709, 597 },
							{ 849, 605 }, { 506, 573 }, { 436, 493 },
							{ 507, 463 }, { 503, 385 }, { 637, 473 },
							{ 754, 376 } } // BW
			};

	/**
	 * City names per map, indexed like staedteXY; drawBubble shows a name only when the index lies
	 * within its row.
	 */
	String staedteNamen[][];

	/**
	 * Layout table for the left menu and the header, row 0 for maps 0 to 3 and row 1 for map 4.
	 * Entries 0 to 7 place the scroll arrows, market strip and menu image; negative values are
	 * offsets from the right or bottom edge. Entry 8 is the menu width, 21 and 22 the menu's
	 * bottom and top, and 23 the button height; the rest are text positions. Only row 1 has
	 * entries 24 and 25, and only the map 4 branch of paintComponent reads them.
	 */
	int menuCor[][];

	final static int aktionXY[] = {};

	{
		int[] i1 = { -70, 2, -70, -86, -571, -64, 0, 0, 60, 0, 45, 16, 45, 33,
				110, 16, 110, 33, 0, 0, 0, 347, 50, 56 };
		int[] i2 = { -70, 2, -70, -86, -571, -64, 0, 0, 105, 0, 60, 20, 60,
				39, 80, 22, 80, 39, 230, 30, 0, 203, 48, 31, 232, 50 };
		menuCor = new int[][] { i1, i2 };
	}

	/**
	 * Image arrays filled by localInit; setImageSet swaps funkenschlagImg, the first two randImg
	 * entries and the last kwImg entry between the two alternate sets, and playField caches the
	 * map with houses drawn on it.
	 */
	Image funkenschlagImg[], kwImg[], randImg[], rsImg[], hausImg[],
			playField, orgImg[], enbwImg[];

	/**
	 * Set by message 208; run selects image set 1 when it equals 4 and set 0 for other values
	 * above 1, then resets it to -1.
	 */
	int animStart = -1;

	/**
	 * Display order: entry n is the player id shown on the n-th card, -1 marks an empty seat; it
	 * starts as the identity set in construct until the start message replaces it.
	 */
	int reihenfolge[] = new int[6];

	String spielerName[] = { "1", "2", "3", "4", "5", "" };

	/**
	 * Per-player arrays that server messages replace whole: geld is money, anzStaedte holds two
	 * city counters shown as [1]/[0], kw holds a kraftwerke index per plant slot (-1 empty), and
	 * rohstoffe packs per slot the count of the first kind in the low 10 bits and the second kind
	 * above. feuern holds this client's per-slot bitmask of tokens chosen to burn, abriss the slot
	 * picked for demolition, dist the city distance matrix and kartenNr the map index.
	 */
	int geld[] = new int[6], anzStaedte[][] = new int[6][2],
			kw[][] = new int[6][4], rohstoffe[][][] = new int[6][4][2],
			feuert[] = new int[6], feuern[] = new int[4], abriss = -1,
			dist[][] = new int[42][42], stufenwechsel = 0, kartenNr = 0,
			kwStapelSize = 0;

	/**
	 * Plant indices on the market, drawn four per row in the auction window; before stufe 2 only
	 * the first four can be picked.
	 */
	IntVector kwMarkt = new IntVector(8, 1);

	/**
	 * kwWechsel names two plant images for the message box; preis is the bid being prepared as
	 * [plant, amount, bidder] and gebot the open bid in the same layout, with gebot[0] -1 when
	 * none is open; actBieter is the seat that bids next.
	 */
	int kwWechsel[] = new int[2], preis[] = new int[3], gebot[] = new int[3],
			actBieter = 0;

	/**
	 * Player ids listed in the auction window's two name columns.
	 */
	IntVector bieter = new IntVector(6, 1), drin = new IntVector(6, 1);

	/**
	 * bestand is the market stock per resource kind, kaufRs this client's cart counts per kind,
	 * kaufSum the cart's price total, and managerSpieler the player whose plants window 1 shows.
	 */
	int neuesKw = -1, altesKw = -1, vorrat[] = new int[4],
			bestand[] = new int[4], kaufRs[] = new int[4],
			neueRs[] = new int[4], kaufSum = 0, managerSpieler = -1;
	/**
	 * Sent in message 205: [0] is how many tokens must be discarded, [1] the plant slot they come
	 * from.
	 */
	private int rsWeg[];
	/**
	 * Discard selection: [0] counts chosen tokens, [1] is the bitmask of their positions on slot
	 * rsWeg[1].
	 */
	int rsWegSend[] = new int[2];

	/**
	 * baukosten holds the build cost per player, shown for us in phase 3; meldung is [type, packed
	 * payload] for the message box.
	 */
	private int einnahmen[], baukosten[], meldung[];
	/**
	 * Remaining run-loop passes the message box stays visible; -1 means no message.
	 */
	int meldungsCount = -1;
	/**
	 * tempStadt marks cities counted in the planning window; stadtAktiv marks cities in play.
	 */
	boolean tempStadt[] = new boolean[42], stadtAktiv[];
	/**
	 * staedte[city][slot] holds the owner id per slot, -1 when free, filled in order; plan holds
	 * the planning window's budget, three cost lines and the remainder.
	 */
	int staedte[][], plan[] = new int[5];

	/**
	 * iAmId stays -1 for a spectator, which disables planning and own-money displays.
	 */
	int anzMitSpieler = 0, currentPlayer = -1, iAmId = -1;
	int round = 0, phase = 0, stufe = 0;
	boolean laufendesSpiel;

	/**
	 * gelegt blocks further sends until the next state message; iAmPlaying is true only when
	 * currentPlayer is our id.
	 */
	boolean gelegt, iAmPlaying;

	boolean ok[] = new boolean[6];

	/**
	 * First seat shown at the top of the player column; the scroll arrows keep it between 0 and 3.
	 */
	int spielerStart = 0;

	int dragWindow = -1;
	/**
	 * Open flags for the windows: 0 is the auction, 1 the plant manager, 2 the planning tool, 3
	 * and 4 image-only windows, with window 4's image chosen by player count.
	 */
	boolean fensterActive[] = new boolean[5];

	/**
	 * fensterXY holds each window's default [x, y, width, height]; feXY its current [x, y] plus
	 * the grab offset from mousePressed; kartenPosXY the map's [x, y, width, height] on screen;
	 * rsKor the slot offsets of each resource kind inside a market box, with row 3 holding the
	 * hit-box size per kind.
	 */
	int fensterXY[][] = { { 105, 60, 400, 300 }, { 105, 60, 400, 200 },
			{ 500, 310, 100, 120 }, { 500, 60, 150, 150 },
			{ 500, 210, 100, 100 } }, feXY[][] = { { -1, -1, -1, -1 },
			{ -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
			{ -1, -1, -1, -1 } }, kartenPosXY[] = { 0, 0, 1088, 696 },
			rsKor[][][] = {
					{ { 0, 4 }, { 19, 4 }, { 38, 4 } },
					{ { 1, 22 }, { 15, 22 }, { 29, 22 }, { 42, 22 } },
					{ { 2, 39 }, { 20, 39 }, { 40, 39 } },
					{ { 16, 16 }, { 11, 14 }, { 16, 13 }, { 13, 15 } } };
	/**
	 * ceX, ceY and the ce offsets place the icon carried by the pointer; swapRs and swapBurn hold
	 * the index of the token or burn marker being moved from slot swapFrom; selZ is the hover code
	 * that drawBubble decodes at anchor bX, bY.
	 */
	int ceX = -1, ceY = -1, ceOffX = -1, ceOffY = -1, swapRs = -1,
			swapFrom = -1, swapTo = -1, swapBurn = -1, selZ = -1, bX = -1,
			bY = -1;

	/**
	 * noClick is set by a drag that does not carry a token, so mouseReleased skips click handling;
	 * newData requests a playField rebuild.
	 */
	boolean noClick = true, newData = false;

	/**
	 * downX and downY hold the last drag point for panning; downX0 and downY0 hold the press point
	 * for the drag threshold.
	 */
	int downX = -1, downY = -1, downX0 = -1, downY0 = -1;
	private Image kartenImg[];

	public FunkenschlagBoard() {

	}

	/**
	 * Places windows 2, 3 and 4 relative to the panel width, so the panel must already be sized;
	 * mouseReleased repeats this placement whenever a window is opened from the menu.
	 */
	public void construct(Client master) {
		super.construct(master);
		fensterXY[3][0] = getWidth() - 275;
		fensterXY[4][0] = getWidth() - 225;
		fensterXY[2][0] = getWidth() - 225;
		for (int i = 0; i < 6; i++)
			reihenfolge[i] = i;
	}

	/**
	 * Reports support for mode 0 and no other.
	 */
	public boolean hasMode(int mode) {
		if (mode == 0)
			return true;
		return false;
	}

	/**
	 * Polls until the inherited quit flag is set: each pass calls handleNioData(500), applies a
	 * pending image-set switch from animStart, and counts meldungsCount down so a message shows
	 * for 8 or 12 passes.
	 */
	public void run() {
		while (!quit) {
			handleNioData(500);
			if (animStart > 1) {
				if (animStart == 4)
					setImageSet(1);
				else
					setImageSet(0);
				animStart = -1;
			}
			if (meldungsCount > 0) {
				meldungsCount--;
				// Reaching zero turns into -1, the value paintComponent treats as no message.
				if (meldungsCount <= 0)
					meldungsCount = -1;
				repaint();
			}
		}
	}

	/**
	 * Copies one of the two alternate image sets into the live arrays, set 0 from orgImg and set 1
	 * from the array loaded from the alternate folder; other values change nothing but still
	 * repaint.
	 */
	protected void setImageSet(int set) {
		if (set == 0) {
			// Indices 2 to 18 map one to one; slots 0 and 1 of the source hold the right-panel
			// backgrounds, and slot 19 holds the blocker card for the last kwImg entry.
			for (int i = 2; i < orgImg.length - 1; i++)
				funkenschlagImg[i] = orgImg[i];
			randImg[0] = orgImg[0];
			randImg[1] = orgImg[1];
			kwImg[kwImg.length - 1] = orgImg[19];
		} else if (set == 1) {
			for (int i = 2; i < enbwImg.length - 1; i++)
				funkenschlagImg[i] = enbwImg[i];
			randImg[0] = enbwImg[0];
			randImg[1] = enbwImg[1];
			kwImg[kwImg.length - 1] = enbwImg[19];
		}
		repaint();
	}

	/**
	 * Loads localized strings and fonts, then every image under tracker ID 5, blocking until
	 * loading ends, and returns whatever getSoundPack returns for the seven sound files.
	 */
	protected boolean localInit() {
		localStrings = getStringsLocal("a", 26);
		knopfNamen = getStringsLocal("k", 5);
		phasenString = getStringsLocal("p", 12);
		staedteNamen = getBubbleArray(getStringsLocal("c", staedteXY.length));
		fensterFont = getFontLocal("fensterFont");
		baseFont = getFontLocal("baseFont");
		infoFont = getFontLocal("infoFont");
		bubbleFont = getFontLocal("bubbleFont");
		sloganFont = getFontLocal("sloganFont");

		MediaTracker tracker = new MediaTracker(this);
		String stadtN[] = { "usa.jpg", "deut.jpg", "frankreich.jpg",
				"italien.jpg", "bw.jpg" },

				name[] = { "usa.jpg", "deut.jpg", "bg.jpg",
						"rohstoffmarkt.jpg", "rs_einkauf.jpg", "k_markt.jpg",
						"k_manager.jpg", "planungstool.jpg", "Auszahlung.jpg",
						"nachschub1.jpg", "nachschub2.jpg", "nachschub3.jpg",
						"nachschub4.jpg", "nachschub5.jpg",
						"kraftw_tausch_fenster.jpg", "menue.jpg",
						"baukosten.jpg", "meldung.jpg", "text.jpg" },
				rand[] = { "rechts_hg.jpg", "default.jpg", "tab_oeko.jpg",
						"tab_kohle.jpg", "tab_oel.jpg", "tab_hybrid.jpg",
						"tab_muell.jpg", "tab_kern.jpg", "pfeil_hoch.gif",
						"pfeil_runter.gif" },
				kw[] = { "funkkart_03a.jpg", "funkkart_04a.jpg",
						"funkkart_05a.jpg", "funkkart_06a.jpg",
						"funkkart_07a.jpg", "funkkart_08a.jpg",
						"funkkart_09a.jpg", "funkkart_10a.jpg",
						"funkkart_11a.jpg", "funkkart_12a.jpg",
						"funkkart_13a.jpg", "funkkart_14a.jpg",
						"funkkart_15a.jpg", "funkkart_16a.jpg",
						"funkkart_17a.jpg", "funkkart_18a.jpg",
						"funkkart_19a.jpg", "funkkart_20a.jpg",
						"funkkart_21a.jpg", "funkkart_22a.jpg",
						"funkkart_23a.jpg", "funkkart_24a.jpg",
						"funkkart_25a.jpg", "funkkart_26a.jpg",
						"funkkart_27a.jpg", "funkkart_28a.jpg",
						"funkkart_29a.jpg", "funkkart_30a.jpg",
						"funkkart_31a.jpg", "funkkart_32a.jpg",
						"funkkart_33a.jpg", "funkkart_34a.jpg",
						"funkkart_35a.jpg", "funkkart_36a.jpg",
						"funkkart_37a.jpg", "funkkart_38a.jpg",
						"funkkart_39a.jpg", "funkkart_40a.jpg",
						"funkkart_42a.jpg", "funkkart_44a.jpg",
						"funkkart_46a.jpg", "funkkart_50a.jpg",
						"stufe_3_a.jpg", "blass.png", "blocker.jpg" }, rs[] = {
						"kohle.gif", "oel.gif", "muell.gif", "uran.gif",
						"burn.gif", "verfeuern.gif" }, haeuser[] = {
						"blau_a.gif", "violett_a.gif", "gelb_a.gif",
						"rot_a.gif", "grau_a.gif", "braun_a.gif", "wolke.gif",
						"wolke.png" };

		// The alternate-set arrays get one extra slot, index 19, for the blocker card.
		kartenImg = new Image[stadtN.length];
		funkenschlagImg = new Image[name.length];
		orgImg = new Image[name.length + 1];
		enbwImg = new Image[name.length + 1];
		kwImg = new Image[kw.length];
		rsImg = new Image[rs.length];
		hausImg = new Image[haeuser.length];
		randImg = new Image[rand.length];
		for (int i = 0; i < stadtN.length; i++) {
			kartenImg[i] = getImageLocal(stadtN[i]);
			tracker.addImage(kartenImg[i], 5);
		}
		// Indices 0 and 1 of name are skipped, leaving funkenschlagImg[0] and [1] null; the map
		// pictures come from stadtN into kartenImg.
		for (int i = 2; i < name.length; i++) {
			funkenschlagImg[i] = getImageLocal(name[i]);
			tracker.addImage(funkenschlagImg[i], 5);
		}
		for (int i = 0; i < kw.length; i++) {
			kwImg[i] = getImage("kw/" + kw[i]);
			tracker.addImage(kwImg[i], 5);
		}
		for (int i = 0; i < rs.length; i++) {
			rsImg[i] = getImage(rs[i]);
			tracker.addImage(rsImg[i], 5);
		}
		for (int i = 0; i < haeuser.length; i++) {
			hausImg[i] = getImage(haeuser[i]);
			tracker.addImage(hausImg[i], 5);
		}
		for (int i = 0; i < rand.length; i++) {
			randImg[i] = getImageLocal(rand[i]);
			tracker.addImage(randImg[i], 5);
		}

		for (int i = 2; i < name.length; i++) {
			orgImg[i] = getImageLocal(name[i]);
			tracker.addImage(orgImg[i], 5);
		}
		// The first set keeps the right-panel backgrounds in slots 0 and 1 so setImageSet can
		// restore randImg[0] and [1].
		orgImg[0] = getImageLocal(rand[0]);
		orgImg[1] = getImageLocal(rand[1]);
		orgImg[19] = getImageLocal("kw/" + kw[kw.length - 1]);
		tracker.addImage(orgImg[0], 5);
		tracker.addImage(orgImg[1], 5);
		tracker.addImage(orgImg[19], 5);
		for (int i = 2; i < name.length; i++) {
			enbwImg[i] = getImageLocal("enbw/" + name[i]);
			tracker.addImage(enbwImg[i], 5);
		}
		enbwImg[0] = getImageLocal("enbw/" + rand[0]);
		enbwImg[1] = getImageLocal("enbw/" + rand[1]);
		// Slot 18 of the second set is replaced by a logo after the loop filled it, and
		// paintComponent draws it in the map 4 header.
		enbwImg[18] = getImageLocal("enbw/logo.jpg");
		enbwImg[19] = getImageLocal("enbw/blocker.jpg");
		tracker.addImage(enbwImg[0], 5);
		tracker.addImage(enbwImg[1], 5);
		tracker.addImage(enbwImg[19], 5);
		// checkID with true starts loading and waitForID blocks until every ID 5 image is done;
		// exceptions are swallowed and painting goes on with whatever loaded.
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}
		return getSoundPack(null, new String[] { "bauen.au", "kwraus.au",
				"abriss.au", "kasse.au", "anschluss.au", "electric.au",
				"stufe.au" });
	}

	/**
	 * Applies one server message. typ selects the layout, and values are read from dat.v strictly
	 * in sent order through counter c, so adding or reordering a field on one side shifts every
	 * later read. Types 200 to 205 update state and then run the shared follow-up steps below; 207
	 * (message box) and 208 (image-set switch) only repaint.
	 */
	public void getNioData(int typ, Data dat) {
		int c = 0, p, oldP = phase, j = 0;
		switch (typ) {
		case 200:
			dist = (int[][]) dat.v.elementAt(c++);
			kartenNr = ((Integer) dat.v.elementAt(c++)).intValue();
			// The map index fixes the map picture's pixel size, which drives panning limits,
			// background tiling and playField's size; map 0, for example, is 1088 by 696.
			if (kartenNr == 1) {
				kartenPosXY[2] = 759;
				kartenPosXY[3] = 998;
				
			} else if (kartenNr == 0) {
				kartenPosXY[2] = 1088;
				kartenPosXY[3] = 696;
				
			} else if (kartenNr == 2) {
				kartenPosXY[2] = 751;
				kartenPosXY[3] = 801;
				
			} else if (kartenNr == 3) {
				kartenPosXY[2] = 759;
				kartenPosXY[3] = 1040;
				
			} else if (kartenNr == 4) {
				kartenPosXY[2] = 882;
				kartenPosXY[3] = 1000;
			}
			break;
		// Six names in seat order, then the game flags and arrays.
		case 201:// Start

			for (j = 0; j < 6; j++)
				spielerName[j] = (String) dat.v.elementAt(c++);
			laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			round = ((Integer) dat.v.elementAt(c++)).intValue();
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			stufe = ((Integer) dat.v.elementAt(c++)).intValue();
			reihenfolge = (int[]) dat.v.elementAt(c++);
			geld = (int[]) dat.v.elementAt(c++);
			gebot = (int[]) dat.v.elementAt(c++);
			ok = (boolean[]) dat.v.elementAt(c++);

			break;
		case 202:// update

			kwStapelSize = ((Integer) dat.v.elementAt(c++)).intValue();
			kwMarkt = (IntVector) dat.v.elementAt(c++);
			bieter = (IntVector) dat.v.elementAt(c++);
			drin = (IntVector) dat.v.elementAt(c++);
			gebot = (int[]) dat.v.elementAt(c++);
			actBieter = ((Integer) dat.v.elementAt(c++)).intValue();
			neuesKw = ((Integer) dat.v.elementAt(c++)).intValue();
			altesKw = ((Integer) dat.v.elementAt(c++)).intValue();
			geld = (int[]) dat.v.elementAt(c++);
			p = ((Integer) dat.v.elementAt(c++)).intValue();
			// Phase and stage share one integer: the low 10 bits are the phase, the rest the
			// stage, so p = 2051 gives phase 3 and stage 2.
			phase = p & 1023;
			stufe = p >> 10;
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			// With no open bid the prepared bid is cleared so a click on a market card picks the
			// plant; otherwise the prepared amount starts one above the open bid, e.g. 21 after a
			// bid of 20.
			if (gebot[0] == -1) {
				preis[0] = -1;
				preis[1] = 0;
				preis[2] = -1;
			} else {
				preis[0] = gebot[0];
				preis[1] = gebot[1] + 1;
				preis[2] = gebot[2];
			}
			break;

		case 203:// Bauen

			staedte = (int[][]) dat.v.elementAt(c++);
			stadtAktiv = (boolean[]) dat.v.elementAt(c++);
			anzStaedte = (int[][]) dat.v.elementAt(c++);
			geld = (int[]) dat.v.elementAt(c++);
			baukosten = (int[]) dat.v.elementAt(c++);
			p = ((Integer) dat.v.elementAt(c++)).intValue();
			phase = p & 1023;
			stufe = p >> 10;
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			break;

		case 204:// Einnahmen
			bestand = (int[]) dat.v.elementAt(c++);
			feuert = (int[]) dat.v.elementAt(c++);
			rohstoffe = (int[][][]) dat.v.elementAt(c++);
			geld = (int[]) dat.v.elementAt(c++);
			neueRs = (int[]) dat.v.elementAt(c++);
			einnahmen = (int[]) dat.v.elementAt(c++);
			// Message 204 sends the phase unpacked, unlike 202 and 203.
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			break;
		case 205:
			kw = (int[][]) dat.v.elementAt(c++);
			anzStaedte = (int[][]) dat.v.elementAt(c++);
			rsWeg = (int[]) dat.v.elementAt(c++);
			break;
		case 207:// meldung
			meldung = (int[]) dat.v.elementAt(c++);
			kwWechsel = (int[]) dat.v.elementAt(c++);
			// Message types above 4 stay visible for 12 passes instead of 8.
			meldungsCount = 8;
			if (meldung[0] > 4)
				meldungsCount = 12;
			break;
		case 208:// animation
			int enbwMeldung[] = (int[]) dat.v.elementAt(c++);
			animStart = enbwMeldung[1];
			// Switches at once; run also sees animStart and switches again when it is above 1.
			setImageSet(animStart == 4 ? 1 : 0);
			break;
		}
		// Follow-up for state messages: clearing gelegt lets the player send again, newData
		// schedules a map rebuild, and iAmPlaying is derived from whose turn it is.
		if (typ != 207 && typ != 208) {
			gelegt = false;
			newData = true;
			if (currentPlayer == iAmId && iAmId != -1)
				iAmPlaying = true;
			else
				iAmPlaying = false;

			// When it is not our turn, an unfinished cart is dropped.
			if (iAmPlaying == false) {
				for (int i = 0; i < 4; i++)
					kaufRs[i] = 0;
				kaufSum = 0;
			}
			// The planning window's budget tracks our current money.
			if (iAmId > -1)
				plan[0] = geld[iAmId];
			// Auction phase: selections are cleared and the auction window stays open; the plant
			// window is closed only on entering phase 1, not on later updates within it.
			if (phase == 1) {
				kaufSum = 0;
				abriss = -1;
				feuern[3] = feuern[2] = feuern[1] = feuern[0] = 0;
				fensterActive[0] = true;
				if (oldP != 1)
					fensterActive[1] = false;
			}
			// On our demolition turn window 1 shows our own plants in place of the auction.
			if (phase == 10 && iAmPlaying) { // Spielerwechsel zu Phase :
												// "Prüfen, ob Kraftwerk
												// abgerissen werden muss"
				managerSpieler = iAmId;
				fensterActive[1] = true;
				fensterActive[0] = false;
			}
			if (phase == 11 && iAmPlaying) { // Spielerwechsel zu Phase :
												// "Prüfen, ob
												// Rohstoffe
												// weggeschmissen werden müssen"
				managerSpieler = iAmId;
				fensterActive[1] = true;
				fensterActive[0] = false;
				rsWegSend[1] = 0;
				rsWegSend[0] = 0;
			}
			// Entering the purchase phase from the auction or either cleanup phase resets the bid,
			// cart and demolition choice and closes the auction window.
			if (phase == 2) { // Wechsel zu Einchaufsphase
				if (oldP == 1 || oldP == 10 || oldP == 11) {
					preis[0] = -1;
					preis[1] = 0;
					preis[2] = -1;
					kaufSum = 0;
					abriss = -1;
					fensterActive[0] = false;
				}

			}
			// Our shown build cost restarts at 0 when building follows purchase.
			if (phase == 3) { // Wechsel zu Bauen
				if (oldP == 2 && iAmId > -1)
					baukosten[iAmId] = 0;
			}
			// Entering production opens our plant window for burn choices; players not on turn
			// have their burn marks cleared.
			if (phase == 4) { // Wechsel zur Erzeugutngsphase
				if (oldP == 3) {
					managerSpieler = iAmId;
					fensterActive[1] = true;
				}
				if (iAmPlaying == false)
					feuern[3] = feuern[2] = feuern[1] = feuern[0] = 0;
			}
		}
		repaint();
	}

	/**
	 * Sends a bid as one int: the action from bit 28 up, the plant in bits 0 to 5, the amount in
	 * bits 6 to 11. A -1 turns into 63 with all six bits set, so a pass sendGebot(0, -1, -1) sends
	 * 4095, and a bid of 12 on plant 5 sends 5 + 12·64 = 773. Ignored while gelegt is set.
	 */
	public synchronized void sendGebot(int act, int k, int p) {
		if (gelegt)
			return;

		Data dat = master.makeData(200);
		int ft = act << 28;
		if (k == -1)
			k &= 63;

		if (p == -1)
			p &= 63;
		ft |= k;
		ft |= p << 6;
		dat.v.addElement(new Integer(ft));
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * Carries either the demolition slot index or the discard bitmask, in both cases with action
	 * 1.
	 */
	public synchronized void sendAbriss(int act, int s) {
		sendAction(act, s, 0, 0, 0);
	}

	public synchronized void sendRsKauf(int act, int k, int o, int m, int ke) {
		sendAction(act, k, o, m, ke);
	}

	public synchronized void sendBauen(int act, int s) {
		sendAction(act, s, 0, 0, 0);
	}

	public synchronized void sendFeuern(int act, int r1, int r2, int r3, int r4) {
		sendAction(act, r1, r2, r3, r4);
	}

	/**
	 * Action 2 moves token was from slot from to slot to; the print goes to standard output.
	 */
	public synchronized void sendRsTausch(int act, int from, int to, int was) {
		System.out.println("send " + act + " from " + from + " to " + to
				+ " v " + was);
		sendAction(act, from, to, was, 0);
	}

	/**
	 * Packs an action into one int: act shifted to bit 28, k in bits 0 to 5, p from bit 6, p1 from
	 * bit 12, p2 from bit 18. For example sendFeuern(0, 3, 0, 1, 0) yields 3 + 1·4096 = 4099. Like
	 * sendGebot it does nothing while gelegt is set, so at most one action goes out per server
	 * update.
	 */
	public synchronized void sendAction(int act, int k, int p, int p1, int p2) {
		if (gelegt)
			return;

		Data dat = master.makeData(200);
		int ft = act << 28;
		ft |= k;
		ft |= p << 6;
		ft |= p1 << 12;
		ft |= p2 << 18;
		dat.v.addElement(new Integer(ft));
		master.sendDataObject(dat);
		gelegt = true;
	}

	// Italien hat rechteckige Trefferflächen, die übrigen Karten runde
	public boolean inTown(int bx, int by, int j) {

		if (kartenNr != 3
				&& (bx - staedteXY[kartenNr][j][0])
						* (bx - staedteXY[kartenNr][j][0])
						+ (by - staedteXY[kartenNr][j][1])
						* (by - staedteXY[kartenNr][j][1]) < 784)
			return true;
		if (kartenNr == 3 && bx - staedteXY[kartenNr][j][0] < 33
				&& bx - staedteXY[kartenNr][j][0] > -33
				&& by - staedteXY[kartenNr][j][1] < 14
				&& by - staedteXY[kartenNr][j][1] > -14)
			return true;
		return false;
	}

	/**
	 * Counts filled slots of city j up to the first -1, giving 3 when all are taken.
	 */
	public int anzAnschluesse(int j) {
		for (int i = 0; i < 3; i++) {
			if (staedte[j][i] == -1)
				return i;
		}
		return 3;
	}

	/**
	 * Updates the hover code selZ and the bubble anchor bX, bY, returning true only when selZ
	 * changed so mouseMoved repaints sparingly. Regions are tried in priority order: the map 4
	 * header zones, the left menu, the map unless an open window covers the point, then the player
	 * column.
	 */
	public boolean checkSel(int bx, int by) {

		int old = selZ;
		selZ = -1;
		int corNr = (kartenNr == 4 ? 1 : 0);
		if (advert && kartenNr == 4 && bx > getWidth() - 125 - 197
				&& bx < getWidth() - 125 && by < 60 && by > 0) {
			selZ = -2;
			bX = getWidth() - 125 - 100;
			bY = 30;
			if (old != selZ)
				return true;
			return false;
		}
		if (advert && kartenNr == 4 && bx > 230 && by > 0
				&& bx < myWidth() - 430 && by < 60) {
			selZ = -3;
			bX = 230;
			bY = 30;
			if (old != selZ)
				return true;
			return false;
		}
		if (bx < menuCor[corNr][8]
				&& by < menuCor[corNr][21]
				&& by > menuCor[corNr][22]) {
			// Button index from height: on row 0, with top 50 and height 56, y = 170 gives 100 +
			// 120/56 = 102; it is capped at 104 for the five buttons.
			selZ = 100 + (by - menuCor[corNr][22]) / menuCor[corNr][23];
			if (selZ > 104)
				selZ = 104;
			bX = 0;
			bY = 65 + 58 * (selZ - 100);
			if (old != selZ)
				return true;
			return false;
		}
		// The map area leaves out the player column on the right and the market strip at the
		// bottom right.
		if (bx < getWidth() - 120
				&& (by < getHeight() - 64 || bx < getWidth() - 571)) {
			for (int j = 0; j < 5; j++) {
				if (fensterActive[j] && inFenster(bx, by, j))
					return false;
			}
			// Screen coordinates are turned into map coordinates before comparing with staedteXY.
			bx -= kartenPosXY[0];
			by -= kartenPosXY[1];

			for (int j = 0; j < staedteXY[kartenNr].length; j++) {
				if (inTown(bx, by, j)) {
					selZ = j;
					bX = staedteXY[kartenNr][j][0];
					bY = staedteXY[kartenNr][j][1] - 7;
					if (old != selZ)
						return true;
					return false;

				}
			}

		} else if (bx > getWidth() - 120) {
			// Cards are 100 pixels high from y 20; when checkBox rejects the point (empty seat or
			// left of the column edge), checkSel returns false at once.
			for (int i = spielerStart; i < anzMitSpieler; i++) {
				if (by > 20 + (i - spielerStart) * 100
						&& by < 120 + (i - spielerStart) * 100
						&& by < getHeight() - 64)
				{
					if (checkBox(i, i - spielerStart, bx, by) == false) {
						return false;
					}
				}
			}
		}
		if (old != selZ)
			return true;
		return false;
	}

	/**
	 * Sets selZ to 1000 + player·100 + part for the card at position pos: part 0 is the name, 1
	 * the city counter, 2 the money, 3 the row below the name, 10 + i plant slot i. Where regions
	 * overlap, later tests win, and bX, bY pick up the part's offset. Returns true whenever x is
	 * right of the column edge, even if no part matched.
	 */
	public boolean checkBox(int spieler, int pos, int x, int y) {

		System.out.println("ceck" + spieler + " " + pos);
		if (reihenfolge[spieler] == -1)
			return false;
		x = x - (getWidth() - 120);
		y = y - 20 - (pos * 100);
		bX = getWidth() - 120;
		bY = 20 + pos * 100;
		// From here on spieler holds a player id, not a seat.
		spieler = reihenfolge[spieler];
		if (x > 0) {
			if (x < 83 && y > 20 && y < 36) {
				selZ = 1000 + spieler * 100 + 3;
				bX += 0;
				bY += 20;

			}
			for (int i = 0; i < 4; i++) {
				if (kw[spieler][i] > -1 && x < 83 && y > 36 + i
						* 16
						&& y < 36 + i * 16 + 16) {

					selZ = 1000 + spieler * 100 + 10 + i;
					bX += 20;
					bY += 36 + i * 16;
				}
			}
			if (x < 56 && y < 16) {
				selZ = 1000 + spieler * 100;
				bX += 20;
				bY += 2;
			}
			if (x > 68 && x < 106 && y < 16) {
				selZ = 1000 + spieler * 100 + 1;
				bX += 68;
				bY += 2;
			}
			if (x > 85 && x < 117 && y > 45 && y < 61) {
				selZ = 1000 + spieler * 100 + 2;
				bX += 85;
				bY += 45;

			}
			return true;
		}
		return false;
	}

	/**
	 * Coordinates pass through master.convert before hit testing, as in every mouse handler here.
	 */
	public void mouseMoved(MouseEvent e) {
		boolean paint = false;
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		paint = checkSel(x, y);
		if (paint)
			repaint();
	}

	/**
	 * Leaving the panel hides any bubble.
	 */
	public void mouseExited(MouseEvent e) {
		selZ = -1;
		repaint();
	}

	/**
	 * Moves within 4 pixels of the press point are ignored so small jitters still count as clicks.
	 * A larger drag in window 1's token area moves the carried token icon, a drag after grabbing a
	 * window moves it, and any other drag in the map area pans the map.
	 */
	public void mouseDragged(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());

		if (!(downX0 - x <= 4 && downX0 - x >= -4 && downY0 - y <= 4 && downY0 - y >= -4)) {
			// Window 1's token area spans y 30 to 110 inside the window; only a token grabbed in
			// mousePressed (ceOffX above -1) follows the pointer. Any other drag sets noClick so
			// the release is not handled as a click.
			if (fensterActive[1] && x > feXY[1][0]
					&& x < feXY[1][0] + fensterXY[1][2] && y > feXY[1][1]
					&& y < feXY[1][1] + fensterXY[1][3]
					&& y > feXY[1][1] + 30 && y < feXY[1][1] + 110) {
				if (ceOffX > -1 && fensterActive[1] && x > feXY[1][0]
						&& x < feXY[1][0] + fensterXY[1][2] && y > feXY[1][1]
						&& y < feXY[1][1] + fensterXY[1][3]) {
					ceX = x - ceOffX;
					ceY = y - ceOffY;
					noClick = false;
				}
				repaint();
				return;
			} else
				noClick = true;

			// The grab offset saved in feXY[..][2] and [3] keeps the window at the same spot under
			// the pointer.
			if (dragWindow > -1) {
				feXY[dragWindow][0] = x - feXY[dragWindow][2];
				feXY[dragWindow][1] = y - feXY[dragWindow][3];
				repaint();
				return;
			}
			if (dragWindow == -1 && x < getWidth() - 120 && x > 60
					&& (y < getHeight() - 64 || x < getWidth() - 571)) {
				// Pans by the movement since the last drag event.
				kartenPosXY[0] -= (downX - x);
				kartenPosXY[1] -= (downY - y);

				// The clamps keep part of the map on screen: its right edge stays right of width -
				// 300, its bottom below height - 200, and its top-left corner at most 200 in. With
				// width 1000 and map width 1088 the x offset stays between -388 and 200.
				if (kartenPosXY[0] + kartenPosXY[2] < getWidth() - 300)
					kartenPosXY[0] = getWidth() - 300 - kartenPosXY[2];
				if (kartenPosXY[1] + kartenPosXY[3] < getHeight() - 200)
					kartenPosXY[1] = getHeight() - 200 - kartenPosXY[3];

				if (kartenPosXY[0] > 200)
					kartenPosXY[0] = 200;
				if (kartenPosXY[1] > 200)
					kartenPosXY[1] = 200;
			}
			downX = x;
			downY = y;
			repaint();
		}
	}

	/**
	 * Records the press point and clears noClick. In window 1's token area a press may pick up
	 * something: the token body starts a token move (swapRs) except in phase 11, and the
	 * burn-marker strip above a marked token starts a marker move (swapBurn). ceX, ceY and the
	 * grab offset set where the carried icon is drawn. Elsewhere in an open window the press
	 * starts dragging that window.
	 */
	public void mousePressed(MouseEvent e) {
		int i, k, j;
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		downX = x;
		downY = y;
		downX0 = x;
		downY0 = y;
		noClick = false;
		for (i = 0; i < 5; i++) {
			if (fensterActive[i] && x > feXY[i][0]
					&& x < feXY[i][0] + fensterXY[i][2] && y > feXY[i][1]
					&& y < feXY[i][1] + fensterXY[i][3]) {
				if (i == 1 && y > feXY[i][1] + 30 && y < feXY[i][1] + 110) {
					for (k = 0; k < 4; k++) {

						// Only our own plants that use resources offer tokens to pick up.
						if (managerSpieler == iAmId && kw[managerSpieler][k] > -1
								&& kraftwerke[kw[managerSpieler][k]][1] > 0) {
							// Tokens sit three per row, 21 pixels apart, with rows 24 pixels apart
							// and plant cards 86 pixels apart; j runs over both packed counts of
							// the slot.
							for (j = 0; j < (rohstoffe[managerSpieler][k][0] & 1023)
									+ (rohstoffe[managerSpieler][k][0] >> 10); j++) {

								if (swapRs == -1
										&& phase != 11
										&& x > feXY[i][0] + 38 + k * 86 + j
												% 3 * 21
										&& x < feXY[i][0] + 55 + k * 86 + j
												% 3 * 21
										&& y > feXY[i][1] + 54 + j / 3 * 24
										&& y < feXY[i][1] + 54 + j / 3 * 24
												+ 21) {

									swapRs = j;
									swapFrom = k;
									ceX = feXY[i][0] + 38 + k * 86 + j % 3
											* 21;
									ceY = feXY[i][1] + 54 + j / 3 * 24;
									ceOffX = x - ceX;
									ceOffY = y - ceY;
								}
								if (swapBurn == -1
										&& ((feuern[k] >> j) & 1) == 1
										&& x > feXY[i][0] + 38 + k * 86 + j
												% 3 * 21
										&& x < feXY[i][0] + 55 + k * 86 + j
												% 3 * 21
										&& y > feXY[i][1] + 41 + j / 3 * 24
										&& y < feXY[i][1] + 54 + j / 3 * 24) {
									swapBurn = j;
									swapFrom = k;
									ceX = feXY[i][0] + 38 + k * 86 + j % 3
											* 21;
									ceY = feXY[i][1] + 41 + j / 3 * 24;
									ceOffX = x - ceX;
									ceOffY = y - ceY;
								}
							}
						}
					}
					return;
				}

				// The grab offset is stored so mouseDragged can keep the window under the pointer.
				if (dragWindow == -1) {
					feXY[i][2] = x - feXY[i][0];
					feXY[i][3] = y - feXY[i][1];
					dragWindow = i;
					return;
				}
			}
		}
	}

	/**
	 * The auction window cannot be closed in phase 1, nor the plant window in phase 4.
	 */
	public boolean closePossible(int i) {
		if (phase == 1 && i == 0)
			return false;
		if (phase == 4 && i == 1)
			return false;
		return true;
	}

	/**
	 * The close button is a small square at the top-right corner: 15 by 17 pixels inset by 4 for
	 * windows 0 and 1, 15 by 15 at the corner for windows 2 to 4.
	 */
	public boolean closed(int x, int y, int i) {
		if (((i == 0 || i == 1) && x > feXY[i][0] + fensterXY[i][2] - 19
						&& x < feXY[i][0] + fensterXY[i][2] - 4
						&& y > feXY[i][1] + 4 && y < feXY[i][1] + 21)
				|| ((i == 2 || i == 4 || i == 3)
						&& x > feXY[i][0] + fensterXY[i][2] - 15
						&& x < feXY[i][0] + fensterXY[i][2]
						&& y > feXY[i][1] && y < feXY[i][1] + 15))
			return true;
		return false;
	}

	/**
	 * Strict bounds test against the window's current position and default size.
	 */
	public boolean inFenster(int x, int y, int i) {
		if (x > feXY[i][0] && x < feXY[i][0] + fensterXY[i][2] && y > feXY[i][1]
				&& y < feXY[i][1] + fensterXY[i][3])
			return true;
		return false;
	}

	/**
	 * Main click dispatcher. It tries regions in order and returns after the first one that
	 * handles the click: leave corner, end of a window drag, scroll arrows, player cards, open
	 * windows, left menu, cart confirm, cart, resource market, build confirm, map cities, header
	 * zones. After a drag that set noClick, only the leave corner and the end of a window drag are
	 * handled.
	 */
	public void mouseReleased(MouseEvent e) {
		System.out.println("backG.drawImage(rsImg[5],ceX,ceY,null);"+noClick);
		int i;
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());

		// The bottom-left corner sends the leave request even after a drag.
		if (x < 40 && y > getHeight() - 40)
			master.sendLeave();
		for (i = 0; i < 5; i++) {
			if (dragWindow == i)
				dragWindow = -1;
		}

		if (noClick)
			return;
		if (x > getWidth() - 75 && x < getWidth() - 45) {
			if (y > 2 && y < 22) {
				if (spielerStart > 0)
					spielerStart--;
				repaint();
				return;
			} else if (y > getHeight() - 86 && y < getHeight() - 66) {
				if (spielerStart < 3)
					spielerStart++;
				repaint();
				return;
			}
		}
		// A click on a card opens window 1 for that seat's player; y = 250 with spielerStart 1
		// gives seat 230/100 + 1 = 3.
		if (x > getWidth() - 120 && (y < getHeight() - 71)) {
			int s = (y - 20) / 100 + spielerStart;
			if (s > -1 && s < anzMitSpieler) {
				managerSpieler = reihenfolge[s];
				fensterActive[1] = true;
				repaint();
				return;
			}
		}

		for (i = 0; i < 5; i++) {
			if (dragWindow == i)
				dragWindow = -1;
			// A click inside an open window is used up by that window even when nothing in it
			// matches; windows are tried from 0 up, the reverse of paint order, so the one drawn
			// on top is tried first.
			if (fensterActive[i] && inFenster(x, y, i)) {
				if (closed(x, y, i) && closePossible(i)) {
					fensterActive[i] = false;

					repaint();
					return;
				}
				// Auction controls respond only to the player whose turn it is to bid.
				if (i == 0 && phase == 1 && iAmId == actBieter) {
					// A plant can be picked only while no bid is open, and the prepared price
					// starts at the plant's number.
					if (gebot[0] == -1) {
						for (int j = 0; j < kwMarkt.size(); j++) {
							if (x > feXY[i][0] + 16 + j % 4 * 87
									&& x < feXY[i][0] + 16 + j % 4 * 87 + 80
									&& y > feXY[i][1] + 8 + j / 4 * 87
									&& y < feXY[i][1] + 8 + j / 4 * 87 + 80
									&& (j < 4 || stufe == 2)) {

								int kwNr = kwMarkt.elementAt(j);
								preis[0] = kwNr;
								preis[1] = kraftwerke[kwNr][0];

							}
						}
					}
					// Minus stops one above the open bid, or at the plant's number when none is
					// open; plus stops at our money; the bid button sends only an amount we can
					// afford.
					if (preis[1] > -1) {
						if (x > feXY[i][0] + 103 && x < feXY[i][0] + 103 + 20
								&& y > feXY[i][1] + 232
								&& y < feXY[i][1] + 232 + 20
								&& ((gebot[0] > -1 && 1 + gebot[1] < preis[1]) || (gebot[0] == -1 && kraftwerke[preis[0]][0] < preis[1])))
							preis[1]--;

						if (x > feXY[i][0] + 161 && x < feXY[i][0] + 161 + 20
								&& y > feXY[i][1] + 232
								&& y < feXY[i][1] + 232 + 20
								&& geld[iAmId] > preis[1])
							preis[1]++;
						if (x > feXY[i][0] + 157 && x < feXY[i][0] + 157 + 25
								&& y > feXY[i][1] + 210
								&& y < feXY[i][1] + 210 + 25 && preis[0] > -1
								&& preis[1] <= geld[iAmId]) {

							sendGebot(0, preis[0], preis[1]);
						}
					}
					// Pass button; in round 0 it works only once a bid is open.
					if (x > feXY[i][0] + 112 && x < feXY[i][0] + 112 + 60
							&& y > feXY[i][1] + 273
							&& y < feXY[i][1] + 273 + 26
							&& (round > 0 || gebot[0] > -1)) {
						sendGebot(0, -1, -1);
					}
					repaint();
				}
				// Planning window: the reset button clears the cost lines, restores the budget
				// from our money and marks only cities we own; the arrows adjust the manual cost
				// line plan[3], which cannot go below 0.
				if (i == 2 && iAmId > -1) {
					if (x > feXY[i][0] + 30 && x < feXY[i][0] + 30 + 36
							&& y > feXY[i][1] + 110) {
						for (int j = 1; j < plan.length - 1; j++)
							plan[j] = 0;
						plan[plan.length - 1] = plan[0] = geld[iAmId];
						for (int j = 0; j < staedteXY[kartenNr].length; j++) {
							tempStadt[j] = false;
							// tempStadt[j] is cleared first because spielerDrin also reads it, so
							// the result reflects only real ownership.
							tempStadt[j] = spielerDrin(j);
						}
						repaint();
					}

					if (x > feXY[i][0] + 50 && x < feXY[i][0] + 50 + 14
							&& y > feXY[i][1] + 72 && y < feXY[i][1] + 72 + 14) {
						if (plan[3] > 0)
							plan[3]--;
						repaint();
					}

					if (x > feXY[i][0] + 84 && x < feXY[i][0] + 84 + 14
							&& y > feXY[i][1] + 72 && y < feXY[i][1] + 72 + 14) {
						plan[3]++;
						repaint();
					}
				}
				// Plant-window actions apply only when it shows our own plants.
				if (i == 1 && managerSpieler == iAmId) {
					if (phase == 10 && iAmPlaying) {
						for (int j = 0; j < kw[iAmId].length; j++) {
							if (x > feXY[i][0] + 31 + j * 87
									&& x < feXY[i][0] + 111 + j * 87
									&& y > feXY[i][1] + 125
									&& y < feXY[i][1] + 145) {

								// Clicking a slot's demolish label toggles the choice, and the
								// confirm button sends it.
								if (abriss != j && kw[iAmId][j] > -1)
									abriss = j;
								else
									abriss = -1;
								repaint();
								return;
							}
						}

						if (abriss > -1 && x > feXY[i][0] + 178
								&& x < feXY[i][0] + 220 && y > feXY[i][1] + 171
								&& y < feXY[i][1] + 198) {
							sendAbriss(1, abriss);
						}
					}
					// Discard phase: only tokens of slot rsWeg[1] can be toggled, never more than
					// rsWeg[0]; confirm sends the bitmask once exactly that many are chosen, e.g.
					// tokens 0 and 2 send 5.
					if (phase == 11 && iAmPlaying) {
						for (int k = 0; k < kw[iAmId].length; k++) {
							if (k == rsWeg[1]) {
								for (int j = 0; j < (rohstoffe[managerSpieler][k][0] & 1023)
										+ (rohstoffe[managerSpieler][k][0] >> 10); j++) {
									if (x > feXY[i][0] + 38 + k * 86 + j % 3
											* 21
											&& x < feXY[i][0] + 55 + k * 86 + j
													% 3 * 21
											&& y > feXY[i][1] + 41 + j / 3 * 24
											&& y < feXY[i][1] + 54 + j / 3 * 24) {
										if (((rsWegSend[1] >> j) & 1) == 0
												&& rsWegSend[0] < rsWeg[0]) {
											rsWegSend[1] |= 1 << j;
											rsWegSend[0]++;
										} else if (((rsWegSend[1] >> j) & 1) == 1) {
											rsWegSend[1] &= ~(1 << j);
											rsWegSend[0]--;
										}
									}
								}
							}
						}

						if (rsWegSend[0] == rsWeg[0]) {
							if (x > feXY[i][0] + 178 && x < feXY[i][0] + 220
									&& y > feXY[i][1] + 171
									&& y < feXY[i][1] + 198) {
								sendAbriss(1, rsWegSend[1]);
							}
						}
						repaint();
						return;
					}
					if (phase == 4 && iAmPlaying) {
						System.out.println("vor x " + x + " y " + y
								+ " feuern[0]" + feuern[0] + "feuern[1]"
								+ feuern[1]);
						for (int j = 0; j < kw[iAmId].length; j++) {
							if (x > feXY[i][0] + 31 + j * 87
									&& x < feXY[i][0] + 111 + j * 87
									&& y > feXY[i][1] + 149
									&& y < feXY[i][1] + 169) {
								// Clicking a slot's burn label marks its first kraftwerke[..][2]
								// tokens when the slot holds at least that many, or clears marks
								// already set; a plant burning 2 gets mask 3. Confirm sends all
								// four masks.
								if (feuern[j] == 0
										&& kw[iAmId][j] > -1
										&& (rohstoffe[iAmId][j][0] & 1023)
												+ ((rohstoffe[iAmId][j][0] >> 10) & 7) >= kraftwerke[kw[iAmId][j]][2]) {
									for (int k = 0; k < kraftwerke[kw[iAmId][j]][2]; k++)
										feuern[j] |= 1 << k;
								} else if (feuern[j] > 0) {
									feuern[j] = 0;
								}
								repaint();
								return;
							}
						}
						if (x > feXY[i][0] + 178 && x < feXY[i][0] + 220
								&& y > feXY[i][1] + 171
								&& y < feXY[i][1] + 198) {
							sendFeuern(0, feuern[0], feuern[1], feuern[2],
									feuern[3]);
							return;
						}
					}

					// Release of a carried item: a token dropped on a plant card (80 by 80)
					// requests a move to that slot, and a marker dropped on an unmarked token of
					// the same plant moves the mark there. All drag state is cleared afterwards
					// either way.
					if (y > feXY[i][1] + 30 && ceOffX > -1) {
						if (i == 1 && y > feXY[i][1] + 30) {
							for (int k = 0; k < 4; k++) {
								if (kw[managerSpieler][k] > -1
										&& kraftwerke[kw[managerSpieler][k]][1] > 0
										&& swapRs > -1
										&& x > feXY[i][0] + 32 + k * 86
										&& x < feXY[i][0] + 112 + k * 86
										&& y > feXY[i][1] + 34
										&& y < feXY[i][1] + 114) {

									swapTo = k;
									System.out.println("rs verschieben swapTo"
											+ swapTo);
									sendRsTausch(2, swapFrom, swapTo, swapRs);

								}
								for (int j = 0; j < (rohstoffe[managerSpieler][k][0] & 1023)
										+ (rohstoffe[managerSpieler][k][0] >> 10); j++) {

									if (((feuern[k] >> j) & 1) == 0
											&& swapFrom == k
											&& x > feXY[i][0] + 38 + k * 86 + j
													% 3 * 21
											&& x < feXY[i][0] + 55 + k * 86 + j
													% 3 * 21
											&& y > feXY[i][1] + 41 + j / 3 * 24
											&& y < feXY[i][1] + 54 + j / 3 * 24) {
										feuern[k] |= 1 << j;

										feuern[k] &= ~(1 << swapBurn);
									}
								}
							}
						}

						ceOffX = -1;
						ceOffY = -1;
						swapRs = -1;
						swapFrom = -1;
						swapTo = -1;
						swapBurn = -1;
						repaint();
						return;
					}
					repaint();
					return;

				}
				return;
			}
		}
		// Left menu: the button index, capped at 4, opens the window with that index at its
		// default position, refreshed for the current width; window 1 then shows our own plants
		// and window 2 starts a fresh plan.
		int corNr = (kartenNr == 4 ? 1 : 0);
		if (x < menuCor[corNr][8]
				&& y < menuCor[corNr][21]) {
			int wo = (y - menuCor[corNr][22]) / menuCor[corNr][23];
			 if (wo > 4)
			 wo = 4;
			fensterActive[wo] = true;
			fensterXY[3][0] = getWidth() - 275;
			fensterXY[4][0] = getWidth() - 225;
			fensterXY[2][0] = getWidth() - 225;
			feXY[wo][0] = fensterXY[wo][0];
			feXY[wo][1] = fensterXY[wo][1];
			if (wo == 1)
				managerSpieler = iAmId;
			if (wo == 2 && iAmId > -1) {
				for (int j = 1; j < plan.length - 1; j++)
					plan[j] = 0;
				plan[plan.length - 1] = plan[0] = geld[iAmId];
				for (int j = 0; j < staedteXY[kartenNr].length; j++) {
					tempStadt[j] = false;
					tempStadt[j] = spielerDrin(j);
				}
			}
			repaint();
			return;
		}
		// Cart confirm, only in phase 2 on our turn, sends the four cart counts with action 0.
		if (x > getWidth() - 159 && x < getWidth() - 125
				&& y < getHeight() - 139 && y > getHeight() - 139 - 25
				&& phase == 2 && iAmPlaying) {
			sendRsKauf(0, kaufRs[0], kaufRs[1], kaufRs[2], kaufRs[3]);
			return;
		}
		// A click in the cart grid (5 per row, cells 20 by 25) removes the token drawn in that
		// cell. The cell index r is mapped to a kind by summing cart counts in order: with kaufRs
		// {2, 3, 0, 0} and r = 3 the sum goes from 2 to 5, which exceeds 3, so one unit of kind 1
		// is removed.
		if (x > getWidth() - 235 && x < getWidth() - 125
				&& y < getHeight() - 64 && y > getHeight() - 64 - 70
				&& phase == 2 && iAmPlaying) {
			x -= getWidth() - 235;
			y -= getHeight() - 134;
			int z = y / 25, s = x / 20, sum = 0, r = z * 5 + s;
			int c = 0;
			// This local counts cart tokens and hides the field kaufSum, which holds the cart's
			// price.
			int kaufSum = kaufRs[0] + kaufRs[1] + kaufRs[2] + kaufRs[3];
			if (z < 0)
				return;
			if (r >= kaufSum)
				return;

			sum = kaufRs[c];
			for (c++; sum <= r && c < 4; sum += kaufRs[c], c++)
				;
			if (c < 5 && sum <= kaufSum)
				removeRS(c - 1);
			repaint();
			return;
		}
		// Resource market strip of nine boxes spaced 63 pixels apart from the right; each hit is
		// turned into box-local coordinates. A click adds that position's price to plan[1] when
		// the planning window is open, and buys a unit only when the clicked position is the
		// cheapest one still in stock.
		if (x > getWidth() - 571 && y > getHeight() - 64) {
			for (int box = 0; box < 9; box++) {
				if (x > getWidth() - 57 - (8 - box) * 63 - (8 - box) / 2
						&& x < getWidth() + 8 - (8 - box) * 63 - (8 - box) / 2) {
					x -= getWidth() - 57 - (8 - box) * 63 - (8 - box) / 2;
					y -= getHeight() - 59;
					// Box 8 holds positions 1 to 4 of the fourth kind, priced preise[1][0] to [3].
					if (box == 8) {
						for (i = 4; i > 0; i--) {// mitte von oben nach unten
							if (x > 1 + i % 2 * 24 && x < 21 + i % 2 * 24
									&& y > 4 + (4 - i) / 2 * 30
									&& y < 24 + (4 - i) / 2 * 30) {
								if (fensterActive[2])
									plan[1] += preise[1][i - 1];
								if (bestand[3] - kaufRs[3] == i
										&& phase == 2 && iAmPlaying)
									addRS(3);
							}
						}
						continue;
					}
					// Boxes 0 to 7 hold three positions of each of the first three kinds; i is
					// 1-based here, so box 7 covers positions 3 to 1 and box 0 positions 24 to 22.
					for (int j = 0; j < 3; j++)
						for (i = (8 - box) * 3; i > (7 - box) * 3; i--) {// mitte von oben nach unten
							if (x > rsKor[j][(24 - i) % 3][0]
									&& x < rsKor[j][(24 - i) % 3][0]
											+ rsKor[3][j][0]
									&& y > rsKor[j][(24 - i) % 3][1]
									&& y < rsKor[j][(24 - i) % 3][1]
											+ rsKor[3][j][1]) {
								if (fensterActive[2])
									plan[1] += preise[0][i - 1];

								if (bestand[j] - kaufRs[j] == i
										&& phase == 2 && iAmPlaying)
									addRS(j);
							}
						}
					// Each of those boxes also holds position 12 - box of the fourth kind; box 0
					// holds position 12, priced preise[1][11].
					if (x > rsKor[1][3][0]
							&& x < rsKor[1][3][0] + rsKor[3][3][0]
							&& y > rsKor[1][3][1]
							&& y < rsKor[1][3][1] + rsKor[3][3][1]) {

						if (fensterActive[2])
							plan[1] += preise[1][12 - 1 - box];
						if (bestand[3] - kaufRs[3] == 12 - box
								&& phase == 2 && iAmPlaying)
							addRS(3);
					}
				}
			}
			repaint();
			return;
		}

		// Build confirm, only in phase 3 on our turn, sends action 1.
		if (x > getWidth() - 159 && x < getWidth() - 125
				&& y < getHeight() - 139 && y > getHeight() - 139 - 25
				&& phase == 3 && iAmPlaying) {
			sendBauen(1, 0);
			return;
		}

		// Map click: in phase 3 on our turn a city whose filled slots do not exceed stufe sends a
		// build request; with the planning window open it instead adds the connection cost and
		// marks the city in tempStadt.
		if (x < getWidth() - 75
				&& (y < getHeight() - 64 || x < getWidth() - 571)) {
			x -= kartenPosXY[0];
			y -= kartenPosXY[1];

			for (int j = 0; j < staedteXY[kartenNr].length; j++) {
				if (fensterActive[2] == false && inTown(x, y, j)
						&& anzAnschluesse(j) <= stufe && phase == 3
						&& iAmPlaying)
					sendBauen(0, j);
				if (fensterActive[2] && inTown(x, y, j) && iAmId > -1) {// plan
					int k = getAnschlussKosten(j);
					// Unreachable cities come back with at least 1000000 and add nothing.
					if (k < 100000)
						plan[2] += k;
					tempStadt[j] = true;
					repaint();
				}
			}

		}
		// The map 4 header zones open external pages through master.showDocument.
		if (advert && kartenNr == 4 && x > getWidth() - 125 - 197
				&& y > 0 && x < getWidth() - 125 && y < 60) {
			master.showDocument(
					"http://www.sponsor.example/index.jsp",
					"Document");
		}
		if (advert && kartenNr == 4 && x > 230 && y > 0 && x < myWidth() - 430
				&& y < 60) {
			master.showDocument(
					"http://www.portal.example/Magazin/?p=342",
					"Document");
		}
	}

	/**
	 * Adds one unit of kind r to the cart and its price: the unit comes from position stock minus
	 * new cart count, so with stock 24 and an empty cart it is position 23 at price 1.
	 */
	public void addRS(int r) {
		kaufSum = kaufSum
				+ preise[(r < 3 ? 0 : 1)][bestand[r] - ++kaufRs[r]];
	}

	/**
	 * Reverses addRS: the index is read before the decrement, so it is the position the last addRS
	 * used.
	 */
	public void removeRS(int r) {
		kaufSum = kaufSum
				- preise[(r < 3 ? 0 : 1)][bestand[r] - kaufRs[r]--];
	}

	/**
	 * True when the city is in play and we own a slot there or it is marked in tempStadt; a city
	 * not in play gives false.
	 */
	boolean spielerDrin(int stadt) {
		int i;
		if (stadtAktiv[stadt]) {
			for (i = 0; i < 3; i++) {
				if (staedte[stadt][i] == iAmId || tempStadt[stadt])
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Filled slots of an active city; a city not in play reports 3, the full count.
	 */
	int anzSpielerDrin(int stadt) {
		int i;
		if (stadtAktiv[stadt]) {
			for (i = 0; i < 3; i++) {
				if (staedte[stadt][i] == -1)
					return i;
			}
			return 3;
		}
		return 3;
	}

	/**
	 * Counts the cities marked in the planning window.
	 */
	int anzTemp() {
		int c = 0;
		for (int i = 0; i < staedteXY[kartenNr].length; i++)
			if (tempStadt[i])
				c++;
		return c;
	}

	/**
	 * Planned cost for us to connect city s. With no owned and no planned cities it costs 10.
	 * Otherwise it is the shortest dist to any city we own or planned, plus 10, plus 5 per filled
	 * slot: distance 12 with one occupant gives 27. With no such city the start value 1000000
	 * stays. Needs iAmId above -1.
	 */
	int getAnschlussKosten(int s) {
		if (anzStaedte[iAmId][0] + anzTemp() == 0)
			return 10;
		int c1 = anzSpielerDrin(s);
		c1 *= 5;
		int weg = 1000000;
		for (int i = 0; i < staedteXY[kartenNr].length; i++)
			if (dist[s][i] < weg && spielerDrin(i))
				weg = dist[s][i];
		return weg + 10 + c1;
	}

	/**
	 * Draws the panel back to front into backG: background tiles, the cached map, player cards
	 * with scroll arrows, market strip, menu and header with stage, phase and current player, the
	 * cart or build-cost box on our turn, market boxes, hover bubble, windows, message box,
	 * carried icon and finally the base image at bottom left. The map image is rebuilt first when
	 * newData is set.
	 */
	protected void paintComponent(Graphics g) {
		backG = g.create();
		backG.setClip(g.getClip());
		backG.setFont(baseFont);
		FontMetrics fmb;
		if (newData)
			buildUpFieldImg();
		backG.setFont(baseFont);
		fmb = backG.getFontMetrics();
		// Tiles of 128 by 96 align to the map offset so they scroll with it, and are drawn only
		// where they are not fully under the map; an x offset of 50 starts tiling at 50 % 128 -
		// 128 = -78.
		for (int x1 = kartenPosXY[0] % 128 - 128; x1 < getWidth(); x1 += 128) {
			for (int y1 = kartenPosXY[1] % 96 - 96; y1 < getHeight(); y1 += 96) {
				if (x1 < kartenPosXY[0]
						|| x1 >= kartenPosXY[0] + kartenPosXY[2] - 128
						|| y1 < kartenPosXY[1]
						|| y1 >= kartenPosXY[1] + kartenPosXY[3] - 96)
					backG.drawImage(funkenschlagImg[2], x1, y1, null);
			}
		}
		if (playField != null)
			backG.drawImage(playField, kartenPosXY[0], kartenPosXY[1], null);
		int last = 0;
		backG.drawImage(randImg[0], getWidth() - 125, 0, null);
		// A card fits while its bottom, 120 + n·100, stays above height - 71; last keeps the final
		// drawn seat to decide the down arrow.
		for (int i = spielerStart; i < anzMitSpieler; i++) {
			if (120 + (i - spielerStart) * 100 < getHeight() - 71) {
				drawBox(20 + (i - spielerStart) * 100, i - spielerStart, i);
				last = i;
			}
		}
		int corTyp = (kartenNr == 4 ? 1 : 0);
		if (spielerStart > 0) {
			backG.drawImage(randImg[8], getWidth() + menuCor[corTyp][0],
					menuCor[corTyp][1], null);
		}
		if (last < anzMitSpieler - 1) {
			backG.drawImage(randImg[9], getWidth() + menuCor[corTyp][2],
					getHeight() + menuCor[corTyp][3], null);
		}
		backG.drawImage(funkenschlagImg[3], getWidth() + menuCor[corTyp][4],
				getHeight() + menuCor[corTyp][5], null);
		backG.drawImage(funkenschlagImg[15], menuCor[corTyp][6],
				menuCor[corTyp][7], null);
		// Row 0 draws the header image at the menu position; map 4 draws the second set's logo at
		// the right and fills the header band.
		if (corTyp == 0) {
			backG.drawImage(funkenschlagImg[18], menuCor[corTyp][8],
					menuCor[corTyp][9], null);
		} else {
			backG.setColor(new Color(0x000099));
			backG.drawImage(funkenschlagImg[18], getWidth() - 125 - 197, 0,
					null);
			backG.fillRect(105, 0, getWidth() - 125 - 197 - 100, 60);
			backG.setColor(new Color(0xE7EAF5));
			backG.fillRect(105, 0, 110, 60);
			backG.setColor(new Color(0x000099));
		}
		backG.drawString("" + (stufe + 1), menuCor[corTyp][10],
				menuCor[corTyp][11] - 0);
		backG.drawString("" +
				(phase + 1), menuCor[corTyp][12],
				menuCor[corTyp][13] - 0);
		if (corTyp == 0) {

			backG.setColor(Color.black);

			backG.setColor(Color.white);
			if(currentPlayer > -1)
			backG.drawString(
					spielerName[currentPlayer],
					menuCor[corTyp][14]
							- (corTyp == 0 ? fmb
									.stringWidth(spielerName[currentPlayer]) / 2
									: 0),
					menuCor[corTyp][15] - 0);
			backG.setFont(infoFont);
			fmb = backG.getFontMetrics();
			// Before the game runs the first phase text is shown, centred by the width of the
			// current phase's text.
			if (laufendesSpiel) {
				backG.drawString(
						phasenString[phase],
						menuCor[corTyp][16]
								- (corTyp == 0 ? fmb
										.stringWidth(phasenString[phase]) / 2
										: 0) - 0, menuCor[corTyp][17]);
			} else
				backG.drawString(
						phasenString[0],
						menuCor[corTyp][16]
								- (corTyp == 0 ? fmb
										.stringWidth(phasenString[phase]) / 2
										: 0) - 0, menuCor[corTyp][17]);
			backG.setFont(baseFont);
			backG.setColor(Color.black);
			fmb = backG.getFontMetrics();
		} else {
			backG.setColor(Color.white);
			if (myWidth() > 810) {
				if (advert) {
					backG.setFont(sloganFont);
					backG.drawString("Funkenschlag Sponsor-Edition Gewinnspiel",
							menuCor[corTyp][18], menuCor[corTyp][19]);
					backG.setFont(baseFont);
					backG.drawString(
							"Vom 14.12.-18.01 mitspielen und einen von 20 Preisen gewinnen!",
							menuCor[corTyp][24], menuCor[corTyp][25]);
				} else {
					backG.setFont(sloganFont);
					backG.drawString("Funkenschlag Sponsor-Edition",
							menuCor[corTyp][18], menuCor[corTyp][19]);
					backG.setFont(baseFont);
					backG.drawString("Werden Sie Energiemanager in Baden-Württemberg",
							menuCor[corTyp][24], menuCor[corTyp][25]);
				}
			}
			backG.setFont(baseFont);
			backG.setColor(new Color(0x000099));
			if(currentPlayer > -1)
			backG.drawString(
					spielerName[currentPlayer],
					menuCor[corTyp][14]
							- (corTyp == 0 ? fmb
									.stringWidth(spielerName[currentPlayer]) / 2
									: 0),
					menuCor[corTyp][11]);
			if (laufendesSpiel) {
				backG.drawString(
						phasenString[phase],
						menuCor[corTyp][16]
								- (corTyp == 0 ? fmb
										.stringWidth(phasenString[phase]) / 2
										: 0),
						menuCor[corTyp][13]);
			} else
				backG.drawString(
						phasenString[0],
						menuCor[corTyp][16]
								- (corTyp == 0 ? fmb.stringWidth(phasenString[phase]) / 2
										: 0),
						menuCor[corTyp][13]);
		}
		// Cart tokens go five per row in kind order, the same cell order mouseReleased uses to map
		// a click back to a kind.
		if (phase == 2 && iAmPlaying) {
			String s = "";
			backG.drawImage(funkenschlagImg[4], getWidth() - 245,
					getHeight() - 164, null);
			int c = 0;
			s = "" + kaufSum;
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < kaufRs[i]; j++) {
					backG.drawImage(rsImg[i], getWidth() - 235 + c % 5 * 20,
							getHeight() - 134 + c++ / 5 * 25, null);
				}
			}
			int bw = fmb.stringWidth(s);
			backG.drawString(s, getWidth() - 145 - bw / 2, getHeight() - 74);
		}

		if (phase == 3 && iAmPlaying) {
			String s = "";
			backG.drawImage(funkenschlagImg[16], getWidth() - 245,
					getHeight() - 164, null);
			s = "" + baukosten[iAmId];
			int bw = fmb.stringWidth(s);
			backG.drawString(s, getWidth() - 145 - bw / 2, getHeight() - 74);
		}

		// Boxes draw from 8 down to 0, then the bubble and the windows, from 4 down to 0, so
		// window 0 ends up on top.
		for (int i = 8; i > -1; i--) {
			drawRsBox(i);
		}
		drawBubble(bX, bY, selZ);
		for (int i = 4; i > -1; i--) {
			if (fensterActive[i])
				drawFenster(feXY[i][0], feXY[i][1], i);

		}
		String s = "";
		if (meldungsCount > 0) {
			// meldung[0] selects the text. Most payloads pack a player id in the low 10 bits and a
			// number above; type 2 packs the player in 3 bits, a number in the next 7, and four
			// 6-bit resource counts from bit 10, drawn as tokens 14 per row.
			if (meldung[0] > -1) {
				backG.setFont(fensterFont);
				backG.setColor(Color.black);
				fmb = backG.getFontMetrics();
				int offY = 65;
				// A plant exchange uses the larger box and shows both plants from kwWechsel.
				if (kwWechsel[0] > -1 || kwWechsel[1] > -1) {
					backG.drawImage(funkenschlagImg[14], getWidth() / 2 - 150,
							getHeight() / 2 - 90, null);
				} else {
					backG.drawImage(funkenschlagImg[17], getWidth() / 2 - 150,
							getHeight() / 2 - 50, null);
					offY = 40;
				}
				if (kwWechsel[0] > -1)
					backG.drawImage(kwImg[kwWechsel[0]], getWidth() / 2 - 150
							+ 204, getHeight() / 2 - 90 + 17, null);
				if (kwWechsel[1] > -1)
					backG.drawImage(kwImg[kwWechsel[1]],
							getWidth() / 2 - 150 + 13, getHeight() / 2 - 90
									+ 17, null);
				if (meldung[0] == 0) {
					s = spielerName[meldung[1] & 1023] + " "
							+ localStrings[0];
				}
				if (meldung[0] == 5) {
					s = localStrings[1];
				}
				if (meldung[0] == 6) {
					s = localStrings[2];
				}
				if (meldung[0] == 7) {
					s =  localStrings[3] + " " + (meldung[1] & 1023)
							+ ((meldung[1] & 1023) == 2 ? ( ": "+localStrings[4]) : ( ": "+localStrings[5]))
							+ " " + localStrings[6];
				}
				if (meldung[0] == 4) {
					s = spielerName[meldung[1] & 1023] + " "
							+ localStrings[7] + " " + (meldung[1] >> 10)
							+ " " + localStrings[8];
				}
				if (meldung[0] == 3) {
					s = spielerName[meldung[1] & 1023] + " "
							+ localStrings[9] + " " + (meldung[1] >> 10) + " "
							+ localStrings[10];
				}
				if (meldung[0] == 2) {
					s = spielerName[meldung[1] & 7] + " "+localStrings[11]+" "
							+ ((meldung[1] >> 3) & 127) + " "
							+ localStrings[10];
					int c = 0;
					for (int i = 0; i < 4; i++)
						for (int j = 0; j < ((meldung[1] >> (10 + i * 6)) & 63); j++) {
							backG.drawImage(
									rsImg[i],
									getWidth() / 2 - 140 + c % 14 * 20,
									getHeight() / 2 - 40 + c++ / 14 * 18, null);
						}

				}
				int bw = fmb.stringWidth(s);
				backG.drawString(s, getWidth() / 2 - bw / 2, getHeight() / 2
						+ offY);
			}
		}
		// The carried token is drawn with the kind getRs reports; the carried marker uses the
		// phase 4 burn image or the other marker image.
		if (swapRs != -1
				&& getRs(iAmId, swapFrom, swapRs) > -1) {
			backG.drawImage(rsImg[rsTyp(getRs(iAmId, swapFrom, swapRs))],
					ceX, ceY, null);
		}
		if (swapBurn != -1) {

			if (phase == 4)
				backG.drawImage(rsImg[5], ceX, ceY, null);
			else
				backG.drawImage(rsImg[4], ceX, ceY, null);
		}
		// The base image sits in the bottom-left corner, where a release sends the leave request.
		backG.drawImage(master.baseImage[0], 2, getHeight() - 42, this);
		backG.dispose();
	}

	/**
	 * Type code of token wo on plant slot von of player curPl. Single-kind plants return their
	 * code for any index; mixed plants (code 3) give 1 below the low count, 2 for the following
	 * second-kind tokens, and -1 beyond. With packed value 1026 (2 of kind 1, 1 of kind 2) indices
	 * 0 and 1 give 1, index 2 gives 2 and index 3 gives -1.
	 */
	public int getRs(int curPl, int von, int wo) {
		if (kraftwerke[kw[curPl][von]][1] != 3)
			return kraftwerke[kw[curPl][von]][1];
		if ((rohstoffe[curPl][von][0] & 1023) > wo)
			return 1;
		else if (((rohstoffe[curPl][von][0] >> 10) + (rohstoffe[curPl][von][0] & 1023)) > wo)
			return 2;
		return -1;
	}

	/**
	 * Recreates playField at the map's size, then draws the map picture, an overlay on cities not
	 * in play (hausImg[7] in standalone mode, else hausImg[6]) and one house per filled slot in
	 * the owner's image. Slots 0, 1 and 2 sit above, lower left and lower right of the centre; map
	 * 3 lines them up in a row. Clearing newData at the end stops further rebuilds until new data
	 * arrives.
	 */
	public void buildUpFieldImg() {

		if (playField != null) {
			playField.flush();
			playField = null;
		}
		// Retries until master.createImage returns an image.
		while (playField == null)
			playField = master.createImage(kartenPosXY[2], kartenPosXY[3]);
		Graphics back = playField.getGraphics();
		back.drawImage(kartenImg[kartenNr], 0, 0, null);
		int off = 0, hausOff = 6, bild = hausOff;
		if (Client.standAlone)
			bild++;
		for (int j = 0; j < staedteXY[kartenNr].length; j++) {
			if (stadtAktiv[j] == false)
				back.drawImage(hausImg[bild],
						staedteXY[kartenNr][j][0] - 38 + off,
						staedteXY[kartenNr][j][1] - 30 + off, null);
			for (int i = 0; i < anzAnschluesse(j); i++) {
				if (staedte[j][i] < mitsp) {
					if (kartenNr != 3)
						back.drawImage(hausImg[staedte[j][i]],
								staedteXY[kartenNr][j][0] - 11 + off
										+ (i == 0 ? 0 : (i == 1 ? (-10) : 10)),
								staedteXY[kartenNr][j][1] - 18 + off
										+ (i == 0 ? (-10) : 10), null);
					else
						back.drawImage(hausImg[staedte[j][i]],
								staedteXY[kartenNr][j][0] + (i == 0 ? -42 : (i == 1 ? -14: 14)), staedteXY[kartenNr][j][1] - 14,
								null);
				}
			}
		}

		back.dispose();
		newData = false;

	}

	/**
	 * Label for the plant's type code; -1 and codes without a label give an empty string.
	 */
	public String kw2Typ(int t) {
		if (t == -1)
			return "";
		if (kraftwerke[t][1] == 0)
			return localStrings[12];
		if (kraftwerke[t][1] == 1)
			return localStrings[13];
		if (kraftwerke[t][1] == 2)
			return localStrings[14];
		if (kraftwerke[t][1] == 3)
			return localStrings[15];
		if (kraftwerke[t][1] == 4)
			return localStrings[16];
		if (kraftwerke[t][1] == 8)
			return localStrings[17];
		return "";
	}

	/**
	 * randImg index of a plant's tab image: codes 0 to 4 map to 2 to 6, any other code to 7.
	 */
	public int kw2Pic(int t) {
		if (kraftwerke[t][1] < 5)
			return kraftwerke[t][1] + 2;
		return 7;
	}

	/**
	 * Index of the lowest set bit among bits 0 to 3, used as rsImg index: 1 gives 0, 2 gives 1, 4
	 * gives 2, 8 gives 3, mixed 3 gives 0, and 0 gives -1.
	 */
	public int rsTyp(int k) {
		for (int i = 0; i < 4; i++) {
			if (((k >> i) & 1) == 1)
				return i;
		}
		return -1;
	}

	/**
	 * Draws the unsold stock of one market box with the same geometry as the click test in
	 * mouseReleased; positions are 0-based here, so a unit appears at position i when remaining
	 * stock exceeds i. The cart is subtracted, so units added to it vanish from the market at
	 * once.
	 */
	public void drawRsBox(int box) {
		// Boxes lie 63 pixels apart plus one pixel every second box, counted from the right; box 8
		// is rightmost.
		int x = getWidth() - 57 - (8 - box) * 63 - (8 - box) / 2;
		int y = getHeight() - 59;
		if (box == 8) {
			for (int i = 0; i < 4; i++) {// mitte von oben nach unten
				if (bestand[3] - kaufRs[3] > i)
					backG.drawImage(rsImg[3],
							x + 3 + (i + 1) % 2 * 24, y + 6 + (3 - i)
									/ 2 * 30, null);
			}
			return;
		}
		for (int j = 0; j < 3; j++)
			for (int i = (8 - box) * 3 - 1; i >= (8 - box) * 3 - 3; i--) {// mitte von oben nach unten
				if (bestand[j] - kaufRs[j] > i)
					backG.drawImage(rsImg[j], x + rsKor[j][(23 - i) % 3][0], y
							+ rsKor[j][(23 - i) % 3][1], null);
			}
		if (bestand[3] - kaufRs[3] > 12 - 1 - box)
			backG.drawImage(rsImg[3], x + rsKor[1][3][0], y
					+ rsKor[1][3][1], null);
	}

	/**
	 * Draws the card for seat spieler in slot pos. It shows the background, colour square and one
	 * row per plant with its number, value and stored/capacity, where capacity is twice the firing
	 * need. Then come the name, the city counter and, on our own card or before the game runs, the
	 * money.
	 */
	public void drawBox(int y, int pos, int spieler) {
		int i, bw = 0;
		int off = 122;
		String s = "";
		backG.setFont(baseFont);
		FontMetrics fmb = backG.getFontMetrics();
		backG.drawImage(randImg[1], getWidth() - off, 20 + pos * 100, null); // rechts hintergrund
		if (reihenfolge[spieler] == -1)
			return;
		backG.setColor(cols[reihenfolge[spieler]]);
		backG.fillRect(getWidth() - off + 84, 84 + pos * 100, 34, 34);
		for (i = 0; i < 4; i++)
		{
			if (kw[reihenfolge[spieler]][i] > -1) {
				if (kraftwerke[kw[reihenfolge[spieler]][i]][1] > 0
						&& kraftwerke[kw[reihenfolge[spieler]][i]][1] < 4) // farbe des textes abhängig vom kw
					backG.setColor(Color.white);
				else
					backG.setColor(Color.black);
				backG.drawImage(
						randImg[kw2Pic(kw[reihenfolge[spieler]][i])],
						getWidth() - off, 56 + pos * 100 + 16 * i, null);
				s = "" + kraftwerke[kw[reihenfolge[spieler]][i]][0];
				bw = fmb.stringWidth(s);
				backG.drawString(s, getWidth() - off + 6 - bw / 2, 70 + pos * 100
						+ 16 * i);
				s = "" + kraftwerke[kw[reihenfolge[spieler]][i]][3];
				bw = fmb.stringWidth(s);
				backG.drawString(s, getWidth() - off + 34 - bw / 2, 70 + pos * 100
						+ 16 * i);
				s = "" + ((rohstoffe[reihenfolge[spieler]][i][0] & 1023)
						+ ((rohstoffe[reihenfolge[spieler]][i][0] >> 10) & 7))
						+ "/" + 2 * kraftwerke[kw[reihenfolge[spieler]][i]][2];
				bw = fmb.stringWidth(s);
				backG.drawString(s, getWidth() - off + 66 - bw / 2, 70 + pos * 100
						+ 16 * i);
			}
		}
		backG.setColor(Color.black);
		s = spielerName[reihenfolge[spieler]];
		// Asterisks mark who acts: the current player outside the auction, the active bidder in
		// phase 1.
		if (phase != 1 && reihenfolge[spieler] == currentPlayer)
			s = "*" + s + "*";
		if (phase == 1 && reihenfolge[spieler] == actBieter) {
			s = "*" + s + "*";
		}
		bw = fmb.stringWidth(s);
		// Names wider than 56 pixels are clipped to that width.
		if (bw > 56)
			drawClippedString(backG, s, getWidth() - off + 2, 20 + pos * 100 + 14,
					56, 12);
		else
			backG.drawString(s, getWidth() - off + 30 - bw / 2, 20 + pos * 100 + 14);
		s = "" + anzStaedte[reihenfolge[spieler]][1] + "/"
				+ anzStaedte[reihenfolge[spieler]][0];
		bw = fmb.stringWidth(s);
		backG.drawString(s, getWidth() - off + 86 - bw / 2, 20 + pos * 100 + 14);

		if (iAmId == reihenfolge[spieler] || laufendesSpiel == false) {
			s = "" + geld[reihenfolge[spieler]];
			bw = fmb.stringWidth(s);
			backG.drawString(s, getWidth() - off + 102 - bw / 2, 20 + pos * 100 + 55);
		}
	}

	/**
	 * Draws window f at x, y when open and master.to.display is set, from image funkenschlagImg[5
	 * + f], which for window 4 is shifted by player count minus 2. Window 0 shows the market,
	 * stack size, bidder lists and prepared bid; window 1 the manager player's plants with tokens,
	 * burn and discard marks; window 2 the plan lines.
	 */
	public void drawFenster(int x, int y, int f) {
		FontMetrics fmb;
		if (fensterActive[f] && master.to.display) {
			backG.setFont(fensterFont);
			backG.setColor(Color.black);
			fmb = backG.getFontMetrics();
			int m = 0;
			if (f == 4)
				m = anzMitSpieler - 2;
			backG.drawImage(funkenschlagImg[5 + f + m], x, y, null);
			if (f == 0) {
				for (int i = 0; i < kwMarkt.size(); i++) {
					if (kwMarkt.elementAt(i) > -1) {
						backG.drawImage(kwImg[kwMarkt.elementAt(i)], x + 16
								+ i % 4 * 87, y + 8 + i / 4 * 87, null);
						// In standalone mode before stage 2 the second market row is covered with
						// kwImg's second-to-last image, matching the click rule that allows only
						// the first four.
						if (Client.standAlone == true && stufe < 2 && i > 3) {
							backG.drawImage(kwImg[kwImg.length - 2], x + 16 + i
									% 4 * 87, y + 8 + i / 4 * 87, null);

						}
					}
				}
				int bw = 0;

				bw = fmb.stringWidth("" + kwStapelSize);
				backG.drawString("" + kwStapelSize, x + 116 - bw / 2, y + 222);

				bw = fmb.stringWidth(localStrings[18]);
				backG.drawString(localStrings[18], x + 230 - bw / 2,  y + 198);
				bw = fmb.stringWidth(localStrings[19]);
				backG.drawString(localStrings[19], x + 317 - bw / 2,  y + 198);

				for (int i = 0; i < bieter.size(); i++) {
					bw = fmb.stringWidth(spielerName[bieter.elementAt(i)]);
					backG.drawString(spielerName[bieter.elementAt(i)], x + 230
							- bw / 2, y + 217 + i * 19);
				}
				for (int i = 0; i < drin.size(); i++) {
					bw = fmb.stringWidth(spielerName[drin.elementAt(i)]);
					backG.drawString(spielerName[drin.elementAt(i)], x + 317
							- bw / 2, y + 217 + i * 19);
				}
				if (actBieter > -1) {
					bw = fmb
							.stringWidth("" + spielerName[actBieter]);
					backG.drawString("" + spielerName[actBieter], x + 143 - bw / 2, y
							+ 198);
				}
				if (preis[0] > -1) {
					backG.drawImage(kwImg[preis[0]], x + 16, y + 208, null);
					if (gebot[2] > -1) {
						bw = fmb.stringWidth(""
								+ spielerName[gebot[2]]);
						backG.drawString(
								"" + spielerName[gebot[2]], x + 56 - bw
										/ 2, y + 198);
					}
					backG.setColor(Color.white);
					bw = fmb.stringWidth("" + preis[1]);
					backG.drawString("" + preis[1], x + 142 - bw / 2, y + 253);
				}
			}
			if (f == 1 && managerSpieler > -1) {
				int i, j, bw = 0, c = 0, r = -1;
				// With more than two players the last kwImg image fills the fifth card position.
				if (anzMitSpieler > 2) {
					backG.drawImage(kwImg[kwImg.length - 1], x + 32 + 258, y + 34,
							null);
				}
				for (i = 0; i < kw[managerSpieler].length; i++) {
					if (kw[managerSpieler][i] > -1) {
						c = 0;
						if (abriss == i)
							backG.setColor(Color.red.brighter() );
						else
							backG.setColor(Color.black);
						backG.drawImage(kwImg[kw[managerSpieler][i]], x + 32
								+ i * 86, y + 34, null);

						bw = fmb
								.stringWidth(""+localStrings[20]);
						backG.drawString(
								""+localStrings[20], x + 72 + i * 86 - bw / 2, y
										+ 141);
						// The burn label turns red when marks are set or the plant needs no
						// resources.
						if (feuern[i] > 0 ||
								kraftwerke[kw[managerSpieler][i]][1] == 0)
							backG.setColor(Color.red.brighter() );
						else
							backG.setColor(Color.black);
						bw = fmb
								.stringWidth(""+localStrings[21]);
						backG.drawString(
								""+localStrings[21], x + 72 + i * 86 - bw / 2, y
										+ 165);
						if (kraftwerke[kw[managerSpieler][i]][1] > 0) // Kohle/oel/hybrid zeichnen
						{
							// Mixed plants draw the first kind with image 0, then the second kind
							// with image 1, carrying counter c on so positions and bit indices run
							// across both kinds.
							r = rsTyp(kraftwerke[kw[managerSpieler][i]][1]);
							if (kraftwerke[kw[managerSpieler][i]][1] == 3)
								r = 0;
							for (j = 0; j < (rohstoffe[managerSpieler][i][0] & 1023); j++) {
								if (((feuern[i] >> j) & 1) == 1) {
									backG.drawImage(
											rsImg[5],
											x + 37 + i * 86 + (c % 3) * 21, y
													+ 38 + (c / 3) * 24, null);
								}
								backG.drawImage(rsImg[r], x + 38 + i * 86 + (c
										% 3)
										* 21, y + 54 + (c / 3) * 24, null);
								if (rsWeg[1] == i
										&& ((rsWegSend[1] >> j) & 1) == 1)
									backG.drawImage(rsImg[4],
											x + 38 + i * 86 + (c % 3) * 21, y
													+ 41 + (c / 3) * 24, null);
								c++;
							}
							if (kraftwerke[kw[managerSpieler][i]][1] == 3) {
								r = 1;
								for (j = 0; j < rohstoffe[managerSpieler][i][0] >> 10; j++) {
									if (((feuern[i] >> c) & 1) == 1) {
										backG.drawImage(rsImg[5], x + 37 + i
												* 86 + (c % 3) * 21, y + 38
												+ (c / 3) * 24, null);
									}
									backG
											.drawImage(
													rsImg[r],
													x + 38 + i * 86
															+ (c % 3) * 21, y
															+ 54 + (c / 3) * 24,
													null);
									if (rsWeg[1] == i
											&& ((rsWegSend[1] >> c) & 1) == 1)
										backG.drawImage(rsImg[4],
												x + 38 + i * 86 + (c % 3) * 21,
												y + 41 + (c / 3) * 24, null);
									c++;
								}
							}
							// Discards still to choose appear as marker tokens under the slot.
							if (rsWeg[1] == i)
								for (j = 0; j < rsWeg[0] - rsWegSend[0]; j++) {
									backG.drawImage(rsImg[4], x + 38 + i * 86
											+ (j) * 21, y + 100, null);
								}
						}
					}
				}
			}
			if (f == 2) {
				int bw = 0;
				String s = "";
				backG.setColor(Color.black);
				for (int i = 0; i < 5; i++) {
					// plan[4] is derived on each draw as budget minus the three cost lines, e.g.
					// 50 - 12 - 27 - 0 = 11.
					if (i == 4)
						plan[4] = plan[0] - plan[1] - plan[2] - plan[3];
					s = "" + plan[i];
					bw = fmb.stringWidth(s);
					backG.drawString(s, x + 72 - bw / 2, y + 24 + i * 18
							+ (i + 2) / 3 * 4);
				}
			}
		}
	}

	/**
	 * Draws the hover label for code b: -3 and -2 for the header zones, 1000 and up for card
	 * parts, 100 to 104 for menu buttons (a label on row 0, a translucent band on map 4), and
	 * smaller values for cities, whose anchor is shifted by the map offset. Card labels that would
	 * run off the right edge are aligned to it; city and menu labels are clamped at 0.
	 */
	public void drawBubble(int x, int y, int b) {

		FontMetrics fmb;
		if (b != -1 && master.to.display) {
			backG.setFont(bubbleFont);
			fmb = backG.getFontMetrics();
			if (b == -3) {
				backG.setFont(baseFont);
				String bt = "Alle Infos zum Gewinnspiel";
				int bw = backG.getFontMetrics().stringWidth(bt) + 4, bh = 13, bx = x, by = 30;
				if (bx < 0)
					bx = 2;

				backG.setColor(Color.white);
				backG.fillRect(bx, by, bw, bh);
				backG.setColor(Color.black);
				backG.drawRect(bx, by, bw, bh);
				backG.drawString(bt, bx + 2, by + 11);
			} else if (b == -2) {
				backG.setFont(baseFont);
				String bt = "Sponsor WebWelt";
				int bw = backG.getFontMetrics().stringWidth(bt) + 4, bh = 13, bx = getWidth()
						- 125 - 100 + -bw / 2 + 2, by = 30;
				if (bx < 0)
					bx = 2;

				backG.setColor(Color.white);
				backG.fillRect(bx, by, bw, bh);
				backG.setColor(Color.black);
				backG.drawRect(bx, by, bw, bh);
				backG.drawString(bt, bx + 2, by + 11);
			} else if (b >= 1000) {
				b -= 1000;
				System.out.println("selZ" + b);
				String s = "";
				int bw = 0, off[] = { 4, 10 };
				int spieler = b / 100;
				if (reihenfolge[spieler] == -1)
					return;
				if ((b % 100) == 3) {
					s = localStrings[22];
				}

				// Plant parts are 10 + slot, so after cutting b to the part code, b % 10 gives the
				// slot.
				if ((b % 100) > 9) {
					b %= 100;
					s = kw2Typ(kw[spieler][b % 10]);
				}
				if ((b % 100) == 0) {
					s = spielerName[spieler];
				}
				if ((b % 100) == 1) {
					s = localStrings[23] + ": " + anzStaedte[spieler][1] + " " + localStrings[24] + ": " + anzStaedte[spieler][0];

				}
				// Money is shown only for our own card.
				if ((b % 100) == 2 && spieler == iAmId) {
					s =localStrings[25] + ": " + geld[spieler];
				}
				if (s.equals(""))
					return;
				bw = fmb.stringWidth(s) + 8;
				int bh = 12;
				backG.setColor(Color.white);
				backG
						.fillRect(x + bw / 2 < getWidth() ? x - bw / 2
								: getWidth() - bw, y, bw, bh);
				backG.setColor(Color.black);
				backG
						.drawRect(x + bw / 2 < getWidth() ? x - bw / 2
								: getWidth() - bw, y, bw, bh);
				backG.drawString(s,
						x + bw / 2 < getWidth() ? x - bw / 2 : getWidth() - bw
								+ off[0], y + off[1]);
			} else if (b > 99) {
				int corNr = (kartenNr == 4 ? 1 : 0);
				x = 0;
				if (corNr == 0) {
					y = 76 + menuCor[corNr][23] * (selZ - 100);
					int bw = fmb.stringWidth("" + knopfNamen[b - 100])
							+ 8;
					int bh = 12;
					int off[] = { 4, 10 };
					backG.setColor(Color.white);
					backG.fillRect(x - bw / 2 > 0 ? x - bw / 2 : 0, y, bw, bh);
					backG.setColor(Color.black);
					backG.drawRect(x - bw / 2 > 0 ? x - bw / 2 : 0, y, bw, bh);
					backG.drawString(""	+ knopfNamen[b - 100], (x - bw / 2 > 0 ? x - bw / 2
							: 0) + off[0], y + off[1]);
				} else {
					backG.setColor(new Color(255, 255, 255, 128));
					backG.fillRect(0, menuCor[corNr][22] + menuCor[corNr][23]
							* (selZ - 100), menuCor[corNr][8],
							menuCor[corNr][23]);
				}
			} else {
				if (staedteNamen[kartenNr].length > b) {
					x += kartenPosXY[0];
					y += kartenPosXY[1];
					int bw = fmb.stringWidth("" + staedteNamen[kartenNr][b])
							+ 8;
					int bh = 12;
					int off[] = { 4, 10 };
					backG.setColor(Color.white);
					backG.fillRect(x - bw / 2 > 0 ? x - bw / 2 : 0, y, bw, bh);
					backG.setColor(Color.black);
					backG.drawRect(x - bw / 2 > 0 ? x - bw / 2 : 0, y, bw, bh);
					backG.drawString(""	+ staedteNamen[kartenNr][b], (x - bw / 2 > 0 ? x - bw / 2
							: 0) + off[0], y + off[1]);

				}
			}
		}

	}

	/**
	 * Returns a fixed 25·1024·1024 bytes, not a measured value.
	 */
	public long getMemoryUsage() {
		return 26214400;
	}

	/**
	 * Frame animation at a fixed spot. start plays the sound and runs a thread that advances one
	 * frame every 100 ms and repaints that area, ending after the last frame unless loop is set.
	 * paint draws a background band into backG and the current frame into g. imgs must hold at
	 * least one image before start, since run ends by reading imgs[0].
	 */
	class Animaniac implements Runnable {
		int animC = 0, x, y;

		Image imgs[] = new Image[] {};

		/**
		 * Starts true so paint draws nothing before start.
		 */
		boolean quit = true;

		int sndNr = -1;

		boolean loop = false;

		public Animaniac(int x, int y) {
			setPos(x, y);
		}

		public void setPos(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void start() {
			quit = false;
			animC = 0;
			playSound(sndNr);
			new Thread(this).start();
		}

		public void stop() {
			quit = true;
		}

		public void setSound(int nr) {
			sndNr = nr;
		}

		public void setImages(Image images[]) {
			imgs = images;
		}

		/**
		 * Loads an image through its own tracker, waits for it, ignores errors, then appends it.
		 */
		public void appendImage(String name, LocalPanel panel) {
			MediaTracker tracker = new MediaTracker(panel);
			Image i = getImageLocal(name);
			tracker.addImage(i, 5);
			try {
				tracker.checkID(5, true);
				tracker.waitForID(5);
			} catch (Exception e) {
			}
			tracker.removeImage(i);
			appendImage(i);
		}

		/**
		 * Grows the frame array by one, copying the existing frames first.
		 */
		public void appendImage(Image im) {
			Image nim[] = new Image[imgs.length + 1];
			for (int i = 0; i < imgs.length; i++)
				nim[i] = imgs[i];
			nim[imgs.length] = im;
			imgs = nim;
		}

		public void run() {
			while (!quit) {
				animC++;
				// Past the last frame the counter wraps to 0 when looping, otherwise the loop
				// ends.
				if (animC >= imgs.length) {
					if (!loop)
						break;
					animC = 0;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				repaint(x, y, imgs[animC].getWidth(null), imgs[animC]
						.getHeight(null));
			}
			quit = true;
			repaint(x, y, imgs[0].getWidth(null), imgs[0].getHeight(null));
		}

		public void paint(Graphics g) {
			if (!quit) {
				backG.setColor(new Color(0x000099));
				backG.fillRect(x, y, 750, 100);
				backG.setColor(new Color(0xD8D9DB));
				backG.fillRect(x + 410, y, 340, 100);
				backG.setColor(new Color(0x000000));
				backG.drawRect(x, y, 749, 99);
				g.drawImage(imgs[animC], x, y, null);
			}
		}
	}
}
