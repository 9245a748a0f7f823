/*
 * Walks the game from its first state to the main menu on a 128 by 128 image's graphics: it paints
 * while each state lasts, presses -5 where states 8 and 14 wait for input, and checks the state
 * reached after each step.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashSoundQuestionAndTitleLeadToTheMainMenu() throws Throwable {
        Phone.run(StartTest.class, "start");
    }

    public static void start() throws Exception {
        Graphics g = Image.createImage(128, 128).getGraphics();
        assertEquals(10, Phone.state());
        Phone.paintWhile(10, g);
        assertEquals(1, Phone.state());
        Phone.paintWhile(1, g);
        assertEquals(8, Phone.state());
        Phone.press(-5);
        Phone.paintWhile(8, g);
        assertEquals(14, Phone.state());
        Phone.press(-5);
        Phone.paintWhile(14, g);
        Phone.paintWhile(11, g);
        assertEquals(2, Phone.state());
    }
}
