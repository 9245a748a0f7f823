import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable
{

	static byte[] dataBuffer;

	static int frameCounter = 0;

	public static boolean paused;

	public static boolean hintsOn;

	static boolean active = true;

	static boolean paused2;

	public static long clock = 0L;

	static int counter;

	static boolean enterPressed;

	public static TextRenderer currentSprite;

	public static TextRenderer bodyText;

	static Image frameImage;

	public static Random random = new Random();

	public static long skipFrames = 0L;

	static short[] pixelBuffer = new short[320];

	static int animBase;

	static short[] settingsMenu;

	static short[] pauseSettingsMenu;

	static short[] confirmMenu;

	static byte[][] entryData;

	static boolean confirmMode;

	private static byte[][] cachedRows;

	static short[][] cachedShorts;

	public static PlayerSeat currentProfile;

	public static int appState;

	public static int gameMode;

	static int[] scores;

	static boolean doubled;

	static boolean autoRepeat;

	static boolean ended;

	static boolean roundActive;

	static boolean gameOver;

	static boolean clearedLevel;

	static int columns;

	static int activePlayer;

	static int cursorIndex;

	static int stepCounter;

	static TextRenderer hintText;

	static TextRenderer titleText;

	static boolean resumePending;

	static boolean retryPressed;

	static PlayerSeat[] players;

	static String[] labelTexts;

	// Tastaturpuffer als Ringpuffer mit 8 Plätzen
	static int[] keyQueue;

	// Schreibposition im Tastaturpuffer
	static int keyQueueTail;

	// Leseposition; solange head != tail ist, gibt es ungelesene Tasten
	static int keyQueueHead;

	// gehaltene Tasten als Bitmaske
	static int heldKeys;

	static int lastResult;

	static boolean cheatEnabled;

	// Lese-/Schreibposition beim Speichern und Laden
	static int pendingCount;


    /**
     * Builds the text for a hand of the given kind from the labels of the seat's cards at
     * cardIndices 0, 2, 3 or 4. Kinds outside 1 to 9 return "".
     */
    static final String describeHand(int kind, PlayerSeat seat)
    {
        String name = "";
        
        // A coin flip chooses between the word texts 169 to 175 and the template 224. When text
        // 245 of table 0 reads "FR", the word texts are always used.
        int i = Math.abs(random.nextInt()) & 1;
        if( 0 == getString(0, 245).compareTo("FR") ) {
            i = 1;
        }
        
        switch (kind)
        {
            case 1:
                name = (String) labelTexts[seat.cardIndices[0]];
                break;

            case 2:
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        // For "2" a second coin flip picks text 174 or 175.
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                }
                break;

            case 3:
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                    
                    // Case 3 names cards 0 and 2 joined by text 227. i was already tested, so its
                    // reassignment above does not move this part to the template.
                    if(labelTexts[seat.cardIndices[2]].compareTo("A") == 0) {
                        name += getString(0, 227) + getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("K") == 0) {
                        name += getString(0, 227) + getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("Q") == 0) {
                        name += getString(0, 227) + getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("J") == 0) {
                        name += getString(0, 227) + getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("8") == 0) {
                        name += getString(0, 227) + getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[2]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name += getString(0, 227) + getString(0, 174);
                        } else {
                            name += getString(0, 227) + getString(0, 175);
                        }
                    } else {
                        name += getString(0, 227) + formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[2]], "", "", "", "");
                    }
                } else {
                    name += formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    name += getString(0, 227) + formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[2]], "", "", "", "");
                }
                break;

            case 4:
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                }
                break;

            case 5:
                // Kinds 5 and 9 print the raw labels of cards 0 and 4 around text 223, without
                // word forms.
                name = (String) labelTexts[seat.cardIndices[0]] + getString(0, 223) + (String) labelTexts[seat.cardIndices[4]];
                break;

            case 6:
                name = (String) labelTexts[seat.cardIndices[0]] + " " + getString(0, 205);
                break;

            case 7:
                String connector;
                // The connector between the two named cards is picked at random from texts 225 and
                // 226.
                int pick = Math.abs(random.nextInt()) & 1;
                if( pick != 0 ) {
                    connector = getString(0, 225);
                } else {
                    connector = getString(0, 226);
                }
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                    
                    if(labelTexts[seat.cardIndices[3]].compareTo("A") == 0) {
                        name += " " + connector + " " + getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("K") == 0) {
                        name += " " + connector + " " + getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("Q") == 0) {
                        name += " " + connector + " " + getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("J") == 0) {
                        name += " " + connector + " " + getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("8") == 0) {
                        name += " " + connector + " " + getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[3]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name += " " + connector + " " + getString(0, 174);
                        } else {
                            name += " " + connector +  " " + getString(0, 175);
                        }
                    } else {
                        name += " " + connector +  " " + formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[3]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "") + connector + formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[3]], "", "", "", "");
                }
                break;
                
            case 8:
                if(i != 0) {
                    if(labelTexts[seat.cardIndices[0]].compareTo("A") == 0) {
                        name = getString(0, 169);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("K") == 0) {
                        name = getString(0, 170);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("Q") == 0) {
                        name = getString(0, 171);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("J") == 0) {
                        name = getString(0, 172);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("8") == 0) {
                        name = getString(0, 173);
                    } else if(labelTexts[seat.cardIndices[0]].compareTo("2") == 0) {
                        i = Math.abs(random.nextInt()) & 1;
                        if(i != 0) {
                            name = getString(0, 174);
                        } else {
                            name = getString(0, 175);
                        }
                    } else {
                        name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                    }
                } else {
                    name = formatMessage(getString(0, 224), (String) labelTexts[seat.cardIndices[0]], "", "", "", "");
                }
                break;

            case 9:
                name = (String) labelTexts[seat.cardIndices[0]] + getString(0, 223) + (String) labelTexts[seat.cardIndices[4]];
                break;
        }

        return name;
    }
    
    /**
     * Decodes big-endian 32-bit values and ignores trailing bytes beyond a multiple of 4. Example:
     * 00 00 01 02 gives 258.
     */
    static final int[] bytesToInts(byte[] buf)
    {
    	int[] ints = new int[buf.length / 4];

    	// j advances once in the loop header and three times by ++j, so each int consumes four
    	// bytes.
    	for( int i = 0, j = 0 ; i < ints.length ; i++, j++ )
    	{
    		// & 0xFF keeps negative bytes from sign-extending into the higher bytes.
    		ints[i] = (buf[j] & 0xFF) << 24;
    		ints[i] += (buf[++j] & 0xFF) << 16;
    		ints[i] += (buf[++j] & 0xFF) << 8;
    		ints[i] += (buf[++j] & 0xFF);
    	}

    	return ints;
    }
    
    protected final void keyPressed(int keyCode)
    {
		// While paused, presses neither set held bits nor enter the queue.
		if( paused ) return;

		// Unmapped keys give mask 0. That 0 is still queued and reads like an empty queue.
		int mask = keyCodeToMask(keyCode);
		heldKeys |= mask;
		pushKey(mask);
    }

    protected final void keyReleased(int keyCode)
    {
		if( paused ) return;
        
		heldKeys &= ~keyCodeToMask(keyCode);
        
        int ckm;
        // 0x3DF covers the digit keys except 5. Those leave their own mask in counter, and every
        // other key leaves -1.
        if(0 == ((ckm = keyCodeToMask(keyCode)) & 0x3DF)) counter = -1; else counter = ckm;
        
        enterPressed = true;
        
        // The null and bounds tests must stay before players[activePlayer] so that the folded test
        // cannot throw.
        if(appState != 2
        || gameMode != 4
                || activePlayer < 0
                || (null == players)
                || (players.length <= activePlayer)
                || players[activePlayer].folded)
            enterPressed = false;
    }

	static final void clearKeys()
	{
		keyQueueTail = keyQueueHead = heldKeys = 0;
	}

	static final void pushKey(int key)
	{
		// head and tail only grow and are reduced modulo 8 on access. A full queue drops the new
		// key instead of overwriting an unread one.
		if( keyQueueTail == keyQueueHead + 8 )
		{
			return;
		}
		
		keyQueue[keyQueueTail++ % 8] = key;
	}

	static final int popKey()
	{
		// 0 means empty, the same value an unmapped key has.
		if( keyQueueTail == keyQueueHead )
		{
			return 0;
		}
		
		int tmp = keyQueue[keyQueueHead++ % 8];
		return tmp;
	}

	// Bildet Tastencodes auf Bitmasken ab
	static final int keyCodeToMask(int keyCode)
	{
		// Digits 0 to 9 map to bits 0 to 9. -1 to -4 are the FullCanvas arrow keys, and -6, -7 and
		// -5 its three soft keys. Bit 0x20000 is unused.
		if( keyCode == KEY_NUM0 )
		{
			return 0x0001;
		}
		if( keyCode == KEY_NUM1 )
		{
			return 0x0002;
		}
		if( keyCode == KEY_NUM2 )
		{
			return 0x0004;
		}
		if( keyCode == KEY_NUM3 )
		{
			return 0x0008;
		}
		if( keyCode == KEY_NUM4 )
		{
			return 0x0010;
		}
		if( keyCode == KEY_NUM5 )
		{
			return 0x0020;
		}
		if( keyCode == KEY_NUM6 )
		{
			return 0x0040;
		}
		if( keyCode == KEY_NUM7 )
		{
			return 0x0080;
		}
		if( keyCode == KEY_NUM8 )
		{
			return 0x0100;
		}
		if( keyCode == KEY_NUM9 )
		{
			return 0x0200;
		}
		
		if( keyCode == KEY_STAR )
		{
			return 0x40000;
		}
		if( keyCode == KEY_POUND )
		{
			return 0x80000;
		}
		
		if( keyCode == -1 )
		{
			return 0x400;
		}
		if( keyCode == -2 )
		{
			return 0x800;
		}
		if( keyCode == -3 )
		{
			return 0x1000;
		}
		if( keyCode == -4 )
		{
			return 0x2000;
		}
		if( keyCode == -6 )
		{
			return 0x8000;
		}
		if( keyCode == -7 )
		{
			return 0x10000;
		}
		if( keyCode == -5 )
		{
			return 0x4000;
		}
		
		return 0;
	}

    /**
     * A menu array holds the entry text indices, then four slots: title text (-1 for none), left
     * and right soft-key texts, and the highlighted position. Returns a text index: the
     * highlighted entry's on confirm, the right soft-key text on that key, else -1.
     */
    static final short pollMenuSelection(short[] menu)
    {
		short selection = menu[menu.length - 1];
		int selLimit = menu.length - 4;
	    
	    while( true )
	    {
	        // An empty queue yields 0, which reaches the final -1 return. Only up/down moves keep
	        // the loop reading queued keys.
	        int key = popKey();
	        
	        // In den Einstellungsmenüs liefern die Seitentasten den aktuellen Eintrag
	        if( (menu == settingsMenu || menu == pauseSettingsMenu) && selection <= 1 && (key & 0x3050) != 0 )
	        {
	            // Mask 0x3050 is left, right, 4 and 6. On the first two rows these return the
	            // entry so the caller can toggle it.
	            return menu[selection];
	        }
			
			// 0xC020 is the left soft key, the select key (-5) and 5.
			if( 0 != (key & 0xC020) )
			{
				return menu[selection];
			}
			
			// 0x1414 is left, up, 4 and 2. Moving above the first entry wraps to the last.
			if( 0 != (key & 0x1414) )
			{
			    selection--;
			    if( selection < 0 )
			    {
			        selection = (short) (selLimit - 1);
			    }
			}
			
			// 0x2940 is right, down, 8 and 6. Moving past the last entry wraps to the first.
			if( 0 != (key & 0x2940) )
			{
			    selection++;
				if( selection == selLimit )
				{
					selection = 0;
				}
			}
			
			// The position is written back so drawMenu highlights it and the next call starts from
			// it.
			menu[menu.length - 1] = selection;
			
			// 0xD04 is only up, down, 2 and 8. Any other key ends the poll, including left/right
			// after their move and an unmapped 0.
			if( 0 == (key & 0xD04) )
			{
				short sel = menu[selLimit + 2];
				
				// The right soft key (0x10000) counts only while its slot is not -1. drawMenu sets
				// that slot to -1 for confirmMenu.
				if( sel != -1 && 0 != (key & 0x10000) )
				{
					return sel;
				}
			
				return -1;
			}
		}
    }

	static final void drawPromptLines(int softKey1, int softKey2)
	{
		currentSprite.fontStyle = 0;
		// -1 leaves that side without a label.
		if( -1 != softKey1 )
		{
			currentSprite.drawText(getString(0, softKey1), 2, 126, 36);
		}

		if( -1 != softKey2 )
		{
			currentSprite.drawText(getString(0, softKey2), 126, 126, 40);
		}
	}

    /**
     * Zeichnet ein Menü: optionaler Titel, dann die Einträge oder die Ja/Nein-Leiste,
     * darunter die Softkey-Texte.
     */
    static final void drawMenu(short[] menu, int promptIndex, int headerHeight)
    {
        int menuSize = menu.length - 4;
        int top = 0;
        int top2 = 0;
        int subject = menu[menuSize + 0];
        
        String headerTitle = null;
        if(subject != -1) {
	        headerTitle = getString(0, subject);
	        top = currentSprite.measureText(headerTitle);
	
	        // Title block height is (measure+1)*9+16, so a measure of 2 gives 43 pixels.
	        top += 1;
	        top *= 9;
	        top += 16;
	        top2 += top;
        }
        
        top2 += menuSize * 9;
        
        if(-1 == headerHeight) {
            // -1 centres the block in 128 pixels. Four entries and no title give (128-36)/2 = 46.
            headerHeight = (128 - top2) / 2;
        }

        int padding = 9;

        drawTileRow(0, 19, 128, 90);

        if(subject != -1) {
	        bodyText.fontStyle = 2;
	        bodyText.drawLabel(headerTitle, 64, headerHeight + 2, 1);
	        headerHeight += top;
        }
        
        if( menu == confirmMenu )
        {
        	if( -1 != promptIndex )
	        {
	            currentSprite.fontStyle = 0;
				currentSprite.drawLabel(getString(0, promptIndex), 64, headerHeight - padding + 2, 17);
	        }
        	
	        // Confirm menus draw a bar instead of entries, passing true when the position is 0.
	        drawExitBuyBar(0 == menu[menuSize + 3]);
	        // Clearing the right soft-key slot hides that label and keeps pollMenuSelection from
	        // returning it for this menu.
	        menu[menuSize + 2] = -1;
        }
        else
        {
			for( int i = 0 ; i < menuSize ; i++ )
			{
				if( i == menu[menuSize + 3] )
				{
					currentSprite.fontStyle = 4;
				}
				else
				{
					currentSprite.fontStyle = 0;
				}
				
				subject = menu[i];
				String menuItem = getString(0, subject);
				
				// Einstellungsmenüs zeigen neben dem Eintrag den Schalterzustand
				if( menu == settingsMenu || menu == pauseSettingsMenu )
				{
					int arrowMsg = 0;
					// Texts 182 and 39 show the state of active and paused2 as text 203 when true
					// and 204 when false.
					if( subject == 182 )
					{
						arrowMsg = (active ? 203 : 204);
					}
					else if( subject == 39 )
					{
						arrowMsg = (paused2 ? 203 : 204);
					}
					
					currentSprite.drawText(menuItem, 24, headerHeight, 4);
					
					if( arrowMsg != 0 )
					{
						currentSprite.drawText("<" + getString(0, arrowMsg) + " >", 104, headerHeight, 8);
					}
				}
				else
				{
					currentSprite.drawText(menuItem, 64, headerHeight, 1);
				}
				headerHeight += padding;
			}
        }
        
        drawPromptLines(menu[menuSize + 1], menu[menuSize + 2]);
    }

    /**
     * A table is a run of zero-terminated strings. cachedShorts[row][k] is the offset just past
     * terminator k, where string k+1 starts. Example: "AB\0C\0" gives {3, 5}.
     */
    static final void loadStringTable(int row, int entry)
    {
        int i;
        int j;
        
        // The row refers to the entryData array itself rather than a copy.
        cachedRows[row] = entryData[entry];
        
        j = 0;
        for( i = 0 ; i < cachedRows[row].length ; i++ )
        {
            if(cachedRows[row][i] == 0) {
                j++;
            }
        }
        
        cachedShorts[row] = new short[j];
        j = 0;
        for( i = 0 ; i < cachedRows[row].length ; i++ )
        {
            if(cachedRows[row][i] == 0) {
                // Offsets are stored as short and read back with & 0xFFFF, so a table may be at
                // most 65535 bytes.
                cachedShorts[row][j++] = (short) (i + 1);
            }
        }
    }
    
    // Liefert den nullterminierten Text Nummer col aus der Tabelle rowIndex
    static final String getString(int rowIndex, int col)
    {
        // col must be below the number of terminators in the row. With {3, 5}, col 0 spans 0..3
        // and yields "AB", and col 1 spans 3..5 and yields "C". The length excludes the
        // terminator.
        int start = (col == 0) ? 0 : (cachedShorts[rowIndex][col - 1] & 0xFFFF);
        int end = cachedShorts[rowIndex][col] & 0xFFFF;
        
        int length = end - start - 1;
        if(0 == length) return "";
        
        // Bytes are decoded with the platform default encoding.
        String inline = new String(cachedRows[rowIndex], start, length);
        
        return inline;
    }
    
    static final void releaseTable(int index)
    {
        // After release, getString on this row throws NullPointerException until loadStringTable
        // fills it again.
        cachedShorts[index] = null;
        cachedRows[index] = null;
    }
    
    static final short readShort(byte[] buf)
    {
    	// Readers and writers share the cursor pendingCount, so reset it to 0 before each record.
    	// Values are big-endian. Java evaluates operands left to right, so the high byte is read
    	// first. The result is signed: a stored 40000 reads back as -25536.
    	return (short) ((( buf[pendingCount++] & 0xFF) << 8) | (buf[pendingCount++] & 0xFF));
    }

    static final void writeShort(byte[] buf, int val)
    {
        // Only the low 16 bits of val are kept.
        buf[pendingCount++] = (byte) ((val & 0xFF00) >> 8);
        buf[pendingCount++] = (byte) (val & 0xFF);
    }

    static final void writeInt(byte[] buf, int val)
    {
        buf[pendingCount++] = (byte) ((val & 0xFF000000) >> 24);
        buf[pendingCount++] = (byte) ((val & 0x00FF0000) >> 16);
        buf[pendingCount++] = (byte) ((val & 0x0000FF00) >> 8);
        buf[pendingCount++] = (byte) (val & 0x000000FF);
    }

    static final int readInt(byte[] buf)
    {
    	// The four bytes do not overlap, so + acts as OR.
    	return ((buf[pendingCount++] & 0xFF) << 24)
    			+	((buf[pendingCount++] & 0xFF) << 16)
    			+	((buf[pendingCount++] & 0xFF) << 8)
    			+	(buf[pendingCount++] & 0xFF);
    }

    /**
     * Stores the profile and settings in record 1 of store "MHGD". The layout is chips, totalBet
     * as an int, 13 shorts, sitting, four flag bytes and 7 unlock bytes, 44 bytes in all.
     * loadSettings reads the same order, so a change to one needs the same change to the other.
     */
    static final void resetState() {
        byte[] buf = new byte[100];
        
        pendingCount = 0;
        writeShort(buf, currentProfile.chips);
        writeInt(buf, currentProfile.totalBet);

        writeShort(buf, currentProfile.handsPlayed);
        writeShort(buf, currentProfile.handsWon);
        writeShort(buf, currentProfile.streak);
        writeShort(buf, currentProfile.bestStreak);
        writeShort(buf, currentProfile.roundsLeft);
        writeShort(buf, currentProfile.penalty);
        writeShort(buf, currentProfile.timesPlayed);
        writeShort(buf, currentProfile.bonus);
        writeShort(buf, currentProfile.maxChips);
        writeShort(buf, currentProfile.wager);
        writeShort(buf, currentProfile.dealerScore);
        writeShort(buf, currentProfile.lastRoll);
        writeShort(buf, currentProfile.seatIndex);
        buf[pendingCount++] = (byte) (currentProfile.sitting ? 1 : 0);
        
        buf[pendingCount++] = (byte) (hintsOn ? 1 : 0);
        buf[pendingCount++] = (byte) (cheatEnabled ? 1 : 0);
        
        buf[pendingCount++] = (byte) (active ? 1 : 0);
        // paused2 is stored inverted and loadSettings inverts it back. A missing record also
        // yields paused2 true.
        buf[pendingCount++] = (byte) (paused2 ? 0 : 1);
        
        for(int i = 0; i < 7; i++) {
            buf[pendingCount++] = (byte) (currentProfile.unlocked[i] ? 1 : 0);
        }
        
        try{
            RecordStore rs = RecordStore.openRecordStore("MHGD", true);
            // The first record added to a new store gets id 1, which later saves overwrite with
            // setRecord.
            if(rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, pendingCount);
            } else {
                rs.setRecord(1, buf, 0, pendingCount);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record holds the profile coins, then coins and a busted byte for each non-null seat
     * among the first four. players needs at least four entries. Absent seats leave no bytes, so
     * loading needs the same seats to be non-null.
     */
    static final void saveTableState() {
        byte[] buf = new byte[100];
        
        pendingCount = 0;
        writeShort(buf, currentProfile.coins);
        
        for (int i = 0; i < 4; i++) {
            if (players[i] != null) {
                writeShort(buf, players[i].coins);
                buf[pendingCount++] = (byte) (players[i].busted ? 1 : 0);
            }
        }

        try{
            RecordStore rs = RecordStore.openRecordStore("MHCD", true);
            if(rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, pendingCount);
            } else {
                rs.setRecord(1, buf, 0, pendingCount);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    static final void loadSettings() {
        byte[] buf = new byte[100];

        try{
            RecordStore rs = RecordStore.openRecordStore("MHGD", true);
            if(rs.getNumRecords() > 0) {
                rs.getRecord(1, buf, 0);
                
                pendingCount = 0;
                
                currentProfile.chips = readShort(buf);
                currentProfile.totalBet = readInt(buf);
                
                currentProfile.handsPlayed = readShort(buf);
                currentProfile.handsWon = readShort(buf);
                currentProfile.streak = readShort(buf);
                currentProfile.bestStreak = readShort(buf);
                currentProfile.roundsLeft = readShort(buf);
                currentProfile.penalty = readShort(buf);
                currentProfile.timesPlayed = readShort(buf);
                currentProfile.bonus = readShort(buf);
                currentProfile.maxChips = readShort(buf);
                currentProfile.wager = readShort(buf);
                currentProfile.dealerScore = readShort(buf);
                currentProfile.lastRoll = readShort(buf);
                currentProfile.seatIndex = readShort(buf);
                // Each flag reads true only for the byte value 1.
                currentProfile.sitting = buf[pendingCount++] == 1;
                
                hintsOn = buf[pendingCount++] == 1;
                cheatEnabled = buf[pendingCount++] == 1;
                
                active = buf[pendingCount++] == 1;
                paused2 = buf[pendingCount++] != 1;
                
                for(int i = 0; i < 7; i++) {
                    currentProfile.unlocked[i] = buf[pendingCount++] == 1;
                }
                
                rs.closeRecordStore();
            } else {
                paused2 = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final void loadTableState() {
        byte[] buf = new byte[100];

        try{
            RecordStore rs = RecordStore.openRecordStore("MHCD", true);
            if(rs.getNumRecords() > 0) {
                rs.getRecord(1, buf, 0);
            }
            
            // Without a record the buffer stays all zero, so every coin count reads 0 and busted
            // reads false.
            pendingCount = 0;
            currentProfile.coins = readShort(buf);
            for (int i = 0; i < 4; i++) {
                if (players[i] != null) {
                    players[i].coins = readShort(buf);
                    players[i].busted = buf[pendingCount++] == 1;
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
