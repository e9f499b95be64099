package de.daltatra.client.games.boards;

public class  SiedlerBaseBoard extends BaseGameBoard {
	/**
	 * The six neighbour offsets in two-coordinate (axial) hex form. Every pair's components sum to
	 * -1, 0 or 1, e.g. {-1,1} sums to 0 and {1,0} to 1. The order matters: entry i and entry
	 * (i+3)%6 are exact negations of each other, such as index 1 {-1,1} and index 4 {1,-1}, or
	 * index 2 {-1,0} and index 5 {1,0}. Consecutive entries are adjacent directions around the
	 * cell. Reordering the rows breaks that opposite-direction relation even though the same six
	 * offsets remain. The final modifier fixes only the array reference; the rows can still be
	 * overwritten from anywhere in the package.
	 */
	static final int[][] nachbarn = new int[][]{{0, 1}, {-1, 1}, {-1, 0}, {0, -1}, {1, -1}, {1,0}};

	/**
	 * Not final and static, so an assignment made through any board changes the value seen by all
	 * of them. The starting value is 15.
	 */
	protected static int anzStrassen =15;
	/**
	 * Two-element size pair. Its partner feldoffset holds exactly half of each component, so
	 * change both together. For example, 156 becomes 78 and 280 becomes 140.
	 */
	static final int[] felddim = new int[]{156,280};
	/**
	 * Always half of felddim per component: 78 = 156 / 2 and 140 = 280 / 2. If felddim changes,
	 * this must be recomputed by hand, because it is a separate literal rather than derived from
	 * felddim.
	 */
	static final int[] feldoffset = new int[]{78,140};
	/**
	 * Another fixed two-element pair. As with the other static final arrays, only the reference is
	 * fixed; its two entries can still be written at run time, and any such write is shared by all
	 * boards.
	 */
	static final int[] wkor = new int[]{190,530};
	/**
	 * Twenty two-component offsets, valid indexes 0 to 19. The first 18 rows are the triple
	 * {5,-20}, {2,0}, {5,10} repeated six times. They are followed by {5,-5} and a closing {0,0}.
	 * Within each triple the first components sum to 12 and the second to -10. Over all twenty
	 * rows the totals are 77 and -65, since 6 × 12 + 5 = 77 and 6 × -10 - 5 = -65. Code stepping
	 * through the table should bound itself by the array length, so adding or removing rows stays
	 * in range.
	 */
	protected static final int[][] w_ani_cor = new int[][]{{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-5},{0,0}};

