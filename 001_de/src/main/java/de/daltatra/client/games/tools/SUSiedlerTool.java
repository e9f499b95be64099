/*
 * Runs the client side of a single-player dice-and-building game inside a DialogTool panel: a
 * lobby view with recent games and high scores, and a game view with dice, a score track and a
 * small hex island where roads, settlements, cities and knights are bought. The game state lives
 * on a server: moves are encoded as integers and sent through sendAction, and replies come back
 * through getData(String, String), which unpacks them with setGame or getGames and then recomputes
 * the buttons with setButtons. Mouse presses and releases are queued by mouseDown and mouseUp and
 * replayed by the run thread into mouseDown2 and mouseUp2. The flag gelegt blocks new sends and
 * queued input until a reply arrives. paint draws the view chosen by logedIn and started, reading
 * the same arrays the handlers change, and draws nothing until init has run.
 */
package de.daltatra.client.games.tools;

import de.Data;
import de.Vect;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.DragImageHolder;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.sql.Date;
import java.text.DateFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Combines the game view with the listener for its own buttons, the listener for the abort dialog
 * (dialogSelect), a background input loop (run) and the source of the image shown while a die is
 * dragged (getDragImage).
 */
public class SUSiedlerTool extends DialogTool implements DialogListener, Runnable, DragImageHolder {
	/**
	 * Thread running run(); init starts one only while this is null, and destroy clears it so a
	 * later init can start a fresh one.
	 */
	protected Thread runThread = null;
	String md5Str = "", host = "http://game.example/stats/";
	/**
	 * answerTime is when the last server reply arrived: sendAction refuses to send within 500 ms
	 * of it, and queued mouse events are dropped within 300 ms of it. clickedTime is the time of
	 * the last press on a die, used to detect double clicks.
	 */
	long answerTime=0, clickedTime=0;
	/**
	 * Die under the last press: 0 to 5 for the dice area, 10 to 15 for the storage row, and -1
	 * after a double click was handled.
	 */
	int clickedId=-1;
	Panel panel[] = new Panel[8];
	InfoTool leaveWindow;
	String session=null;
	Font font = new Font("Helvetica", Font.PLAIN, 14);
	Font smallFont = new Font("Helvetica", Font.PLAIN, 11);
	Font bigFont = new Font("Helvetica", Font.BOLD, 20);
	/**
	 * Translucent black at alpha 128, 64, 32 and 16; index 0 is used for text and outlines, index
	 * 2 for the panel backgrounds.
	 */
	Color col[] = {new Color(0,0,0,128), new Color(0,0,0,64), new Color(0,0,0,32), new Color(0,0,0,16)};
	/**
	 * Hex grid spacing used by initkor: 78 pixels between columns and 128 between every second
	 * row, with odd rows shifted by feldoffset (39 right, 65 down).
	 */
	final static int felddim[] = {78, 128};
	final static int feldoffset[] = {39, 65};
	/**
	 * Screen position of land hex 0,0; every coordinate in landkor, eckenkor and kantenkor is
	 * measured from it.
	 */
	int feldstart[] = {457, 204};
	/**
	 * Piece types. They index kosten, pointValues, pointValuesXY and tutShowed, and a build action
	 * carries the type in its lowest bits.
	 */
	final static int STRASSE=0;
	final static int SIEDLUNG=1;
	final static int STADT=2;
	final static int RITTER=3;
	/**
	 * The setGame fields follow these counts: 6 dice characters, 17 road characters, 6 settlement,
	 * 4 city and 6 knight characters, and 30 digits of round points.
	 */
	final static int ANZ_STRASSEN=17, ANZ_SIEDLUNGEN=6, ANZ_STAEDTE=4, ANZ_RITTER=6, ANZ_WUERFEL=6, ANZ_ROUNDS=15;
	/**
	 * Road adjacency: entry n lists the roads touching road n, and bauenTest lets a free road be
	 * built only when one of them is built. The relation is symmetric; for example, road 3 lists
	 * 1, 2 and 4, and each of those lists 3.
	 */
	int nachbarn[][] = {{1},{0,2,3},{1,3},{1,2,4},
		{3,5,6},{4,6},{4,5,7},{6,8},
		{7,9,10},{8,10,11},{8,9,12},{9,13},
		{10,14},{11,15},{12,16},{13},{14}};
	/**
	 * Roads touching each building site: inzidenz[0][n] for settlement n and inzidenz[1][n] for
	 * city n. For example, settlement 3 can be reached from road 8, 9 or 10.
	 */
	int inzidenz[][][] = {{{0,1},{3,4},
			{6,7},{8,9,10},
			{11,13},{15}},
		{{2},{5},{12,14},{16}}};
	/**
	 * Points per piece, one row per type; these are the numbers drawFeldBox paints beside pieces
	 * that are not yet built.
	 */
	int pointValues[][] = {{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1},
		{3,4,5,7,9,11},
		{7,12,20,30},
		{1,2,3,4,5,6}};
	/**
	 * Offsets of those point labels, as x values then y values per type; the road row is empty
	 * because roads get no label.
	 */
	int pointValuesXY[][][] = {{{},{}},{{-14,24,-14,-14,0,24},{-4,-4,-4,-4,-26,-4}},
		{{-16,-16,22,22},{-24,-24,0,0}},{{0,0,0,0,0,0},{-16,-16,-16,-16,-16,-16}}};
	/**
	 * Rows are in the order STRASSE, SIEDLUNG, STADT, RITTER. There is no column for gold (die
	 * face 5), so checkKosten never charges it.
	 */
	int kosten[][] = {{1,1,0,0,0},{1,1,1,1,0},{0,0,0,2,3},{0,0,1,1,1}}; //holz,lehm,wolle,korn,erz
	int rs2Ritter[] = {3,4,2,1,0};
	/**
	 * ritter2Rs[i] is the resource that knight i can swap in, for i below 5; for knight 5, the
	 * player picks the resource.
	 */
	int ritter2Rs[] = {4,3,2,0,1};
	Image backImg;
	public String user="", pwd="";
	int lang = 0; //0=deutsch,1=english
	RepaintTrigger rt;	
	AudioClip sounds[] = new AudioClip[6];
	TextRectangle tr=new TextRectangle(), trTut=new TextRectangle(), trErr=new TextRectangle(), trBest=new TextRectangle();
	 
	/**
	 * Image sets filled by init and shared by all instances; paint and getDragImage index them by
	 * fixed positions in the name lists built in init.
	 */
	static Image toolImg[]=null, toolbgImg[]=null, gameImg[]=null, buttonImg[]=null;
	static Image figImg[]=null, jokerImg[]=null;
	/**
	 * wertung enables the scored-game button in the lobby, and startWertung records that the
	 * current game was started that way; logedIn and started decide between the lobby and game
	 * views in paint and setButtons.
	 */
	boolean wertung=false, startWertung=false, tutorial=false, bubble=false, logedIn=true, started=false, gotCookie=true;
	/**
	 * quit ends the loop in run; rsAni is true while the dice-roll animation described by aniRs is
	 * shown.
	 */
	boolean quit=true, rsAni=false;
	/**
	 * aniRs[j] is -1 for a storage die that stays visible during the animation and 0 otherwise, in
	 * which case paint shows die image 0 in the dice area for it.
	 */
	int aniCnt=0, aniRs[] = new int[6];
	int tutStep=0;
	/**
	 * One flag per piece type plus index 4 for the joker hint, so each tutorial note after a first
	 * build appears at most once; resetGame does not clear these flags.
	 */
	boolean tutShowed[] = new boolean[5];
	/**
	 * activeRitter is the knight picked for a joker swap, tauschRS the resource it will give and
	 * tauschWuerfel the storage die being swapped; -1 means none, and getData clears all three on
	 * every reply.
	 */
	int activeRitter=-1, tauschRS=-1, tauschWuerfel=-1;
	/**
	 * gelegt is set by a successful send and cleared only by getData(String, String), so at most
	 * one action is waiting for a reply.
	 */
	boolean canBuild=false, gelegt=false;
	/**
	 * Drag state: ceX/ceY is where the pressed die was drawn and ceOffX/ceOffY is where inside it
	 * the press landed. ceTile uses the same 0 to 5 and 10 to 15 numbering as clickedId, and is -1
	 * when nothing is being dragged.
	 */
	int ceX=100, ceY=100, ceOffX=-1, ceOffY=-1, ceTile=-1;
	int lastSend=-1;
	ButtonTool buttons[];
	/**
	 * Scored-game statistics delivered as data type 702; paint uses wertungAnz and wertungMin to
	 * choose the end-of-game message.
	 */
	int wertungsDaten[][] = new int[7][3];
	int wertungAnz=0, wertungMax=-30, wertungMin=-30;
	/**
	 * Button positions, in the same order as buttonnames in init.
	 */
	int buttonXY[][] = {{40,356},{220,356},{40,356},{40,356},
		{90,356},{140,356},{190,356},{240,356},{708,437},{290,356},{708,465},{220,356}};
	/**
	 * Knight positions as land hex row and column, plus the joker image column. For knights 0 to
	 * 4, the third value equals ritter2Rs[i]; for knight 5, it is 5.
	 */
	int ritterkors[][] = {{0,2,4},{0,1,3},{1,0,2},{2,0,0},{2,1,1},{1,2,5}};
	/**
	 * Settlement sites as eckenkor row and column; stadtkors below does the same for cities.
	 */
	int dorfkors[][] = {{3,2},{3,1},{3,0},{5,0},{5,1},{5,2}};
	int stadtkors[][] = {{1,2},{1,1},{7,0},{7,1}};
	/**
	 * Road sites as kantenkor row, column and orientation; orientation 0 selects the tall image
	 * and hit box, and 1 and 2 select the wide ones.
	 */
	int strassenkors[][] = {{2,3,1},{2,2,2},{1,2,0},{2,2,1},{2,1,2},{1,1,0},
		{2,1,1},{3,0,0},{4,0,2},{4,1,1},{5,0,0},{4,1,2},{6,0,2},{4,2,1},
		{6,1,1},{4,2,2},{6,1,2}};
	/**
	 * Image offsets per road orientation as x, y pairs: orientation o uses kantenOff[2o] and
	 * kantenOff[2o+1].
	 */
	int kantenOff[] = {-6,-14,-14,-11,-14,-10};
	/**
	 * x, y and round number of the current round's score box. drawBox collects them, and
	 * drawBoxHigh outlines that box after all boxes are drawn.
	 */
	int highBox[] = new int[3];
	/**
	 * Filled by initkor: land hex reference points, corners (building sites) and edges (road
	 * sites).
	 */
	int eckenkor[][][], kantenkor[][][][], landkor[][][];
	/**
	 * Piece state per site, with -1 meaning not built; setGame fills these arrays from hex digits,
	 * and bauenTest and paint treat any value above -1 as built.
	 */
	int strasse[] = new int[ANZ_STRASSEN];
	int siedlung[] = new int[ANZ_SIEDLUNGEN];
	int stadt[] = new int[ANZ_STAEDTE];
	int ritter[] = new int[ANZ_RITTER];
	int ritterAktion[] = new int[ANZ_RITTER];
	/**
	 * wuerfel[0] is the dice area and wuerfel[1] the storage row. Each slot holds a face from 0 to
	 * 5 or -1, and a die sits in at most one row. Only storage dice count as resources in getRS.
	 */
	int wuerfel[][] = new int[2][ANZ_WUERFEL];	
	int round=0, turn=0;
	/**
	 * phase is a bit set: 1 allows a roll, 2 allows moving dice, 4 allows ending the rolls, 8 is
	 * the gold trade, 0x20 the joker step and 0x40 the build step. The code tests each bit
	 * separately, so several can be set at once.
	 */
	int phase=0, points=0;
	int roundPoints[] = new int[ANZ_ROUNDS];
	String hiscore[] = new String[2];
	/**
	 * Up to seven recent games as date, duration and points, filled by getGames; gamesWertung
	 * marks the scored games.
	 */
	String games[][] = new String[7][3];
	boolean gamesWertung[] = new boolean[7];
	
