import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen canvas for the card table. All drawing assumes a 128x128 area, which is why the clip
 * is reset to 0,0,128,128 after any partial redraw.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	static byte[] dataBytes;
	static byte[] tableBytes;
	static int stateCounter = 0;
	static boolean optionFlag;
	static Player player;
	public static long timestamp = 0L;
	static boolean pauseFlag;
	static boolean loaded;
	public static boolean running;
	public static TextRenderer currentSprite;
	public static TextRenderer bodyText;
	static Image background;
	static Image cardImage;
	private static int lastKey;
	public static int currentPlayer;
	public static Graphics graphics;
	static DirectGraphics directGraphics;
	static boolean keyFlag;
	static int frameIndex;
	static short[] lineBuffer = new short[320];
	static int auxValue;
	static short[] shortTable;
	private static byte[][] cachedRows;
	static short[][] cachedShorts;
	public static PlayerSeat currentProfile;
	public static int gameState;
	public static int gameMode2;
	public static int gameMode;
	public static int mode;
	static String statusText;
	static int difficulty3;
	static int betType;
	static int phase;
	static int[] scores;
	static boolean markFlag;
	static int waitCounter;
	static boolean autoRepeat;
	static boolean ended;
	static boolean fastMode;
	static boolean showTab;
	static boolean gameOver2;
	static boolean needsRepaint;
	static boolean betting;
	static boolean clearedLevel;
	static int columns;
	static int activePlayer2;
	static int distance;
	static int actionCount;
	static int cursorPos;
	static int actionType;
	static int accum;
	static int cursorIndex;
	static long holdStart;
	static int networkMode;
	static TextRenderer hintBar;
	static TextRenderer arrowSprite;
	static int clock;
	static TextRenderer[] buttons;
	static int[] unitOrder;
	static boolean[] aiReady;
	static int riskLevel;
	static int selectedUnit;
	static boolean useCustomText;
	static boolean showMenu;
	static String customText;
	static boolean messageShown;
	static long dragStartTime;
	static int resultFrames;
	static int challenger;
	static long lastStamp;
	static int animStep;
	static int timer;
	static int offsetValue;
	static boolean needsRedraw;
	static int pulseX;
	static int hoverIndex;
	static boolean animating;
	static int barLevel;
	static boolean drawnOnce;
	public static int infoPage;
	static int selectIndex;
	static int lastSelection;
	static boolean forceEnd;
	static byte currentSeat;
	static int hitCount;
	static int pot;
	static int actionValue;
	static int actionBonus;
	static int[] menuSlots;
	static boolean nameShown;
	static int maxBet;
	static int extraValue;
	static PlayerSeat[] players;
	static int keyMask;
	static final int[] levelCosts;
	static final short[] betLimits;
	static final short[][] payTable;
	static final int[] boxColors;
	static final int[] boxBorders;
	static final int[] buttonX;
	static final int[] buttonY;
	static final int[] cardImageX;
	static final int[] cardImageY;
	static final int[] cardX;
	static final int[] cardY;
	static final int[] slotX;
	static final int[] slotY;
	static final int[] barX;
	static final int[] barY;
	static final int[] labelX;
	static final int[] labelY;
	static final int[] unitX;
	static final int[] unitY;

	static final void handleInput() {
		PlayerSeat seat;
		// Taken before any key is handled, so applyItem and its messages see the total from before
		// this press.
		int amount = ((seat = players[activePlayer2]).bet + seat.committed);
		// Mode 12 is typed entry. Digits are appended in decimal, and the other keys move a
		// three-way cursor (0 all-in, 1 confirm, 2 cancel) that wraps at both ends.
		if (columns == 12) {
			// typed bet entry: digit keys append to the amount
			if (seat.digitCount <= 4) {
				if ((keyMask & 2) != 0) {
					seat.typedValue = seat.typedValue * 10 + 1;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 4) != 0) {
					seat.typedValue = seat.typedValue * 10 + 2;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 8) != 0) {
					seat.typedValue = seat.typedValue * 10 + 3;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 16) != 0) {
					seat.typedValue = seat.typedValue * 10 + 4;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 32) != 0) {
					seat.typedValue = seat.typedValue * 10 + 5;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 64) != 0) {
					seat.typedValue = seat.typedValue * 10 + 6;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 128) != 0) {
					seat.typedValue = seat.typedValue * 10 + 7;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 256) != 0) {
					seat.typedValue = seat.typedValue * 10 + 8;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 512) != 0) {
					seat.typedValue = seat.typedValue * 10 + 9;
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 1) != 0) {
					seat.typedValue = (seat.typedValue * 10);
					seat.bet = seat.typedValue;
					seat.digitCount++;
				} else if ((keyMask & 16384) != 0 || (keyMask & 262144) != 0) {
					// Position 0 stakes the whole stack and moves the cursor to confirm, so a
					// second press commits it.
					if (cursorPos == 0) {
						seat.bet = seat.chips;
						cursorPos = 1;
					} else if (cursorPos == 1) {
						applyItem(seat, amount);
						seat.digitCount = 0;
						seat.typedValue = 0;
					} else if (cursorPos == 2) {
						// cancel the bet entry
						seat.digitCount = 0;
						seat.typedValue = 0;
						seat.bet = 0;
						phase = 1;
						lastSelection = 0;
						setMessage(" ", false, true);
						needsRedraw = true;
						clearedLevel = true;
						cursorPos = 1;
						columns = 0;
						phase = 1;
						actionType = 0;
					}
				} else if ((keyMask & 32768) != 0) {
					// Backspace drops the last digit (1234 becomes 123). On an empty entry it
					// leaves the mode exactly as cancel does.
					if (seat.digitCount > 0) {
						seat.digitCount--;
						seat.typedValue = (seat.typedValue / 10);
						seat.bet = seat.typedValue;
					} else {
						seat.bet = 0;
						phase = 1;
						lastSelection = 0;
						setMessage(" ", false, true);
						needsRedraw = true;
						clearedLevel = true;
						cursorPos = 1;
						columns = 0;
						phase = 1;
						actionType = 0;
					}
				} else if ((keyMask & 1024) != 0) {
					if (cursorPos == 0) {
						cursorPos = 2;
					} else {
						cursorPos--;
					}
				} else if ((keyMask & 2048) != 0) {
					if (cursorPos == 2) {
						cursorPos = 0;
					} else {
						cursorPos++;
					}
				}
			}
			// Undoes a fifth digit. For example, 1234 followed by 5 gives 12345, which is cut back
			// to 1234 with digitCount 4.
			if (seat.digitCount > 4) {
				seat.digitCount--;
				seat.typedValue = (seat.typedValue / 10);
				seat.bet = seat.typedValue;
			}
		} else {
			// The hold timer starts on the first call and is only reset elsewhere. After 500 ms
			// the step jumps from its current size to maxBet.
			if (holdStart == 0) {
				holdStart = System.currentTimeMillis();
			}
			// after holding for a while the step grows to the full bet size
			if (System.currentTimeMillis() - holdStart > 500L) {
				cursorIndex = maxBet;
			}
			if (((keyMask & 4) != 0) || (keyMask & 1024) != 0) {
				if (cursorPos == 0) {
					cursorPos = 2;
				} else {
					cursorPos--;
				}
			} else if (((keyMask & 256) != 0) || (keyMask & 2048) != 0) {
				if (cursorPos == 2) {
					cursorPos = 0;
				} else {
					cursorPos++;
				}
			} else if (((keyMask & 32) != 0) || (keyMask & 16384) != 0) {
				if (cursorPos == 0) {
					// Raising the bet is ignored when it would exceed the chips, so bet <= chips
					// holds from this key.
					int tmp = seat.bet + cursorIndex;
					if (tmp <= seat.chips) {
						seat.bet = tmp;
					}
				} else if (cursorPos == 2) {
					int tib = seat.bet;
					tib -= cursorIndex;
					if (actionType == 2) {
						// A raise may not go below the minimum: maxBet for bet types 1 and 2, and
						// twice maxBet for types 3 and 4. With maxBet 10 under type 3, 20 is the
						// floor.
						if ((betType == 1 || betType == 2) && tib >= maxBet || (betType == 4 || betType == 3) && tib >= maxBet << 1) {
							seat.bet = tib;
						} else {
							String message = null;
							if (betType == 1 || betType == 2) {
								message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(maxBet)).toString(), "", "", "", "");
							} else {
								message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(maxBet << 1)).toString(), "", "", "", "");
							}
							lastSelection = 5;
							setMessage(message, false, false);
						}
					} else {
						// For a call, the bet plus what is already committed must still reach
						// actionValue + actionBonus.
						tib += seat.committed;
						if (tib < actionValue + actionBonus) {
							lastSelection = 5;
							setMessage(getString(0, 140),
									false, false);
						} else {
							seat.bet = tib - seat.committed;
						}
					}
				} else if (cursorPos == 1) {
					applyItem(seat, amount);
					cursorPos = 1;
				}
			} else if (((keyMask & 262144) != 0)) {
				// This key switches to typed entry (mode 12) with the digits cleared, and the key
				// mask is zeroed at the same time.
				resetInput();
				keyMask = 0;
				seat.digitCount = 0;
				seat.typedValue = 0;
				columns = 12;
				lastSelection = 0;
				setMessage(getString(0, 139), true,
						false);
			} else if ((keyMask & 524288) != 0) {
				seat.bet = seat.chips;
				cursorPos = 1;
			} else if ((keyMask & 32768) != 0) {
				seat.digitCount = 0;
				seat.typedValue = 0;
				seat.bet = 0;
				phase = 1;
				lastSelection = 0;
				setMessage(" ", false, true);
				needsRedraw = true;
				clearedLevel = true;
				cursorPos = 1;
				columns = 0;
				phase = 1;
				actionType = 0;
			}
		}
	}

	/**
	 * Commits the seat's bet if it is a legal call, a raise at or above the minimum, or an all-in,
	 * and never more than the seat's chips. Otherwise it shows why it was refused. exit is the bet
	 * plus commitment from before the key press.
	 */
	static final void applyItem(PlayerSeat seat, int exit) {
		if ((actionType == 5 && seat.bet + seat.committed >= actionValue + actionBonus
				|| actionType == 2 && ((betType == 1 || betType == 2) && seat.bet >= maxBet || (betType == 4 || betType == 3) && seat.bet >= maxBet << 1)
				|| actionType == 5 && seat.chips + seat.committed < actionValue + actionBonus && seat.chips == seat.bet
				|| actionType == 2 && seat.chips == seat.bet)
				&& seat.bet <= seat.chips) {
			// Saved first because actionValue is overwritten by this seat's commitment below.
			int prevActionValue = actionValue;
			int total = seat.commitBet();
			pot += total;
			actionValue = seat.committed;
			if (actionType == 5 || actionType == 2) {
				// The raise size becomes the new increment. For example, if the previous level was
				// 20 and this seat now has 50 committed, actionBonus is 30.
				actionBonus = actionValue - prevActionValue;
			}
			// Records the seat that last raised or called to open the action, or the first seat
			// when none is set yet (-1).
			if (actionCount == -1 || actionType == 2 || actionType == 5) {
				actionCount = activePlayer2;
			}
			players[activePlayer2].actionsTaken++;
			advanceSeat(activePlayer2);
			setStage(4);
			// These tallies are kept on currentPlayer's seat, which is not necessarily
			// activePlayer2.
			if (actionType == 2) {
				players[currentPlayer].raiseCount++;
			} else if (betting) {
				players[currentPlayer].betCount++;
			} else {
				players[currentPlayer].callCount++;
			}
			accum = actionType;
			actionType = 0;
			phase = 1;
			columns = 7;
			clearedLevel = true;
			needsRedraw = true;
			seat.digitCount = 0;
			seat.typedValue = 0;
			forceEnd = true;
		} else {
			// The digits are cleared on refusal, so the next typed value starts fresh.
			lastSelection = 5;
			if (actionType == 2) {
				String message = null;
				// When the amount is at or under the raise minimum, the message names that
				// minimum. Otherwise it shows the same message used for going over the chips.
				if (exit <= (betType != 1 && betType != 2 ? maxBet << 1 : maxBet)) {
					if (betType != 1 && betType != 2) {
						message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(maxBet << 1).toString()), "", "", "", "");
					} else {
						message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(maxBet)).toString(), "", "", "", "");
					}
					setMessage(message, false, false);
				} else {
					setMessage(getString(0, 141), false, false);
				}
				seat.digitCount = 0;
				seat.typedValue = 0;
			} else {
				String message = null;
				if (exit <= actionValue + actionBonus && actionBonus == maxBet) {
					if (betType != 1 && betType != 2) {
						message = formatMessage(getString(0, 143), (new StringBuffer().append("").append(maxBet << 1).toString()), "", "", "", "");
					} else {
						message = formatMessage(getString(0, 142), (new StringBuffer().append("").append(maxBet)).toString(), "", "", "", "");
					}
					setMessage(message, false, false);
				} else if (exit > seat.chips) {
					setMessage(getString(0, 141), false, false);
				} else {
					setMessage(getString(0, 140), false, false);
				}
				seat.digitCount = 0;
				seat.typedValue = 0;
			}
			// Starts the timed display of the refusal message from this moment.
			messageShown = true;
			resultFrames = 0;
			dragStartTime = System.currentTimeMillis();
		}
	}

	static final void drawAnimFrame(int progress) {
		bodyText.style = 2;
		bodyText.drawString(getString(0, 210),
				64, 99, 1);
		// The bar is 92 px wide with a 1 px border, leaving 90 px inside. The fill is
		// 90*progress/2, so progress 0, 1 and 2 give 0, 45 and 90 px.
		drawBorderedPanel(18, 113, 92, 6, 0, 0xffffff);
		graphics.setColor(0xc80000);
		graphics.fillRect(19, 114, 90 * progress / 2, 5);
	}

	static final void drawCurrentScreen() {
		// Nothing is drawn until timer has passed animStep. Mode 1 only asks for a full redraw.
		if (timer > animStep) {
			switch (gameMode2) {
			case 1:
				needsRedraw = true;
				break;
			case 2:
				drawFrame();
				break;
			case 3:
				showHelpScreen();
				break;
			case 4:
				showStageStats();
				break;
			case 5:
				drawConfirmScreen();
				break;
			case 6:
				drawMessageScreen();
				break;
			case 7:
				drawSelectScreen();
				break;
			case 8:
				drawResultScreen();
				break;
			case 9:
				drawStatusScreen();
				break;
			case 10:
				drawStatsScreen();
				break;
			case 11:
				drawInfoScreen();
				break;
			default:

				break;
			}
		}

	}

	static final void drawFrame() {
		// Stays -1 unless a mode or the status bar sets it, and is passed as-is to drawAmountBar.
		int screenX = -1;
		if (animating && !needsRedraw && !needsRepaint) {
			// Repaints only the strip the pulse last covered, then restores the full clip so later
			// drawing is not cut off.
			graphics.setClip(pulseX, 27, hoverIndex, 22);
			drawBackground(true);
			graphics.setClip(0, 0, 128, 128);
			animating = false;
		}
		if (needsRedraw || needsRepaint) {
			drawBackground(true);
			drawTable();
			int seatOffset = 0;
			// Finds the seat after currentPlayer, wrapping 4 to 0 across five seats. The distance
			// to currentSeat picks the card image position. For example, player 4 and seat 2 give
			// 0 and offset 2.
			int check = currentPlayer;
			if (currentPlayer == 4) {
				check = 0;
			} else {
				check = currentPlayer + 1;
			}
			if (check > currentSeat) {
				seatOffset = check - currentSeat;
			} else {
				seatOffset = currentSeat - check;
			}
			graphics.drawImage(cardImage, cardImageX[seatOffset], cardImageY[seatOffset], 0);
			drawPlayerCards();
			updateStatusIcons();
			drawPlayerLevels();
			drawSlotIcons();
			if (gameMode == 10 || gameMode == 5) {
				drawPlayerList(menuSlots, true);
			} else {
				drawPlayerList(null, true);
			}
			screenX = pot + hitCount;
			drawPowerBars();
			needsRepaint = false;
			needsRedraw = false;
			drawnOnce = true;
			animating = false;
		}
		switch (gameMode) {
		case 1:
			if (showTab) {
				drawHeaderTab(6);
			}
			break;
		case 3:
			if (networkMode == 1) {
				for (int i = 0; i < 5; i++) {
					players[i].bet = 0;
					players[i].committed = 0;
				}
			}
			if (!gameOver2) {
				int val = 0;
				for (int seatIndex = 0; seatIndex < 5; seatIndex++) {
					// Counts seats that are broke, folded or eliminated. Four or more out of five
					// means at most one seat is still playing.
					if (players[seatIndex].chips == 0 || players[seatIndex].folded || players[seatIndex].eliminated) {
						val++;
					}
				}

				if (val >= 4) {
					drawPlayerSlots();
				}
				if (clock >= 64) {
					if (arrowSprite != null && arrowSprite.active) {
						arrowSprite.setPosition(0, 0);
						arrowSprite.advance();
						// Sets the strip that the next partial redraw clears, which depends on
						// difficulty3.
						if (difficulty3 == 2) {
							pulseX = 45;
							hoverIndex = 45;
						} else if (difficulty3 == 3) {
							pulseX = 90;
							hoverIndex = 15;
						} else if (difficulty3 == 4) {
							pulseX = 105;
							hoverIndex = 15;
						}
						animating = true;
					}
					if (!arrowSprite.active) {
						drawTable();
					}
				}
				if (val < 4 && difficulty3 != 1 && mode != 4) {
					// levelCosts holds string ids indexed by difficulty3 - 1, so difficulty3 must
					// stay within 2..length here. The text scrolls with clock until it has moved
					// textWidth + 128 px.
					bodyText.measure(getString(0, levelCosts[difficulty3 - 1]));
					if (clock <= TextRenderer.textWidth + 128) {
						bodyText.style = 0;
						bodyText.drawString(getString(0, levelCosts[difficulty3 - 1]), 64, 60, 1);
					}
				}
			}
			break;
		case 15:
			if (mode == 15) {
				currentSprite.style = 0;
				currentSprite.measure(getString(0, players[challenger].nameId));
				int index = 0;

				// seat position of the challenger relative to the local player
				if (challenger == 0) {
					index = 4 - currentPlayer;
				} else {
					int check = (currentPlayer == 4 ? 0 : currentPlayer + 1);
					if (check > challenger) {
						index = check - challenger;
					} else {
						index = challenger - check;
					}
				}
				int tax = TextRenderer.textWidth + 5;
				int p = TextRenderer.textHeight + 6;
				int h = buttonX[index] - tax;
				// The panel is placed left of the anchor and clamped at the screen edge, so long
				// names are not drawn at negative x.
				if (h < 0) {
					h = 0;
				}
				drawBorderedPanel(h, buttonY[index] - p, tax, p, 15012884, 9309710);
				int n = 0;
				// Positions 0 and 1 draw the pointer in the other direction (1) and 20 px left of
				// the anchor rather than 10.
				if (index == 1 || index == 0) {
					n = buttonX[index] - 20;
				} else {
					n = buttonX[index] - 10;
				}
				drawGlyph(n, buttonY[index] - 1, index == 0 || index == 1 ? 1 : 0, 15012884, 9309710);
				currentSprite.drawString(getString(0, players[challenger].nameId), h + 3, buttonY[index] - p + 3, 4);

			}
			break;
		case 5:
			drawHud();
			break;
		case 8:
			if (mode == 8) {
				for (int seatIndex = 0; seatIndex < 4; seatIndex++) {
					if (!players[seatIndex].eliminated) {
						if (aiReady[seatIndex]) {
							arrowSprite.paint(0, cardX[seatIndex], cardY[seatIndex], 0);
							drawSlotPair(players[seatIndex].cardRanks[0], barX[seatIndex], barY[seatIndex], players[seatIndex].cardSuits[0],
									slotX[seatIndex], slotY[seatIndex]);
							arrowSprite.paint(0, cardX[seatIndex] + 15, cardY[seatIndex], 0);
							drawSlotPair(players[seatIndex].cardRanks[1], barX[seatIndex] + 15, barY[seatIndex],
									players[seatIndex].cardSuits[1], slotX[seatIndex] + 15,
									slotY[seatIndex]);
						} else {
							currentSprite.style = 3;
							currentSprite.drawString(getString(0, 34), labelX[seatIndex],
									labelY[seatIndex], 4);
						}
					}
				}
			}
			break;
		case 10:
			screenX = hitCount;
			break;
		case 4:
			if (!gameOver2 && !players[activePlayer2].automatic) {
				if (autoRepeat) {
					drawBackground(true);
					drawTileRow(0, 19, 128, 90);
					currentSprite.style = 0;
					currentSprite.drawParagraph(getString(0, 46),
							64, 33, 1);
					drawExitBuyBar(ended);
					drawPromptLines(241, -1);
				} else if (columns != 0) {
					drawHeaderTab(columns);
				}
			}
			break;
		case 6:
			if (!gameOver2) {
				if (showMenu) {
					currentSprite.measure(getString(0, 37));
					int tax = TextRenderer.textWidth + 5;
					int p = TextRenderer.textHeight + 6;
					int h = buttonX[distance] - tax;
					if (h < 0) {
						h = 0;
					}
					drawBorderedPanel(h, buttonY[distance] - p, tax, p, boxColors[selectedUnit], boxBorders[selectedUnit]);
					int n = buttonX[distance] - 10;
					if (activePlayer2 == 1 || activePlayer2 == 0) {
						n = buttonX[distance] - 20;
					}
					drawGlyph(n, buttonY[distance] - 1, distance == 0 || distance == 1 ? 1 : 0, boxColors[selectedUnit], boxBorders[selectedUnit]);
					int level = riskLevel;
					// The level is capped at 2, so only string ids 35 to 37 are used.
					if (level >= 3) {
						level = 2;
					}
					currentSprite.drawString(getString(0, 35 + level), h + 3, buttonY[distance] - p + 3, 4);
				}
				if (!showMenu && mode == 6) {
					drawPlayerLevels();
				}
				if (!showMenu) {
					int color = 0;
					int color2 = 0;
					String btext = null;
					String gtext = "";
					currentSprite.style = 0;
					if (useCustomText) {
						btext = new String(customText);
						if (actionType == 2) {
							gtext = (new StringBuffer()).append("$").append(players[activePlayer2].bet).toString();
							color = boxColors[0];
							color2 = boxBorders[0];
						} else if (actionType == 5) {
							gtext = (new StringBuffer()).append("$").append(players[activePlayer2].bet).toString();
							color = boxColors[0];
							color2 = boxBorders[0];
						} else if (actionType == 1) {
							color = boxColors[1];
							color2 = boxBorders[1];
						} else if (actionType == 4 || actionType == 3) {
							color = boxColors[2];
							color2 = boxBorders[2];
						}
					} else if (actionType == 2) {
						btext = getString(0, 228);
						color = 2034791;
						color2 = 5854945;
						gtext = (new StringBuffer()).append("$").append(players[activePlayer2].bet).toString();
					} else if (actionType == 5) {
						btext = getString(0, 229);
						color = 2034791;
						color2 = 5854945;
						gtext = (new StringBuffer()).append("$").append(players[activePlayer2].bet).toString();
					} else if (actionType == 1) {
						btext = getString(0, 230);
						color = 2034791;
						color2 = 5854945;
					} else if (actionType == 4) {
						btext = getString(0, 231);
						color = 2034791;
						color2 = 5854945;
					} else if (actionType == 3) {
						btext = getString(0, 232);
						color = 2034791;
						color2 = 5854945;
					} else {
						// An unknown action type leaves the switch without a bubble. The status
						// bar and hint drawing below still run.
						break;
					}
					currentSprite.measure(btext);
					int tax = TextRenderer.textWidth;
					currentSprite.measure(gtext);
					if (TextRenderer.textWidth > tax) {
						tax = TextRenderer.textWidth;
					}
					tax = tax + 5;
					currentSprite.measure(btext);
					int p = TextRenderer.textHeight;
					// The height gets a second text line only when an amount is shown. Fold-type
					// actions leave gtext empty.
					if (gtext.compareTo("") != 0) {
						currentSprite.measure(gtext);
						p += TextRenderer.textHeight;
					}
					p = p + 6;
					int x = buttonX[distance];
					int y = buttonY[distance];
					int h = x - tax;
					if (h < 0) {
						h = 0;
					}
					drawBorderedPanel(h, y - p, tax, p, color, color2);
					int n = x - 10;
					if (activePlayer2 == 1 || activePlayer2 == 0) {
						n = x - 20;
					}
					drawGlyph(n, y - 1, distance == 0 || distance == 1 ? 1 : 0, color, color2);
					currentSprite.drawString(btext, h + 3, y - p + 3, 4);
					if (gtext.compareTo("") != 0) {
						currentSprite.drawString(gtext, h + 3, y - p + 3 + TextRenderer.textHeight, 4);
					}
				}
			}
			break;
		case 14:
			drawPlayerList(null, true);
			bodyText.style = 0;
			bodyText.drawString(statusText, clock, 60, 1);
			needsRedraw = true;
			break;
		default:
		}
		if (hasStatusBar()) {
			if (!gameOver2) {
				if (gameMode == 5) {
					screenX = hitCount;
				} else {
					screenX = pot;
				}
			}
			// The typed or stepped amount is shown at the top only while the local player is the
			// one betting (mode 12 or 5).
			if (activePlayer2 == currentPlayer && (columns == 12 || columns == 5)) {
				hintBar.paint(0, 0, 0, 0);
				int bet = players[activePlayer2].bet;
				String text = (new StringBuffer()).append("$").append(bet).toString();
				currentSprite.style = 0;
				currentSprite.drawString(text, 3, 0, 4);
			}
		}
		drawAmountBar(screenX);
		if (!gameOver2 && loaded) {
			drawPlayerSlots();
		}
		if (loaded) {
			drawPlayerSlots();
		}
		// Restores the full clip before the hint icons, since a partial redraw may have narrowed
		// it.
		graphics.setClip(0, 0, 128, 128);
		hintBar.paint(1, 118, 118, 0);
		if (actionType != 0 && !players[activePlayer2].automatic) {
			hintBar.paint(1, 1, 108, 12);
		}
	}

	static final void showHelpScreen() {
		drawBackground(false);
		bodyText.style = 2;
		bodyText.drawParagraph(getString(0, 211),
				64, 18, 1);
		currentSprite.style = 0;
		currentSprite.drawParagraph(getString(0, 212),
				64, 40, 1);
		drawPromptLines(243, -1);
	}

	/**
	 * The level, blinds and limit are drawn only in state 4. The prompt line is drawn in every
	 * state.
	 */
	static final void showStageStats() {
		if (gameState == 4) {
			drawBackground(false);
			String text = (new StringBuffer()).append(getString(0, 213)).append(currentProfile.level + 1).toString();
			bodyText.style = 2;
			bodyText.drawString(text, 64, 5, 1);
			// The level is 0-based: its row gives the two blind amounts, and it is shown to the
			// player as level + 1.
			text = (new StringBuffer()).append("$").append(payTable[currentProfile.level][0]).append(" / $").append(payTable[currentProfile.level][1]).toString();
			bodyText.style = 0;
			bodyText.drawString(getString(0, 214),
					64, 25, 1);
			bodyText.style = 2;
			bodyText.drawString(text, 64, 25 + TextRenderer.textHeight, 1);
			text = (new StringBuffer()).append("$").append(betLimits[currentProfile.level]).toString();
			bodyText.style = 0;
			bodyText.drawString(getString(0, 215),
					64, 100, 1);
			bodyText.style = 2;
			bodyText.drawString(text, 64, 100 + TextRenderer.textHeight, 1);
			for (int unit = 0; unit < 4; unit++) {
				// unitOrder maps each of the four fixed positions to the button drawn there.
				buttons[unitOrder[unit]].paint(0, unitX[unit], unitY[unit], 0);
			}
		}
		drawPromptLines(243, -1);
	}
}
