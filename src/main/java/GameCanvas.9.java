import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas
    implements Runnable
{
    static byte[] resourceData;
    static byte[] scratchData;
    public static boolean active;
    public static long longtime = 0L;
    static Image offscreenImage;
    static Image overlayImage;
    private static int frameDelay = 10;
    public static Random random = new Random();
    public static int gameState;
    public static Graphics graphics;
    static DirectGraphics directGraphics;
    static int frameCount;
    static int[] tableValues;
    static short[][] lookupTable;
    static String titleText;
    static int ticks;
    static boolean dirty;
    static int scrollPosition;
    static int selection;
    static String currentMessage;
    static boolean messageWaitsKey;
    static boolean messageCentered;
    static int yChange;
    static int maxLength;
    static int xChange;
    static int maxTime;
    static TextRenderer messageBox;
    static int color;
    static int messageTextLeft;
    static boolean forceEnd;
    static PokerHand[] pokerHands;
    static int[] face;
    static short[] suit;
    static byte currentPlayer;
    static byte smallBlindPlayer;
    static byte bigBlindPlayer;
    static int totalWinnings;
    static int[] playerIndex;
    static int pot;
    static int currentBet;
    static int[] foldTable;
    static boolean splitPot;
    static byte winner;
    static int bigBlind;
    static int minBet;
    static CardAnimation[] cardAnimations;
    // one bit per rank for each suit, marking cards already dealt
    static short[] cardSlots;
    static String[] faceNames;
    static int currentKey;

    static final void resetMessage()
    {
        messageTextLeft = 0;
        maxTime = 128;
        yChange = 0;
        xChange = 0;
        maxLength = 0;
        currentMessage = "";
    }

    /**
     * Scrolls the message 3 pixels left per call. Once it is fully off the left edge, it restarts
     * from the right if it waits for a key; otherwise it is cleared.
     */
    static final void updateMessage()
    {
        if(currentMessage.length() != 0)
        {
            if(xChange + maxLength <= 0)
            {
                if(messageWaitsKey)
                    xChange = maxTime;
                else
                    currentMessage = "";
            } else
            {
                xChange -= 3;
            }
            // A forced end only clears a message that waits for a key.
            if(forceEnd && messageWaitsKey)
            {
                currentMessage = "";
                messageWaitsKey = false;
                forceEnd = false;
                messageTextLeft = 0;
                return;
            }
        } else
        if(currentKey != 0)
        {
            messageTextLeft++;
            if(messageTextLeft >= 2)
                return;
        } else
        {
            messageTextLeft = 0;
        }
    }

    /**
     * Also returns true while a forced end is pending, even with no text on screen.
     */
    static final boolean drawMessage()
    {
        boolean flag = false;
        if(currentMessage.length() != 0)
        {
            drawPanel(0, 0, 128, 8, 0xff502020, 0xffffffff);
            messageBox.color = color;
            if(messageCentered)
            {
                messageBox.drawString(currentMessage, 4, yChange, 4);
            } else
            {
                messageBox.drawString(currentMessage, xChange, yChange, 4);
            }
            flag = true;
        }
        if(forceEnd && messageWaitsKey)
            flag = true;
        return flag;
    }

    static final void setMessage(String s, boolean flag, boolean flag1)
    {
        // Setting the same text again is ignored, so its scroll does not restart.
        if(s.compareTo(currentMessage) != 0)
        {
            currentMessage = s;
            messageWaitsKey = flag;
            messageCentered = flag1;
            forceEnd = false;
            // The text starts at the right edge, maxTime being the 128-pixel panel width.
            xChange = maxTime;
            calcWidth();
            messageBox.color = color;
        }
    }

    static final void calcWidth()
    {
        // An empty message keeps the previous maxLength.
        if(currentMessage.compareTo("") != 0)
        {
            messageBox.measure(currentMessage);
            maxLength = TextRenderer.totalWidth;
        }
    }

    /**
     * The table is fixed at five seats. faceNames is indexed by the rank from dealCard.
     */
    static final void initGame()
    {
        currentPlayer = 0;
        pot = 0;
        currentBet = 0;
        splitPot = false;
        bigBlind = 0;
        minBet = 0;
        winner = 0;
        for(int i = 0; i < 5; i++)
            foldTable[i] = 0;

        for(int i1 = 0; i1 < 5; i1++)
        {
            playerIndex[i1] = 0;
        }

        totalWinnings = 0;
        for(int j1 = 0; j1 < 4; j1++)
            cardSlots[j1] = 0;

        if(cardAnimations != null)
        {
            for(int k1 = 0; k1 < 5; k1++)
                cardAnimations[k1] = null;

        }
        cardAnimations = null;
        if(pokerHands != null)
        {
            for(int l1 = 0; l1 < 5; l1++)
                pokerHands[l1] = null;

        }
        pokerHands = null;
        cardAnimations = new CardAnimation[5];
        pokerHands = new PokerHand[5];
        for(int i2 = 0; i2 < 5; i2++)
        {
            cardAnimations[i2] = null;
            pokerHands[i2] = new PokerHand();
        }

        faceNames[0] = "2";
        faceNames[1] = "3";
        faceNames[2] = "4";
        faceNames[3] = "5";
        faceNames[4] = "6";
        faceNames[5] = "7";
        faceNames[6] = "8";
        faceNames[7] = "9";
        faceNames[8] = "10";
        faceNames[9] = "J";
        faceNames[10] = "Q";
        faceNames[11] = "K";
        faceNames[12] = "A";
    }

    /**
     * Returns the slot used, or -1 when all five slots are taken.
     */
    static final byte addCardAnimation(CardAnimation tca)
    {
        for(int i = 0; i < 5; i++)
            if(cardAnimations[i] == null)
            {
                cardAnimations[i] = tca;
                return (byte)i;
            }

        return -1;
    }

    /**
     * Moves round the five seats to the next player who has not folded, is not all in and still
     * has chips. If it comes back to the starting seat, currentPlayer stays there.
     */
    static final void advanceToNextPlayer()
    {
        byte byte0 = currentPlayer;
        if(currentPlayer == 4)
            currentPlayer = 0;
        else
            currentPlayer++;
        while(cardAnimations[currentPlayer].folded || cardAnimations[currentPlayer].all_in || cardAnimations[currentPlayer].total == 0)
        {
            if(byte0 == currentPlayer)
                return;
            if(currentPlayer == 4)
            {
                currentPlayer = 0;
                continue;
            }
            currentPlayer++;
        }
    }

    static final void roundReset()
    {
        for(int i = 0; i < 4; i++)
            cardSlots[i] = 0;

        for(int i1 = 0; i1 < 5; i1++)
        {
            face[i1] = -1;
            suit[i1] = -1;
        }

        for(int i2 = 0; i2 < 5; i2++)
        {
            pokerHands[i2].player = -1;
            pokerHands[i2].type = -1;
            pokerHands[i2].pokerHand = null;
        }

    }

    /**
     * minBet is posted as the small blind. The pot is overwritten here, not added to, so this must
     * start a hand.
     */
    static final void postBetsAndBlinds()
    {
        pot = cardAnimations[smallBlindPlayer].addToPot(minBet);
        int i = cardAnimations[bigBlindPlayer].addToPot(bigBlind);
        pot += i;
        // If the big blind went all in while posting, the bet to call is only what was actually
        // paid in.
        if(cardAnimations[bigBlindPlayer].total == 0)
        {
            currentBet = i;
            return;
        }
        currentBet = bigBlind;
    }

    // returns rank in the low four bits and suit in bits four and five
    static final int dealCard()
    {
        int i;
        int j;
        do
        {
            i = Math.abs(random.nextInt()) % 4;
            j = Math.abs(random.nextInt()) % 13;
        } while((cardSlots[i] >> j & 1) != 0);
        cardSlots[i] = (short)(cardSlots[i] | 1 << j);
        return j | i << 4;
    }

    /**
     * Deals one card at a time, two passes, starting left of currentPlayer and wrapping past seat
     * 4. Folded seats are skipped.
     */
    static final void dealHoleCards()
    {
        for(int i = 0; i < 2; i++)
        {
            int j = currentPlayer + 1;
            for(int k = 0; k < 5; k++)
            {
                if(j == 5)
                    j = 0;
                if(!cardAnimations[j].folded)
                    cardAnimations[j].setCard(dealCard(), i);
                j++;
            }

        }

    }

    /**
     * Community cards go to card slots 3 to 5 for every player. The turn uses slot 6 and the river
     * slot 7.
     */
    static final void flopCards()
    {
        for(int i = 0; i < 3; i++)
        {
            int j = dealCard();
            face[i] = j & 0xf;
            suit[i] = (short)(j >> 4 & 3);
            for(int k = 0; k < 5; k++)
                cardAnimations[k].setCard(j, i + 3);

        }

    }

    static final void turnCard()
    {
        int i = dealCard();
        face[3] = i & 0xf;
        suit[3] = (short)(i >> 4 & 3);
        for(int j = 0; j < 5; j++)
            cardAnimations[j].setCard(i, 6);

    }

    static final void riverCard()
    {
        int i = dealCard();
        face[4] = i & 0xf;
        suit[4] = (short)(i >> 4 & 3);
        for(int j = 0; j < 5; j++)
            cardAnimations[j].setCard(i, 7);

    }

    /**
     * Fills only the community cards still at -1 after roundReset, and updates only players 0 and
     * 1.
     */
    static final void comCards()
    {
        for(int i = 0; i < 5; i++)
            if(face[i] == -1)
            {
                int j = dealCard();
                face[i] = j & 0xf;
                suit[i] = (short)(j >> 4 & 3);
                cardAnimations[0].setCard(j, i + 3);
                cardAnimations[1].setCard(j, i + 3);
            }

    }

    /**
     * Bubble-sorts the five hands with bestOf so that pokerHands[0] is the best. A null result
     * from bestOf counts as a tie and leaves the pair in place.
     */
    static final void findWinners()
    {
        for(int i = 0; i < 5; i++)
        {
            pokerHands[i].player = (byte)i;
            pokerHands[i].type = cardAnimations[i].handType;
            pokerHands[i].pokerHand = cardAnimations[i].pokerHandData;
        }

        boolean tieFound = false;
        for(int j = 0; j < 4; j++)
        {
            for(int l = 0; l < 5 - j - 1; l++)
            {
                PokerHand tph;
                if((tph = bestOf(pokerHands[l], pokerHands[l + 1])) == null)
                    tieFound = true;
                else
                if(tph.player != pokerHands[l].player)
                {
                    pokerHands[l + 1] = pokerHands[l];
                    pokerHands[l] = tph;
                }
            }

        }

        splitPot = false;
        winner = -1;
        // A tie counts as a split only if it is between the top two hands. A tie lower down does
        // not split the pot.
        if(tieFound && bestOf(pokerHands[0], pokerHands[1]) == null)
            splitPot = true;
        winner = pokerHands[0].player;
        // count players still in the hand, stopping at two
        int activeCount = 0;
        // Counts players who have neither folded nor gone all in, stopping at two. With fewer than
        // two, no result message is shown.
        for(int k = 0; k < 5 && (cardAnimations[k].folded || cardAnimations[k].all_in || ++activeCount != 2); k++) {}
        if(activeCount < 2)
            return;
        String s = "";
        CardAnimation tca = cardAnimations[pokerHands[0].player];
        String s3;
        if(splitPot)
            s3 = getString(0, 137);
        else
            s3 = getString(0, 134);
        String s4 = describeHand(tca.handType, tca);
        switch(tca.handType)
        {
        case 9: // '\t'
            // Rank 12 is "A" in faceNames.
            if(tca.pokerHandData[0] == 12)
            {
                if(splitPot)
                    s = formatMessage(s3, getString(0, 156), "", "", "", "");
                else
                    s = formatMessage(s3, getString(0, 156), "", "", "", "");
            } else
            if(splitPot)
                s = formatMessage(s3, getString(0, 157), s4, "", "", "");
            else
                s = formatMessage(s3, getString(0, 157), s4, "", "", "");
            break;

        case 8: // '\b'
            if(splitPot)
                s = formatMessage(s3, getString(0, 158), s4, "", "", "");
            else
                s = formatMessage(s3, getString(0, 158), s4, "", "", "");
            break;

        case 7: // '\007'
        {
            // Picks one of two messages at random.
            int j1 = Math.abs(random.nextInt()) & 1;
            int l1;
            if(j1 != 0)
                l1 = 159;
            else
                l1 = 160;
            if(splitPot)
                s = formatMessage(s3, getString(0, l1), s4, "", "", "");
            else
                s = formatMessage(s3, getString(0, l1), s4, "", "", "");
            break;
        }

        case 6: // '\006'
            if(splitPot)
                s = formatMessage(s3, getString(0, 161), s4, "", "", "");
            else
                s = formatMessage(s3, getString(0, 161), s4, "", "", "");
            break;

        case 5: // '\005'
            if(splitPot)
                s = formatMessage(s3, getString(0, 162), s4, "", "", "");
            else
                s = formatMessage(s3, getString(0, 162), s4, "", "", "");
            break;

        case 4: // '\004'
        {
            // Two of the four random values pick 163, so that message comes up half the time.
            int k1 = Math.abs(random.nextInt()) & 3;
            int i2;
            if(k1 == 0 || k1 == 1)
                i2 = 163;
            else
            if(k1 == 2)
                i2 = 164;
            else
                i2 = 165;
            if(splitPot)
                s = formatMessage(s3, getString(0, i2), s4, "", "", "");
            else
                s = formatMessage(s3, getString(0, i2), s4, "", "", "");
            break;
        }

        case 3: // '\003'
            if(splitPot)
                s = formatMessage(s3, getString(0, 166), s4, "", "", "");
            else
                s = formatMessage(s3, getString(0, 166), s4, "", "", "");
            break;

        case 2: // '\002'
            if(splitPot)
                s = formatMessage(s3, getString(0, 167), s4, "", "", "");
            else
                s = formatMessage(s3, getString(0, 167), s4, "", "", "");
            break;

        case 1: // '\001'
            if(splitPot)
                s = new StringBuffer().append(getString(0, 168)).append(s4).toString();
            else
                s = formatMessage(s3, getString(0, 168), s4, "", "", "");
            break;
        }
        color = 0;
        setMessage(s, false, false);
    }

    /**
     * Pays out in the rank order left by findWinners. Each hand first gets back its own
     * potRemainder, then takes from every worse non-folded hand at most its own stake, shared
     * among the k hands tied with it. For example, if A (best) put in 50 and B put in 100, A takes
     * 50 from B and B later gets back the other 50.
     */
    static final void distributeWinnings()
    {
        // Saves each player's total before payout so the net gain can be worked out at the end.
        for(int i = 0; i < 5; i++)
            foldTable[pokerHands[i].player] = cardAnimations[pokerHands[i].player].total;

        for(int j = 0; j < 5; j++)
        {
            // Stops once the pot is empty, which leaves playerIndex unchanged for the lower-ranked
            // hands.
            if(pot == 0)
                return;
            cardAnimations[pokerHands[j].player].total += cardAnimations[pokerHands[j].player].potRemainder;
            pot -= cardAnimations[pokerHands[j].player].potRemainder;
            int k = 1;
            for(int l = j + 1; l < 5; l++)
                if(bestOf(pokerHands[l], pokerHands[j]) == null)
                    k++;

            for(int j1 = j + k; j1 < 5; j1++)
                if(!cardAnimations[pokerHands[j1].player].folded)
                {
                    int k1 = cardAnimations[pokerHands[j1].player].potRemainder;
                    for(int l1 = 0; l1 < k; l1++)
                        if(k1 > cardAnimations[pokerHands[j + l1].player].potRemainder)
                        {
                            // The tied winner's own stake caps what it can take from this hand.
                            // Integer division by k can leave a few chips behind in the loser's
                            // potRemainder.
                            int i1 = cardAnimations[pokerHands[j + l1].player].potRemainder / k;
                            cardAnimations[pokerHands[j + l1].player].total += i1;
                            pot -= i1;
                            cardAnimations[pokerHands[j1].player].potRemainder -= i1;
                        } else
                        {
                            int j2 = k1 / k;
                            cardAnimations[pokerHands[j + l1].player].total += j2;
                            pot -= j2;
                            cardAnimations[pokerHands[j1].player].potRemainder -= j2;
                        }

                }

            // The last-ranked hand gets back whatever is still unclaimed in its potRemainder.
            if(j == 4 && cardAnimations[pokerHands[j].player].potRemainder != 0)
                cardAnimations[pokerHands[j].player].total += cardAnimations[pokerHands[j].player].potRemainder;
            cardAnimations[pokerHands[j].player].potRemainder = 0;
            playerIndex[pokerHands[j].player] = cardAnimations[pokerHands[j].player].total - foldTable[pokerHands[j].player];
            totalWinnings += playerIndex[pokerHands[j].player];
        }

    }

    static final int getMaxTotal()
    {
        int i = cardAnimations[0].total;
        for(int j = 1; j < 5; j++)
        {
            int k;
            if((k = cardAnimations[j].total) > i)
                i = k;
        }

        return i;
    }

}