	String errTxt = "";
	int errCode = -1;
	/**
	 * Bottom tutorial text indexed by tutStep: 1 to 7 are the introduction, 9 to 11 rolling and
	 * gold, 13 building, 21 to 24 the first road, settlement, city and knight, and 25 joker use.
	 */
	String tutorialTexte[][] = {{
			"",
			"In der Mitte rechts ist eine verkleinerte Version der Insel Catan mit Symbolen f\u00fcr Stra\u00dfen, Ritter, Siedlungen und St\u00e4dte abgebildet. Im Laufe des Spiels versuchen Sie m\u00f6glichst viele Stra\u00dfen, Siedlungen, St\u00e4dte und Ritter zu bauen.",
			"Bauen kostet Rohstoffe. In der Baukosten\u00fcbersicht ist von oben nach unten abgebildet, welche Rohstoffe der Bau einer Stra\u00dfe, eines Ritters, einer Siedlung und einer Stadt kostet.",
			"Die Rohstoffe werden mit 6 W\u00fcrfeln ausgew\u00fcrfelt. Auf jedem W\u00fcrfel ist je einmal Holz, Lehm, Getreide, Wolle, Erz und Gold abgebildet.",
			"Der Bau einer Stra\u00dfe kostet beispielsweise je 1 Holz und 1 Lehm. Nur dann, wenn Sie diese beiden Rohstoffe gew\u00fcrfelt haben, d\u00fcrfen Sie auch eine Stra\u00dfe bauen.",
			"Haben Sie etwas gebaut, erhalten Sie daf\u00fcr in der Punkteleiste Punkte gutgeschreiben. Jede Stra\u00dfe, die Sie bauen, z\u00e4hlt 1 Punkt. Bei Siedlungen und St\u00e4dten sind die Punkte neben dem jeweiligen  Symbol angegeben, bei einem Ritter sind sie auf dessen Oberk\u00f6rper geschrieben. Es ist Ihr Ziel, nach 15 Spielz\u00fcgen eine m\u00f6glichst hohe Gesamtpunktzahl zu erreichen.",
			"Sie sollten in jeder Runde versuchen, wenigstens etwas \u2013 und wenn auch nur eine \"billige\" Stra\u00dfe - zu bauen. Sollten Sie in einer Runde gar nichts bauen k\u00f6nnen, erhalten Sie f\u00fcr diese Runde 2 Minuspunkte.",
			"Um eine Siedlung oder eine Stadt bauen zu k\u00f6nnen, m\u00fcssen Sie diese zuvor mit einer Stra\u00dfe anschlie\u00dfen. Ritter, Siedlungen und St\u00e4dte werden in der Reihenfolge ihrer Punkte gebaut.",
			"",
			"Haben Sie Rohstoffe gew\u00fcrfelt, mit denen Sie etwas bauen k\u00f6nnen? Falls ja, k\u00f6nnen Sie jetzt die entsprechenden W\u00fcrfel in das obere Ablagefeld ziehen (mit linker Maustaste auf W\u00fcrfel klicken, Maustaste gedr\u00fcckt halten und in die Ablage ziehen), oder Sie f\u00fchren mit der linken Maustaste einen Doppelklick auf einem W\u00fcrfel aus. Bei ihrem n\u00e4chsten W\u00fcrfelwurf wird mit den W\u00fcrfeln, die Sie in das Ablagefeld gezogen haben, nicht gew\u00fcrfelt.",
			"Bevor Sie zum dritten Mal w\u00fcrfeln, k\u00f6nnen Sie beliebige W\u00fcrfel vom Ablagefeld in das W\u00fcrfelfeld oder umgekehrt ziehen. Haben Sie schon ein gutes W\u00fcrfelergebnis erzielt, k\u00f6nnen Sie nat\u00fcrlich auch auf Ihren dritten W\u00fcrfelwurf verzichten.",
			"Mindestens zwei Ihrer W\u00fcrfel zeigen das Goldsymbol. Pro zwei gew\u00fcrfelten Goldsymbolen erhalten Sie einen Rohstoff Ihrer Wahl.",
			"",
			"Mit den gew\u00fcrfelten Rohstoffen k\u00f6nnen Sie bauen. Was Sie bauen k\u00f6nnen, ist auf der Insel aufgehellt dargestellt. Um zu bauen, klicken Sie jetzt auf der Karte auf ein aufgehelltes Symbol.",
			"Mit den gew\u00fcrfelten Rohstoffen k\u00f6nnen Sie bauen. Was Sie bauen k\u00f6nnen, ist auf der Insel aufgehellt dargestellt. Um zu bauen, klicken Sie jetzt auf der Karte auf ein aufgehelltes Symbol.",
			"","","","","","",
			"Sie haben Ihre erste Stra\u00dfe gebaut und einen Punkt daf\u00fcr erhalten.",
			"Sie haben ihre erste Siedlung gebaut und daf\u00fcr 3 Punkte erhalten. Die n\u00e4chste Siedlung mit 4 Punkten k\u00f6nnen Sie bauen, wenn Sie diese mit einer Stra\u00dfe angeschlossen haben.",
			"Sie haben Ihre erste Stadt gebaut und daf\u00fcr 7 Punkte erhalten. Die n\u00e4chste Stadt mit 12 Punkten k\u00f6nnen Sie bauen, wenn Sie diese mit einer Stra\u00dfe angeschlossen haben.",
			"Sie haben Ihren ersten Ritter gebaut und daf\u00fcr 1 Punkt erhalten. Gleichzeitig haben Sie ein Erz frei geschaltet. Dieses Erz ist ein Joker, den Sie nach einer beliebigen W\u00fcrfelphase f\u00fcr einen beliebigen anderen Rohstoff eintauschen k\u00f6nnen.",
			"Wenn Sie einen Joker einsetzen wollen, klicken Sie in der Karte auf das aufgehellte Rohstoffsymbol."
		},
		{ 
			"",
			"In the center, to the right, you can see a smaller version of the island of Catan with symbols for roads, Knights, settlements, and cities. During the game you will try to build as many roads, settlements, cities, and Knights as possible.",
			"Building costs you resources. The building costs overview shows you, top down, which resources you need to build a road, a Knight, a settlement, or a city.",
			"The resources are rolled with 6 dice. Each die shows lumber, brick, grain, wool, ore, and gold, respectively.",
			"For example, building a street costs you 1 lumber and 1 brick. Only if you have rolled these two resources, you may build a road.",
			"If you build something, you will be credited the corresponding points in the scoring track. Each road you build is worth 1 point. Settlements and cities are worth the number of points visible next to their corresponding symbol, Knights are worth the number of points shown on their chest. It is your goal to reach a maximum total score after 15 turns.",
			"On every turn, you should try to build at least something - even if it is just a \"cheap\" road. If you are not able to build anything at all during one turn, you will receive -2 points as a penalty.",
			"To build a settlement or a city, you first must have built a road that connects to it. Knights, settlements, and cities are built following the sequence given by the increasing number of points they are worth.",
			"",
			"Did you roll resources that you could build something with? If so, you may now drag the corresponding dice to the storage area at the top (click on the die with your left mouse key, hold it down, and move the die to the storage) or double-click on one of the dice with your left mouse key. The dice you have placed in the storage area will not be rolled during your next dice roll.",
			"Before rolling the dice for the third time, you may drag as many dice as you like from the storage area to the dice area or viceversa. If your previous dice rolls have already rendered a good result, you may of course pass on the third dice roll.",
			"At least two of your dice show the gold icon. You receive one resource of your choice for each two gold icons rolled.",
			"",
			"You may build now, using the resources you have rolled. The items you can build are shown brightened on the island. To actually build, please click on one brightened symbol on the map.",
			"You may build now, using the resources you have rolled. The items you can build are shown brightened on the island. To actually build, please click on one brightened symbol on the map.",
			"","","","","","",
			"You have built your first road and received one point for it.",
			"You have built your first settlement and obtained 3 points for it. The next settlement, worth 4 points, you can build only if you have built a road that connects to it.",
			"You have built your first city and obtained 7 points for it. The next city, worth 12 points, you can build only if you have built a road that connects to it.",
			"You have built your first Knight and obtained 1 point for it. At the same time, you have activated one ore. This ore is a joker which you can swap for one different resource of your choice, after a dice roll that you may choose freely at some point during the game.",
			"If you want to deploy a joker, please click on the brightened resource symbol on the map."			
		}};
	/**
	 * Speech-bubble text indexed by the value setMarlene returns; from index 20 on, the entries
	 * are fragments that paint joins around the score.
	 */
	String tutorialBlase[][] = {{
			"Herzlich willkommen zu einer Partie \"Catan - das W\u00fcrfelspiel\". Wenn Sie zum ersten Mal spielen und w\u00e4hrend des Spiels die Regeln erkl\u00e4rt bekommen m\u00f6chten, starten Sie das \"Tutorial\", indem Sie auf den gr\u00fcnen Haken klicken.",
			"", "", "", "", "", "", "",
			"Das Spiel beginnt! Klicken Sie in der Befehlsleiste auf den Button \"1. W\u00fcrfelwurf\".",
			"Sie d\u00fcrfen beliebig viele W\u00fcrfel vom W\u00fcrfelfeld in das Ablagefeld verschieben. W\u00fcrfeln Sie dann zum zweiten Mal oder beenden Sie vorzeitig die W\u00fcrfelphase.",
			"Sie d\u00fcrfen beliebig viele W\u00fcrfel zwischen W\u00fcrfel- und Ablagefeld verschieben. W\u00fcrfeln Sie dann zum dritten Mal oder beenden Sie vorzeitig die W\u00fcrfelphase.",
			"",
			"Klicken Sie auf den Rohstoff in der Befehlsleiste, den Sie f\u00fcr 2 Gold eintauschen m\u00f6chten. Falls Sie Ihr Gold nicht tauschen wollen, klicken Sie auf das rote Kreuz.",
			"Sie k\u00f6nnen bauen. Klicken Sie hierzu in der Karte auf das entsprechende aufgehellte Symbol.",
			"Sie k\u00f6nnen bauen. Klicken Sie hierzu in der Karte auf das entsprechende aufgehellte Symbol. Wenn Sie einen Joker einsetzen wollen, klicken Sie in der Karte auf das aufgehellte Rohstoffsymbol.",
			"Leider k\u00f6nnen Sie nichts (mehr) bauen. Klicken Sie auf \"Runde beenden\".",
			"Momentan k\u00f6nnen Sie nichts bauen. Falls Sie einen Joker einsetzen wollen, klicken Sie in der Karte auf das aufgehellte Rohstoffsymbol. Andernfalls klicken Sie auf \"Runde beenden\".",
			"Klicken Sie in der Ablage auf den W\u00fcrfel, den Sie auf den Joker-Rohstoff drehen m\u00f6chten.",
			"W\u00e4hlen Sie den Rohstoff, den Sie ins Spiel bringen m\u00f6chten.",
			"Die n\u00e4chste Runde beginnt. Klicken Sie in der Befehlsleiste auf den Button \"1. W\u00fcrfelwurf\".",
			"Das Spiel ist zu Ende. Sie haben ", " Punkte erreicht. Das ist eine ", " Leistung.",
			"Sie haben ", " Punkte erhalten und konnten sich in der Gewinn-Rangliste verbessern.", 
			"Sie haben ", " Punkte erhalten. Leider konnten Sie Ihren Rang nicht verbessern.", 
			"Ihr Ergebnis von ", " Punkten wurde eingetragen. Sobald Sie 7 Spiele gewertet haben, erscheint Ihr Ergebnis in der Rangliste."
		},
		{
		"Welcome to a game of \"The Catan Dice Game\". If you are playing for the first time, and you would like Marlene to teach you the rules while you play, please start the \"Tutorial\" by clicking the green check mark.",
		"", "", "", "", "", "", "",
		"The game begins! Please click on the button \"1st Dice Roll\" in the command bar.",
		"You may move as many dice as you like from the dice area to the storage area. Roll the remaining dice a second time or cancel rolling the dice right now.",
		"You may place as many dice as you like in the dice area or in the storage area. Roll the remaining dice a third time or stop the dice rolls early.",
		"",
		"In the command bar, click on the resource you would like to trade for 2 gold. If you do not want to trade your gold, click on the red \"X\".",
		"You may build now. To do so, pick one of the brightened symbols on the map and click on it.",
		"You may build now. To do so, pick one of the brightened symbols on the map and click on it. If you want to deploy a joker, click on the brightened resource symbol on the map.",
		"Unfortunately you can not build anything (else). Please click on \"Finish turn\".",
		"Currently you can not build anything. If you want to deploy a joker, click on the brightened resource symbol on the map. Otherwise, click on \"Finish turn\".",
		"Please click on the die in the storage area that you want to turn so that the joker resource is facing up.",
		"Please select the resource you would like to bring into the game.",
		"The next turn begins. Please click on the button \"1st Dice Roll\" in the command bar.",
		"The game is over. You have reached ", " points. This is a ", " result.",
		"You have received ", " points and thus were able to improve your position in the ranking list.", 
		"You have received ", " points. Regrettably, you were not able to improve your ranking position.", 
		"Your result of ", " points has been recorded. As soon as you have 7 rated games, your result will show in the ranking list."
	}};
	
