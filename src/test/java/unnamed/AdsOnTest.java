/*
 * Runs the game from a rewritten JAD with the ad network switched on, and checks three things: a
 * fetched ad fills the scene's image and texts, it takes the full screen after a race is quit, and
 * its Open command goes out through platformRequest. It also checks that the exit screen's left
 * key shows the exit message and that the MIDlet then ends. startWithAds writes and starts the
 * JAD. toMenu, raceAndQuit and exitButton steer the menu's selector by holding keys for set times,
 * so they depend on the menu's layout and on where the selector starts. NoAdsTest and AdFailTest
 * reuse these helpers and the shared requests log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;
import com.renderedideas.game.SceneObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The ad network's stand-in on: the ad after a race and on the exit screen. */
public class AdsOnTest {

    /** What MicroEmulator was asked to open through platformRequest. */
    static final Vector<String> requests = new Vector<>();

    static {
        // The listener gets the text of every message, not only platformRequest reports, and the
        // vector is never cleared, so it keeps growing across every test run in this JVM.
        Message.addListener((level, title, text, e) -> requests.add(text));
    }

    @Test
    public void theFetchedAdShowsAfterARaceAndOnTheExitScreenWhoseLeftKeyShowsTheExitMessageThenExits() throws IOException {
        // This copy drops no keys; only AdNetwork changes.
        GameMIDlet midlet = startWithAds("target/ads-on.jad");
        toMenu();
        Phone.waitFor("the ad", () -> SceneObject.image != null);
        assertTrue(SceneObject.adsEnabled);
        assertEquals(96, SceneObject.image.getWidth());
        assertEquals("Moto Racing 3D: play more games", SceneObject.text);
        assertEquals("Thank you for playing", SceneObject.exitMessage);

        raceAndQuit();
        // Quitting the paused race brings up the full-screen ad before the game returns.
        Phone.waitFor("the full-screen ad", () -> Phone.current() instanceof AdCanvas);
        Phone.command("Open");
        // The ad canvas stays current after Open, and only Close hands the display back to the
        // game canvas.
        waitForRequest("http://store.example/games");
        assertTrue(Phone.current() instanceof AdCanvas);
        Phone.command("Close");
        Phone.waitFor("the game back", () -> Phone.current() == midlet.gameCanvas);
        assertTrue(Game.currentCanvas instanceof BikeShopMenu);

        exitButton();
        assertTrue(Game.currentCanvas instanceof ExitDialog);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // On this exit screen the left soft key shows the exit message as an Alert, then the
        // MIDlet ends by itself.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("Thank you for playing", ((Alert) Phone.current()).getString());
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Starts the MIDlet as Phone.start does, from a copy of the JAD with AdNetwork set and these keys left out. */
    static GameMIDlet startWithAds(String jad, String... leftOut) throws IOException {
        // A line's key is the text before its first colon. With leftOut "AdClickURL", the whole
        // "AdClickURL: ..." line is dropped. The replace matches only the exact text "AdNetwork:
        // noAd".
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("target/MotoRacing3D2.jad"))) {
            if (!Arrays.asList(leftOut).contains(line.split(":")[0])) {
                lines.add(line.replace("AdNetwork: noAd", "AdNetwork: placeholder"));
            }
        }
        // Overwrites any earlier file of that name, so each test starts from a fresh copy.
        Files.write(Paths.get(jad), lines);
        return Phone.start(jad);
    }

    /** Through the trial form's Try and the title (sound on) to the menu. */
    static void toMenu() {
        Phone.command("Try");
        Phone.waitFor("the title screen", () -> Game.currentCanvas instanceof TitleScreen);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
    }

    /** The menu's bottom left button starts a race; paused, the selector goes right onto Quit. */
    static void raceAndQuit() {
        GameMIDlet midlet = GameMIDlet.instance;
        // Holding for a time rather than pressing a count of steps: DOWN for 1500 ms and then LEFT
        // for 2000 ms are long enough to pin the selector in the bottom-left corner.
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.DOWN), 1500);
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.LEFT), 2000);
        Phone.press(Phone.fire());
        // Pausing before the race has reached state 401 would send the soft key to an earlier
        // screen.
        Phone.waitFor("the race", () -> Game.currentCanvas instanceof RaceScreen && ((RaceScreen) Game.currentCanvas).state == 401);
        Phone.press(Phone.SOFT_LEFT);
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.RIGHT), 700);
        Phone.press(Phone.fire());
    }

    /** The menu's top right button. */
    static void exitButton() {
        GameMIDlet midlet = GameMIDlet.instance;
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.UP), 2000);
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.RIGHT), 2000);
        Phone.press(Phone.fire());
    }

    static void waitForRequest(String url) {
        // Matching on a space followed by the URL makes sure the whole URL ends the message, not
        // just a tail of a longer one.
        Phone.waitFor(url, () -> requests.stream().anyMatch(text -> text.endsWith(" " + url)));
    }
}
