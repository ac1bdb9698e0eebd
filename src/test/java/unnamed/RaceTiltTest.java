/*
 * Runs a race on bike 4 with tilt readings read from a temporary file whose path is set in the
 * sensor.file property. KEY_NUM7 brings up the low performance question, and answering Yes must
 * restart the race on a new RaceScreen with slowDevice saved. On that restarted ride, a swipe up
 * must start the wheelie boost, tilts must steer both ways, and the game must print nothing to
 * System.err. Buying a bike in the shop must still work afterwards. The reading file is rewritten
 * during the ride to change the tilt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameCanvas;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;
import com.renderedideas.game.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A race on a phone with the accelerometer (the JSR-256 stand-in) and a touch screen. */
public class RaceTiltTest {

    private GameMIDlet midlet;
    private File tilt;

    @Test
    public void slowFramesRestartTheRaceInLowGraphicsWhereTiltingSteersAndASwipeUpBoosts() throws Exception {
        tilt = File.createTempFile("tilt", ".txt");
        tilt.deleteOnExit();
        // A level reading is written and the property is set before the phone starts, so the
        // sensor already has a file to read.
        tilt("0 0 1");
        System.setProperty("sensor.file", tilt.getPath());
        midlet = Phone.start();
        Phone.command("Try");
        Phone.waitFor("the title", () -> Game.currentCanvas instanceof TitleScreen);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
        assertTrue(Game.accelerometerAvailable);
        Game.bike4Bought = true;
        Phone.hold(key(Canvas.LEFT), 800);
        Phone.press(Phone.fire());
        // Three RIGHT presses move the selection from bike 1 to bike 4.
        for (int bike = 1; bike < 4; bike++) {
            Phone.press(key(Canvas.RIGHT));
        }
        Phone.press(Phone.fire());
        Phone.waitFor("the ride of bike 4", () -> state() == 401);

        // Kept so the wait below can tell the restarted race screen apart from this one.
        RaceScreen first = (RaceScreen) Game.currentCanvas;
        Phone.press(Canvas.KEY_NUM7);
        Phone.waitFor("the low performance question", () -> Phone.current() instanceof Alert);
        assertEquals("Low performance detected", ((Alert) Phone.current()).getTitle());
        // System.err is captured from the Yes answer until the return to the menu. An empty
        // capture means the game loop printed no caught error in low graphics.
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(errors, true));
        Phone.command("Yes");
        Phone.waitFor("the low graphics ride", () -> Game.currentCanvas != first && state() == 401);
        assertTrue(Game.instance.slowDevice);
        assertEquals("true", SettingsStore.get("slowDevice"));

        Phone.waitFor("the nitro, filled fast on bike 4", () -> RaceScreen.bikeController.boostActive);
        // A swipe up the screen at x = 64, from y = 130 to y = 70.
        swipe(64, 130, 64, 70);
        assertTrue("the wheelie boost", RaceScreen.bikeController.wheelie);
        assertEquals(BikeController.boostSpeed, BikeController.targetSpeed, 0);
        // Each reading line has three numbers. A first number of -1 tilts left and 1 tilts right,
        // and the bike's x must pass 0.3 on that side.
        tilt("-1 0 1");
        Phone.waitFor("a left tilt steering left", () -> x() < -0.3f);
        tilt("1 0 1");
        Phone.waitFor("a right tilt steering right", () -> x() > 0.3f);
        tilt("0 0 1");
        Phone.press(Phone.SOFT_LEFT);
        Phone.hold(key(Canvas.RIGHT), 700);
        Phone.press(Phone.fire());
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
        // System.err is restored before the assert, so output from a failing run reaches the
        // console again.
        System.setErr(err);
        assertEquals("what the game's loop caught in low graphics", "", errors.toString());
        // 2000 coins are enough to pay for bike 2. RIGHT selects it from bike 1, and Yes confirms
        // the purchase.
        Game.totalCoins = 2000;
        Phone.hold(key(Canvas.LEFT), 800);
        Phone.press(Phone.fire());
        Phone.press(key(Canvas.RIGHT));
        Phone.press(Phone.fire());
        Phone.command("Yes");
        assertTrue("a bike bought after the low performance question", Game.bike2Bought);
        assertTrue(Game.currentCanvas instanceof BikeShopMenu);
    }

    private void tilt(String reading) throws Exception {
        // Each call overwrites the whole file, so it always holds exactly one reading line.
        try (FileWriter out = new FileWriter(tilt)) {
            out.write(reading + "\n");
        }
    }

    /** Drags a finger on the screen, a point each 50 ms. */
    private void swipe(int x0, int y0, int x1, int y1) throws Exception {
        // The pointer handlers are looked up as declared methods and made accessible, so the test
        // can call them directly.
        Method press = GameCanvas.class.getDeclaredMethod("pointerPressed", int.class, int.class);
        Method drag = GameCanvas.class.getDeclaredMethod("pointerDragged", int.class, int.class);
        Method release = GameCanvas.class.getDeclaredMethod("pointerReleased", int.class, int.class);
        press.setAccessible(true);
        drag.setAccessible(true);
        release.setAccessible(true);
        press.invoke(midlet.gameCanvas, x0, y0);
        // Integer steps of a quarter each, for example y goes 130, 115, 100, 85, 70 for this
        // swipe, with 50 ms between points.
        for (int step = 1; step <= 4; step++) {
            Thread.sleep(50);
            drag.invoke(midlet.gameCanvas, x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4);
        }
        release.invoke(midlet.gameCanvas, x1, y1);
        // Lets the game process the finished gesture before the caller checks its effect.
        Phone.settle();
    }

    private int key(int action) {
        return midlet.gameCanvas.getKeyCode(action);
    }

    private static float x() {
        return TransformUtil.getTranslationX(BikeController.bike.transform);
    }

    private static int state() {
        return Game.currentCanvas instanceof RaceScreen ? ((RaceScreen) Game.currentCanvas).state : 0;
    }
}