	/**
	 * Button labels per language; paint picks an entry by index and draws a second line when the
	 * entry holds two strings.
	 */
	String texte[][][] = {{{"Ablagefeld"},{"W\u00fcrfelfeld"},{"Start mit Tutorial"},//2
		{"Start ohne Tutorial"},{"1. W\u00fcrfelwurf"}, //3,4
		{"2. W\u00fcrfelwurf"},{"3. W\u00fcrfelwurf"},{"W\u00fcrfeln beenden"}, //5,6,7
		{"Weiter"},{"Nicht","tauschen"},{"Runde beenden"}, //8,9,10
		{"Spiel tempor\u00e4r unterbrechen"},{"Spiel verlassen"},{"Spielabbruch"}, //11,12,13
		{"Runde ohne","Joker-Einsatz beenden."},{"Start als Wertungsspiel"}},
		{{"Storage area"},{"Dice area"},{"Start with tutorial"},//2
			{"Start without tutorial"},{"1st Roll of Dice"}, //3,4
			{"2nd Roll of Dice"},{"3rd Roll of Dice"},{"Cancel rolling the dice"}, //5,6,7
			{"Next"},{"Do not","swap"},{"Abort turn"}, //8,9,10
			{"Temporarily interrupt game"},{"Exit game"},{"Abort game"}, //11,12,13
			{"Abort turn","without using joker."},{"Start valuation game"}}};
	/**
	 * Messages for reply status digits 1, 2, 3, 4, 7 and 8, in that order.
	 */
	String errorTexte[][] = {
			{"Account nicht existent oder Passwort falsch.",
				"Ihr Account ist spielbereit, aber Sie haben die aktuellen Teilnahmebedingungen noch nicht akzeptiert.",
				"Heute ist Pausentag - versuchen Sie es ab 12:00 Uhr wieder!",
				"Sie haben heute bereits gespielt! Sie d\u00fcrfen erst ab 12:00 Uhr wieder spielen!",
				"Ein technisches Problem ist aufgetreten, bitte versuchen Sie es zu einem sp\u00e4teren Zeitpunkt erneut.",
				"Datenbankfehler beim Suchen des Spiels."},
			{"The account or password you have entered is incorrect.",
				"Your account is ready to play, but you have not yet accepted our current General Terms and Conditions.",
				"Break Day - please try again after 12:00 hours!",
				"You have already played today! You may play again after 12:00!",
				"A technical error has occured. Please try again later.",
				"Database error while retrieving the game."}
		};
	String dialogTexte[][][] = {
			{{"Durch den Spielabbruch wird","Ihr aktuelles Spiel unwiderruflich beendet.","Spiel wirklich abbrechen?"},{"Spiel beenden"}},
			{{"Aborting the game irrevocably","terminates your current game.","Really abort game?"},{"Quit game"}}										
	};
	/**
	 * Rating words chosen by getLeistung.
	 */
	String leistung[][] = {
			{"bescheiden", "m\u00e4ssige", "durchschnittliche", "solide", "gute", "sehr gute", "extrem gute"},
			{"poor", "modest", "average", "solid", "good", "very good", "brilliant"}
		};
	String orgaTexte[][] = {
			{"Ablage", //0
				"W\u00fcrfelfeld", //1
				"Herzlich willkommen,", //2
				"Mit \"Spiel beginnen\" k\u00f6nnen Sie ein Spiel ", //3
				"beginnen.", //4
				"fortsetzen.", //5
				"Meine letzten Spiele", //6
				"Datum", //7
				"Spielzeit", //8
				"Punkte", //9
				"Wochenhighscore", //10
				"7-Wochen-High", //11
				"Spiel beginnen", //12
				"Abmelden", //13
				"Das Catan-W\u00fcrfelspiel ist ein Gewinnspiel. Um Mi\u00dfbrauch (z.B mit Mehrfachaccounts) " +
				"zu verhindern, ist eine Registrierung leider unvermeidbar. Nur die Adressen der Gewinner "+
				"werden an die Firma Nordlicht weitergegeben, damit die Gewinne verschickt werden k\u00f6nnen. "+
				"Ansonsten werden Ihre Daten zu keinem Zeitpunkt weitergegeben oder ver\u00f6ffentlicht. Innerhalb "+
				"des Spieles, also bei der Auflistung der Gewinner und der Bestenliste erscheinen Sie nur mit "+
				"Ihrem Nicknamen und Ihrem Wohnort. Beachten Sie bitte auch unseren Rechtshinweis auf der Startseite "+
				"der Spielwiese. Wenn Sie 7 Wochen kein Spiel der Spielwiese gespielt haben, wird Ihr Account "+
				"automatisch gel\u00f6scht. Um jetzt zu spielen, m\u00fcssen Sie sich zuerst einmal anmelden.", //14
				"Sie k\u00f6nnen auch das Wertungsspiel f\u00fcr den heutigen Tag beginnen." //15
				}, 
			{"Storage", //0
				"Dice area", //1
				"Welcome,", //2
				"Clicking \"Start Game\" you may ", //3
				"start your game.", //4
				"continue your game.", //5
				"My last games", //6
				"Date", //7
				"Duration", //8
				"Points", //9
				"Weekly High Score", //10
				"7-Week Record", //11
				"Start Game", //12
				"Log out", //13
				"The Catan Dice Game is a competitive game, thus registration is mandatory. "+
				"Only the winners' contact information is sent to Northlight Games so they can award prizes. " +
				"Your data is otherweise never given away for marketing or other purposes. " +
				"On the website, the lists of winners and top scorers show only your nickname " +
				"and your location. Pay attention also to our legal notice on the DiceMeadow welcome "+
				"screen. If you have not played a game on DiceMeadow in 7 weeks, your account will be "+
				"automatically suspended. It will be deleted unless you re-activate it within the "+
				"following 7 days. You must sign in before you can play.", //14
				"You can also start the scored game for today." //15
				}
		};
	/**
	 * paint draws nothing until init sets this, and getData(int, Vect) uses it to run init on the
	 * first player-data message.
	 */
	boolean init=false;
	/**
	 * Game state received while the roll animation runs; getData stores it here instead of
	 * applying it.
	 */
	String newGame = "";
	/**
	 * Set when a reply's state was applied, and cleared by each send.
	 */
	boolean gameSet=false;
	/**
	 * True when the server reports a game that can be continued; the lobby text changes
	 * accordingly.
	 */
	boolean cont=false;
	/**
	 * Set when an abort is confirmed; getData then requests the lobby data once the abort reply
	 * has arrived.
	 */
	boolean abbruch=false;
	/**
	 * Queue of pending mouse events as {kind, x, y}, with kind 1 for a press and 2 for a release;
	 * the event handlers fill it and run drains it.
	 */
	Vector history = new Vector();
	int tutCnt=0;
	int cnt=0;

	/**
	 * Clears the high-score strings through getGames and asks the server for player data;
	 * getData(int, Vect) calls init when that data arrives.
	 */
	public SUSiedlerTool(Image img[], int x, int y, int w, int h) {
		super(x, y, w, h);
		// With an empty reply, getGames only sets both high-score strings to empty before its
		// parse stops, so paint never draws null there.
		getGames("");
		sendAction(701);
	}

