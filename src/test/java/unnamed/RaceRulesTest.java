/*
 * Starts the game once, sets bike 3 and one helmet as bought, and rides bike 3 from the shop. It
 * then calls the canvas's private stop, after which the tests move time only through Game.update
 * and draw only into an offscreen 128×160 image. Before each test the road and the spawn queue are
 * emptied, the state is set back to 401, the wheelie is cleared and the speed is set to cruise.
 * Placement goes through ahead, which sets a thing's Z relative to the bike's. Lives, helmet and
 * coins are not reset, so the crash test counts from what the ride started with.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.DataFiles;
import com.renderedideas.game.Dialogs;
import com.renderedideas.game.GameCanvas;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;
import com.renderedideas.game.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the race, on a ride of bike 3 whose ticks and frames the test runs itself. */
public class RaceRulesTest {

    private static RaceScreen race;
    private static BikeController rider;
    private static Image frame;

    @BeforeClass
    public static void rideBike3WithAHelmetFromTheShop() throws Exception {
        GameMIDlet midlet = Phone.start();
        Phone.command("Try");
        Phone.waitFor("the title", () -> Game.currentCanvas instanceof TitleScreen);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
        // Set directly instead of bought, so the shop lets bike 3 be chosen. The stored helmet
        // count gives the ride its helmet.
        Game.bike3Bought = true;
        SettingsStore.put("totalHelmets", "1");
        // Holding LEFT and firing opens the shop; two RIGHT presses move from bike 1 to bike 3.
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.LEFT), 800);
        Phone.press(Phone.fire());
        Phone.press(midlet.gameCanvas.getKeyCode(Canvas.RIGHT));
        Phone.press(midlet.gameCanvas.getKeyCode(Canvas.RIGHT));
        Phone.press(Phone.fire());
        Phone.waitFor("the ride", () -> Game.currentCanvas instanceof RaceScreen && ((RaceScreen) Game.currentCanvas).state == 401);
        java.lang.reflect.Method stop = GameCanvas.class.getDeclaredMethod("stop");
        stop.setAccessible(true);
        // From here the canvas is not ticked by the game, and each test drives Game.update and
        // paint itself.
        stop.invoke(midlet.gameCanvas);
        Dialogs.sleep(200);
        race = (RaceScreen) Game.currentCanvas;
        rider = RaceScreen.bikeController;
        // A mutable image whose Graphics takes the race's paint calls.
        frame = Image.createImage(128, 160);
    }

    @Before
    public void clearTheRoad() {
        vehicles().removeAllElements();
        rider.spawnQueue.removeAllElements();
        race.state = 401;
        rider.wheelie = false;
        // Speed and target speed both go back to cruise, which undoes a boost left over from the
        // wheelie test.
        BikeController.speed = BikeController.targetSpeed = BikeController.cruiseSpeed;
    }

    @Test
    public void coinsInTheBikesLaneAreCollectedAndTheMagnetDrawsTheOthersWhileCarsInOtherLanesAreOvertakenForABonus() {
        int coins = BikeController.roundCoins;
        EffectSpawner.spawnCoins(2, 222, 3);
        for (int i = 0; i < 3; i++) {
            // Each of the three coins is half a unit ahead, so one tick collects them all: +3.
            ahead((TrafficVehicle) vehicles().elementAt(i), 0.5f);
        }
        tick(3);
        assertEquals(coins + 3, BikeController.roundCoins);
        // With item 2 owned, one coin raises the count by 2, from coins + 3 to coins + 5.
        Game.item2Bought = true;
        EffectSpawner.spawnCoins(2, 222, 1);
        ahead(last(), 0.5f);
        tick(1);
        Game.item2Bought = false;
        assertEquals(coins + 5, BikeController.roundCoins);

        EffectSpawner.spawnCoins(1, 222, 1);
        ahead(last(), 5);
        tick(15);
        assertEquals("a coin of another lane, without the magnet", coins + 5, BikeController.roundCoins);
        // Collecting this thing starts a magnet timer of 250. After that, a coin in lane 1 five
        // units ahead is collected within 15 ticks, giving coins + 6.
        EffectSpawner.spawnEvent(2, 223);
        ahead(last(), 0.5f);
        tick(1);
        assertEquals(250, BikeController.magnetTimer);
        EffectSpawner.spawnCoins(1, 222, 1);
        ahead(last(), 5);
        tick(15);
        assertEquals("drawn by the magnet", coins + 6, BikeController.roundCoins);

        float distance = BikeController.distance;
        // Cars in lanes 1 and 3 level with the bike in lane 2 cause no crash. They are passed
        // within 10 ticks, adding more than 20 to the distance and queueing two texts, the first
        // "10".
        EffectSpawner.spawnEvent(1, 201);
        ahead(last(), 0);
        EffectSpawner.spawnEvent(3, 208);
        ahead(last(), 0);
        tick(10);
        assertEquals(401, race.state);
        assertTrue(BikeController.distance - distance > 20);
        Vector texts = rider.spawnQueue;
        assertEquals(2, texts.size());
        assertEquals("10", ((TransformUtil) texts.elementAt(0)).label);
        paint(10);
        // The texts last 10 paints; the 11th removes both.
        assertEquals("the bonus rises for 11 frames", 2, texts.size());
        paint(1);
        assertEquals(0, texts.size());
    }

    @Test
    public void wheelieHitsScoreCoinsByTheComboTier() {
        // With boost active, key code 114 starts a wheelie and raises the target speed to
        // boostSpeed.
        rider.boostActive = true;
        race.keyPressed(114);
        assertTrue(rider.wheelie);
        assertEquals(BikeController.boostSpeed, BikeController.targetSpeed, 0);
        int[] streak = {1, 5, 15, 25, 40, 55, 75, 150, 300};
        int[] award = {5, 10, 15, 20, 30, 40, 50, 60, 75};
        for (int tier = 0; tier < streak.length; tier++) {
            // The streak is set one below each tier's start, so the hit reaches it. For tier 0
            // (streak 0 → 1), the hit awards 5 coins and leaves comboIndex at −1.
            BikeController.coinStreak = streak[tier] - 1;
            rider.boostPower = 50;
            int coins = BikeController.roundCoins;
            EffectSpawner.spawnEvent(2, 205);
            ahead(last(), 0);
            tick(1);
            assertEquals(401, race.state);
            assertEquals(award[tier], BikeController.roundCoins - coins);
            assertEquals(tier - 1, RaceScreen.comboIndex);
            // Every hit takes boost power from 50 to 59.5.
            assertEquals(59.5f, rider.boostPower, 0.01f);
        }
    }

    @Test
    public void crashesUseTheExtraLivesThenTheHelmetThenCoinsToSaveMeAtADoublingCost() {
        assertEquals(3, rider.extraLives);
        assertTrue(BikeController.hasHelmet);
        // The three extra lives go one per crash, 2, 1 and 0, each time back to state 401. The
        // fourth crash uses up the helmet and saves that loss.
        for (int lives = 2; lives >= 0; lives--) {
            crash();
            assertEquals(401, race.state);
            assertEquals(lives, rider.extraLives);
        }
        crash();
        assertEquals(401, race.state);
        assertFalse(BikeController.hasHelmet);
        assertEquals("0", SettingsStore.get("totalHelmets"));
        assertEquals("false", SettingsStore.get("item4Purchased"));

        // Revives cost 100 and then 200, with the cost doubling each time: 1000 − 300 = 700. The
        // final crash is left unanswered, and the 20 round coins are saved with the rest, giving
        // "720".
        Game.totalCoins = 1000;
        BikeController.roundCoins = 20;
        for (int cost = 100; cost <= 200; cost *= 2) {
            crash();
            assertEquals(405, race.state);
            tick(40);
            assertEquals(407, race.state);
            if (cost == 100) {
                // The first revive uses key code 108, the second a tap.
                race.keyPressed(108);
            } else {
                // a tap in the middle of the save-me picture
                race.pointerPressed(Game.screenWidth / 2, Game.screenHeight / 2);
            }
            assertEquals(401, race.state);
            assertEquals(2 * cost, BikeController.reviveCost);
        }
        assertEquals(1000 - 100 - 200, Game.totalCoins);
        crash();
        tick(40);
        assertEquals(407, race.state);
        // 40 ticks plus 50 more with no answer end in state 406.
        tick(50);
        assertEquals("no revive in time", 406, race.state);
        assertEquals("720", SettingsStore.get("totalCoins"));
        assertEquals("the best distance kept", String.valueOf((int) BikeController.distance), SettingsStore.get("topScore"));
    }

    @Test
    public void aCarChangesLaneWithBlinkingLightsWhenTheLaneIsFree() {
        // A lone car in lane 1 that may change lane and reacts at 30. lastActionTime is reset
        // every tick until the car reaches state 501, for at most 500 ticks.
        EffectSpawner.spawnEvent(1, 201);
        TrafficVehicle car = last();
        car.canSwitchLane = true;
        car.reactDistance = 30;
        for (int i = 0; car.state != 501 && i < 500; i++) {
            vehicles().removeAllElements();
            vehicles().addElement(car);
            car.lastActionTime = 0;
            tick(1);
        }
        assertEquals(2, car.targetLane);
        int blinks = 0;
        // Counts frame changes during state 501, one tick every 40 ms. At least 4 changes are
        // needed, and the car must end in lane 2 with an X translation of 0.
        for (int frame = car.frame; car.state == 501; Dialogs.sleep(40)) {
            tick(1);
            blinks += car.frame != frame ? 1 : 0;
            frame = car.frame;
        }
        assertTrue(blinks >= 4);
        assertEquals(2, car.lane);
        assertEquals(0, TransformUtil.getTranslationX(car.transform), 0.1f);
    }

    @Test
    public void everyCodeOfTheMapSpawnsItsEventOnceInItsLane() {
        // For each of 220 steps of 10, the road is emptied and triggerEvents runs twice, so a tile
        // that spawned again would show up as a duplicate. Sorting compares the spawns without
        // regard to order.
        TrackEventTracker map = new TrackEventTracker();
        map.load("map.dat");
        byte[] tiles = DataFiles.readBytes("/map.dat");
        List<String> spawned = new ArrayList<>();
        boolean tunnel = false;
        for (int tile = 0; tile < 220; tile++, map.advance(10)) {
            vehicles().removeAllElements();
            map.triggerEvents();
            map.triggerEvents();
            spawned.addAll(lanes());
            tunnel |= BikeController.inTunnel;
        }
        List<String> expected = new ArrayList<>();
        java.util.Set<Integer> codes = new java.util.TreeSet<>();
        int speedUps = 0;
        for (int row = 0; row < 3; row++) {
            for (int tile = 0; tile <= 220; tile++) {
                // Each map row is 1000 bytes and stands for one lane: row 0 → lane 1. Code 4
                // always spawns in lane 3.
                int code = tiles[row * 1000 + tile];
                codes.add(code);
                speedUps += code == 14 ? 1 : 0;
                expected.addAll(spawnsOf(code, code == 4 ? 3 : row + 1));
            }
        }
        Collections.sort(expected);
        Collections.sort(spawned);
        // 19 codes, from 0 to 18, one for each entry of spawnsOf's subtype table.
        assertEquals(19, codes.size());
        assertEquals(expected, spawned);
        // Each code 14 queues one text and spawns nothing.
        assertEquals(speedUps, rider.spawnQueue.size());
        assertEquals("Speed up!", ((TransformUtil) rider.spawnQueue.elementAt(0)).label);
        assertTrue(tunnel);
        assertFalse("out of the tunnel", BikeController.inTunnel);

        // The advance brings the total to 9990. tiles[1420] is row 1's tile 420, which is read for
        // lane 2.
        map.advance(9990 - 2200);
        vehicles().removeAllElements();
        map.triggerEvents();
        assertEquals("past its end the map goes on afresh from tile 420", spawnsOf(tiles[1420], 2), lanes());
    }

    /** What a tile's code spawns in that lane, as subtype@lane. */
    private static List<String> spawnsOf(int code, int lane) {
        // Indexed by code. Codes 0 and 14 spawn nothing. Codes 15, 16 and 17 spawn 5, 10 and 15 of
        // subtype 222, so code 16 in lane 2 gives ten "222@2". Code 13 adds a 212, and every other
        // code spawns one.
        int[] subType = {0, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 220, 220, 0, 222, 222, 222, 223};
        int count = code == 0 || code == 14 ? 0 : code >= 15 && code <= 17 ? 5 * (code - 14) : 1;
        List<String> spawns = new ArrayList<>(Collections.nCopies(count, subType[code] + "@" + lane));
        if (code == 13) {
            spawns.add("212@" + lane);
        }
        return spawns;
    }

    private static List<String> lanes() {
        List<String> lanes = new ArrayList<>();
        for (Object thing : vehicles()) {
            lanes.add(((TrafficVehicle) thing).subType + "@" + ((TrafficVehicle) thing).lane);
        }
        return lanes;
    }

    private static void crash() {
        vehicles().removeAllElements();
        // 101 paints, then a 206 level with the bike in its lane; one tick makes the hit.
        paint(101);
        EffectSpawner.spawnEvent(2, 206);
        ahead(last(), 0);
        tick(1);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Game.update();
        }
    }

    private static void paint(int frames) {
        for (int i = 0; i < frames; i++) {
            race.paint(frame.getGraphics());
        }
    }

    private static Vector vehicles() {
        return BikeController.track.vehicles;
    }

    private static TrafficVehicle last() {
        return (TrafficVehicle) vehicles().lastElement();
    }

    /** Puts it that far ahead of the bike: a tick's ride (0.5) ahead, the bike reaches it. */
    private static void ahead(TrafficVehicle thing, float distance) {
        // Ahead means a smaller Z than the bike's.
        TransformUtil.setTranslationZ(thing.transform, TransformUtil.getTranslationZ(BikeController.bike.transform) - distance);
    }
}
