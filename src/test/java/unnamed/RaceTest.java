/*
 * Drives one whole race on the emulated phone with key presses only. It goes through the trial
 * form and the title into the bike shop menu, then rides, pauses, retries, revives, reaches game
 * over and replays. Assertions read the game's static fields and the race screen's state code.
 * Each hold moves a menu selector from where the step before left it, so the steps must keep their
 * order and durations.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;
import com.renderedideas.game.SettingsStore;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class RaceTest {

    private GameMIDlet midlet;

    @Test
    public void aRaceFromTheBikeShopRunsToSaveMeAndGameOverAndIsPausedRetriedReplayedAndQuitFromTheKeys() {
        Vector<String> requests = new Vector<>();
        // Keeps the text of every message the emulator reports, so the score request sent later
        // can be checked as the last one.
        Message.addListener((level, title, text, e) -> requests.add(text));
        midlet = Phone.start();
        Phone.command("Try");
        Phone.waitFor("the title", () -> Game.currentCanvas instanceof TitleScreen);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
        hold(Canvas.LEFT, 800);
        Phone.press(Phone.fire());
        Phone.press(Phone.fire());
        Phone.waitFor("the countdown after loading", () -> state() == 404);
        assertEquals(95, Game.loadingProgress);
        // Forward speed is negative, so this waits until the bike moves faster than 0.45 before
        // any steering is checked.
        Phone.waitFor("the ride at speed", () -> state() == 401 && BikeController.speed < -0.45f);

        hold(Canvas.LEFT, 300);
        assertTrue(TransformUtil.getTranslationX(BikeController.bike.transform) < -0.3f);
        hold(Canvas.RIGHT, 300);
        // SOFT_RIGHT pauses the ride (state 402). Distance must not change while frames settle,
        // and after fire resumes it must grow again.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(402, state());
        float distance = BikeController.distance;
        Phone.settle();
        assertEquals(distance, BikeController.distance, 0);
        Phone.press(Phone.fire());
        assertEquals("resumed", 401, state());
        Phone.settle();
        assertTrue(BikeController.distance > distance);

        // SOFT_LEFT, then LEFT and fire, pick retry. The new ride starts over, so its distance
        // falls below the one saved before the pause.
        Phone.press(Phone.SOFT_LEFT);
        hold(Canvas.LEFT, 700);
        Phone.press(Phone.fire());
        Phone.waitFor("the retried ride", () -> state() == 401);
        assertTrue(BikeController.distance < distance);

        // Steering left is held until the race reaches the save-me state 407. KEY_NUM5 then takes
        // the revive, and the ride returns to 401.
        Phone.holdUntil(midlet.gameCanvas.getKeyCode(Canvas.LEFT), "save me", () -> state() == 407);
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(401, state());
        assertEquals(100, Game.totalCoins);
        assertEquals(200, BikeController.reviveCost);
        // When the TextBox opens, the top score must already be the distance cut to a whole
        // number, for example 523.8 giving 523.
        Phone.holdUntil(midlet.gameCanvas.getKeyCode(Canvas.RIGHT), "the name prompt of game over", () -> Phone.current() instanceof TextBox);
        assertEquals((int) BikeController.distance, Game.topScore);
        ((TextBox) Phone.current()).setString("Ann");
        Phone.command("OK");
        assertEquals(406, state());
        // The store holds every value as a string, so the coin count reads back as "100".
        assertEquals("Ann", SettingsStore.get("topName"));
        assertEquals("100", SettingsStore.get("totalCoins"));

        hold(Canvas.UP, 600);
        Phone.press(Phone.fire());
        ((TextBox) Phone.current()).setString(" ");
        Phone.command("OK");
        assertEquals("an empty name changes nothing", "Ann", Game.topName);
        hold(Canvas.DOWN, 450);
        Phone.press(Phone.fire());
        // The last reported request must be the score feed call, and its value must match the
        // current top score.
        assertTrue(requests.lastElement().endsWith("car3d_score_feed.php?id=YOUR_APP_ID&value=" + Game.topScore + "&user=YOUR_USER_KEY"));

        hold(Canvas.LEFT, 600);
        hold(Canvas.DOWN, 350);
        Phone.press(Phone.fire());
        Phone.waitFor("the replay", () -> state() == 401);
        Phone.press(Phone.SOFT_LEFT);
        hold(Canvas.RIGHT, 700);
        Phone.press(Phone.fire());
        assertTrue("quit to the menu", Game.currentCanvas instanceof BikeShopMenu);

        // The flag is set straight on Game, so no purchase is needed. One RIGHT press in the bike
        // list then picks bike 2.
        Game.bike2Bought = true;
        hold(Canvas.LEFT, 800);
        Phone.press(Phone.fire());
        Phone.press(midlet.gameCanvas.getKeyCode(Canvas.RIGHT));
        Phone.press(Phone.fire());
        Phone.waitFor("the ride of bike 2", () -> state() == 401);
        assertEquals(-0.6f, BikeController.cruiseSpeed, 0);
    }

    /**
     * Returns 0 whenever no RaceScreen is current, so waits on a race state keep polling through
     * loading and menus.
     */
    private static int state() {
        return Game.currentCanvas instanceof RaceScreen ? ((RaceScreen) Game.currentCanvas).state : 0;
    }

    /**
     * The key code comes from the game canvas for this action, so holds don't depend on the
     * phone's key layout.
     */
    private void hold(int action, int millis) {
        Phone.hold(midlet.gameCanvas.getKeyCode(action), millis);
    }
}
