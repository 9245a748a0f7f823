import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    static byte[] saveBuffer;
    static boolean showHandMeter;
    public static long clock = 0L;
    public static boolean paintRequested;
    public static Sprite textFont;
    public static Sprite titleFont;
    static Image backgroundImage;
    static Image panelImage;
    static Image sideImage;
    static Image topImage;
    static int storeItem;
    private static int localeCode = 10;
    private static int pressedKey;
    public static int currentPlayer;
    public static Graphics graphics;
    static DirectGraphics directGraphics;
    static boolean repaintNeeded;
    static int tick;
    static boolean english;
    static short[][] tables;
    public static PlayerSeat profile;
    public static int outcome;
    public static int dialogState;
    public static int phase;
    static int round;
    static int difficulty;
    static int portraitIndex;
    static boolean hideHud;
    static boolean confirmed;
    static boolean leftChoice;
    static boolean portraitHidden;
    static String potText;
    static int actingPlayer;
    static int opponentIndex;
    static int dealCount;
    static int menuSelection;
    static int storeState;
    static Sprite iconSprite;
    static Sprite chipSprite;
    static Sprite cardBackSprite;
    static Sprite suitSprite;
    static Sprite rankSprite;
    static Sprite[] seatSprites;
    static Sprite[] portraits;
    static int[] portraitIds;
    static int betUnit;
    static boolean blinkCall;
    static int blinkPalette;
    static int selectedPortrait;
    static boolean statsDirty;
    static int waitTicks;
    static int idleTicks;
    public static int jackpot;
    static int stage;
    static int[] tableRanks;
    static short[] tableSuits;
    static byte showdownPlayer;
    static PlayerSeat[] players;
    static final byte[] revealRound;
    static final int[] itemTextIds;
    static final int[] levelTitleIds;
    static final int[] levelNameIds;
    static final byte[] levelMap;
    static final byte[] cardOrder;
    static final short[] markerX;
    static final short[] seatX;
    static final int[] seatY;
    static final int[] chipLabelX;
    static final int[] chipLabelY;
    static final int[] chipIconX;
    static final int[] chipIconY;
    static final int[] betLabelX;
    static final int[] betLabelY;
    static final int[] cardBackX;
    static final int[] cardBackY;
    static final int[] cardRankX;
    static final int[] cardRankY;
    static final int[] cardSuitX;
    static final int[] cardSuitY;
    static final int[] menuRowY;
    static final int menuItem0Y;
    static final int menuItem1Y;
    static final int menuItem2Y;

    /**
     * Redraws only while statsDirty is set and clears it at the end, so the dialog is painted once
     * per change. drawChipCounts sets the flag again whenever it draws an opponent's label.
     */
    static final void drawStatsDialog() {
        if (dialogState == 5 && statsDirty) {
            drawBackground(false);
            if (outcome == 1) {
                drawPanel(0, 19, 128, 90);
                titleFont.palette = 2;
                titleFont.drawString(getString(0, 216), 64, 30, 1);
                textFont.palette = 0;
                textFont.drawText(formatMessage(getString(0, 217), new StringBuffer().append("").append(players[currentPlayer].totalWinnings).toString(), "", "", "", ""), 64,
                        40, 1);
                drawSoftKeys(244, 99);
            } else {
                titleFont.palette = 2;
                titleFont.drawString(getString(0, 218), 64, 13, 1);
                // A zero divisor yields 0 instead of an ArithmeticException. Integer division
                // truncates, so 7 won of 20 hands gives 35 and 2 of 3 gives 66.
                int average = profile.gamesPlayed == 0 ? 0 : profile.totalWinnings / profile.gamesPlayed;
                int winRate = profile.handsPlayed == 0 ? 0 : profile.handsWon * 100 / profile.handsPlayed;
                textFont.palette = 2;
                textFont.drawText(formatMessage(getString(0, 219), new StringBuffer().append(profile.totalWinnings).append("").toString(),
                        new StringBuffer().append(profile.gamesPlayed).append("").toString(),
                        new StringBuffer().append(average).append("").toString(),
                        new StringBuffer().append(winRate).append("%").toString(), ""), 64, 38, 1);
                drawSoftKeys(243, 99);
            }
            statsDirty = false;
        }
    }

    static final void drawEndDialog() {
        drawBackground(true);
        drawPanel(0, 19, 128, 90);
        titleFont.palette = 2;
        titleFont.drawString(getString(0, 120), 64, 34, 1);
        String message;
        if (outcome == 1) {
            message = getString(0, 124);
        } else {
            message = getString(0, 123);
        }
        textFont.palette = 0;
        // The message starts one line height plus 2 pixels below the title at y 34.
        textFont.drawText(message, 64, 34 + Sprite.lineHeight + 2, 1);
        drawSoftKeys(244, -1);
    }

    static final void drawConfirmDialog() {
        drawBackground(true);
        drawPanel(0, 19, 128, 90);
        if (dialogState == 6) {
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 120), 64, 34, 1);
            textFont.palette = 0;
            String message;
            if (outcome == 1) {
                message = getString(0, 121);
            } else {
                message = getString(0, 122);
            }
            textFont.drawText(message, 64, 34 + Sprite.lineHeight + 2, 1);
            drawChoiceButtons(leftChoice);
            drawSoftKeys(241, -1);
        }
    }

    static final void drawLevelUpScreen() {
        drawBackground(false);
        titleFont.palette = 2;
        // levelMap turns profile.level into an index for levelTitleIds. The description below
        // instead uses string 234 + level, so its strings must be consecutive by level.
        titleFont.drawString(getString(0, levelTitleIds[levelMap[profile.level]]), 64, 14, 1);
        titleFont.drawString(getString(0, 233), 64, 26, 1);
        textFont.palette = 0;
        textFont.drawText(getString(0, 234 + profile.level), 64, 64, 3);
        titleFont.palette = 1;
        titleFont.drawText(new StringBuffer().append(getString(0, 208)).append(":\n").append("$").append(profile.prizeMoney).toString(), 64, 100, 3);
        drawSoftKeys(244, -1);
    }

    static final void drawChoiceButtons(boolean leftSelected) {
        int markerCenter = 44;
        int offset = 0;
        int markerPalette = 2;
        if (!leftSelected) {
            markerPalette = 0;
            markerCenter = 84;
        }
        // Only locale codes 62 and 53 use the hard-coded labels below
        if (localeCode != 62 && localeCode != 53) {
            // The marker palette follows the selection. The left label always uses palette 2 and
            // the right one palette 0.
            titleFont.palette = markerPalette;
            titleFont.drawString(">", markerCenter - 17, 91, 1);
            titleFont.drawString("<", markerCenter + 16, 91, 1);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 206), 44, 91, 1);
            titleFont.palette = 0;
            titleFont.drawString(getString(0, 207), 84, 91, 1);
            return;
        }
        if (english) {
            titleFont.palette = markerPalette;
            titleFont.drawString(">", markerCenter - 17, 91, 1);
            titleFont.drawString("<", markerCenter + 16, 91, 1);
            titleFont.palette = 2;
            titleFont.drawString("EXIT", 44, 91, 1);
            titleFont.palette = 0;
            titleFont.drawString("BUY", 84, 91, 1);
            return;
        }
        // Longer labels need the markers spread further apart
        if (!leftSelected) {
            // With the longer labels centred at 32 and 96, choosing left gives a marker centre of
            // 32 with markers at x 3 and 60. Choosing right gives 96, with markers at 67 and 124.
            markerCenter += 12;
        } else {
            markerCenter -= 12;
        }
        titleFont.palette = markerPalette;
        titleFont.drawString(">", markerCenter - 17 - 12, 91, 1);
        titleFont.drawString("<", markerCenter + 16 + 12, 91, 1);
        titleFont.palette = 2;
        titleFont.drawString("QUITTER", 32, 91, 1);
        titleFont.palette = 0;
        titleFont.drawString("ACHETER", 96, 91, 1);
    }

    static final void drawInfoDialog() {
        if (dialogState == 8) {
            drawBackground(false);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 128), 64, 18, 1);
            textFont.palette = 0;
            textFont.drawText(getString(0, 129), 64, 38, 1);
            drawSoftKeys(243, -1);
        }
    }

    static final void drawStoreItem() {
        if (storeState == 1) {
            drawBackground(false);
            // storeItem indexes both levelMap and itemTextIds, so it must be in range for both.
            String title = formatMessage(getString(3, 0), getString(0, levelNameIds[levelMap[storeItem]]), "", "", "", "");
            titleFont.palette = 2;
            titleFont.drawText(title, 64, 1, 1);
            titleFont.drawString(getString(0, levelTitleIds[levelMap[storeItem]]), 64, 22, 1);
            textFont.palette = 0;
            textFont.drawText(getString(3, itemTextIds[storeItem]), 64, 35, 1);
            portraits[selectedPortrait].drawFrame(0, 44, 94, 0);
            drawSoftKeys(243, -1);
        }
    }

    static final void drawPortraitDialog() {
        if (dialogState == 10) {
            drawBackground(false);
            titleFont.palette = 2;
            titleFont.drawString(getString(0, 130), 64, 9, 1);
            textFont.palette = 0;
            textFont.drawText(getString(0, 131), 64, 19 + Sprite.lineHeight, 1);
            // The portrait sits three text lines below y 58, so it moves with the font's line
            // height.
            portraits[portraitIndex].drawFrame(0, 48, 58 + Sprite.lineHeight * 3, 0);
            drawSoftKeys(244, 242);
        }
    }

    static final void drawBackground(boolean withHeader) {
        // The right half of each image is drawn horizontally flipped (8192)
        graphics.drawImage(backgroundImage, 0, 0, 0);
        directGraphics.drawImage(backgroundImage, 64, 0, 0, 8192);
        fillBox(0, 50, 128, 78, 328226, -1);
        graphics.drawImage(panelImage, 17, 76, 0);
        directGraphics.drawImage(panelImage, 92, 76, 0, 8192);
        graphics.drawImage(sideImage, 4, 80, 0);
        directGraphics.drawImage(sideImage, 111, 80, 0, 8192);
        graphics.drawImage(topImage, 35, 63, 0);
        directGraphics.drawImage(topImage, 77, 63, 0, 8192);
        fillBox(36, 76, 56, 3, -12302780, -1);
        graphics.fillRect(36, 107, 56, 3);
        graphics.setColor(-13886948);
        graphics.drawLine(36, 77, 92, 77);
        graphics.fillRect(36, 110, 56, 11);
        fillBox(36, 79, 56, 28, -12272760, -1);
        // The header strip and the box under it are drawn only on request, over the images already
        // drawn.
        if (withHeader) {
            fillBox(0, 0, 128, 8, -11526112, -1);
            fillBox(0, 8, 36, 40, -12545808, -13407069);
        }
    }

    static final void drawChipCounts(int[] amounts, boolean measureLabels) {
        int unusedCount = 0;
        new String();
        Object unusedObject = null;
        int ownAmount;
        if (amounts != null) {
            ownAmount = amounts[currentPlayer];
        } else {
            ownAmount = players[currentPlayer].chips;
        }
        titleFont.palette = 2;
        titleFont.drawString(players[currentPlayer].name, 12, 108, 4);
        if (ownAmount != 0) {
            String text;
            prepareAmount(text = new StringBuffer().append("$").append(ownAmount).toString(), ownAmount);
            titleFont.drawString(text, 1, 118, 4);
        } else {
            titleFont.drawString(getString(0, 28), 1, 118, 4);
        }
        // Opponent labels are hidden in phase 3 and while the current player is the showdown
        // player in phase 5.
        if ((phase != 5 || phase == 5 && showdownPlayer != currentPlayer) && phase != 3) {
            textFont.palette = 0;
            // Seats 0..4 are walked starting after the current player. With currentPlayer 2 the
            // slots 0..3 get seats 3, 4, 0 and 1, and each slot picks its own position from the
            // chipLabel arrays.
            int seat = currentPlayer == 4 ? 0 : currentPlayer + 1;
            for (int slot = 0; slot < 4; slot++) {
                // An opponent's amount is shown while it is acting, or in phases 5, 10, 1, 2 and
                // 8. Eliminated seats are never shown.
                if ((actingPlayer == seat || phase == 5 || phase == 10 || phase == 1 || phase == 2 || phase == 8) && !players[seat].eliminated) {
                    int amount;
                    // A non-null amounts array is indexed by seat, so it needs an entry for all
                    // five seats, not just four.
                    if (amounts != null) {
                        amount = amounts[seat];
                    } else {
                        amount = players[seat].chips;
                    }
                    statsDirty = true;
                    int labelX = chipLabelX[slot];
                    if (amount != 0) {
                        String text;
                        prepareAmount(text = new StringBuffer().append("$").append(amount).toString(), amount);
                        if (measureLabels) {
                            textFont.measure(getString(0, 28));
                            int unusedWidth = 0;
                            textFont.measure(text);
                        }
                        textFont.palette = 0;
                        textFont.drawString(text, labelX, chipLabelY[slot], 4);
                    } else {
                        if (measureLabels) {
                            textFont.measure(getString(0, 28));
                        }
                        // A zero amount is drawn with string 28 in palette 3. The palette is then
                        // left at 1, so later text must set its own palette.
                        textFont.palette = 3;
                        textFont.drawString(getString(0, 28), labelX, chipLabelY[slot], 4);
                        textFont.palette = 1;
                    }
                }
                seat = seat == 4 ? 0 : seat + 1;
            }
        }
    }

    static final void drawChipStacks() {
        // currentPlayer must be 0..4, or players[] is indexed out of range. The loop ends when it
        // wraps back to the current player, so slot only reaches 0..3.
        int seat = currentPlayer == 4 ? 0 : currentPlayer + 1;
        int slot = 0;
        while (seat != currentPlayer) {
            if (!players[seat].eliminated) {
                // Stack size: 150 or more chips uses frame 0, 75..149 frame 1, and anything lower
                // frame 2.
                if (players[seat].chips >= 150) {
                    chipSprite.drawFrame(0, chipIconX[slot], chipIconY[slot], 0);
                } else if (players[seat].chips >= 75) {
                    chipSprite.drawFrame(1, chipIconX[slot], chipIconY[slot], 0);
                } else {
                    chipSprite.drawFrame(2, chipIconX[slot], chipIconY[slot], 0);
                }
            }
            seat = seat == 4 ? 0 : seat + 1;
            slot++;
        }
    }

    static final void drawSeats() {
        for (int seat = 0; seat < 5; seat++) {
            if (!players[seat].eliminated) {
                if (players[seat].folded) {
                    seatSprites[seat].palette = 1;
                } else {
                    seatSprites[seat].palette = 0;
                }
                // Seats 2 and 3 are drawn with transform 1, all others with 0. Folded seats switch
                // to palette 1.
                if (seat != 3 && seat != 2) {
                    seatSprites[seat].drawFrameTransformed(0, seatX[seat], seatY[seat], 0, 0, 0);
                } else {
                    seatSprites[seat].drawFrameTransformed(0, seatX[seat], seatY[seat], 1, 0, 0);
                }
            }
        }
    }

    static final void drawHud(int pot) {
        if (hideHud) {
            return;
        }
        // The opponent portrait appears only in phase 4, while someone other than the current
        // player acts and portraitHidden is clear.
        if (actingPlayer != currentPlayer && phase == 4 && !portraitHidden) {
            fillBox(1, 11, 34, 34, 0, -1);
            portraits[portraitIds[opponentIndex]].drawFrame(0, 1, 11, 0);
        }
        chipSprite.drawFrame(5, 100, 0, 0);
        String label = getString(0, 29);
        textFont.palette = 2;
        textFont.drawString(label, 125, 1, 8);
        // A pot of -1 means no pot amount is drawn. potText keeps its last value.
        if (-1 != pot) {
            potText = new StringBuffer().append("").append(pot).toString();
            prepareAmount(potText, pot);
            titleFont.palette = 1;
            titleFont.drawString(potText, 125, 8, 8);
            // This icon is placed by Sprite.lastTextWidth, so it has to come right after drawing
            // the right-anchored pot text. A 20-pixel-wide amount puts it at x 125-20-7 = 98.
            iconSprite.drawFrame(2, 125 - Sprite.lastTextWidth - 5 - 2, 9, 0);
        }
    }

    static final void drawHandMeter() {
        // The meter also shows in phase 10 even when showHandMeter is off. A handStrength of 0
        // draws only the label.
        if (!showHandMeter && phase != 10) {
            return;
        }
        textFont.palette = 6;
        textFont.drawString(getString(0, 38), 93, 118, 36);
        iconSprite.drawFrame(6, 93, 118, 0);
        if (!players[currentPlayer].folded) {
            PlayerSeat seat;
            int strength;
            if ((strength = (seat = players[currentPlayer]).handStrength) == 0) {
                return;
            }
            // Frame 7 is a full mark, frame 8 a half mark
            if (strength <= (difficulty == 1 ? 37 : 17)) {
                iconSprite.drawFrame(8, 94, 118, 0);
                return;
            }
            if (strength <= (difficulty == 1 ? 43 : 33)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                return;
            }
            if (strength <= (difficulty == 1 ? 49 : 49)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                iconSprite.drawFrame(8, 101, 118, 0);
                return;
            }
            if (strength <= (difficulty == 1 ? 55 : 67)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                iconSprite.drawFrame(7, 101, 118, 0);
                return;
            }
            if (strength <= (difficulty == 1 ? 61 : 83)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                iconSprite.drawFrame(7, 101, 118, 0);
                iconSprite.drawFrame(8, 108, 118, 0);
                return;
            }
            if (strength <= (difficulty == 1 ? 100 : 100)) {
                iconSprite.drawFrame(7, 94, 118, 0);
                iconSprite.drawFrame(7, 101, 118, 0);
                iconSprite.drawFrame(7, 108, 118, 0);
            }
        }
    }

    static final void drawCard(int suit, int suitLeft, int suitTop, int rank, int rankLeft, int rankTop) {
        suitSprite.drawFrameTransformed(suit, suitLeft, suitTop, 0, 0, 0);
        // Suits 0 and 1 draw the rank in the second palette
        rankSprite.palette = suit != 0 && suit != 1 ? 0 : 1;
        rankSprite.drawFrameTransformed(rank, rankLeft, rankTop, 0, 0, 0);
    }

    static final void drawPlayerCards() {
        PlayerSeat seat;
        // The card background is filled if at least one card is dealt (rank != -1). A folded hand
        // uses a different fill colour.
        if ((seat = players[currentPlayer]).ranks[0] != -1 || seat.ranks[1] != -1) {
            if (seat.folded) {
                fillBox(51, 108, 13, 20, 8160900, 0);
                fillBox(64, 108, 27, 20, 8160900, 0);
            } else {
                fillBox(51, 108, 13, 20, 13949652, 0);
                fillBox(64, 108, 27, 20, 13949652, 0);
            }
        }
        if (seat.ranks[0] != -1) {
            drawCard(seat.suits[0], 56, 119, seat.ranks[0], 56, 110);
        }
        if (seat.ranks[1] != -1) {
            drawCard(seat.suits[1], 70, 119, seat.ranks[1], 70, 110);
        }
    }

    static final void drawBets() {
        new String();
        Object unusedObject = null;
        textFont.palette = 2;
        // Five slots cover every seat, so slot 4 is the current player's own bet. Slots 0-1, 2-3
        // and 4 each pass a different anchor value to drawString.
        int seatIndex = currentPlayer == 4 ? 0 : currentPlayer + 1;
        for (int slot = 0; slot < 5; slot++) {
            PlayerSeat seat;
            if (!(seat = players[seatIndex]).eliminated && seat.currentBet != 0) {
                String text;
                prepareAmount(text = new StringBuffer().append("$").append(seat.currentBet).toString(), seat.currentBet);
                if (slot < 2) {
                    textFont.drawString(text, betLabelX[slot], betLabelY[slot], 4);
                } else if (slot < 4) {
                    textFont.drawString(text, betLabelX[slot], betLabelY[slot], 8);
                } else {
                    textFont.drawString(text, betLabelX[slot], betLabelY[slot], 1);
                }
            }
            seatIndex = seatIndex == 4 ? 0 : seatIndex + 1;
        }
    }

    static final void drawTableCards() {
        for (int slot = 0; slot < 5; slot++) {
            // cardOrder maps a display slot to a table card index. A card is drawn once dealt, and
            // only if round is past its revealRound or cardBackSprite.shown is false.
            if (tableRanks[cardOrder[slot]] != -1 && (round > revealRound[cardOrder[slot]] || !cardBackSprite.shown)) {
                // Cards are 15 pixels apart. Slot 2 puts the back at x 75 and the face at x 82.
                cardBackSprite.drawFrame(0, 45 + 15 * slot, 27, 0);
                drawCard(tableSuits[cardOrder[slot]], 52 + 15 * slot, 39, tableRanks[cardOrder[slot]], 52 + 15 * slot, 30);
                chipSprite.drawFrame(4, markerX[cardOrder[slot]], 89, 0);
            }
        }
    }

    static final void drawActionMenu(int menu) {
        fillBox(2, 9, 33, 39, 0, -1);
        // The highlight bar follows menuSelection, which must be 0..2 to index menuRowY.
        fillBox(2, menuRowY[menuSelection] + 1, 33, 12, 7500402, -1);
        iconSprite.drawFrame(3, 1, 9, 0);
        switch (menu) {
            case 1:
                drawMenuItems(49, 50, 51);
                return;
            case 2:
                drawMenuItems(52, 50, 51);
                return;
            case 3:
                drawMenuItems(52, 53, 51);
                return;
            case 4:
                drawMenuItems(-1, 53, 51);
                return;
            case 5:
                {
                    iconSprite.drawFrame(0, 0, 0, 0);
                    iconSprite.drawFrame(4, 25, menuRowY[0] + 4, 0);
                    iconSprite.drawFrame(5, 25, menuRowY[2] + 6, 0);
                    drawMenuItems(55, 54, 56);
                    // The amount shown is callAmount plus what the acting player has already bet.
                    // A call of 30 on a bet of 20 shows $50.
                    int total = players[actingPlayer].callAmount + players[actingPlayer].currentBet;
                    new String();
                    Object unusedObject = null;
                    String text = new StringBuffer().append("$").append(total).toString();
                    textFont.palette = 0;
                    textFont.drawString(text, 3, 0, 4);
                    return;
                }
            case 6:
                drawMenuItems(47, 48, -1);
                return;
            case 12:
                {
                    drawMenuItems(28, 54, 220);
                    int callAmount = players[actingPlayer].callAmount;
                    new String();
                    Object unusedObject = null;
                    String text = new StringBuffer().append("$").append(callAmount).toString();
                    // Alternate between two palettes on each call to make the amount blink
                    if (blinkCall) {
                        // The palette flips on every call while blinkCall is set, so the blink
                        // rate follows the repaint rate.
                        blinkPalette = blinkPalette == 0 ? 5 : 0;
                        textFont.palette = blinkPalette;
                    } else {
                        textFont.palette = 0;
                    }
                    textFont.drawString(text, 3, 0, 4);
                    break;
                }
            case 16:
                drawMenuItems(-1, 50, 51);
                return;
            default:
                break;
        }
    }

    static final void drawMenuItems(int firstText, int secondText, int thirdText) {
        // -1 leaves a row empty. The row matching menuSelection is drawn in palette 2.
        if (-1 != firstText) {
            textFont.palette = menuSelection == 0 ? 2 : 0;
            textFont.drawString(getString(0, firstText), 4, menuItem0Y, 4);
        }
        if (-1 != secondText) {
            textFont.palette = menuSelection == 1 ? 2 : 0;
            textFont.drawString(getString(0, secondText), 4, menuItem1Y, 4);
        }
        if (-1 != thirdText) {
            textFont.palette = menuSelection == 2 ? 2 : 0;
            textFont.drawString(getString(0, thirdText), 4, menuItem2Y, 4);
        }
    }

    static final void drawOpponentCards() {
        // Opponent hole cards are not drawn in round 1. The second card is drawn 15 pixels right
        // of the first.
        if (round == 1) {
            return;
        }
        int seat = currentPlayer == 4 ? 0 : currentPlayer + 1;
        for (int slot = 0; slot < 4; slot++) {
            if (!players[seat].folded && !players[seat].eliminated) {
                cardBackSprite.drawFrame(0, cardBackX[slot], cardBackY[slot], 0);
                drawCard(players[seat].suits[0], cardSuitX[slot], cardSuitY[slot], players[seat].ranks[0], cardRankX[slot], cardRankY[slot]);
                cardBackSprite.drawFrame(0, cardBackX[slot] + 15, cardBackY[slot], 0);
                drawCard(players[seat].suits[1], cardSuitX[slot] + 15, cardSuitY[slot], players[seat].ranks[1], cardRankX[slot] + 15, cardRankY[slot]);
            }
            seat = seat == 4 ? 0 : seat + 1;
        }
    }
}
