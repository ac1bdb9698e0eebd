/*
 * Checks the start of the game and the menu's own buttons. A "Trial Version" form comes first with
 * no game canvas yet, and "Try" then leads through the title to the bike shop menu. Key holds then
 * move the selector onto the help, sound and exit buttons in turn, so their order and durations
 * matter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void theTrialFormLeadsThroughTheTitleToTheMenuWhoseButtonsWorkFromTheKeys() {
        GameMIDlet midlet = Phone.start();
        assertEquals("Trial Version", ((Form) Phone.current()).getTitle());
        // No game canvas exists until the trial form is left.
        assertTrue(Game.currentCanvas == null);

        Phone.command("Try");
        Phone.waitFor("the title screen", () -> Game.currentCanvas instanceof TitleScreen);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
        // The menu opens with full volume, and the sound button later toggles between 0 and 100.
        assertEquals(100, Game.volume);

        // the selector down to the bottom row, onto the help button
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.DOWN), 1500);
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.LEFT), 600);
        Phone.press(Phone.fire());
        assertTrue(field(Game.currentCanvas, "helpOpen"));
        // SOFT_LEFT closes the help panel and leaves the menu showing.
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(field(Game.currentCanvas, "helpOpen"));

        // right onto the sound button: off, and on again
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.RIGHT), 400);
        Phone.press(Phone.fire());
        assertEquals(0, Game.volume);
        Phone.press(Phone.fire());
        assertEquals(100, Game.volume);

        // up to the top right corner: exit, straight away with no ads
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.UP), 2000);
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.RIGHT), 2000);
        Phone.press(Phone.fire());
        // The test is done once the emulator's current MIDlet is no longer this one, meaning exit
        // ended it.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /**
     * Reads a named field of the screen through Phone.field and unboxes it. A value that is not a
     * Boolean fails with ClassCastException.
     */
    private static boolean field(Object screen, String name) {
        return (Boolean) Phone.field(screen, name);
    }
}