	@Override
	public void init() {
		// Loads images and sounds, rebuilds the buttons, creates the abort dialog and the board
		// geometry, starts the input thread and requests the lobby data. It can run more than
		// once, because getData calls it again when the scored-game flag changes.
		Client master = SUSiedlerTool.master;
		// Any nation other than en selects German.
		lang = master.nation.equals("en") ? 1 : 0;

		String names[] =
			{ "topleft.png", "topright.png", "bottomleft.png",
					"bottomright.png", "top.png", "left.png", "right.png",
					"bottom.png", "control.png" };
		String bgnames[] = {
				"bgtopleft.jpg", "bgtopright.jpg", "bgbottomleft.jpg",
				"bgbottomright.jpg", "bgtop.jpg", "bgleft.jpg",
				"bgright.jpg", "bgbottom.jpg", "bg.jpg" };
		String gamenames[] =
			{ "Holz_Wuerfel.png", "Lehm_Wuerfel.png", "Wolle_Wuerfel.png",
				"Getreide_Wuerfel.png", "Erz_Wuerfel.png", "Gold_Wuerfel.png",
				"baukosten.png", "box.png", "box3.png", "blase.png", "frau.gif",
				"packung.gif", "feld.gif", "rs/holz.png", "rs/lehm.png",
				"rs/wolle.png", "rs/getreide.png", "rs/erz.png", "ablage2.png",
				"Schild_Ablage.png", "ablage.png", "Schild_Wuerfel.png",
				"boxFeld.gif", "Holz_Wuerfel.png", "Lehm_Wuerfel.png",
				"Wolle_Wuerfel.png", "Getreide_Wuerfel.png", "Erz_Wuerfel.png",
				"Gold_Wuerfel.png", "blaseBig.png", "welt/weltkugel-01_klein.png",
				"welt/weltkugel-03_klein.png", "welt/weltkugel-05_klein.png",
				"welt/weltkugel-07_klein.png", "welt/weltkugel-09_klein.png",
				"welt/weltkugel-11_klein.png", "welt/weltkugel-13_klein.png",
				"welt/weltkugel-15_klein.png", "welt/weltkugel-17_klein.png", "packungEn.png" };
		String buttonnames[] = {
				"button-ok.png",
				"button-cancel.png",
				"button-wuerfel.png",
				"button-holz.png",
				"button-lehm.png",
				"button-wolle.png",
				"button-korn.png",
				"button-erz.png",
				"button-pfeil-re.png",
				"button-cancel.png",
				"button-cancel.png",
				"button-ok.png" };
		String figNames[] = {
				"dorf_g.gif",
				"dorf_Zustand_2.gif",
				"dorfrot.gif",
				"stadt_g.gif",
				"stadt_Zust_2.gif",
				"stadtrot.gif",
				"Ritter_Zust_1.gif",
				"Ritter_Zust_2.gif",
				"IRitter_rot_off.gif",
				"road0weiss.gif",
				"Strasse_Zust_2_A.gif",
				"road0rot.gif",
				"road1weiss.gif",
				"Strasse_Zust_2_C.gif",
				"road1rot.gif",
				"road2weiss.gif",
				"Strasse_Zust_2_B.gif",
				"road2rot.gif" };
		String jokernames[] = { "Holz_Jok_1.gif", "Lehm_Jok_1.gif",
				"Wolle_Jok_1.gif", "getreide_Jok_1.gif", "Erz_Jok_1.gif",
				"Frage_Jok_1.gif", "Holz_Jok_2.gif", "Lehm_Jok_2.gif",
				"Wolle_Jok_2.gif", "getreide_Jok_2.gif", "Erz_Jok_2.gif",
				"Frage_Jok_2.gif", "Holz_Jok_3.gif", "Lehm_Jok_3.gif",
				"Wolle_Jok_3.gif", "getreide_Jok_3.gif", "Erz_Jok_3.gif",
				"Frage_Jok_3.gif", "Holz_Jok_4.gif", "Lehm_Jok_4.gif",
				"Wolle_Jok_4.gif", "getreide_Jok_4.gif", "Erz_Jok_4.gif",
		"Frage_Jok_4.gif" };
		
		String soundName[] = { "dice.au",
				"buildstreet.au",
				"buildsettlement.au",
				"buildtown.au",
				"playknight.au",
				"trade.au"};

		// Bilder und Sounds laden
		String path = "wuerfelPics/";
		// Each name list fixes the indices used elsewhere: in gameImg, 0 to 5 are the die faces
		// matching the wuerfel values, 23 to 28 a second set of faces and 30 to 38 the waiting
		// animation frames. In figImg there are three states per piece, and jokerImg has six
		// columns per state.
		gameImg = ImageStore.readImageSet("gameW", path, gamenames);
		buttonImg =
			ImageStore.readImageSet(
				"buttonsW",
				path,
				buttonnames);
		figImg =
			ImageStore.readImageSet(
				"figW",
				path,
				figNames);
		jokerImg =
			ImageStore.readImageSet(
					"jokerW",
					"wuerfelPics/joker/",
					jokernames);
		ImageStore.readSoundSet("wuerfelSounds", path, soundName);
		
		try {
			// Old children are removed first because init can run again; without this, a second
			// set of buttons would be added.
			buttons = new ButtonTool[buttonnames.length];
			if (childs != null)
				childs.removeAllElements();
			for (int i = 0; i < buttonnames.length; i++) {
				// The button name is the file name without its seven-character prefix and its
				// extension; for example, button-holz.png gives holz.
				buttons[i] = new ButtonTool(
						buttonnames[i].substring(7,
								buttonnames[i].lastIndexOf('.')),
						buttonXY[i][0], buttonXY[i][1]);
				buttons[i].setActive(false);
				buttons[i].setButtonListener(this);
				add(buttons[i]);
			}
			// Until setButtons runs below, the first two buttons are the only active ones.
			buttons[0].setActive(true);
			buttons[1].setActive(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Confirmation dialog for aborting; dialogSelect receives the label of the pressed text
		// button, which it compares with exactly Nein and Ja.
		leaveWindow =
			new InfoTool(ImageStore.getImageSet("dialog"), 220, 160, 350, 180);
		leaveWindow.construct(master);
		leaveWindow.setId(802);
		master.to.addTool(leaveWindow);
		leaveWindow.setDialogListener(this);
		leaveWindow.setActive(false);
		leaveWindow.setInfo(dialogTexte[lang][1][0], dialogTexte[lang][0]);
		leaveWindow.addTextButton("Nein", 60, 140);
		leaveWindow.addTextButton("Ja", 220, 140);
		// A 3 by 3 land grid; the knight, settlement, city and road tables all index into arrays
		// sized for it.
		initkor(3,3);
		logedIn=true;
		quit=false;
		// Only one input thread runs; it loops until destroy sets quit.
		if (runThread == null) {
			runThread = new Thread(this);
			runThread.start();
			System.out.println("Started RunThread " + runThread.getName());
		}
		rt = new RepaintTrigger(this);
		started=false;
		// Requests the lobby data; getData recognises the reply by this same action string and
		// passes it to getGames.
		sendAction("1073741824");
		setButtons();
		init=true;
	}
	
	/**
	 * Fills landkor, eckenkor and kantenkor from feldstart, felddim and feldoffset. Each pair of
	 * land rows moves 128 down and 78 right, and odd rows are shifted a further 39 right and 65
	 * down. For example, landkor[0][0] is (457, 204), landkor[1][0] is (496, 269) and
	 * landkor[2][0] is (535, 332).
	 */
	public void initkor(int nlines,int ncols){
		eckenkor=new int[nlines*2+2][ncols+1][2];
		kantenkor=new int[nlines*2+1][ncols+1][3][2];
		landkor=new int[nlines][ncols][2];
		
		
		for (int i=0;i<nlines;i++){
	        for (int j=0;j<ncols;j++){
	            if (i%2==0){
	                landkor[i][j][1]=feldstart[1]+(felddim[1]*(i/2));
	                landkor[i][j][0]=feldstart[0]+((i/2)*felddim[0])+(felddim[0]*j);
	            }
	            else {
	                landkor[i][j][1]=feldstart[1]+feldoffset[1]+(felddim[1]*(i/2));
	                landkor[i][j][0]=feldstart[0]+(((i-1)/2)*felddim[0])+feldoffset[0]+(felddim[0]*j);
	            }
	        }
		}
		// Land row i gives corner rows 2i (45 above the hex point) and 2i+1 (17 above), edge row
		// 2i for orientations 1 and 2 (34 above) and edge row 2i+1 for orientation 0. The loops
		// run one row past the land rows and start one column before them so that outer corners
		// and edges get coordinates; column j is stored at j+1.
		for (int i=0;i<=nlines;i++){
			for (int j=-1;j<ncols;j++){
				if (i%2==0){
					// For i = 0 and j = 0, this gives eckenkor[0][1] = (496, 159) and
					// eckenkor[1][1] = (496, 187).
					eckenkor[i*2][j+1][1]=feldstart[1]+(felddim[1]*(i/2))-45;
					eckenkor[i*2][j+1][0]=feldstart[0]+((i/2)*felddim[0])+(felddim[0]*(j-1))+felddim[0]+39;
					eckenkor[i*2+1][j+1][1]=feldstart[1]+(felddim[1]*(i/2))-17;
					eckenkor[i*2+1][j+1][0]=feldstart[0]+((i/2)*felddim[0])+(felddim[0]*(j-1))+felddim[0]+39;
					kantenkor[i*2][j+1][2][1]=feldstart[1]+(felddim[1]*(i/2))-34;
					kantenkor[i*2][j+1][2][0]=feldstart[0]+((i/2)*felddim[0])+(felddim[0]*(j-1))+9+felddim[0];
					kantenkor[i*2][j+1][1][1]=feldstart[1]+(felddim[1]*(i/2))-34;
					kantenkor[i*2][j+1][1][0]=feldstart[0]+((i/2)*felddim[0])+(felddim[0]*(j-1))-32+felddim[0];
					// kantenkor has only 2·nlines+1 rows, so the orientation-0 edge below the last
					// land row is skipped; with nlines 3, row 7 would be out of range.
					if (i<nlines){
						kantenkor[i*2+1][j+1][0][1]=feldstart[1]+(felddim[1]*(i/2));
						kantenkor[i*2+1][j+1][0][0]=feldstart[0]+((i/2)*felddim[0])+(felddim[0]*(j-1))+felddim[0]+39;
					}
				}
				else if (i%2==1){
					eckenkor[i*2][j+1][1]=feldstart[1]+feldoffset[1]+(felddim[1]*(i/2))-45;
					eckenkor[i*2][j+1][0]=feldstart[0]+(((i-1)/2)*felddim[0])+feldoffset[0]+(felddim[0]*(j-1))+felddim[0]+39;
					eckenkor[i*2+1][j+1][1]=feldstart[1]+feldoffset[1]+(felddim[1]*(i/2))-17;
					eckenkor[i*2+1][j+1][0]=feldstart[0]+(((i-1)/2)*felddim[0])+feldoffset[0]+(felddim[0]*(j-1))+felddim[0]+39;
					kantenkor[i*2][j+1][2][1]=feldstart[1]+feldoffset[1]+(felddim[1]*(i/2))-34;
					kantenkor[i*2][j+1][2][0]=feldstart[0]+(((i-1)/2)*felddim[0])+feldoffset[0]+(felddim[0]*(j-1))+9+felddim[0];
					kantenkor[i*2][j+1][1][1]=feldstart[1]+feldoffset[1]+(felddim[1]*(i/2))-34;
					kantenkor[i*2][j+1][1][0]=feldstart[0]+(((i-1)/2)*felddim[0])+feldoffset[0]+(felddim[0]*(j-1))-32+felddim[0];
					if (i<nlines){
						kantenkor[i*2+1][j+1][0][1]=feldstart[1]+feldoffset[1]+(felddim[1]*(i/2));
						kantenkor[i*2+1][j+1][0][0]=feldstart[0]+(((i-1)/2)*felddim[0])+feldoffset[0]+(felddim[0]*(j-1))+felddim[0]+39;
					}
				}
			}
		}
	}

	/**
	 * Gibt nit mehr gebrauchte Appletressouren frei
	 */
	public void stop() {
		// Stopping goes through destroy, so the input thread also ends on stop.
		destroy();
	}

	/**
	 * Gibt nit mehr gebrauchte Appletressourcen frei
	 */
	public void destroy() {
		// Setting quit lets run leave its loop after its current sleep; clearing the reference
		// lets the next init start a new thread.
		if (runThread != null) {
			System.out.println("Stopping RunThread " + runThread.getName()
					+ "...");
			runThread = null;
			quit = true;
		}
		if (rt != null) {
			System.out.println("Stopping rt " + rt.getName()
					+ "...");
			rt = null;
		}
	}

	/**
	 * Erzeugt ein Spiel aus dem verpackten String
	 * 
	 * @param game
	 *            verpackter Spiel String
	 * @return <b>true</b> falls das erzeugen erfolgreich war
	 */
	public boolean setGame(String game) {
		// Parses the ';'-separated state: points, round, turn and phase, then one field each for
		// dice, roads, settlements, cities, knights, knight actions and round points. A missing
		// field, a field that is too short or a bad number throws; the exception is caught and
		// false is returned, but fields parsed before the failure keep their new values. An empty
		// string has no tokens, so nothing changes and true is returned.
		StringTokenizer line = new StringTokenizer(game, ";");
		String kleinbuchstaben = "abcdef";
		String grossbuchstaben = "ABCDEF";
		String alle = "0123456789abcdef";
		int c = 0;
		try {
			if (line.hasMoreTokens()) {
				String dat = line.nextToken();
				points = Integer.parseInt(dat);
				dat = line.nextToken();
				round = Integer.parseInt(dat);
				dat = line.nextToken();
				turn = Integer.parseInt(dat);
				dat = line.nextToken();
				phase = Integer.parseInt(dat);
				String dat2 = line.nextToken();
				// One character per die: a to f puts face 0 to 5 in the dice area, A to F puts it
				// in storage, and any other character leaves the die in neither row. For example,
				// "aBcxxx" gives die 0 face 0 in the dice area, die 1 face 1 in storage, die 2
				// face 2 in the dice area, and dice 3 to 5 nowhere.
				for (int i = 0; i < wuerfel[0].length; i++) {
					dat = dat2.substring(i, i + 1);
					wuerfel[0][i]=wuerfel[1][i]=-1;
					if (kleinbuchstaben.contains(dat))
						wuerfel[0][i] = kleinbuchstaben.indexOf(dat);
					else if (grossbuchstaben.contains(dat))
						wuerfel[1][i] = grossbuchstaben.indexOf(dat);
				}
				dat2 = line.nextToken();
				// Piece fields use one hex digit per piece, and any non-hex character marks the
				// piece as not built (-1).
				for (int i = 0; i < strasse.length; i++) {
					dat = dat2.substring(i, i + 1);
					if (alle.contains(dat))
						strasse[i] = alle.indexOf(dat);
					else
						strasse[i] = -1;
				}
				dat2 = line.nextToken();
				for (int i = 0; i < siedlung.length; i++) {
					dat = dat2.substring(i, i + 1);
					if (alle.contains(dat))
						siedlung[i] = alle.indexOf(dat);
					else
						siedlung[i] = -1;
				}
				dat2 = line.nextToken();
				for (int i = 0; i < stadt.length; i++) {
					dat = dat2.substring(i, i + 1);
					if (alle.contains(dat))
						stadt[i] = alle.indexOf(dat);
					else
						stadt[i] = -1;
				}
				dat2 = line.nextToken();
				for (int i = 0; i < ritter.length; i++) {
					dat = dat2.substring(i, i + 1);
					if (alle.contains(dat))
						ritter[i] = alle.indexOf(dat);
					else
						ritter[i] = -1;
				}
				dat2 = line.nextToken();
				for (int i = 0; i < ritterAktion.length; i++) {
					dat = dat2.substring(i, i + 1);
					if (alle.contains(dat))
						ritterAktion[i] = alle.indexOf(dat);
					else
						ritterAktion[i] = -1;
				}
				dat2 = line.nextToken();
				// Round points take two characters each, so "03" gives 3 and "-2" gives -2;
				// fifteen rounds need 30 characters.
				for (int i = 0; i < roundPoints.length; i++) {
					dat = dat2.substring(i*2, (i+1)*2);
					roundPoints[i]=Integer.parseInt(dat);
				}
			}
		} catch (Exception e) {
			System.err.println("Creation from " + game + " failed!");
			e.printStackTrace();
			return false;
		}
		// The buttons depend on the new phase and pieces, so they are recomputed only after a
		// successful parse.
		setButtons();
		return true;
	}

	/**
	 * Bereitet ein neues Spiel vor.
	 */
	public void resetGame() {
		// Clears turn and tutorial state before a new game; the piece arrays, points and tutShowed
		// stay as they are until setGame or the tutorial start overwrites them.
		phase = 0;
		round = 0;
		turn = 0;
		tutorial=false;
		tutStep=0;
		activeRitter=-1;
		tauschRS=-1;
		tauschWuerfel=-1;
		canBuild=false;
		gelegt=false;
		rsAni=false;
		errTxt = "";
		errCode = -1;
		abbruch=false;

		setButtons();
	}

	/**
	 * Opens the abort dialog, whose answer arrives in dialogSelect.
	 */
	public boolean quitRequest() {
		leaveWindow.setActive(true);
		leaveWindow.toFront();
		return true;
	}

	/**
	 * Setzt alle Buttons neu
	 */
	public void setButtons() {
		//Prüfen, ob gebaut werden kann:
		canBuild = false;
		// canBuild becomes true when at least one free, reachable piece of any type is affordable
		// with the storage dice; this is checked only in the build step, so outside it canBuild
		// stays false.
		int rs[] = getRS();
		if ((phase & 0x40) == 0x40){
			for (int i=0;i<ANZ_STRASSEN;i++){
				if (bauenTest(STRASSE, i) && checkKosten(STRASSE, rs))
					canBuild=true;
			}
			for (int i=0;i<ANZ_RITTER;i++){
				if (bauenTest(RITTER, i) && checkKosten(RITTER, rs))
					canBuild=true;
			}
			for (int i=0;i<ANZ_SIEDLUNGEN;i++){
				if (bauenTest(SIEDLUNG, i) && checkKosten(SIEDLUNG, rs))
					canBuild=true;
			}
			for (int i=0;i<ANZ_STAEDTE;i++){
				if (bauenTest(STADT, i) && checkKosten(STADT, rs))
					canBuild=true;
			}
		}

		// Before init there are no buttons, but canBuild has already been updated.
		if (buttons == null)
			return;
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setActive(false);
		// While not logged in, every button stays inactive.
		if (!logedIn)
			return;

		//Logedin aber nicht gestartet:
		if (logedIn && !started) {
			// In the lobby, button 0 starts a game and button 11 a scored game, the latter only
			// when wertung is set.
			buttons[0].setActive(true);
			buttons[1].setActive(false);
			if (wertung)
				buttons[11].setActive(true);
			else 
				buttons[11].setActive(false);
			return;
		}
		//Spiel gestartet:
		buttons[11].setActive(false);
		// Rounds 1 to 15 offer buttons 8 and 10 (interrupt and abort); after round 15, these
		// buttons disappear.
		if (round < 16 && round > 0){
			buttons[8].setActive(true);
			buttons[10].setActive(true);
		}
		// Before the first roll, button 0 starts the tutorial or pages through it, and button 1
		// starts without the tutorial.
		if (phase == 0) {
			buttons[0].setActive(true);
			if (phase > 0 || !tutorial)
				buttons[1].setActive(true);
		}
		// Each phase bit enables its own buttons independently: bit 1 the roll button, bit 4 the
		// end-rolling button, and bit 8 the five resource buttons plus the no-trade button.
		if ((phase & 1) == 1)
			buttons[2].setActive(true);
		if ((phase & 4) == 4)
			buttons[1].setActive(true);
		if ((phase & 8) == 8) {
			for (int i=3;i<8;i++)
				buttons[i].setActive(true);
			buttons[9].setActive(true);
		}		
		// In the joker step, the resource buttons appear only for knight 5 before a resource is
		// chosen, since knights 0 to 4 have a fixed resource; button 9 cancels any selected
		// knight.
		if ((phase & 0x20) == 0x20) {
			if (activeRitter==5 && tauschRS==-1) {
				for (int i=3;i<8;i++)
					buttons[i].setActive(true);
			}
			if (activeRitter>-1)
				buttons[9].setActive(true);
		}		
		// The end-round button is hidden while a knight is selected, so a swap must be finished or
		// cancelled first.
		if ((phase & 0x40) == 0x40){
			if (activeRitter==-1)
				buttons[1].setActive(true);
		}
		if (round==1){
		}
		validate();
	}

	/**
	 * Sends a bare request of the given data type without the send lock or sound; the constructor
	 * uses it with type 701.
	 */
	public void sendAction(int typ) {
		Client.master.sendDataObject(Client.master.makeData(typ));
	}
	
	public String sendAction(String action) {
		return sendAction(action, -1);
	}
	
	/**
	 * Sendet einen <code>Action</code>-Befehl an den Server
	 * 
	 * @param action Befehl als Zahl im String
	 * @param sou Index des abzuspielenden Sounds, -1 f\u00fcr keinen
	 * @return die gesendete Aktion, "7" bei einem Fehler beim Senden,
	 * "9" wenn gerade nicht gesendet werden kann
	 */
	public String sendAction(String action, int sou) {
		// Sends are spaced out: only when no reply is pending and at least 500 ms have passed
		// since the last reply. Otherwise nothing is sent, so a second click during that time is
		// lost.
		if (!gelegt && (answerTime <= System.currentTimeMillis() - 500)) {
			gelegt = true;
			gameSet=false;
			int act = 0;
			// A non-numeric action counts as 0 and never starts the animation.
			try { 
				act = Integer.parseInt(action);
			} catch  (Exception e) {
				act = 0;
			}
			//RS abräumen
			if ((act & ~0xff) == 0x2000000) {
				// Reached only for roll actions, whose dice mask sits in the low byte: 0x2000005
				// masked with ~0xff gives 0x2000000. From the second roll on, dice outside the
				// dice area get -1 and stay visible in storage; all other dice show die image 0 in
				// the dice area until the animation ends.
				for (int j=0;j<aniRs.length;j++){
					if (turn>0 && wuerfel[0][j]==-1) //aus ablage nicht wegwischen, um wieder einlegen zu erkennen
						aniRs[j]=-1;
					else 
						aniRs[j]=0;
				}
				rsAni=true;
				aniCnt=0;
			}
			// The sound plays before the send, whether or not sending succeeds.
			if (sou>-1)
				ImageStore.playClip("wuerfelSounds", sou);
			String ret = "";
			try {
				// The action travels as the single string element of a type-700 data object.
				Data dat = Client.master.makeData(700);
				dat.v.addElement(action);
				Client.master.sendDataObject(dat);
				return action;
			} catch (Exception e) {
				e.printStackTrace();
				return "7";
			}
		}
		validate();
		return "9";
	}
	
	/**
	 * Type 701 carries the user name and the scored-game flag. init runs on the first such
	 * message, and afterwards only when the flag differs from the state of button 11.
	 */
	public void getData(int typ, Vect v) {
		if (typ==701) { //pl data
			user=(String)v.elementAt(0);
			wertung=(Boolean)v.elementAt(1);
			System.err.println("got wertung="+wertung);
			if (!init || wertung!=buttons[11].getActive()) //ansonsten nur hintergund blinkt
				init();
		}
		// Type 702 carries the scored-game count, best and worst scores and one row per game.
		if (typ==702) { //wertungsspiel
			wertungAnz=(Integer)v.elementAt(0);
			wertungMax=(Integer)v.elementAt(1);
			wertungMin=(Integer)v.elementAt(2);
			wertungsDaten=(int[][])v.elementAt(3);
		}
	}

	/**
	 * Verarbeitet die Antwort des Servers auf eine Aktion
	 * 
	 * @param ret
	 *            Antwort des Servers
	 * @param action
	 *            die gesendete Aktion
	 */
	public void getData(String ret, String action) {
		// Reply layout: session, then '#', then a status digit and its payload. Any pending knight
		// or swap selection is cleared first, whatever the outcome; the reply must contain a '#',
		// because the session is cut at the first one.
		tauschRS=-1;
		activeRitter=-1;
		tauschWuerfel=-1;
		ret=ret.trim();
		session=ret.substring(0,ret.indexOf('#'));
		ret=ret.substring(ret.indexOf('#')+1);
		
		// Status 5 or 6 means success. Status 6 marks a game that can be continued and leaves
		// wertung unchanged; for status 5, wertung is set only when the reply begins with "51".
		if (ret.startsWith("5") || ret.startsWith("6")) {
			cont=ret.startsWith("6");

			if (!cont){
				wertung=ret.startsWith("51");
				System.err.println("get data wertung="+wertung);
			}
			// A reply to the lobby request updates the game list and high scores; any other reply
			// carries game state after its next '#'.
			if (action.equals("1073741824")){
				if (!logedIn) {
					logedIn=true;
					errTxt="";
					errCode=-1;
				}
				getGames(ret);
				setButtons();
				validate();
			}
			else {
				// During the roll animation, the new state is kept in newGame, so the dice arrays
				// keep their values before the roll while the animation is drawn.
				if (!rsAni) {
					// With nothing after the '#', setGame is skipped and only the buttons are
					// refreshed.
					if (ret.indexOf("#")+1 < ret.length())
						setGame(ret.substring(ret.indexOf("#")+1));
					setButtons();
					gameSet=true;
				}
				else {
					newGame = ret.substring(ret.indexOf("#")+1);
				}
			}
			errTxt="";
			errCode=-1;
		}
		else {
			errTxt="";
			errCode = -1;
			// Each failure digit picks one message; any other digit leaves errTxt empty.
			if (ret.startsWith("1"))
				errTxt = errorTexte[lang][0];
			if (ret.startsWith("2"))
				errTxt = errorTexte[lang][1];
			if (ret.startsWith("3"))
				errTxt = errorTexte[lang][2];
			if (ret.startsWith("4"))
				errTxt = errorTexte[lang][3];
			if (ret.startsWith("7"))
				errTxt = errorTexte[lang][4];
			if (ret.startsWith("8"))
				errTxt = errorTexte[lang][5];
				
			// A status of 3 or 4 in reply to the lobby request still carries lobby data, so the
			// list and high scores are loaded although a message is shown.
			if ((ret.startsWith("3") || ret.startsWith("4"))
					&& action.equals("1073741824")) {
				logedIn = true;
				getGames(ret);
			}
			setButtons();
			// Any error message returns to the lobby and keeps its digit in errCode; buttonPressed
			// uses errCode 4 to keep the message instead of retrying.
			if (errTxt.length()>0){
				started=false;
				try { 
				errCode=Integer.parseInt(ret.substring(0, 1));
				} catch (Exception e) {}
			}
		}
		// Releases the send lock and starts the 500 ms spacing that sendAction checks.
		gelegt = false;
		answerTime = System.currentTimeMillis();
		// After an abort confirmed in dialogSelect, leave did not request the lobby because the
		// lock was held; the request is sent here instead. Sleeping 500 ms first makes answerTime
		// old enough for sendAction to accept it.
		if (action.equals("1006632960") && logedIn && abbruch){ //falls Spiel abgebrochen wurde, Highscore laden
			abbruch=false;
			try {
				Thread.sleep(500);
			} catch (Exception e) {}
			sendAction("1073741824");
		}
		validate();
	}
	
	/**
	 * Parses the lobby payload: it skips to the first '#', reads two high-score strings, then
	 * records of start time in milliseconds, duration in seconds and a points field
	 * "points;…;flag", where flag 1 marks a scored game. Parsing stops at the first exception,
	 * such as when no further '#' follows or an eighth record would not fit into the seven rows;
	 * rows already parsed are kept.
	 */
	public void getGames(String ret) {
		int c=0;
		try {
			// The high scores are emptied first, so they are never null even when parsing fails at
			// once.
			hiscore[0]=hiscore[1]="";
			ret=ret.substring(ret.indexOf('#')+1);
			hiscore[0]=ret.substring(0,ret.indexOf('#'));
			ret=ret.substring(ret.indexOf('#')+1);
			hiscore[1]=ret.substring(0,ret.indexOf('#'));
			// Here ret keeps its leading '#'; each loop pass starts by skipping past the next '#',
			// which also skips the points field read in the pass before.
			ret=ret.substring(ret.indexOf('#'));
			// Old rows are cleared so that a shorter list leaves no stale games on screen.
			for (int i=0;i<games.length;i++){
				for (int j=0;j<games[i].length;j++)
					games[i][j]="";
				gamesWertung[i]=false;
			}
			// A remainder of one character or less, such as a lone '#', ends the list.
			while (ret.length()>1) {
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT, 
						lang==0 ? Locale.GERMAN:Locale.ENGLISH);
				ret=ret.substring(ret.indexOf('#')+1);
				Date date = new Date(Long.parseLong(ret.substring(0,ret.indexOf('#'))));
				games[c][0]=df.format(date);
				ret=ret.substring(ret.indexOf('#')+1);
				games[c][1]=toDauer(Integer.parseInt(ret.substring(0,ret.indexOf('#'))));
				ret=ret.substring(ret.indexOf('#')+1);
				String s=ret.substring(0,ret.indexOf('#'));
				// For example, "42;1" gives 42 points and a scored game; a field without ';'
				// throws on the next line and ends the parsing.
				gamesWertung[c] = s.substring(s.lastIndexOf(';')+1).equals("1");
				
				games[c][2]=s.substring(0,s.indexOf(';'));
				c++;		
			}
		} catch (Exception e) {
			System.err.println("kapuut");
		}
		for (int i=0;i<games.length;i++){
			System.err.println("wertung="+gamesWertung[i]+
					" games[i][0]= "+ games[i][0]+" games[i][1]="+
					games[i][1]+" games[i][2]="+
					games[i][2]);
		}
		
	}
	
	/**
	 * Formats seconds as hours followed by minutes and seconds padded to two digits; for example,
	 * 3725 gives "1h 02:05m".
	 */
	public String toDauer(int d){
		String ret;
		int hou, min, sec;
		hou=d/3600;
		min=(d%3600)/60;
		sec=d%60;
		ret=hou+"h "+(min<10 ? "0"+min : min+"")+":"+(sec<10 ? "0"+sec : sec+"")+"m";
		return ret;
	}

	/**
	 * Verlassen des Spieles nach einem Dialog
	 */
	boolean leave() {
		// Returns to the lobby view and always returns false. After an abort, the lobby request is
		// left to getData, because the abort send still holds the lock.
		started = false;
		if (!abbruch)
			sendAction("1073741824");
		setButtons();
		validate();
		return false;
	}

	/**
	 * Handles the drop of a die dragged from mouseDown2. A storage die (ceTile 10 to 15) dropped
	 * on the dice-area band (y 276 to 327) moves back there, and a dice-area die (0 to 5) dropped
	 * on the storage band (y 184 to 235) moves into storage; both bands span x 51 to 368. Returns
	 * false when the drop was used, and every path ends the drag.
	 */
	public boolean mouseUp2(Event evt, int x, int y) {
		if ((phase & 2) == 2 && ceTile > -1) {
			if (x > 50 && x < 50 + ANZ_WUERFEL * 51 + 13 && y > 275
					&& y < 328 && ceTile > ANZ_WUERFEL + 3) {
				// Subtracting 10 from ceTile gives the die index; for example, 12 becomes die 2.
				swapWuerfel(ceTile - (ANZ_WUERFEL + 4), false);
				ceTile = -1;
				validate();
				return false;
			}
			else if (x > 50 && x < 50 + ANZ_WUERFEL * 51 + 13 && y > 183
					&& y < 236 && ceTile <= ANZ_WUERFEL + 3) {
				swapWuerfel(ceTile, true);
				ceTile = -1;
				validate();
				return false;
			}
		}
		ceTile = -1;
		validate();
		return true;
	}

	@Override
	public boolean mouseDrag(int x, int y) {
		// Dragging needs no handling here: getDragImage supplies the image and mouseUp2 handles
		// the drop.
		return false;
	}

	@Override
	public void mouseDown(int x, int y) {
		// Events are only queued here, so the game logic runs on the input thread; a press is
		// dropped while a reply is pending or within 300 ms after one.
		int ev[] = new int[3];
		ev[0]=1;
		ev[1]=x;
		ev[2]=y;
		if (!gelegt && answerTime < System.currentTimeMillis()-300){
			history.addElement(ev);
		}
	}

	@Override
	public void mouseUp(int x, int y) {
		int ev[] = new int[3];
		ev[0]=2;
		ev[1]=x;
		ev[2]=y;
		if (!gelegt && answerTime < System.currentTimeMillis()-300){
			history.addElement(ev);
		}
	}

	/**
	 * Moves die w between the rows: raus true takes it from the dice area into storage, false
	 * moves it back. The target slot gets the face and the source becomes -1; an empty source
	 * returns false and changes nothing. Only local state changes, and the next roll sends a mask
	 * built from wuerfel[0].
	 */
	boolean swapWuerfel(int w, boolean raus){
		int s=raus ? 0:1;
		if (wuerfel[s][w]==-1)
			return false;
		// s^1 is the other row: 0 becomes 1 and 1 becomes 0.
		wuerfel[s^1][w]=wuerfel[s][w];
		wuerfel[s][w] = -1;
		return true;
	}

	/**
	 * Nein only closes the dialog. Ja marks the game as aborted, sends the abort only if a game is
	 * running, and returns to the lobby; the dialog is hidden in every case.
	 */
	public void dialogSelect(String bText) { //Spieldialog
		if (bText.equals("Nein")) {
		}
		else if (bText.equals("Ja")) {
			abbruch=true;
			if (started)
				sendAction("1006632960");
			leave();
		}
		leaveWindow.setActive(false);
	}

	@Override
	public void buttonPressed(BaseTool bt) { // Game Buttons
		// Finds the pressed button's index, then runs the first branch that matches the state:
		// lobby start, abort, leave, tutorial choice, tutorial paging, roll, end rolling, gold
		// trade, joker choice or end round.
		for (int i = 0; i < buttons.length; i++) {

			if (bt == buttons[i]) {
				// Any button press dismisses a tutorial note shown after a build (steps 21 to 25)
				// by setting tutStep to -1, which paint treats as no tutorial text.
				if (tutStep>20) 
					tutStep=-1;

				//1. Spiel beginnen
				if ((i == 0 || i==11) && !started && logedIn) {
					// While an error is shown, button 0 reads OK: pressing it clears the error and
					// requests the lobby again, except after error 4, where the message stays.
					if (errTxt.length()==0) {
						started = true;
						if (i==11)
							startWertung=true;
						else
							startWertung=false;
						resetGame();
						setButtons();
					}
					else {
						if (errCode!=4) {
							errTxt="";
							errCode=-1;
							sendAction("1073741824");
						}
						else						
							validate();
					}
					return;
				}

				//2. Spiel abbrechen
				if (i == 10 && round>0){
					// There is no return here, so button 10 also reaches the checks below; while a
					// game runs, none of them handle button 10.
					quitRequest();
				}
				// This condition groups as (i == 1 && round > 15) || !started || i == 8: after the
				// last round button 1 leaves, any button leaves when no game runs, and button 8
				// returns to the lobby.
				if (i == 1 && round>ANZ_ROUNDS || !started || i == 8){
					leave();
				}

				//3. Start mit oder ohne Tutorial
				else if (i < 2 && phase == 0 && !tutorial) {
					// Button 0 starts the tutorial: all pieces except road 0 are cleared for the
					// demonstration board, and stepping begins at 1. Button 1 starts the game at
					// once, with the low bit set for a scored game.
					if (i!=1) {
						for (int j=1;j<ANZ_STRASSEN;j++)
							strasse[j]=-1;
						for (int j=0;j<ANZ_RITTER;j++)
							ritter[j]=-1;
						for (int j=0;j<ANZ_SIEDLUNGEN;j++)
							siedlung[j]=-1;
						for (int j=0;j<ANZ_STAEDTE;j++)
							stadt[j]=-1;
						tutorial=true;
						tutStep=1;
						buttons[1].setActive(false);
					}
					else
						sendAction("" + (0x3e000000 | (startWertung ? 1 : 0)));
				}

				//4. Tutorial weiterblättern
				else if (i == 0 && phase == 0 && tutorial) {
					tutStep++;
					// Paging past the seventh introduction text starts the actual game.
					if (tutStep==8)
						sendAction("" + (0x3e000000 | (startWertung ? 1 : 0)));
					validate();
				}
				//Würfelwurf
				else if (i == 2 && (phase & 1) == 1) {
					// Bit j marks die j as not being in the dice area; for example, dice 1 and 3
					// in storage give w = 10 and the action 0x200000A.
					int w = 0;
					for (int j = 0; j < wuerfel[0].length; j++)
						if (wuerfel[0][j] == -1)
							w = w | 1 << j;
					sendAction("" + (0x2000000 | w), 0);
				}
				//Würfeln beenden
				else if (i == 1 && (phase & 4) == 4) {
					// Ends rolling before the third roll.
					sendAction("100663296");
				} 
				//Tausch
				else if (((i>2 && i<8) || (i==9)) && (phase & 8) == 8) {
					// Buttons 3 to 7 trade for resources 0 to 4, with the trade sound; button 9
					// sends resource value 5 in the same format, which is 134217733.
					if (i!=9)
						sendAction(""+(0x8000000|(i-3)), 5);
					else if (i==9)
						sendAction("134217733");
				}
				//Joker-Ritter: Rohstoff wählen oder abbrechen
				else if (((i>2 && i<8) || (i==9)) && (phase & 0x20) == 0x20) {
					// This only changes local state, picking knight 5's resource or cancelling the
					// selection; the swap itself is sent when a storage die is clicked in
					// mouseDown2.
					if (i>2 && i<8 && activeRitter==5)
						tauschRS=i-3;
					else if (i==9){
						tauschRS=-1;
						activeRitter=-1;
					}
					setButtons();
					validate();
				}
				//Runde beenden 
				else if (i == 1 && (phase & 0x40) == 0x40){
					// Ends the round.
					sendAction("234881024");
				}
				break;
			}
		}

	}

	/**
	 * Handles a queued press according to the phase bits. With bit 2, it starts a drag, or moves
	 * the die at once on a second press on the same die within 300 ms. With bit 0x20, it selects a
	 * knight or sends a joker swap; with bit 0x40, it sends a build for the first affordable,
	 * reachable piece under the pointer. Returns false when the press was used.
	 */
	public boolean mouseDown2(Event evt, int x, int y) {
		if ((phase & 2) == 2) {
			for (int i = 0; i < wuerfel[0].length; i++) {
				// Dice-area dice cover roughly 36 by 36 pixels at x 50 + 51i, y 284; storage dice
				// sit at y 192 in the same columns.
				if (x > 50 + i * 51 && x < 86 + i * 51 && y > 284 && y < 320
						&& wuerfel[0][i] > -1) {
					if (clickedTime>System.currentTimeMillis()-300 && clickedId==i){
						swapWuerfel(clickedId, true);
						ceTile = -1;
						clickedId = -1;
						validate();
						return false;
					}
					ceX = 50 + i * 51;
					ceY = 284;
					ceOffX = x - ceX;
					ceOffY = y - ceY;
					clickedTime=System.currentTimeMillis();
					ceTile = i;
					clickedId=i;
					validate();
					return false;
				}
				ceTile = -1;
			}
			for (int i = 0; i < wuerfel[0].length; i++) {
				if (x > 50 + i * 51 && x < 86 + i * 51 && y > 192 && y < 228
						&& wuerfel[1][i] > -1) {
					if (clickedTime>System.currentTimeMillis()-300 && clickedId==10+i){
						swapWuerfel(clickedId-10, false);
						ceTile = -1;
						clickedId = -1;
						validate();
						return false;
					}				
					ceX = 50 + i * 51;
					ceY = 192;
					ceOffX = x - ceX;
					ceOffY = y - ceY;
					clickedTime=System.currentTimeMillis();
					// Storage dice are numbered 10 to 15 so that mouseUp2 and getDragImage can
					// tell the two rows apart.
					clickedId=ceTile = 10 + i;
					System.out.println("cex= " + ceOffX + " cey= " + ceOffY);
					validate();
					return false;
				}
				ceTile = -1;
			}
		}
		if ((phase & 0x20) == 0x20) {
			for (int i = 0; i < ANZ_RITTER; i++) {
				// Knight hit box, 23 by 40 pixels around the hex point; only built knights whose
				// joker is unused respond.
				if (x > landkor[ritterkors[i][0]][ritterkors[i][1]][0] - 13
						&& x < landkor[ritterkors[i][0]][ritterkors[i][1]][0]
								- 13 + 23
								&& y > landkor[ritterkors[i][0]][ritterkors[i][1]][1] - 25
										&& y < landkor[ritterkors[i][0]][ritterkors[i][1]][1] - 25
												+ 40
												&& ritter[i]>-1
												&& ritterAktion[i]==-1
				)
				{
					// Clicking the selected knight again deselects it.
					if (activeRitter==i){
						tauschRS=-1;
						activeRitter=-1;
					}
					else {
						// Knights 0 to 4 preset their fixed resource through ritter2Rs; knight 5
						// waits for a resource button.
						if (i<5) //fester Rohstoff
							tauschRS=ritter2Rs[i];
						else
							tauschRS=-1; //freie Wahl
						activeRitter=i;
					}
					setButtons();
					return false;
				}
			}
			// Once a resource is chosen, a click on a storage die sends knight, die and resource
			// packed as knight<<15 | die<<10 | resource; for example, knight 5, die 2 and resource
			// 3 give 0xC000000 | 0x28000 | 0x800 | 3.
			if (tauschRS>-1) {
				for (int i = 0; i < 6; i++) {
					if (x > 50 + i * 51 && x < 86 + i * 51 && y > 192 && y < 228
							&& wuerfel[1][i] > -1
					) {
						tauschWuerfel=i;
						sendAction(""+(0xc000000 | (activeRitter<<15)
								| (i<<10) | tauschRS), 5);
						setButtons();
						validate();
						return false;
					}
				}
			}
		}
		if ((phase & 0x40) == 0x40) {
			for (int i = 0; i < ANZ_STRASSEN; i++) {
				// The road hit box follows the road image position: for orientation 0 it spans x
				// -2 to +9 and y +6 to +35 from the image corner, otherwise x +5 to +38 and y +3
				// to +17. paint outlines the same rectangle for buildable roads.
				if (x > kantenkor[strassenkors[i][0]][strassenkors[i][1]][strassenkors[i][2]][0]
									+kantenOff[strassenkors[i][2]*2]
												+(strassenkors[i][2]==0 ? -2:5)
												&& x < kantenkor[strassenkors[i][0]][strassenkors[i][1]][strassenkors[i][2]][0]
																	+kantenOff[strassenkors[i][2]*2]
																				+(strassenkors[i][2]==0 ? 9:38)
																				&& y > kantenkor[strassenkors[i][0]][strassenkors[i][1]][strassenkors[i][2]][1]
																									+kantenOff[strassenkors[i][2]*2+1]
																												+(strassenkors[i][2]==0 ? 6:3)
																												&& y < kantenkor[strassenkors[i][0]][strassenkors[i][1]][strassenkors[i][2]][1]
																													+kantenOff[strassenkors[i][2]*2+1]
																															+(strassenkors[i][2]==0 ? 35:17)
																															&& bauenTest(STRASSE, i) && checkKosten(STRASSE)) {
					// A build action holds the piece index shifted by 10 and the type in the low
					// bits; for example, road 5 gives 0x10001400. The tutorial note for the first
					// build of each type is set at the same time.
					sendAction(""+(0x10000000 | (i<<10)), 1);
					if (tutorial && !tutShowed[STRASSE]){
						tutStep=21;
						tutShowed[STRASSE]=true;
					}
					return false;
				}
			}
			for (int i = 0; i < ANZ_RITTER; i++) {
				if (x > landkor[ritterkors[i][0]][ritterkors[i][1]][0] - 13
						&& x < landkor[ritterkors[i][0]][ritterkors[i][1]][0]
								- 13 + 23
								&& y > landkor[ritterkors[i][0]][ritterkors[i][1]][1] - 25
										&& y < landkor[ritterkors[i][0]][ritterkors[i][1]][1] - 25
												+ 40
												&& bauenTest(RITTER, i) && checkKosten(RITTER)) {
					// Knight builds use sound 4 and tutorial step 24.
					sendAction(""+(0x10000000 | (i<<10) | RITTER),4);
					if (tutorial && !tutShowed[RITTER]){
						tutStep=24;
						tutShowed[RITTER]=true;
					}
					return false;
				}
			}
			for (int i = 0; i < ANZ_SIEDLUNGEN; i++) {
				if (x > eckenkor[dorfkors[i][0]][dorfkors[i][1]][0] - 15
						&& x < eckenkor[dorfkors[i][0]][dorfkors[i][1]][0] - 15
								+ 29
								&& y > eckenkor[dorfkors[i][0]][dorfkors[i][1]][1] - 8
										&& y < eckenkor[dorfkors[i][0]][dorfkors[i][1]][1] - 8
												+ 14
												&& bauenTest(SIEDLUNG, i) && checkKosten(SIEDLUNG)) {
					// For example, settlement 2 sends 0x10000801.
					sendAction(""+(0x10000000 | (i<<10) | SIEDLUNG), 2);
					if (tutorial && !tutShowed[SIEDLUNG]){
						tutStep=22;
						tutShowed[SIEDLUNG]=true;
					}
					return false;
				}
			}
			for (int i = 0; i < ANZ_STAEDTE; i++) {
				if (x > eckenkor[stadtkors[i][0]][stadtkors[i][1]][0] - 15
						&& x < eckenkor[stadtkors[i][0]][stadtkors[i][1]][0] - 15
								+ 29
								&& y > eckenkor[stadtkors[i][0]][stadtkors[i][1]][1] - 23
										&& y < eckenkor[stadtkors[i][0]][stadtkors[i][1]][1] - 23
												+ 27 
												&& bauenTest(STADT, i) && checkKosten(STADT)) {
					sendAction(""+(0x10000000 | (i<<10) | STADT),3);
					if (tutorial && !tutShowed[STADT]){
						tutStep=23;
						tutShowed[STADT]=true;
					}
					return false;
				}
			}

		}

		validate();
		return true;
	}
	
	/**
	 * Counts storage dice per face into six slots, with gold at index 5; dice in the dice area and
	 * empty slots are ignored.
	 */
	int[] getRS() {
		int rs[] = new int[6];
		for (int i=0;i<ANZ_WUERFEL;i++)
			if (wuerfel[1][i] > -1 && wuerfel[1][i]<6)
				rs[wuerfel[1][i]]++;
		return rs;
	}
	
	/**
	 * Checks the type's cost against the current storage dice.
	 */
	boolean checkKosten(int typ) {
		return checkKosten(typ, getRS());
	}
	
	/**
	 * A piece is affordable when each of the five resource counts covers the cost. For example,
	 * storage faces 0, 1, 3, 3, 4, 4 give rs = {1,1,0,2,2,0}, which pays for a road but not for a
	 * settlement or a knight (no wool) or a city (two ore of three).
	 */
	boolean checkKosten(int typ, int rs[]){
		for (int i=0;i<5;i++)
			if (rs[i] < kosten[typ][i])
				return false;
		return true;
	}
	
	/**
	 * Tells whether piece num of the given type is free and reachable, ignoring cost. Roads need a
	 * built neighbouring road; settlements and cities need a built road touching them and, except
	 * for number 0, the previous one of their kind already built. Built pieces give false; for
	 * example, settlement 2 needs road 6 or 7 and settlement 1.
	 */
	boolean bauenTest(int typ, int num){
		boolean ok=false;
		if (typ==STRASSE) {
			if (strasse[num] == -1) {
				for (int i=0;i<nachbarn[num].length;i++){
					if (strasse[nachbarn[num][i]]>-1)
						ok=true;
				}
			}
		}
		if (typ==SIEDLUNG) {
			if (siedlung[num] == -1) {
				for (int i=0;i<inzidenz[0][num].length;i++){
					if (strasse[inzidenz[0][num][i]]>-1)
						ok=true;
				}
				if (ok)
					ok=(num==0 || siedlung[num-1]>-1);
			}
		}
		if (typ==STADT) {
			if (stadt[num] == -1) {
				for (int i=0;i<inzidenz[1][num].length;i++){
					if (strasse[inzidenz[1][num][i]]>-1)
						ok=true;
				}
				if (ok)
					ok=(num==0 || stadt[num-1]>-1);
			}
		}
		else if (typ==RITTER && ritter[num] == -1) {
			// Knights have no road condition, only the build order.
			ok = num==0 || ritter[num-1]>-1;
		}
		return ok;		
	}

	@Override
	public void paint(Graphics gi) {
		// Nothing is drawn until init has loaded the images.
		if (!init) return;
		Graphics g = gi;
		g.setFont(font);
		// Game view; the else branch below draws the lobby.
		if (logedIn && started) {
			g.drawImage(gameImg[10], 280,20, null);
			if (lang==1)
				g.drawImage(gameImg[39], 10, 7, null);
			else 
				g.drawImage(gameImg[11], 10, 7, null);
			
			g.drawImage(gameImg[18], 35, 180, null); //Ablage
			g.drawImage(gameImg[20], 35, 272, null); //Würfelfeld
			g.drawImage(gameImg[19], 140, 150, null); //Schild Ablage
			g.drawImage(gameImg[21], 140, 242, null); //Schild Würfelfeld
			
			g.setColor(col[0]);
			g.drawString(orgaTexte[lang][0],195-g.getFontMetrics().stringWidth(orgaTexte[lang][0])/2,173);
			g.drawString(orgaTexte[lang][1],195-g.getFontMetrics().stringWidth(orgaTexte[lang][1])/2,265);
			g.setColor(col[2]);
			g.fillRoundRect(  10,   344,   375, 45, 4, 4);
			if (round > 0) {
				for (int i = 0; i < ANZ_WUERFEL; i++) {
					// While the roll animation runs, dice-area slots show aniRs instead of their
					// faces, and storage dice whose aniRs is 0 are hidden.
					if (rsAni) {
						if (aniRs[i] > -1)
							g.drawImage(gameImg[aniRs[i]], 50 + i * 51, 284,
									null);
					} else if (wuerfel[0][i] > -1)
						g.drawImage(gameImg[wuerfel[0][i]], 50 + i * 51, 284,
								null);
					if (wuerfel[1][i] > -1 && (!rsAni || aniRs[i]==-1)) {
						g.drawImage(gameImg[wuerfel[1][i]], 50 + i * 51, 192,
								null);
						// The die picked for a joker swap has the second face set drawn over it.
						if (tauschWuerfel == i) {
							g.drawImage(gameImg[23 + wuerfel[1][i]], 50 + i
									* 51, 192, null);
						}
					}
				}
			}

			
			int feldXY[]={457,159};               //StartPunkt Feld
			
			g.setColor(col[0]);
			g.drawRoundRect(400, 10, 340, 379, 4, 4);    //Umrandung
			g.setColor(col[2]);

			g.fillRoundRect(405, 15, 165, 125, 4, 4);
			g.setColor(col[0]);
			g.drawImage(gameImg[6], 407, 17, null); //Baukosten
			g.setFont(font);
			// highBox is reset on each paint so that an earlier round's box is not outlined.
			for (int i=0;i<3;i++) highBox[i]=-1;
			// Score track: boxes 0 to 4 left to right, box 5 at the right end, boxes 6 to 10 right
			// to left, box 11 at the left end, then boxes 12 to 14, followed by the total.
			for (int i=0;i<5;i++){
				drawBox(g, 604+i*21, 40, i);
				drawBox(g, 604+i*21, 74, 10-i);
				if (i<3)
					drawBox(g, 604+i*21, 108, 12+i);
			}
			drawBox(g, 688, 57, 5);
			drawBox(g, 604, 91, 11);
			
			g.drawString("=", 669, 122);
			g.drawImage(gameImg[8], 681, 108, null);
			g.drawString(points+"", 695-g.getFontMetrics().stringWidth(points+"")/2, 122);
			
			// The outline is drawn after all the boxes so that none of them paints over it.
			if (highBox[2]>-1)
				drawBoxHigh(g, highBox[0], highBox[1], highBox[2]);

			g.drawImage(gameImg[12], 400, feldXY[1], null); //Insel
			//Joker
			int s=0;
			// Joker image state: 0 for a knight not built, 1 for built with the joker unused, 2
			// for a used joker and 3 for the selected knight; the image column comes from
			// ritterkors.
			for (int i=0;i<ANZ_RITTER;i++){
				s=0;
				if (ritter[i]>-1 && ritterAktion[i]==-1)
					s=1;
				if (ritter[i]>-1 && ritterAktion[i]>-1)
					s=2;
				if (activeRitter==i)
					s=3;
					
				g.drawImage(jokerImg[ritterkors[i][2]+6*s], landkor[ritterkors[i][0]][ritterkors[i][1]][0]-18, landkor[ritterkors[i][0]][ritterkors[i][1]][1]-14, null); 
			}
			
			// Pieces are shown once a round is running, or during the tutorial introduction.
			if (round>0 || tutStep>=1){ 
				g.setColor(Color.white);
				g.setFont(smallFont);
				for (int i=0;i<ANZ_STRASSEN;i++){
					s=0;
					if (strasse[i]>-1)
						s=2;
					// Piece states: 0 free, 2 built, and 1 buildable now; state 1 appears only in
					// the build step, outside the animation, for pieces that bauenTest and
					// checkKosten accept.
					if (!rsAni && (phase & 0x40) == 0x40  &&  bauenTest(STRASSE, i)  && checkKosten(STRASSE)) 
						s=1;
					g.drawImage(figImg[9+3*strassenkors[i][2]+s], kantenkor[strassenkors[i][0]][strassenkors[i][1]][strassenkors[i][2]][0]+kantenOff[strassenkors[i][2]*2], kantenkor[strassenkors[i][0]][strassenkors[i][1]][strassenkors[i][2]][1]+kantenOff[strassenkors[i][2]*2+1] ,null);
					// The outline matches the click area tested in mouseDown2.
					if (s==1)
						g.drawRect(kantenkor[strassenkors[i][0]][strassenkors[i][1]][strassenkors[i][2]][0]+kantenOff[strassenkors[i][2]*2]+(strassenkors[i][2]==0 ? -2:5), kantenkor[strassenkors[i][0]][strassenkors[i][1]][strassenkors[i][2]][1]+kantenOff[strassenkors[i][2]*2+1]+(strassenkors[i][2]==0 ? 6:3),(strassenkors[i][2]==0 ? 9:38)-(strassenkors[i][2]==0 ? -2:5), strassenkors[i][2]==0 ? 29:14);
				}
				g.setColor(Color.black);
				for (int i=0;i<ANZ_RITTER;i++){
					s=0;
					if (ritter[i]>-1)
						s=2;
					if (!rsAni && (phase & 0x40) == 0x40 && bauenTest(RITTER, i)  && checkKosten(RITTER))
						s=1;
					g.drawImage(figImg[6+s], landkor[ritterkors[i][0]][ritterkors[i][1]][0]-13, landkor[ritterkors[i][0]][ritterkors[i][1]][1]-40, null);
					// Point labels are drawn only for pieces not yet built.
					if (s<2)
						drawFeldBox(g, landkor[ritterkors[i][0]][ritterkors[i][1]][0]-11+pointValuesXY[RITTER][0][i], landkor[ritterkors[i][0]][ritterkors[i][1]][1]-14+pointValuesXY[RITTER][1][i], pointValues[RITTER][i]);
				}
				g.setColor(Color.white);
				for (int i=0;i<ANZ_SIEDLUNGEN;i++){
					s=0;
					if (siedlung[i]>-1) {
						s=2;
					}
					if (!rsAni && (phase & 0x40) == 0x40 && bauenTest(SIEDLUNG, i) && checkKosten(SIEDLUNG))
						s=1;
					g.drawImage(figImg[s], eckenkor[dorfkors[i][0]][dorfkors[i][1]][0]-18, eckenkor[dorfkors[i][0]][dorfkors[i][1]][1]-26, null);
					if (s<2)
						drawFeldBox(g, eckenkor[dorfkors[i][0]][dorfkors[i][1]][0]-12+pointValuesXY[SIEDLUNG][0][i], eckenkor[dorfkors[i][0]][dorfkors[i][1]][1]+pointValuesXY[SIEDLUNG][1][i], pointValues[SIEDLUNG][i]);
				}
				for (int i=0;i<ANZ_STAEDTE;i++){
					s=0;
					if (stadt[i]>-1) {
						s=2;
					}
					if (!rsAni && (phase & 0x40) == 0x40 && bauenTest(STADT, i) && checkKosten(STADT))
						s=1;
					g.drawImage(figImg[3+s], eckenkor[stadtkors[i][0]][stadtkors[i][1]][0]-18, eckenkor[stadtkors[i][0]][stadtkors[i][1]][1]-26, null);
					if (s<2)
						drawFeldBox(g, eckenkor[stadtkors[i][0]][stadtkors[i][1]][0]-10+pointValuesXY[STADT][0][i], eckenkor[stadtkors[i][0]][stadtkors[i][1]][1]-4+pointValuesXY[STADT][1][i], pointValues[STADT][i]);
				}
			}
			
			g.setColor(col[0]);
			g.setFont(smallFont);
			// Labels are derived from the phase and state, and later tests override earlier ones.
			// For example, in the build step with nothing buildable, button 1 reads end round, or
			// the no-joker variant when the joker bit is set; after round 15, it reads exit game.
			for (int i = 0; i < buttons.length; i++){// Text in Buttons
				if (buttons[i].getActive()) {
					int t=-1;
					// 2,3:Start mit/ohne Tutorial 4,5,6:Wurf 7:Würfeln beenden 8:Weiter 9:NichtTauschen
					if (i == 0 && phase == 0 && !tutorial)
						t=2;
					if (i == 1 && phase == 0 && !tutorial)
						t=3;
					if (i == 0 && phase == 0 && tutorial)
						t=8;
					if (i == 2 && (phase & 1) == 1)
						t=4+turn;
					if (i == 1 && (phase & 1) == 1)
						t=7;
					if (i == 1 && !canBuild && (phase & 0x40) == 0x40)
						t=(phase & 0x20) == 0x20 ? 14:10;
					if (i == 1 && round>ANZ_ROUNDS)
						t=12;
					if (i == 9 && (phase & 8) == 8)
						t=9;
					if (i == 8)
						t=11;
					if (i == 10)
						t=13;
					if (i == 11)
						t=15;
					if (t>-1){
						// Buttons 8, 10 and 11 are labelled to their left, and the label is hidden
						// while tutorial text is shown.
						if (i==8 || i==10 || i==11){
							if(!tutorial || tutStep==-1)
								g.drawString(texte[lang][t][0], buttons[i].x-g.getFontMetrics().stringWidth(texte[lang][t][0])-3, buttons[i].y+17);
						}
						else if (texte[lang][t].length == 1)
							g.drawString(texte[lang][t][0], buttons[i].x + 34,
									buttons[i].y + 17);
						else {
							g.drawString(texte[lang][t][0], buttons[i].x + 34,
									buttons[i].y + 10);
							g.drawString(texte[lang][t][1], buttons[i].x + 34,
									buttons[i].y + 24);
						}
					}
				}
			}

			g.setColor(col[2]);
			g.fillRoundRect(707, 399, 33, 90, 4,4);
			g.setColor(Color.black);
			// While a reply is pending, a waiting animation cycles through nine frames.
			if (gelegt)
				g.drawImage(gameImg[30+(cnt%9)], 708, 402, null);
			int m;
			// A value of -1 means no speech bubble, for example during the roll animation in the
			// build step.
			if (setMarlene()>-1) {
				g.drawImage(gameImg[9], 114, 10, null);
				Rectangle statRect = new Rectangle(117, 20, 165, 95);
				tr.setColor(null, null, null, Color.black);
				tr.setFont(smallFont);
				tr.setRect(statRect);
				// Indices below 20 are whole texts; from 20 on, the bubble is assembled from
				// fragments around the points, such as "…95 points. This is a good result."
				// through getLeistung.
				m=setMarlene();
				if (m<20)
					tr.setText(tutorialBlase[lang][m]);
				else if (!wertung)
					tr.setText(tutorialBlase[lang][m]+points+tutorialBlase[lang][m+1]+getLeistung(points)+tutorialBlase[lang][m+2]);
				else {
					// For scored games, index 23 reports an improved rank, 27 applies while fewer
					// than seven scored games exist, and 25 applies when the score does not exceed
					// the current minimum.
					m+=3;
					if (wertungAnz<7) m+=4; //noch keine 7 Wertungsspiele
					else if (wertungMin>=points) m+=2;
					tr.setText(tutorialBlase[lang][m]+points+tutorialBlase[lang][m+1]);
				}
				tr.setGraphics(g);
				tr.paint();
				
				if (tutorial && tutStep>-1) {
					g.setColor(Color.white);
					g.fillRoundRect(10, 399, 695, 90, 4, 4);
					Rectangle tutRect = new Rectangle(15, 402, 685, 84);
					trTut.setColor(null, null, null, Color.black);
					trTut.setFont(font);
					trTut.setRect(tutRect);
					if (tutStep>-1){
						trTut.setText(tutorialTexte[lang][tutStep]);
						g.setColor(Color.red);
						// Frames blink: they are drawn for 10 of every 14 tutCnt values.
						if (tutCnt%14<10){ //rechtecke blinken
							if (tutStep==1) //Landschafttafel
								drawRect(g, 437, 160, 270, 230, 3);
							if (tutStep==2) { //Baukosten
								drawRect(g, 407, 17, 163, 123, 3);
							}
						}
						// Steps 3 and 4 show all six faces in the dice area as an illustration.
						if (tutStep==3 || tutStep==4) {
							for (int i = 0; i < ANZ_WUERFEL; i++) {
								g.drawImage(gameImg[i], 50 + i * 51, 284,
										null);
							}
							if (tutCnt%14<10) {
								if (tutStep==3) //Würfelfeld
									drawRect(g, 35, 270, 322, 62, 3);
								if (tutStep == 4) //WurfRS1
									drawRect(g, 48, 282, 90, 39, 2);
								if (tutStep == 4) //WurfRS1
									drawRect(g, 407, 17, 163, 31, 3);
							}
						}
						if (tutCnt%14<10 && tutStep==5) //Punkteleiste
							drawRect(g, 600, 35, 114, 95, 3);
					}
					else
						trTut.setText("");
					trTut.setGraphics(g);
					trTut.paint();
				}
			}

		} else if (logedIn && !started) {
			g.drawImage(gameImg[10], 280,20, null);
			if (lang==1)
				g.drawImage(gameImg[39], 10, 7, null);
			else 
				g.drawImage(gameImg[11], 10, 7, null);
			
			//Text
			g.drawImage(gameImg[9], 114, 10, null);
			Rectangle statRect = new Rectangle(117, 25, 170, 90);
			tr.setColor(null, null, null, Color.black);
			tr.setFont(smallFont);
			tr.setRect(statRect);
			
			// Errors replace the welcome text, which names the user and says whether a game can be
			// continued or a scored game started.
			if (errTxt.length() > 0) {
				tr.setText(errTxt);
			} else {
				tr.setText(orgaTexte[lang][2]+" "+user+". " +orgaTexte[lang][3]+(cont ? orgaTexte[lang][5]:orgaTexte[lang][4])+
					(wertung ? orgaTexte[lang][15]:""));
			}
			tr.setGraphics(g);
			tr.paint();
			
			g.setColor(col[2]);
			g.fillRoundRect(500, 20, 230, 300, 4, 4);
			g.setColor(Color.black);
			g.setFont(bigFont);
			g.drawString(orgaTexte[lang][6],615-g.getFontMetrics().stringWidth(orgaTexte[lang][6])/2, 40);
			
			g.setFont(font);
			g.drawString(orgaTexte[lang][7], 505, 60);
			g.drawString(orgaTexte[lang][8], 610, 60);
			g.drawString(orgaTexte[lang][9], 686, 60);
			// Rows stop at the first slot without a points text, so an empty slot ends the list.
			for (int c=0;c<7 && games[c][2]!=null && games[c][2].length()>0;c++){
				if (gamesWertung[c])
					g.setColor(Color.red);
				else
					g.setColor(Color.black);
				if (lang>0)
					g.setFont(smallFont);
				g.drawString(games[c][0], 505, 80+c*20);
				if (lang>0)
					g.setFont(font);
				g.drawString(games[c][1], 610, 80+c*20);
				g.drawString(games[c][2], 718-g.getFontMetrics().stringWidth(games[c][2])/2, 80+c*20);
				
			}
			g.setColor(col[2]);
			g.fillRoundRect(10, 160, 120, 100, 4, 4);
			g.setColor(Color.black);
			g.setFont(font);
			g.drawString(orgaTexte[lang][10],70-g.getFontMetrics().stringWidth(orgaTexte[lang][10])/2, 180);
			g.drawString(hiscore[0],70-g.getFontMetrics().stringWidth(hiscore[0])/2, 200);
			g.drawString(orgaTexte[lang][11],70-g.getFontMetrics().stringWidth(orgaTexte[lang][11])/2, 220);
			g.drawString(hiscore[1],70-g.getFontMetrics().stringWidth(hiscore[1])/2, 240);

			// Button 0 reads OK while an error is shown.
			for (int i = 0; i < buttons.length; i++)
				if (buttons[i].getActive()) {
					if (i==11)
						g.drawString(texte[lang][15][0], buttons[i].x + 34, buttons[i].y + 17);
					else
						g.drawString(i == 0 ? (errTxt.length() == 0 ? orgaTexte[lang][12] : "OK") : orgaTexte[lang][13],
							buttons[i].x + 34, buttons[i].y + 17);
				}
		}
		gi.drawImage(backImg, 0, 0, null);
	}
	
	/**
	 * The thresholds 30, 50, 70, 85, 100 and 120 pick one of seven words; 95 gives the fifth word,
	 * and 120 or more gives the last.
	 */
	String getLeistung(int p){
		if (p<30) return leistung[lang][0];
		if (p<50) return leistung[lang][1];
		if (p<70) return leistung[lang][2];
		if (p<85) return leistung[lang][3];
		if (p<100) return leistung[lang][4];
		if (p<120) return leistung[lang][5];
		return leistung[lang][6];
	}
	
	/**
	 * Picks the speech-bubble index from phase, turn and round. As side effects, it advances
	 * tutStep in round 1, stops tutorial stepping from round 2 on, and sets the joker hint once.
	 * Returns -1 for no bubble.
	 */
	public int setMarlene(){
		int ret = -1;
		if (phase==0)
			ret = 0;
		// The second and third rolls give 9 and 10; in round 1, the tutorial step follows with the
		// same number.
		if ((phase & 1)==1 && turn>0) { //Weiteres Würfeln
			ret = 8+turn;
			if (tutorial && round==1)
				tutStep=8+turn;
		}
		// The first roll gives 8 in round 1 and 19 in later rounds.
		if ((phase & 1)==1 && turn==0) { //Erstes Würfeln
			ret = round>1 ? 19:8;
		}
		if ((phase & 8)==8) { //Goldtausch
			ret = 12;
		}
		// In the build step: 13 or 15 for can or cannot build, 14 or 16 when a joker is also
		// available, 18 to choose the joker resource and 17 to pick the die.
		if ((phase & 0x40)==0x40){		
			if ((phase & 0x20) == 0x20){
				if (activeRitter==-1)
					ret = canBuild ? 14:16;
				else
					ret = tauschRS==-1 ?
							18:17;
			}
			else
				ret = canBuild ? 13:15;
			if (tutorial && round==1 && tutStep<21){
				tutStep=13;
			}
			if (rsAni)
				ret=-1;
		}
		// From round 2 on, the tutorial keeps only the notes shown after a build.
		if (tutorial && round>1){
			if (tutStep<21)
				tutStep=-1;
		}
		if (tutorial && !tutShowed[4] && (phase & 0x20) == 0x20) {
			tutStep=25;
			tutShowed[4]=true;
		}
		// During the introduction, the step number is also the bubble index.
		if (tutorial && tutStep>=1 && tutStep<8)
			return tutStep;
		// After round 15, the end-of-game message replaces every other index.
		if (round>=16)
			ret=20;
		return ret;
	}
	
	/**
	 * Draws size nested rectangles, each one pixel larger on every side, to form a thicker frame.
	 */
	public void drawRect(Graphics g, int x, int y, int w, int h, int size) {
		for (int i = 0; i < size; i++)
			g.drawRect(x-i, y-i, w+2*i, h+2*i);
	}
	
	/**
	 * Centres p horizontally in a label 16 pixels wide.
	 */
	public void drawFeldBox(Graphics g, int x, int y, int p) {
		g.drawString(p+"", x+8-g.getFontMetrics().stringWidth(p+"")/2,y+11);
	}

	/**
	 * Draws score box i with its round points and stores the box of the current round, where round
	 * equals i + 1, in highBox.
	 */
	public void drawBox(Graphics g, int x, int y, int i) {
		String ds;
		g.drawImage(gameImg[7], x,y,null);
		ds=roundPoints[i]+"";
		g.drawString(ds, x+10-g.getFontMetrics().stringWidth(ds)/2,y+14);
		if (round==i+1){
			highBox[0] = x;
			highBox[1] = y;
			highBox[2] = i+1;
		}
	}

	/**
	 * i is the round number stored by drawBox, so the outline appears only for the current round.
	 */
	public void drawBoxHigh(Graphics g, int x, int y, int i) {
		if (round==i) {
			g.setColor(Color.red);
			g.drawRoundRect(x,y,21,17, 4, 4);
			g.setColor(col[0]);
		}
	}

	/**
	 * Input loop that drains the queue in order every 100 ms; events taken while a reply is
	 * pending or the animation runs are discarded, not kept for later.
	 */
	public void run() { //Mausereignisse abarbeiten
		while (!quit) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
			// history is a Vector, so the adds from the event handlers and the removals here are
			// each synchronised.
			while (history.size()>0){
				int ev[] = (int[])history.elementAt(0);
				history.removeElementAt(0);
				if (!gelegt && !rsAni){
					if (ev[0]==1)
						mouseDown2(null,ev[1],ev[2]);
					if (ev[0]==2)
						mouseUp2(null,ev[1],ev[2]);
				}
			}
		}
	}

	/**
	 * @return Returns the pwd.
	 */
	public String getPwd() {
		return pwd;
	}

	/**
	 * @param pwd
	 *            The pwd to set.
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * @return Returns the user.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user
	 *            The user to set.
	 */
	public void setUser(String user) {
		this.user = user;
	}
	/**
	 * Returns the face image of the dragged die: ceTile 0 to 5 reads the dice area, and 10 to 15
	 * reads storage at ceTile - 10. Returns null when nothing is being dragged.
	 */
	public Image getDragImage(){
		if (ceTile>-1)
			return gameImg[wuerfel[ceTile>ANZ_WUERFEL+3 ? 1:0][ceTile>ANZ_WUERFEL+3 ? ceTile-(ANZ_WUERFEL+4):ceTile]];
		return null;
	}
	
}