	/**
	 * One int slot per tutorial mode. 164 matches the number of entries in modusHead and in
	 * modusText, both indexed 0 to 163 by the same mode number. A new tutorial step needs an entry
	 * in all three, or a lookup by the new mode index throws ArrayIndexOutOfBoundsException in
	 * whichever array is short. Java initialises every slot to 0. The field is neither final nor
	 * per-instance, so writes from one board are visible to all, and reassigning the array
	 * replaces it for everyone.
	 */
	static int[] modusFlags  = new int[164];
	// Tutorial step headings, indexed by tutorial mode; an optional prefix before '|' names the highlighted element
	static String[] modusHead =   {"Einleitung",			//0
									"Einleitung",			//1
									"toolL(4)|Lupe",		//2
									"Einleitung",			//3
									"Einleitung",			//4
									"ecke+11-3|Startaufbau",//5
									"kante+10-4-1|Startaufbau",//6
									"Startaufbau",			//7
									"ecke+7-5|Startaufbau",	//8
									"feld+3-5|Startaufbau",	//9
									"toolRS(3)@70,15|Startaufbau",//10
									"Startaufbau",			//11
									"Startaufbau",			//12
									"toolW|W\u00fcrfeln",			//13
									"Ertrag",				//14
									"toolB|Baumen\u00fc", 	//15
									"toolH|Handelsmen\u00fc",//16
									"toolE|Zug Beenden",	//17
									"toolB|Bauen", 			//18
									"Bauen",				//19
									"bau1(3)|Bauen", 		//20
									"bau2(3)|Bauen", 		//21
									"bau3(3)|Bauen", 		//22
									"bau5(3)|Bauen", 		//23
									"bau3(3)|Bauen",		//24
									"bau1(3)|Bauen",		//25
									"Strasse bauen",		//26
									"Siedlung bauen", 		//27
									"Siedlung bauen", 		//28
									"statusSP(5)|Siedlung bauen",		//29
									"Siedlung bauen", 		//30
									"3:1 Hafen", 			//31
									"Handel",				//32
									"tausch(4)@197,174|Handel",			//33
									"tausch2(5)|Handel", 	//34
									"tausch(4)@197,74|Handel", //35
									"tausch4|Handel",		//36
									"Handel",				//37
									"3:1 Hafen",			//38
									"4:1 Tausch",			//39
									"ecke+13-3|2:1 Spezialhafen",		//40
									"Entwicklungskarte",	//41
									"7 gew\u00fcrfelt",			//42
									"7 gew\u00fcrfelt",			//43
									"7 gew\u00fcrfelt",			//44
									"R\u00e4uber aufnehmen", 	//45
									"R\u00e4uber setzen", 		//46
									"Rohstoff klauen",		//47
									"Rohstoff klauen",		//48
									"karten(5)|Monopolkarte",	//49
									"statusLHS(3)|L\u00e4ngste Handelsstra\u00dfe",//50
									"statusR(3)|Rittermacht",	//51
									"karten(5)|Siegpunktkarte",	//52
									"karten(5)|Erfindung",		//53
									"karten(5)|Stra\u00dfenbaukarte",//54
									"L\u00e4ngste Handelsstra\u00dfe",		//55
									"Rittermacht",				//56
									"karten(5)|Ritterkarte",	//57
									"Entwicklungskarte",		//58
									"bau2(3)|Stadt",		//59
									"statusRS(3)|Rohstofflimit",//60
									"Gr\u00fcndungsphase",		//61
									"Gr\u00fcndungsphase",		//62
									"Gr\u00fcndungsphase",		//63
									"Gr\u00fcndungsphase",		//64
									"K\u00FCstensiedlung",		//65
									"Seer\u00e4uber",			//66
									"Sondersiegpunkte",			//67
									"Sondersiegpunkte",			//68
									"Schiffe",					//69
									"Gr\u00fcndungsphase",		//70
									"Gr\u00fcndungsphase",		//71
									"Gr\u00fcndungsphase",		//72
									"ecke+8-5|Gr\u00fcndungsphase",		//73
									"ecke+9-3|Gr\u00fcndungsphase",		//74
									"Gr\u00fcndungsphase",		//75
									"wuerfel|W\u00fcrfeln",		//76
									"wuerfel|Barbaren",			//77
									"barbT@85,58|Barbaren", 	//78
									"toolRS@200,15|Handelsware",//79
									"toolHW2|Handelsware",		//80
									"toolHW2|Handelsware",		//81
									"Stadtausbau",				//82
									"Stadtausbau",				//83
									"Stadtausbau",				//84
									"Stadtausbau",				//85
									"Baumenu",					//86
									"bau5|Baumenu",				//87
									"bau6|Baumenu",				//88
									"bau6|Ritter",				//89
									"ritterM4|Rittermen\u00fc", 	//90
									"ritterM3|Rittermen\u00fc", 	//91
									"ritterM2|Rittermen\u00fc", 	//92
									"ritterM1|Rittermen\u00fc", 	//93
									"ritterM1|Rittermen\u00fc", 	//94
									"karten0|Fortschrittskarte", 	//95
									"karten0|Fortschrittskarte", 	//96
									"Barbaren\u00fcberfall",		//97
									"R\u00e4uber",					//98
									"Metropole",					//99
									"Metropole",					//100
									"Ritter",						//101
									"Ritter",						//102
									"Ritter",						//103
									"Rohstoffe",					//104
									"feld+2-4(3)|Lehm",				//105
									"feld+4-2(3)|Getreide",			//106
									"feld+2-3(3)|Holz",				//107
									"feld+3-2(3)|Erz",				//108
									"feld+4-3|Wolle",				//109
									"tradeAnsCancel1|Tauschangebot",//110
									"tradeAnsCancel1|Tauschangebot",//111
									"toolRS@40,15|3:1 Banktausch",	//112
									"toolRS@40,15|3:1 Banktausch",	//113
									"tauschBank|3:1 Banktausch",	//114
									"ecke+7-6|2:1 Spezialhafen",	//115
									"tausch4|Abgabe",				//116
									"raeuber|Ritter",				//117
									"toolH|Tipp",					//118
									"toolH|Tipp",					//119
									"toolE|Zug beenden",			//120
									"statusK|Tipp",					//121
									"statusRS|Tipp",				//122
									"Tipp",							//123
									"statusLHS|Tipp",				//124
									"statusR|Tipp",					//125
									"Spielende",					//126
									"Spielende",					//127
									"bau4|Schiffe",					//128
									"barbT@85,81|Barbaren",			//129
									"barbT@85,104|Barbaren",		//130
									"bau6|Ritter",					//131
									"Ritter",						//132
									"Banktausch", 					//133
									"Barbaren",						//134
									"Stadtausbau",					//135
									"statusSSP|Barbaren",			//136
									"Barbaren",						//137
									"Barbaren",						//138
									"Intrige",						//139
									"toolHW1|Stadtausbau",			//140
									"Stadtausbau",					//141
									"toolHW2|Stadtausbau",			//142
									"Stadtausbau",					//143
									"toolHW3|Stadtausbau",			//144
									"Stadtausbau",					//145
									"Fortschrittskarte",			//146
									"statusSSP|Fortschrittskarte",	//147
									"toolE|Zugende",				//148
									"Spielende",					//149
									"Spielende",					//150
									"Spielstart",					//151
									"Spielende",					//152
									"Spielende",					//153
									"Spielende",					//154
									"Seeraeuber",					//155
									"Schiff",						//156
									"Zug Beenden",					//157
									"tradeAnsCancel0|Tauschangebot",//158
									"tradeAnsCancel0|Tauschangebot",//159
									"Stadtausbau",					//160
									"Stadtausbau",					//161
									"Stadtausbau",					//162
									"Fortschrittskarte"				//163
		
	};
	// Tutorial step texts, indexed like modusHead
	static String[] modusText =   {
									"Willkommen auf Catan! Ihre beiden Mitspieler, Marianne und Siegfried warten schon auf Sie. Mein Name ist Prof.Easy und ich freue mich, Ihnen bei Ihrem ersten Spiel \"Die Siedler von Catan\" zur Seite stehen zu dürfen. Nur eine Bitte habe ich: Für einen optimalen Ablauf des Tutorials befolgen Sie bitte genau meine Anweisungen.",				//0
									"In der Mitte des Bildschirms sehen Sie die Insel Catan. Sie besteht aus verschiedenen Landfeldern und einer Küste mit Häfen. Sie können die Insel verschieben, indem Sie mit dem Mauszeiger auf die Insel zeigen, dann die rechte Maustaste gedrückt halten und die Maus bewegen.",			//1
									"Die Spielfläche können Sie zudem mit der Lupenfunktion vergrößern oder verkleinern.", //2
									"Im Laufe des Spiels werden Sie sich mit Straßen, Siedlungen und Städten auf Catan ausbreiten. Unter anderem zählt jede Siedlung einen Siegpunkt und jede Stadt 2 Siegpunkte. Wenn es Ihnen gelingt, als erster Spieler 10 Siegpunkte zu erreichen, haben Sie das Spiel gewonnen.",					//3
									"Besitzen Sie eine Siedlung an einer Landschaft, bekommen Sie jedes Mal einen Rohstoff, wenn die Zahl der Landschaft gewürfelt wird. Zu Beginn des Spiels gründet jeder Spieler seine beiden Startsiedlungen. Siegfried und Marianne beginnen.", //4
									"Jetzt sind Sie an der Reihe. Da dies ein Einführungsspiel ist, werde ich Ihre Startsiedlungen für Sie platzieren. Die erste Siedlung setze ich auf die Kreuzung zwischen Hügelland, Weideland und Gebirge.", //5
									"Die Straße setzen wir hier hin.", //6
									"Wer als Letzter seine erste Siedlung gesetzt hat, darf seine zweite Siedlung gleich im Anschluss setzen.", //7
									"Hier ist noch ein sehr guter Platz für Ihre zweite Siedlung. Warum? "+
									"Nun, mit zwei Würfeln werden manche Zahlen häufig, andere eher selten gewürfelt. So fällt bei 36 Würfelwürfen im Durchschnitt sechsmal die \"7\", je fünfmal die \"6\" und die\"8\", je viermal die \"5\" und "+
									"die \"9\", je dreimal die \"10\" und die \"4\", je zweimal die \"11\" und die \"3\" und nur einmal jeweils die \"2\" und die \"12\".", //8
									"Insbesondere die \"8\" und die \"6\" haben gute Ertragsaussichten und werden Sie voraussichtlich gut mit Getreide und Wolle versorgen.", //9
									"Sie haben jetzt die Startrohstoffe der Landschaften erhalten, die an Ihre zweite Siedlung grenzen. Der Rohstoffbestand jedes Spielers wird hier angezeigt. "+
									"Zurzeit besitzen Sie 1 Holz, 1 Lehm und 1 Getreide. Was Sie damit machen können, erkläre ich Ihnen später.",
									"Jetzt sind die anderen Spieler erst einmal wieder an der Reihe.",
									"Damit ist die Startaufstellung  abgeschlossen. Jetzt beginnt das eigentliche Spiel. Am Anfang jedes Spielzugs wird gewürfelt. Siegfried fängt an.", //12
									"Nun sind Sie das erste Mal an der Reihe. Klicken Sie zunächst auf \"Weiter\" und dann auf den Button mit dem  Würfelsymbol unten links.", //13
									"Es wurde eine 4 gewürfelt. Da sowohl eine Wald- als auch eine Lehmlandschaft mit einer \"4\" an Ihre Siedlungen grenzen, haben Sie einmal Holz als auch einmal Lehm erhalten."+ 
									" Alle weiteren Aktionen in Ihrem Zug können Sie über die 3 Buttons im linken unteren Bereich vornehmen.", //14
									"Der Button Baumenü öffnet das Baumenü. Hier können Sie mit Ihren gesammelten Rohstoffen weitere Siedlungen, Straßen und andere "+
									"Objekte bauen, die Ihnen Siegpunkte bringen.", //15
									"Mit dem Button \"Handelsmenü\" öffnen Sie das Handelsmenü, um mit Ihren Mitspielern oder der Bank Rohstoffe zu tauschen.", //16
									"Ein Klick auf den Button Zug beenden schließlich beendet Ihren Zug und Ihre Mitspieler sind an der Reihe.", //17
									"Sie haben jetzt alle Rohstoffe, um eine Straße und anschließend eine Siedlung zu bauen. Um die Spielhilfe fortzusetzen, klicken Sie jetzt bitte auf \"Weiter\" und dann auf den Baumenü-Button.", //18
									"Sie sehen alle Objekte, welche Sie auf Catan bauen können. "+
									"Unterhalb jedes Objektes sind die Rohstoffe abgebildet, die sie zu dessen Bau benötigen.", //19
									"Sie sehen, dass der Bau einer Siedlung je einmal Holz, Lehm, Wolle und Getreide kostet. Jede Siedlung zählt einen Siegpunkt. "+
									"Zwei Siegpunkte besitzen Sie somit bereits. Alleine mit Siedlungen können Sie jedoch kaum gewinnen.", //20
									"Daher ist es wichtig, später Siedlungen zu Städten auszubauen. "+
									"Städte zählen 2 Siegpunkte und bringen 2 Rohstoffe ein, wenn die Zahl einer angrenzenden Landschaft gewürfelt wird. "+
									"Mit 3 Erz und 2 Getreide sind die Baukosten der Städte allerdings auch nicht ganz billig.", //21
									"Um neue Siedlungen bauen zu können, benötigen Sie Straßen. Denn auf einer Kreuzung dürfen Sie nur dann eine Siedlung bauen, wenn zu dieser Kreuzung eine eigene Straße "+
									"führt. Da außerdem gilt, dass zwischen zwei Siedlungen immer mindestens eine freie Kreuzung liegen muss, benötigen Sie ausgehend von einer Siedlung immer mindestens 2 Straßen, um eine neue Siedlung bauen zu können. ", //22
									"Zu guter Letzt gibt es noch Entwicklungskarten. "+
									"Diese kosten je einmal Erz, Getreide und Wolle und bringen verschiedene Vorteile wie zusätzliche Rohstoffe oder sogar Siegpunkte. "+
									"Dazu aber später mehr.", //23
									"Klicken Sie jetzt auf \"Weiter\" und anschließend auf das Fenster mit der Straße im Baumenü.", //24
									"Bauen Sie jetzt eine Siedlung. Klicken Sie hierzu auf die Siedlung in Ihrem Baumenü und platzieren Sie sie anschließend auf der markierten Kreuzung.", //25
									"Die Straße klebt nun an Ihrem Mauszeiger. "+
									"Klicken Sie auf \"Weiter\" und setzen Sie die Straße zwischen das Weideland und das Erzfeld.", //26
									"Sie haben eine Straße zu einer Kreuzung gebaut, auf deren drei benachbarten Kreuzungen keine Siedlung steht. "+
									"Sie dürfen daher jetzt auf dieser Kreuzung eine Siedlung errichten."+
									" Klicken Sie auf \"Weiter\" und dann im geöffneten Baumenü auf das Fenster mit der Siedlung.", //27
									"Die Siedlung klebt nun an Ihrem Mauszeiger. Klicken Sie auf \"Weiter\" und setzen Sie die Siedlung dann auf die markierte Kreuzung.", //28
									"Nun besitzen Sie 3 Siedlungen, die 3 Siegpunkte zählen. Die Anzahl der Siegpunkte jedes Spielers "+
									"werden neben dem Symbol mit der Catan-Fahne angezeigt.", //29
									"Klicken Sie auf \"Weiter\" und schließen Sie dann das Baumenü mit einem Klick auf den Button mit dem Hammer.", //30
									"Sie haben eine Siedlung an einem 3:1 Hafen gebaut. "+
									"Ohne einen Hafen können Sie mit der Bank (Handelsmenü) 4 gleiche Rohstoffe gegen einen beliebigen anderen Rohstoff tauschen (4:1). "+
									"Der Hafen erlaubt Ihnen einen besseren Tauschkurs von 3:1.", //31
									"In diesem Fenster können Sie Ihr Handelsangebot einstellen.", //32
									"Klicken Sie zunächst auf \"Weiter\" und dann auf einen Rohstoff, den Sie anbieten möchten. Der Rohstoff wird dann in das Angebotsfenster transferiert.", //33
									"Klicken Sie zunächst auf \"Weiter\" und dann in der Forderungsleiste auf den Rohstoff, den Sie erwerben möchten.", //34
									"Der ausgewählte Rohstoff wird im Forderungsfenster angezeigt. "+
									"Wenn Sie Rohstoffe in den Fenstern wieder entfernen möchten, genügt ebenfalls ein Klick.", //35
									"Haben Sie Ihr Angebot fertig eingestellt, können Sie es über den Knopf mit dem grünen Häkchen freigeben.", //36
									"Sie haben Ihr erstes Handelsangebot gemacht. Ihre Mitspieler zeigen Ihnen mittels eines "+
									"Daumen nach oben bzw. eines Daumen nach unten an, ob Sie das Angebot akzeptieren oder ablehnen. "+
									"Durch einen Klick auf das grüne Häkchen im Angebotsfenster eines willigen Mitspielers wird der Handel schließlich durchgeführt.", //37
									"Da Sie eine Siedlung an einem 3:1 Hafen besitzen und über 3 gleiche Rohstoffe verfügen, können Sie diese mit der Bank gegen einen beliebigen anderen Rohstoff tauschen. "+
									"Klicken Sie hierzu auf \"Weiter\" und öffnen Sie dann das Handelsmenü.", //38
									"Sie besitzen mindestens 4 gleiche Rohstoffe. Diese können Sie mit der Bank - auch ohne eine Siedlung an einem Hafen zu besitzen - gegen einen beliebigen anderen Rohstoff tauschen. "+
									"Wenn Sie jetzt tauschen möchten, öffnen Sie das Handelsmenü und machen Sie ihr Angebot. Anschließend klicken Sie auf das Banksymbol (Schatztruhe) und Ihr Handel wird abgewickelt.", //39
									"Sie besitzen 2 Wolle. Wenn Sie eine Siedlung  am  2:1 Spezialhafen \"Wolle\" besitzen, können Sie die 2 Wolle "+
									"gegen einen beliebigen anderen Rohstoff mit der Bank tauschen. "+
									"Um mit der Bank zu tauschen, öffnen Sie das Handelsmenü.", //40
									"Sie besitzen jetzt die Rohstoffe für den Kauf einer Entwicklungskarte. "+
									"Entwicklungskarten können sehr hilfreich sein. "+
									"Sie enthalten z.B. Ritterkarten mit denen man den Räuber vertreiben kann als auch Siegpunktkarten. "+
									"Wenn Sie jetzt eine Entwicklungskarte kaufen möchten, klicken Sie auf das Baumenü.", //41
									"Siegfried hat eine \"7\" gewürfelt. Jetzt wird der Räuber aktiv. Das bedeutet, jeder Spieler mit mehr als 7 Handkarten muss "+
									"die Hälfte seiner Handkarten abgeben. Anschließend darf Siegfried den Räuber versetzen und einen Rohstoff bei einem Spieler stehlen, "+
									"der eine Siedlung oder Stadt an dem vom Räuber besetzten Feld besitzt.", //42
									"Siegfried hat den Räuber versetzt und eine Karte  gestohlen.", //43
									"Ein vom Räuber besetztes Feld liefert keine Rohstoffe. "+
									"Der Räuber kann nur mit einer Ritterkarte vertrieben werden "+
									"oder wenn erneut eine \"7\" gewürfelt wird.", //44
									"Da Sie die \"7\" gewürfelt haben, müssen Sie nun den Räuber versetzen. Klicken Sie auf die Räuberfigur, um sie aufzunehmen.", //45
									"Klicken Sie auf \"Weiter\" und dann auf ein Landschaftsfeld, auf das Sie den Räuber setzen möchten. "+
									"Bedenken Sie, dass dieses Feld keine Rohstoffe liefert, solange der Räuber dort steht. "+
									"Zudem können Sie bei einem Spieler einen Rohstoff stehlen, der eine Siedlung oder eine Stadt an diesem Landschaftsfeld besitzt.", //46
									"Klicken Sie auf \"Weiter\" und dann auf einen Spieler, der an dem Feld, auf das Sie den Räuber gesetzt haben, eine Siedlung oder Stadt besitzt. "+
									"Damit stehlen Sie diesem Spieler einen Rohstoff \u2013 vorausgesetzt natürlich, er besitzt einen.", //47
									"Der Räuber wurde auf ein Feld gesetzt, an welches Sie gebaut haben. "+
									"Solange der Räuber dort steht, erhalten Sie keine Erträge mehr von diesem Feld. Der Räuber verschwindet erst, "+
									"wenn wieder ein \"7\" gewürfelt wird "+
									"oder aber ein Spieler eine Ritterkarte spielt.", //48
									"Sie haben eine Monopolkarte erhalten: "+
									"Wenn Sie diese Karten einsetzen, wählen Sie eine Rohstoffart. Ihre Mitspieler müssen Ihnen alle Rohstoffkarten dieser Art überlassen. "+
									"Zum richtigen Zeitpunkt gespielt, kann diese Karte sehr mächtig sein. Sie können die Karte erst einsetzen, wenn Sie erneut am Zug sind.", //49
									"Sie haben die längste Handelsstraße gebaut und erhalten 2 Sondersiegpunkte. "+
									"Diese behalten Sie, solange kein anderer Spieler eine längere Straße baut.", //50
									"Sie haben die größte Rittermacht und erhalten 2 Sondersiegpunkte. "+
									"Diese behalten Sie, solange kein anderer Spieler mehr Ritterkarten eingesetzt hat.", //51
									"Sie haben eine Siegpunktkarte erhalten. Diese zählt einen Siegpunkt und wird nicht ausgespielt. "+
									"Erst am Ende der Partie werden alle Siegpunktkarten aufgedeckt und können dann zu einer großen Überraschung führen.", //52
									"Sie haben eine Erfinderkarte erhalten. Diese bringt ihnen 2 beliebige Rohstoffe. "+
									"Sie können die Karte erst einsetzen, wenn Sie erneut am Zug sind.", //53
									"Sie haben eine Straßenbaukarte erhalten. Mit dieser Karte können Sie kostenlos zwei Straßen bauen. "+
									"Sie können die Karte erst einsetzen, wenn Sie erneut am Zug sind.", //54
									"Einer Ihrer Mitspieler hat die längste Handelsstraße gebaut und dafür 2 Sondersiegpunkte bekommen. "+
									"Diese behält er, solange kein anderer Spieler eine längere Straße baut. Der längste zusammenhängende Straßenzug jedes Spielers wird neben dem Straßenicon unterhalb seines Avatars angezeigt.", //55
									"Einer Ihrer Mitspieler hat die größte Rittermacht aufgestellt und "+
									"dafür 2 Sondersiegpunkte erhalten. "+
									"Diese behält er/sie, solange kein anderer Spieler mehr Ritterkarten eingesetzt hat. Die Anzahl der ausgespielten Ritterkarten jedes Spielers wird neben dem Rittericon unterhalb seines Avatars angezeigt.", //56
									"Sie haben eine Ritterkarte erhalten. Wenn Sie diese Karte ausspielen, versetzen Sie den Räuber. "+
									"Sie können die Karte allerdings erst einsetzen, wenn Sie erneut am Zug sind. "+
									"Die Ritterkarte kann als einzige Entwicklungskarte auch vor dem Würfeln gespielt werden, um "+
									"den Räuber z.B. von einem eigenen Feld zu vertreiben!", //57
									"Einer Ihrer Mitspieler hat eine Entwicklungskarte gekauft. "+
									"Diese darf er erst in seinem nächsten Zug einsetzen. "+
									"Die Anzahl der noch nicht gespielten Entwicklungskarten jedes Spielers wird hier angezeigt.", //58
									"Sie besitzen die Rohstoffe für eine Stadt. "+
									"Wenn Sie die Stadt jetzt bauen möchten, klicken Sie auf \"Weiter\", öffnen Sie das Baumenü und klicken Sie dann auf das Stadt-Fenster.", //59
									"Sie besitzen mehr als 7 Rohstoffe. Wenn in den "+
									"folgenden Spielzügen eine \"7\" gewürfelt wird, verlieren Sie "+
									"die Hälfte Ihrer Rohstoffkarten. "+
									"Versuchen Sie, mit Ihren Mitspielern zu handeln oder "+
									"tauschen Sie \u2013falls möglich- mit der Bank. "+
									"Wenn Sie nicht tauschen und Ihren Zug beenden möchten, klicken Sie erneut auf \"Zug beenden\".", //60
									"Willkommen beim ersten Szenario mit Seefahrern Regeln. Jetzt ist es Ihren Siedlern "+
									" auch möglich, mit Schiffen ins Meer zu stechen, um neue Inseln zu erkunden und zu besiedeln. Zu diesem Zweck finden Sie im Baumenü den neuen Button \"Schiff bauen\".", //61
									"Schiffe werden auf die Kanten von Meeresfeldern gesetzt und zählen zur längsten Handelsstraße hinzu. In diesem ersten Szenario mit "+
									"Seefahrer-Regeln bekommen Sie für jede Insel, auf der Sie eine Siedlung gründen, zwei Sondersiegpunkte. Daher sollten Sie, wenn möglich, "+
									"zumindest eine Ihrer Startsiedlungen an der Küste oder in der Nähe der Küste gründen, um sich den freien Zugang zu den Inseln zu sichern", //62
									"Wenn Sie eine Ihrer Startsiedlungen an der Küste bauen, können Sie wählen, ob Sie anschließend eine "+
									"Straße oder ein Schiff bauen möchten.", //63
									"In Szenarien mit Seefahrer Regeln gibt es neben dem Räuber auch den Piraten, der die catanischen Gewässer unsicher macht. Wenn Sie den Piraten auf ein Meerfeld "+
									"versetzen, dürfen Sie dem Besitzer eines angrenzenden Schiffes eine Rohstoffkarte entwenden. Außerdem darf auf den Kanten des Meerfeldes, auf "+
									"dem sich der Pirat aufhält auch kein Schiff eingesetzt werden. Damit können Sie die \"Weiterfahrt\" eines Mitspielers "+
									"blockieren. Sie haben jetzt die Wahl: Versetzen Sie, nachdem Sie auf \"Weiter\" geklickt haben, entweder den Räuber oder den Piraten." , //64
									"Da Sie eine Siedlung an der Küste gebaut haben, steht es Ihnen nun frei, statt einer Straße ein Schiff zu bauen. Ich empfehle Ihnen, ein Schiff zu bauen.", //65
									"n Szenarien mit Seefahrer Regeln gibt es neben dem Räuber auch den Piraten, der die catanischen Gewässer unsicher macht. Wenn Sie den Piraten auf ein Meerfeld "+
									"versetzen, dürfen Sie dem Besitzer eines angrenzenden Schiffes eine Rohstoffkarte entwenden."+
									"", //66
									"Ihr Mitspieler hat auf einer Insel erstmals eine Siedlung gegründet und "+
									"dafür 2 zusätzliche Siegpunkte (Sondersiegpunkte) erhalten.", //67
									"Sie haben auf einer Insel erstmals eine Siedlung gegründet und "+
									"dafür 2 zusätzliche Siegpunkte (Sondersiegpunkte) erhalten.", //68
									"In jedem Ihrer Spielzüge dürfen Sie einmal   eines Ihrer Schiffe versetzen, sofern es sich um ein Schiff am Ende einer Schiffslinie handelt. "+
									"Im Baumenü finden Sie hierzu ebenfalls den neuen Button \"Schiff versetzen\". Nicht versetzen dürfen Sie ein Schiff, welches Sie "+
									"in Ihrem aktuellen Zug gebaut haben oder das an ein Feld mit dem Piraten grenzt.", //69
									"Herzlich Willkommen zum \"Städte und Ritter\" - Tutorial. Bis auf wenige Ausnahmen gelten die Regeln des Basisspiels. Allerdings kommen einige neue Regeln hinzu. "+
									"Aber keine Sorge, sie sind nicht schwer und ich werde sie nach und nach erklären. Ich konzentriere mich dabei allerdings allein auf die neuen Regeln. "+
									"Wenn Sie Catan noch nie gespielt haben oder noch unsicher im Basisspiel sind, sollten Sie erst dieses üben, bevor Sie sich an \"Städte und Ritter\" wagen. "+
									"Und noch eine Bitte habe ich: Für einen optimalen Ablauf des Tutorials befolgen Sie bitte meine Anweisungen." , //70
									"Als erstes werden Ihre Mitspieler ihre erste Siedlung einsetzen.", //71
									"Ihre Mitspieler haben nun ihre Startsiedlung gesetzt. Um die Spielhilfe optimal ablaufen zu lassen, werde ich für "+
									"Sie die Gründungsphase übernehmen.", //72
									"Hier gründe ich für Sie eine Straße und eine Siedlung.", //73
									"Und jetzt kommt die erste Besonderheit bei Städte und Ritter: An Stelle einer zweiten Siedlung baut jeder Spieler in der Gründungsphase eine Stadt.", //74
									"Nun sind Ihre Mitspieler wieder an der Reihe.", //75
									"Wie Sie sehen, wird bei Städte und Ritter mit drei an Stelle von zwei Würfeln gewürfelt.", //76
									"Der Symbol-Würfel zeigt an, ob das Barbarenschiff sich bewegt. Nach 7 Bewegungen erreichen die Barbaren Catan und überfallen die Insel.", //77
									"In diesem Fenster können Sie ablesen, wie weit die Barbaren noch von Catan entfernt sind. Die Zahl 6 bedeutet, dass noch 6 Mal das Barbarensymbol gewürfelt werden muss, bis die Barbaren eintreffen.", //78
									"Es wurde eine 4 gewürfelt. Ihre Stadt an der "+
									" Weidelandschaft mit der Zahl 4 hat statt 2 Wolle nur eine Wolle produziert. Statt der zweiten Wolle haben Sie die Handelsware Tuch erhalten.", //79
									"Mit Handelswaren können Sie in Ihrem eigenen Zug Ihre Städte in den Richtungen Handel, Wissenschaft und Politik ausbauen. "+
									"Der Ausbau wird in den Stadtausbaufenstern (Pfeil) angezeigt. Je weiter Sie Ihre Städte ausbauen, "+
									"umso höher sind die Chancen, mächtige Fortschrittskarten zu erhalten.", //80
									"Sie haben in der vorangegangenen Runde eine Handelsware \"Tuch\" erhalten. Das Tuch sollten Sie nun in den Stadtausbau HANDEL investieren. Klicken Sie zunächst auf \"Weiter\" und dann auf das gelbe,  hervorgehobene Stadtausbau-Fenster.", //81
									"Sie haben nun ihren ersten Stadtausbau im Bereich Handel fertig gestellt. "+
									"Es sind zwei rote Würfel mit den Zahlen 1 und 2 im Ausbaufenster erschienen. Wenn zukünftig "+
									"mit dem roten Würfel eine 1 oder 2 und mit dem Symbolwürfel ein gelbes Stadttor gewürfelt wird, erhalten Sie eine Handels-Fortschrittskarte. "+
									"Je höher Sie einen Bereich ausbauen, umso größer wird die Wahrscheinlichkeit, dass Sie eine Fortschrittskarte erhalten.", //82
									"Weitere Stadtausbauten in einem Bereich werden jedoch immer teurer. Kostet der erste Ausbau nur eine Handelsware, müssen Sie für den zweiten Ausbau schon 2 Handelswaren, für den dritten Ausbau 3 Handelswaren usw. ausgeben.", //83
									"Bauen Sie einen Bereich bis zur 3. Stufe aus, erhalten Sie eine besondere Fähigkeit. So erlauben Ihnen drei Ausbauten im Bereich \"Handel\", Handelswaren im Verhältnis 2:1 zu tauschen. "+
									"Wer den dritten Ausbau im Bereich Politik (Münzen) geschafft hat, darf Ritter der Stärke 3 aufstellen und wer den dritten Ausbau im Bereich Wissenschaft (Buch) fertig gestellt hat, erhält einen beliebigen Rohstoff, wenn er beim Auswürfeln des Ertrags leer ausgeht.", //84
									"Schaffen Sie es gar, als erster einen Bereich bis zur Stufe 4 auszubauen, können Sie eine Ihrer Städte in eine Metropole verwandeln, welche zusätzlich 2 Siegpunkte zählt. "+
									"Für jeden der drei Bereiche Handel, Politik und Wissenschaft  wird eine Metropole vergeben. Wer eine Metropole erhalten hat, kann sie allerdings auch wieder verlieren, "+
									"wenn ein Mitspieler vor ihm den fünften und letzten Ausbau des Bereichs der Metropole tätigt.", //85
									"Im Baumenü gibt es zwei neue Buttons.", //86
									"Als erstes ist es nun möglich, pro Stadt eine Stadtmauer zu bauen. Mit jeder Stadtmauer erhöht sich die Grenze um zwei Rohstoffe, ab der Sie beim Wurf einer \"7\" die Hälfte Ihrer Rohstoffe abgeben müssen. Mit einer Stadtmauer können Sie so z.B. 9 Rohstoffe an Stelle von 7 gefahrlos horten.", //87
									"Als zweites werden Ritter nun direkt gebaut und auf dem Spielfeld aufgestellt. Ritter sind in diesem Spiel von entscheidender Bedeutung, denn nur mit Ihnen kann man die Barbaren abwehren. Daher sollten Sie jetzt direkt ihren ersten Ritter aufstellen. Klicken Sie hierzu auf den Button \"Ritter bauen\".", //88
									"Bravo! Sie haben einen schwachen Ritter (1 Stärkepunkt) aufgestellt. Klicken Sie jetzt auf \"Weiter\" und öffnen Sie dann das Rittermenü mit einem Klick auf ihren Ritter.", //89
									"Für je einmal Erz und Wolle können Sie Ihren schwachen Ritter (1 Stärkepunkt) mit einem Klick auf den Button \"Ritter aufwerten\" zu einem starken Ritter aufwerten. Ein starker Ritter besitzt schon 2 Stärkepunkte. Die Aufwertung zu einem mächtigen Ritter ist erst dann möglich, wenn Sie den dritten Stadtausbau im Bereich Politik vollzogen haben.", //90
									"Mit dieser Aktion vertreiben Sie einen Räuber, sofern dieser auf einem Landschaftsfeld neben dem ausgewählten Ritter steht.", //91
									"Mit dieser Aktion dürfen Sie Ihren Ritter entlang Ihrer Straße auf eine beliebige freie Kreuzung versetzen. Sollte ein gegnerischer Ritter Ihre Straße blockieren, können Sie ihn mit dieser Aktion vertreiben, wenn Ihr Ritter mindestens einen Stärkepunkt mehr besitzt als der gegnerische Ritter.", //92
									"Die Stärkepunkte eines Ritters zählen nur dann, wenn er aktiviert ist."+
									" Auch darf man nur mit einem aktivierten Ritter den Räuber oder einen gegnerischen Ritter vertreiben. "+
									"Die Aktivierung eines Ritters kostet ein Getreide und wird mit einer erhobenen Fahne angezeigt. "+
									"Nachdem Sie einen Ritter aktiviert haben, können Sie allerdings erst in Ihrem nächsten Zug eine Aktion mit ihm ausführen.", //93
									"Da Sie ein Getreide im Vorrat haben und die Barbaren nicht mehr weit sind, aktivieren Sie Ihren Ritter jetzt:"+
									" Klicken Sie auf WEITER und dann auf den Button \"Ritter aktivieren\".", //94
									"Da der rote Würfel eine \"1\" zeigt und der Symbolwürfel ein gelbes Stadttor, haben Sie Ihre erste Fortschrittskarte, eine \"Händlerkarte\" erhalten. "+
									"Wenn Sie den Mauszeiger über die Karte bewegen, wird Ihnen eine Erläuterung zur Funktion angezeigt. "+
									"Ausspielen können Sie die Karte in dem Sie auf sie klicken. "+
									"Bitte beachten Sie, dass Sie nie mehr als vier Karten auf der Hand halten dürfen.", //95
									"Wenn Sie den Händler spielen, positionieren Sie ihn auf eine Ihrer Landschaften. Den Rohstoff der Landschaft können Sie dann 2:1 tauschen und zwar solange, bis ein anderer Spieler eine Händler-Karte spielt. Zudem bekommt der Spieler, der den Händler gerade besitzt, einen zusätzlichen Siegpunkt.", //96
									"Die Barbaren haben Catan erreicht. "+ 
									"Sie konnten nicht abgewehrt werden, da die aktivierten Ritter aller Spieler über weniger Stärkepunkte verfügten als die Barbaren. "+
									" Der oder die Spieler, welche die wenigsten bzw. keine Stärkepunkte beigesteuert haben, haben eine Stadt verloren. ", //97
									"Der Räuber blockiert eines Ihrer Landschaftsfelder. Glücklicherweise haben Sie dort einen aktivierten Ritter postiert. Mit einem Klick auf den Ritter öffnen Sie das Rittermenü können den Räuber vertreiben.", //98
									"Einer Ihrer Mitspieler hat in einem Bereich als Erster den vierten Stadtausbau errichtet und durfte dafür eine seiner Städte zu einer Metropole ausbauen. Die Metropole bringt 2 zusätzliche Siegpunkte und zählt somit 4 Siegpunkte. Ein Spieler behält eine Metropole, solange kein anderer Spieler vor ihm den fünften und letzten Stadtausbau errichtet.", //99
									"Glückwunsch, Sie haben Ihre erste Metropole errichtet. Die Metropole bringt 2 zusätzliche Siegpunkte und zählt somit 4 Siegpunkte. Sie behalten die Metropole, solange kein anderer Spieler in diesem Bereich vor Ihnen den fünften und letzten Stadtausbau errichtet.", //100
									"Ein Mitspieler hat Ihren Ritter mit einem stärkeren Ritter vertrieben.", //101
									"Platzieren Sie Ihren Ritter auf einer der angezeigten Kreuzungen.", //102
									"Leider gibt es keine freie Kreuzung, auf der Sie Ihren vertriebenen Ritter aufstellen könnten. "+
									"Ihr Ritter geht daher verloren.", //103
									"Um Straßen, Siedlungen und Städte bauen zu können, brauchen Sie die Rohstoffe Lehm, Holz, Erz, Wolle und Getreide.", //104
									"Im Hügelland wird Lehm gewonnen.", //105
									"Im Ackerland wird Getreide geerntet.", //106
									"Im Wald wird Holz geschlagen.", //107
									"Im Gebirge wird Erz abgebaut.", //108
									"Im Weideland wird Wolle gewonnen.", //109
									"Marianne möchte tauschen. Sie bietet Wolle an und möchte dafür ein "+
									"Getreide. Tauschen Sie jetzt bitte NICHT mit Ihr und klicken Sie zunächst auf \"Weiter\" und dann auf das rote Kreuz.", //110
									"Marianne scheint dringend Getreide zu benötigen. Sie hat ihr Angebot auf zwei Wolle erhöht. Tauschen Sie bitte auch jetzt NICHT mit Ihr. Klicken Sie zunächst auf \"Weiter\" und lehnen Sie das Angebot mit einem Klick auf das rote Kreuz ab.", //111
									"Klicken Sie auf \"Weiter\" und dann in Ihrem Vorratsfenster auf einen Rohstoff, von dem Sie mindestens drei Stück besitzen.", //112
									"Der Rohstoff erscheint in Ihrem Angebotsfenster. "+
									"Klicken Sie auf \"Weiter\" und dann in der Forderungsleiste auf einen Rohstoff, den Sie gerne dafür eintauschen "+
									"würden.", //113
									"Es erscheint nun automatisch eine Schatztruhe als Symbol für den Banktausch. "+ 
									"Sie haben die Wahl: "+
									"Wenn Sie versuchen möchten, günstig mit einem Spieler zu tauschen, klicken Sie auf das "+
									"grüne Häkchen. "+
									"Wenn Sie mit der Bank 3:1 tauschen möchten, klicken Sie auf die Schatztruhe. "+
									"Wenn Sie gar nicht tauschen möchten, schließen Sie das Handelsmenü.", //114
									"Sie besitzen 2 Getreide. Wenn Sie eine Siedlung  am  2:1 Spezialhafen \"Getreide\" besitzen, "+
									"können Sie die 2 Getreide "+
									"gegen einen beliebigen anderen Rohstoff mit der Bank tauschen. "+
									"Um mit der Bank zu tauschen, öffnen Sie das Handelsmenü.", //115
									"Eine \"7\" wurde gewürfelt und Sie besitzen mehr als 7 Rohstoffe. "+
									"Sie müssen nun die Hälfte Ihrer Rohstoffe abgeben. Klicken Sie hierzu auf die Rohstoffe in Ihrem Vorratsfenster. "+
									"Sobald sie genügend Rohstoffe in das Abgabefenster befördert haben, erscheint das Häkchen grün. "+
									"Klicken Sie zum Abschluss des Vorgangs auf das Häkchen.", //116
									"Da Sie einen Ritter gespielt haben, müssen Sie nun den Räuber versetzen. "+
									"Klicken Sie auf \"Weiter\" und dann die Räuberfigur, um sie aufzunehmen.", //117
									"Tipp: Jetzt fehlt Ihnen nur noch ein Getreide, um eine Stadt zu bauen. Vielleicht tauscht ein Mitspieler mit Ihnen?", //118
									"Tipp: Jetzt fehlt Ihnen nur noch ein Erz, um eine Stadt zu bauen. Vielleicht tauscht ein Mitspieler mit Ihnen?", //119
									"Sie besitzen jetzt nur noch einen Rohstoff, mit dem Sie nichts mehr anfangen können. "+
									"Klicken Sie auf \"Weiter\" und dann auf den Button \"Zug beenden\".", //120
									"Tipp: In der Entwicklungskarten-Anzeige ist die Zahl der Entwicklungskarten angegeben, die ein Spieler gekauft aber noch nicht gespielt hat.", //121
									"Tipp: In der Rohstoff-Anzeige ist die Anzahl der Rohstoffe angegeben, die ein Spieler besitzt.", //122
									"Tipp: Sollten Sie im Lauf eines Spiels eine Frage haben, klicken Sie auf den Hilfe-Button.", //123
									"Tipp: Die Anzeige \"Längste Straße\" informiert Sie über den längsten zusammenhängenden Straßenzug eines Spielers. "+
									"Wer zuerst 5 zusammenhängende Straßen gebaut hat, erhält 2 Sondersiegpunkte (Längste Handelsstraße). "+
									"Diese Sondersiegpunkte verliert er jedoch an einen anderen Spieler, wenn es diesem gelingt, einen "+
									"längeren Straßenzug zu errichten.", //124
									"Tipp: Die Anzeige \"Gespielte Ritter\" informiert Sie über die Anzahl der Ritterkarten, die ein Spieler ausgespielt hat. "+
									"Wer zuerst 3 Ritterkarten eingesetzt hat, erhält 2 Sondersiegpunkte für die Größte Rittermacht. "+
									"Diese Sondersiegpunkte verliert er jedoch an einen anderen Spieler, wenn dieser mehr Ritterkarten ausgespielt hat.", //125
									"Herzlichen Glückwunsch! Sie haben Ihr erstes Spiel \"Die Siedler von Catan\" gewonnen. Ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! Ihr Prof. Easy", //126
									"Leider haben Sie verloren. Ich empfehle Ihnen, das Basisspiel noch einige Male im Trainingsmodus zu spielen, bevor  Sie sich an die "+
									"Spielstärke \"normal\" oder die Kampagne heranwagen. Wie auch immer, ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! Ihr Prof. Easy", //127
									"Beachten Sie bitte, dass Sie niemals direkt ein Schiff an eine Straße oder umgekehrt eine "+
									"Straße an ein Schiff setzen dürfen. Wenn Sie von Schiff auf Straße oder von Straße auf Schiff "+
									"wechseln wollen, müssen Sie zuvor eine Siedlung bauen.", //128
									"In diesem Fenster werden die Stärkepunkte der Barbaren (=Anzahl der Städte) angezeigt. Momentan gibt es 3 Städte auf Catan, also besitzen die Barbaren 3 Stärkepunkte.", //129
									"In diesem Fenster werden die Stärkepunkte aller Ritter Catans angezeigt. Noch wurden keine Ritter aufgestellt, daher gibt es auch noch keine Stärkepunkte. Ein Angriff der Barbaren kann nur abgewehrt werden, wenn alle Ritter Catans zusammen nicht weniger Stärkepunkte als die Barbaren besitzen.", //130
									"Sie sollten jetzt direkt ihren ersten Ritter aufstellen. Klicken Sie hierzu zunächst auf \"Weiter\" und dann auf den Button RITTER BAUEN.", //131
									"Ritter werden auf freien Kreuzungen aufgestellt. Klicken Sie auf \"Weiter\" und dann auf eine der beiden markierten Kreuzungen.", //132
									"Klicken Sie, nachdem Sie auf \"Weiter\" geklickt haben, auf eine Landschaft, deren Rohstoff Sie 2:1 "+
									"mit der Bank tauschen wollen. Sie müssen an dieser Landschaft eine Siedlung oder eine Stadt besitzen.", //133
									"Die Barbaren konnten abgewehrt werden. Da es mehrere Spieler gibt, die mit den meisten Stärkepunkten zum Sieg beigetragen haben, darf jeder dieser Spieler eine Fortschrittskarte aus einem der drei Bereiche ziehen.", //134
									"Klicken Sie jetzt auf weiter und dann auf einen der drei oben angezeigten Bereiche Handel, Wissenschaft oder Politik.", //135
									"Glückwunsch, Sie haben alleine mit den meisten Stärkepunkten zum Sieg beigetragen und erhalten den Sondersiegpunkt \"Held Catans\". Sondersiegpunkte erhöhen das Siegpunktkonto "+
									"und werden gesondert auch in der Anzeige \"Sondersiegpunkte\" angezeigt.", //136
									"Einer Ihrer Mitspieler hat alleine mit den meisten Stärkepunkten zum Sieg beigetragen und den Sondersiegpunkt \"Held Catans\" erhalten. ", //137
									"Die Barbaren haben Catan erreicht. Sie konnten nicht abgewehrt werden. Sie hatten die wenigsten Stärkepunkte und verlieren daher leider eine Stadt.", //138
									"Ein Mitspieler hat die Fortschrittskarte \"Intrige\" gegen Sie gespielt und ihren Ritter vertrieben.", //139
									"Glückwunsch, Sie haben den dritten Stadtausbau im Bereich \"Wissenschaft\", ein Aquädukt, errichtet. Von nun an erhalten Sie jedes Mal, wenn Ihre Zahlen nicht gewürfelt werden,  einen Rohstoff Ihrer Wahl.", //140
									"Vincent hat den dritten Stadtausbau im Bereich \"Wissenschaft\", ein Aquädukt, errichtet. Von nun an erhält er jedes Mal, wenn seine Zahlen nicht gewürfelt werden, einen Rohstoff seiner Wahl.", //141
									"Glückwunsch, Sie haben den dritten Stadtausbau im Bereich \"Handel\", eine Gilde, errichtet. Von nun an dürfen Sie beliebig oft in Ihrem Zug 2 gleiche Handelswaren gegen eine andere Handelsware oder einen Rohstoff tauschen.", //142
									"Vincent hat den dritten Stadtausbau im Bereich \"Handel\", eine Gilde, errichtet. Von nun an darf er beliebig oft in seinem Zug 2 gleiche Handelswaren gegen eine andere Handelsware oder einen Rohstoff tauschen.", //143
									"Glückwunsch, Sie haben den dritten Stadtausbau im Bereich \"Politik\", eine Festung, errichtet. Von nun an dürfen Sie starke Ritter (2 Stärkepunkte) zu mächtigen Rittern (3 Stärkepunkte) aufwerten.", //144
									"Vincent hat den dritten Stadtausbau im Bereich \"Politik\", eine Festung, errichtet. Von nun an darf er starke Ritter (2 Stärkepunkte) zu mächtigen Rittern (3 Stärkepunkte) aufwerten.", //145
									"Vincent hat eine Fortschrittskarte gezogen, die ihm einen Sondersiegpunkt eingebracht hat.", //146
									"Sie haben eine Fortschrittskarte gezogen, die Ihnen einen Sondersiegpunkt eingebracht hat.", //147
									"Sie sollten jetzt noch nicht Ihren Zug beenden. Sie haben die Rohstoffe, "+
									"um einen Ritter zu bauen. Klicken Sie zunächst auf \"Weiter\" und öffnen Sie dann das Baumenü.", //148
									"Herzlichen Glückwunsch! Sie haben Ihre erste \"Städte und Ritter\" Partie gewonnen. Ich wünsche Ihnen weiterhin viel Spaß auf Catan!Ihr Prof. Easy", //149
									"Leider haben Sie verloren. Ich empfehle Ihnen, \"Städte und Ritter\" noch einige Male im Trainingsmodus zu spielen, bevor  Sie sich an die Spielstärke \"normal\" oder die Kampagne heranwagen. Wie auch immer, ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan!Ihr Prof. Easy", //150
									"Willkommen auf Catan! Ihre beiden Mitspieler, Marianne und Siegfried warten schon auf Sie. "+
									"Mein Name ist Prof.Easy und ich freue mich, Ihnen beim ersten Szenario der Kampagne Seite stehen zu dürfen. "+
									"Nur eine Bitte habe ich: Für einen optimalen Ablauf des Tutorials befolgen Sie bitte genau meine Anweisungen.", //151
									"Herzlichen Glückwunsch! Sie haben das erste Szenario der Kampagne gewonnen. Damit wurde das nächste Szenario für Sie frei geschaltet. Ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! Ihr Prof. Easy", //152
									"Leider haben Sie verloren. Aber  dafür, dass Sie in der Kampagne auf ernst zu nehmende Gegner stoßen, haben Sie sich gut geschlagen. Ich empfehle Ihnen, das Basisspiel einige Male im Trainingsmodus zu spielen und sich erst dann wieder an die Kampagne heranzuwagen. Wie auch immer, ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! Ihr Prof. Easy", //153
									"Leider haben Sie verloren. Aber wundern Sie sich bitte nicht. In der Kampagne spielen Ihre "+
									"Gegner mit der Spielstärke \"normal\" und sind nicht leicht zu besiegen. Vielleicht sollten Sie \"Städte und Ritter\" noch einige Male als Einzelszenario spielen, bevor Sie die Kampagne fortsetzen. Wie auch immer, ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! "+
									"Ihr Prof. Easy", //154
									"Außerdem darf auf den Kanten des Meerfeldes, auf dem sich der Pirat aufhält auch kein Schiff eingesetzt werden. Damit können Sie die \"Weiterfahrt\" eines Mitspielers "+
									"blockieren. Sie haben jetzt die Wahl: Versetzen Sie, nachdem Sie auf \"Weiter\" geklickt haben, entweder den Räuber oder den Piraten.", //155
									"In jedem Ihrer Spielzüge dürfen Sie einmal eines Ihrer Schiffe versetzen, sofern es sich um ein Schiff am Ende einer Schiffslinie handelt. "+
									"Im Baumenü finden Sie hierzu ebenfalls den neuen Button \"Schiff versetzen\".Nicht versetzen dürfen Sie ein Schiff, "+
									"welches Sie in Ihrem aktuellen Zug gebaut haben oder das an ein Feld mit dem Piraten grenzt." , //156
									"Sie besitzen jetzt nur noch einen Rohstoff, mit dem Sie nichts mehr anfangen können. Klicken Sie auf \"Weiter\" und dann auf den Button \"Zug beenden\".", //157
									"Siegfried möchte tauschen. Er bietet Wolle an und möchte dafür ein "+
									"Holz. Tauschen Sie jetzt bitte NICHT mit Ihm und klicken Sie zunächst auf \"Weiter\" und dann auf das rote Kreuz.", //158
									"Siegfried scheint dringend Holz zu benötigen. Er hat sein Angebot auf ein Lehm geändert. Tauschen Sie bitte auch jetzt NICHT mit Ihm. Klicken Sie zunächst auf \"Weiter\" und lehnen Sie das Angebot mit einem Klick auf das rote Kreuz ab.", //159
									"Candamir hat den dritten Stadtausbau im Bereich \"Wissenschaft\" ein Aquädukt, errichtet. Von nun an erhält er jedes Mal, wenn seine Zahlen nicht gewürfelt werden, einen Rohstoff seiner Wahl.", //160
									"Candamir hat den dritten Stadtausbau im Bereich \"Handel\" eine Gilde, errichtet. Von nun an darf er beliebig oft in seinem Zug 2 gleiche Handelswaren gegen eine andere Handelsware oder einen Rohstoff tauschen.", //161
									"Candamir hat den dritten Stadtausbau im Bereich \"Politik\" eine Festung, errichtet. Von nun an darf er starke Ritter (2 Stärkepunkte) zu mächtigen Rittern (3 Stärkepunkte) aufwerten.", //162
									"Candamir hat eine Fortschrittskarte gezogen, die ihm einen Sondersiegpunkt eingebracht hat." //163
									};
	
}
