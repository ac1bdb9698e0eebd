/*
 * Works the trial form, the shops and the billing callback through keys and direct calls, and
 * checks that what is bought or used up survives a restart. Before each test every record-store
 * file is deleted. Each test then starts the MIDlet through restart, which ends a running
 * instance, resets the statics the game leaves set, and starts the shipped JAD on file-backed
 * record stores; a second restart reads back what was saved. Menu moves hold an arrow key until a
 * private selector coordinate falls inside a range, so those ranges are tied to the menu's layout.
 * Purchases are sent to the billing screen directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.payment.PurchaseData;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;
import com.renderedideas.game.SettingsStore;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * The trial, the menu's bike shop, its store and the coin store, worked from the keys; what is bought or
 * used up outlives a restart. The trial's tests go first: each "Try" leaves a countdown behind that keeps
 * saving its seconds while the JVM runs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchasesTest {

    static {
        // a file RMS under target/, so that the settings are kept from one start of the MIDlet to the next
        try {
            // The static block runs before any test, so every MIDlet start in this class uses this
            // folder.
            System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "phone").toAbsolutePath().toString());
        } catch (java.io.IOException e) {
            // A static initializer cannot throw a checked exception, so it is wrapped.
            throw new IllegalStateException(e);
        }
    }

    /** Each test starts on a phone that has never run the game: no record stores. */
    @Before
    public void clearRecordStores() throws java.io.IOException {
        // Walks the whole folder, so record stores at any depth are removed. The try block closes
        // the stream that Files.walk opens.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(Paths.get(System.getProperty("user.home")))) {
            files.filter(f -> f.toString().endsWith(".rs")).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    public void aTrialThatRunsOutHidesTheGameForGood() {
        // The first start creates the stores. Three seconds are stored, then Exit, so the next
        // start reads them.
        restart();
        SettingsStore.put("timeRemaining", "3");
        Phone.command("Exit");
        GameMIDlet midlet = restart();
        Form form = (Form) Phone.current();
        // The form's second item shows the seconds read from the store.
        assertEquals("You can try this game for 3 seconds", ((StringItem) form.get(1)).getText());
        toMenu();
        // The countdown keeps running in the menu and brings the form back when it reaches zero,
        // saving "0".
        Phone.waitFor("the end of the trial", () -> Phone.current() == form);
        assertEquals("0", SettingsStore.get("timeRemaining"));
        assertTrue(((StringItem) form.get(1)).getText().startsWith("Your free trial is over"));
        assertEquals("Buy Exit Download", labels());
        // With no billing answer, Buy leaves the same form current.
        Phone.command("Buy");
        assertSame(form, Phone.current());
        Phone.command("Exit");
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);

        GameMIDlet again = restart();
        assertTrue(((StringItem) ((Form) Phone.current()).get(1)).getText().startsWith("Your free trial is over"));
        assertEquals("Buy Exit Download", labels());
        // Once the trial has run out, the private game field is never set.
        assertNull(Phone.field(again, "game"));
        String[] url = new String[1];
        // The listener stays registered for the rest of the JVM. Each later message overwrites
        // url[0], so the first one found after Download is the one checked.
        Message.addListener((level, title, text, e) -> url[0] = text);
        Phone.command("Download");
        Phone.waitFor("the ad-supported version's page", () -> url[0] != null);
        assertTrue(url[0].endsWith(" " + again.getAppProperty("AdVersionURL")));
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != again);
    }

    @Test
    public void aPurchaseOfTheFullGameHandedByTheTestEndsTheTrial() {
        GameMIDlet midlet = restart();
        Phone.command("Buy");
        // The provider is the billing screen. The test calls its callback directly: the first
        // argument is a status (1 fails here) and the second a product id.
        TrialStoreScreen billing = (TrialStoreScreen) midlet.iapProvider;
        // the full game (1202020), but failed; then a product the game does not sell
        billing.purchaseCompleted(new PurchaseData(1, "1202020"));
        // This call succeeds, but its product is not the full game, so bought stays false.
        billing.purchaseCompleted(new PurchaseData(0, "1234567"));
        assertFalse(GameMIDlet.bought);
        billing.purchaseCompleted(new PurchaseData(0, "1202020"));
        assertTrue(GameMIDlet.bought);
        Phone.command("Exit");

        // bought was saved, so this start skips the trial form and goes straight to the title
        // screen.
        GameMIDlet full = restart();
        Phone.waitFor("the title screen, with no trial", () -> Game.currentCanvas instanceof TitleScreen);
        assertSame(full.gameCanvas, Phone.current());
    }

    @Test
    public void bikeBoughtInTheBikeShopIsRaced() {
        restart();
        toMenu();
        // 2600 coins less the 2000 price of bike 2 leave 600, a number checked again after the
        // restart.
        Game.totalCoins = 2600;
        openBikeShop();
        Phone.press(key(Canvas.RIGHT));
        assertEquals(2, Phone.field(Game.currentCanvas, "selectedBike"));
        Phone.press(Phone.fire());
        assertEquals("Do you want to buy this bike for 2000?", dialog().getString());
        Phone.command("Yes");
        assertTrue(Game.bike2Bought);
        assertEquals(600, Game.totalCoins);

        restart();
        toMenu();
        assertTrue(Game.bike2Bought);
        assertEquals(600, Game.totalCoins);
        openBikeShop();
        // The left soft key closes the shop but leaves the menu canvas current, and fire opens it
        // again.
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(BikeShopMenu.bikeShopOpen);
        Phone.press(Phone.fire());
        assertTrue(BikeShopMenu.bikeShopOpen);
        Phone.press(key(Canvas.RIGHT));
        // Bike 2 is owned, so fire starts the race at once and the coins stay at 600.
        Phone.press(Phone.fire());
        Phone.waitFor("the race", () -> Game.currentCanvas instanceof RaceScreen);
        assertEquals("bike2", Game.defaultBikeId);
        assertEquals(600, Game.totalCoins);
    }

    @Test
    public void itemsBoughtInTheStoreReachTheRace() {
        restart();
        toMenu();
        // 7600 coins less the helmet (500), item 3 (2000) and item 2 (5000) leave 100. Each
        // moveCursor goes one row up the store.
        Game.totalCoins = 7600;
        openStore();
        Phone.press(Phone.fire());
        answer("Yes");
        moveCursor(Canvas.UP, "cursorY", 82, 94);
        Phone.press(Phone.fire());
        answer("Yes");
        moveCursor(Canvas.UP, "cursorY", 45, 56);
        Phone.press(Phone.fire());
        answer("Yes");
        assertTrue(Game.item2Bought && Game.item3Bought && Game.item4Bought);
        assertEquals(100, Game.totalCoins);

        restart();
        toMenu();
        assertTrue(Game.item2Bought && Game.item3Bought && Game.item4Bought);
        assertEquals(100, Game.totalCoins);
        openBikeShop();
        Phone.press(Phone.fire());
        // Accepts any state from 401 up except 403.
        Phone.waitFor("the race to start", () -> Game.currentCanvas instanceof RaceScreen && ((RaceScreen) Game.currentCanvas).state >= 401 && ((RaceScreen) Game.currentCanvas).state != 403);
        // Item 2 and the helmet bought in the store carry over into the race.
        assertEquals(500, BikeController.magnetDuration);
        assertTrue(BikeController.hasHelmet);
    }

    @Test
    public void eachBikeAndItemCostsItsPriceAndNeedsThatManyCoins() {
        restart();
        toMenu();
        openBikeShop();
        int[] bikePrices = {2000, 3000, 5000};
        for (int bike = 2; bike <= 4; bike++) {
            int b = bike;
            // A copy of the loop variable, because the lambda needs a value that does not change.
            assertSale(bikePrices[bike - 2], () -> Game.buyBike(b));
        }
        assertTrue(Game.bike2Bought && Game.bike3Bought && Game.bike4Bought);
        for (int bike = 2; bike <= 4; bike++) {
            // An owned bike with one coin too few still gets "Not enough coins", and the coins
            // stay as they were.
            assertTooFewCoins(bikePrices[bike - 2], bike, Game::buyBike);
        }
        // Closes the bike shop before the items are bought through Game.buyItem.
        Phone.press(Phone.SOFT_LEFT);
        int[] itemPrices = {5000, 2000, 500};
        for (int item = 2; item <= 4; item++) {
            int i = item;
            // Each item is tried one coin short first and then at its exact price, which leaves 0.
            assertTooFewCoins(itemPrices[item - 2], item, Game::buyItem);
            assertSale(itemPrices[item - 2], () -> Game.buyItem(i));
        }
        assertTrue(Game.item2Bought && Game.item3Bought && Game.item4Bought);
    }

    @Test
    public void oneHelmetIsWornAtATime() {
        restart();
        toMenu();
        // 1000 coins less the 500 helmet leave 500. The second try is refused as already bought,
        // with no charge.
        Game.totalCoins = 1000;
        openStore();
        Phone.press(Phone.fire());
        answer("Yes");
        Phone.press(Phone.fire());
        assertEquals("Already Purchased", dialog().getTitle());
        Phone.command("OK");
        // One helmet is stored, even after the second try.
        assertEquals("1", SettingsStore.get("totalHelmets"));

        restart();
        toMenu();
        openStore();
        Phone.press(Phone.fire());
        assertEquals("Already Purchased", dialog().getTitle());
        Phone.command("OK");
        // Still 500 after the restart: the refused try charged nothing.
        assertEquals(500, Game.totalCoins);
        assertEquals("1", SettingsStore.get("totalHelmets"));
    }

    @Test
    public void theCoinStoreSellsNothingAndOnlyTheTestsOwnPurchaseGrantsCoins() {
        GameMIDlet midlet = restart();
        toMenu();
        Game.totalCoins = 2600;
        openBikeShop();
        for (int i = 0; i < 3; i++) {
            // Three steps right reach bike 4 at 5000, more than the 2600 coins. Two steps left
            // then go back to bike 2.
            Phone.press(key(Canvas.RIGHT));
        }
        Phone.press(Phone.fire());
        assertEquals("Not enough coins", dialog().getTitle());
        Phone.command("OK");
        Phone.press(key(Canvas.LEFT));
        Phone.press(key(Canvas.LEFT));
        Phone.press(Phone.fire());
        // Yes to the bike, after "Not enough coins" (selectedItem -1): the coin store, and the bike is sold too
        answer("Yes");
        Phone.waitFor("the coin store", () -> Phone.current() instanceof Form);
        Form store = (Form) Phone.current();
        // The coin store opens showing 2600, before the bike's sale of 2000 brings the coins down
        // to 600.
        assertEquals("You have 2600 coins", ((StringItem) store.get(1)).getText());
        Phone.waitFor("the bike's sale", () -> Game.bike2Bought);
        Phone.command("Buy");
        assertEquals(600, Game.totalCoins);

        // 10000, 25000 and 50000 coins
        TrialStoreScreen billing = (TrialStoreScreen) midlet.iapProvider;
        // Status 0 adds 10000: 600 + 10000 = 10600. The next two, with statuses 2 and 0, add 25000
        // and 50000, giving 85600.
        billing.purchaseCompleted(new PurchaseData(0, "1201228"));
        assertEquals(10600, Game.totalCoins);
        billing.purchaseCompleted(new PurchaseData(2, "1201230"));
        billing.purchaseCompleted(new PurchaseData(0, "1201231"));
        assertEquals(85600, Game.totalCoins);
        assertEquals("85600", SettingsStore.get("totalCoins"));
        // The form that is already open shows the new total.
        assertEquals("You have 85600 coins", ((StringItem) store.get(1)).getText());
        // 10000 coins, but failed; then 10000 coins of the other operators (mnc 404/405)
        billing.purchaseCompleted(new PurchaseData(1, "1201228"));
        billing.purchaseCompleted(new PurchaseData(0, "1201232"));
        assertEquals(85600, Game.totalCoins);

        Phone.command("Back");
        // Back returns to the game canvas with the bike shop still open.
        assertEquals(midlet.gameCanvas, Phone.current());
        assertTrue(BikeShopMenu.bikeShopOpen);
    }

    /** Switches the phone off (when the MIDlet runs) and starts the MIDlet again on the same record stores. */
    private static GameMIDlet restart() {
        GameMIDlet old = GameMIDlet.instance;
        // Only a MIDlet that is still current is exited, so a test that has already ended it is
        // not exited twice.
        if (old != null && MIDletBridge.getCurrentMIDlet() == old) {
            old.exit();
        }
        // a new VM starts the classes anew: of the statics the game does not set at its start, these matter here
        GameMIDlet.bought = false;
        BikeController.hasHelmet = false;
        try {
            // selectedItem is private and static, so it is reached by reflection and setInt is
            // given null in place of an object.
            java.lang.reflect.Field f = Game.class.getDeclaredField("selectedItem");
            f.setAccessible(true);
            f.setInt(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // "--rms file" keeps the record stores as files, so the next start reads what this one
        // saved.
        return Phone.start("target/MotoRacing3D2.jad", "--rms", "file");
    }

    private static void toMenu() {
        Phone.command("Try");
        Phone.waitFor("the title screen", () -> Game.currentCanvas instanceof TitleScreen);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
    }

    private static void openBikeShop() {
        // Left column first, then down to the row whose y lies within 70..95, which opens the bike
        // shop.
        moveCursor(Canvas.LEFT, "cursorX", 14, 26);
        moveCursor(Canvas.DOWN, "cursorY", 70, 95);
        Phone.press(Phone.fire());
        assertTrue(BikeShopMenu.bikeShopOpen);
    }

    /** Opens the store with the selector on its lowest row, the helmet. */
    private static void openStore() {
        moveCursor(Canvas.LEFT, "cursorX", 14, 26);
        // The store's row lies within 117..125 on the same column.
        moveCursor(Canvas.DOWN, "cursorY", 117, 125);
        Phone.press(Phone.fire());
        assertEquals(true, Phone.field(Game.currentCanvas, "storeOpen"));
    }

    /** Holds the arrow key until the menu's selector is in that range (no move when it is there). */
    private static void moveCursor(int action, String name, int from, int to) {
        // Already in range: no key is pressed, because a press would move the selector away.
        if (at(name) >= from && at(name) <= to) {
            return;
        }
        // Calls the canvas's own keyPressed and keyReleased, with the key held until the
        // coordinate is in range. settle then lets the selector come to rest.
        keyEvent("keyPressed", action);
        Phone.waitFor("the selector", () -> at(name) >= from && at(name) <= to);
        keyEvent("keyReleased", action);
        Phone.settle();
    }

    private static void assertSale(int price, Runnable buy) {
        // The exact price, so a sale leaves 0 coins and saves "0". For bike 2: 2000 − 2000 = 0.
        Game.totalCoins = price;
        buy.run();
        assertTrue(dialog().getString().endsWith(" for " + price + "?"));
        Phone.command("Yes");
        assertEquals(0, Game.totalCoins);
        assertEquals("0", SettingsStore.get("totalCoins"));
    }

    private static void assertTooFewCoins(int price, int which, java.util.function.IntConsumer buy) {
        // One coin short, for example 1999 for bike 2. The refusal must leave that amount
        // untouched.
        Game.totalCoins = price - 1;
        buy.accept(which);
        assertEquals("Not enough coins", dialog().getTitle());
        Phone.command("OK");
        assertEquals(price - 1, Game.totalCoins);
    }

    private static String labels() {
        try {
            // getCommands is not public on Displayable, so it is called by reflection. Its labels
            // are joined with spaces in the vector's order.
            java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            String labels = "";
            for (Object c : (java.util.Vector) commands.invoke(Phone.current())) {
                labels += " " + ((Command) c).getLabel();
            }
            return labels.trim();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(String label) {
        // Waits for the Alert first, so that the command goes to the dialog and not to the screen
        // behind it.
        dialog();
        Phone.command(label);
    }

    private static Alert dialog() {
        Phone.waitFor("a dialog", () -> Phone.current() instanceof Alert);
        return (Alert) Phone.current();
    }

    private static void keyEvent(String name, int action) {
        try {
            // getDeclaredMethod looks only at the canvas's own class, so keyPressed and
            // keyReleased must be declared there.
            java.lang.reflect.Method m = GameMIDlet.instance.gameCanvas.getClass().getDeclaredMethod(name, int.class);
            m.setAccessible(true);
            m.invoke(GameMIDlet.instance.gameCanvas, key(action));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int at(String cursor) {
        return (Integer) Phone.field(Game.currentCanvas, cursor);
    }

    private static int key(int action) {
        return GameMIDlet.instance.gameCanvas.getKeyCode(action);
    }
}
