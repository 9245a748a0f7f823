/*
 * Checks GameCanvas's static helpers directly: message formatting, amount shortening and menu
 * wrapping.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameCanvasTest {

    @Test
    public void formatMessageFillsPlacesInOrderAndKeepsEscapedPercent() {
        // The literal \\% is a backslash and a percent, which formatMessage prints as a plain
        // percent.
        assertEquals("Ann bets 40 (10%)", GameCanvas.formatMessage("%s bets %s (%s\\%)", "Ann", "40", "10", null, null));
    }

    @Test
    public void amountsFromTenThousandAreShownInThousands() {
        // 12345 shows as 12.34K: the third decimal is dropped, not rounded.
        assertEquals("$12.34K", GameCanvas.formatAmount("$12345", 12345));
        assertEquals("$9999", GameCanvas.formatAmount("$9999", 9999));
    }

    @Test
    public void menuSelectionWrapsPastEitherEnd() {
        Phone.canvas();
        GameCanvas.clearKeys();
        short[] menu = GameCanvas.mainMenu;
        // The array's last slot holds the selected row; up from row 0 wraps and chooses nothing
        // (-1).
        menu[menu.length - 1] = 0;
        Phone.press(-1);
        assertEquals(-1, GameCanvas.pollMenuSelection(menu));
        assertEquals(menu.length - 5, menu[menu.length - 1]);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(176, GameCanvas.pollMenuSelection(menu));
    }
}
