/*
 * Runs the shipped JAD with ads off. It follows the menu's bottom row: the middle button's link,
 * and the feedback form, first cancelled and then sent. It then checks that a quit race returns
 * straight to the menu and that the exit button ends the MIDlet with no exit screen. The final
 * count reads AdsOnTest's shared log, which holds every message logged in this JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;
import com.renderedideas.game.SceneObject;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The shipped JAD (noAd): the menu's links, and no ad anywhere. */
public class NoAdsTest {

    @Test
    public void theLinksAndFeedbackOpenARaceEndsWithNoAdAndExitIsImmediate() {
        GameMIDlet midlet = Phone.start();
        AdsOnTest.toMenu();
        assertFalse(SceneObject.adsEnabled);

        // the bottom row: the facebook button under the middle, the feedback button right of it
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.DOWN), 1500);
        // Fire on the middle button opens its link.
        Phone.press(Phone.fire());
        AdsOnTest.waitForRequest("http://developer.example/fb/facebook.php");
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.RIGHT), 600);
        Phone.press(Phone.fire());
        assertEquals("Feedback", ((Form) Phone.current()).getTitle());
        Phone.command("Back");
        assertSame(midlet.gameCanvas, Phone.current());
        // Fire again reopens the form that Back closed.
        Phone.press(Phone.fire());
        ((TextField) ((Form) Phone.current()).get(0)).setString("great game!");
        Phone.command("OK");
        // The sent text is percent-encoded: the space becomes %20 and "!" becomes %21.
        AdsOnTest.waitForRequest("http://developer.example/feedback.php?text=great%20game%21");
        assertSame(midlet.gameCanvas, Phone.current());

        AdsOnTest.raceAndQuit();
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
        // Settles first, so that a late ad canvas would be caught.
        Phone.settle();
        assertSame(midlet.gameCanvas, Phone.current());

        AdsOnTest.exitButton();
        assertFalse(Game.currentCanvas instanceof ExitDialog);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(2, AdsOnTest.requests.size());
    }
}
