/*
 * Checks the global high-score screen against a local score server. The server runs on a free port
 * and is made the JVM's HTTP proxy, so the game's requests, whatever their host name, reach it.
 * The first test stores a name and then adds a better rival. It reads the names, scores and rank
 * from the screen's private fields. The second test points the proxy first at a server that sends
 * a short reply, then at a closed port, to bring up the retry prompt and work its two answers.
 * Both tests reach the screen through openFromMenu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;
import com.renderedideas.game.SettingsStore;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import scoreserver.ScoreServer;

/** The global hi-scores: HighScoreScreen and Dialogs.fetchScores against the stand-in score server. */
public class HighScoreTest {

    /**
     * Started once for the class. The port is kept as text because it is assigned to a system
     * property.
     */
    private static HttpServer server;
    private static String serverPort;

    @BeforeClass
    public static void startServerAndGameToTheMenu() throws Exception {
        // settings of a phone of its own, so that no UUID is stored yet
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        // Port 0 lets the system pick a free port; the real port is read back from the server's
        // address.
        server = ScoreServer.start(0);
        serverPort = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", serverPort);
        Phone.start();
        Phone.command("Try");
        Phone.waitFor("the title screen", () -> Game.currentCanvas instanceof TitleScreen);
        // The fresh user.home holds no settings yet, so no id exists before the first key.
        assertNull(SettingsStore.get("UUID"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
        // the first key made the device's id
        assertNotNull(SettingsStore.get("UUID"));
    }

    @Test
    public void aNameAfterAWorseRunKeepsTheBestAndTheMenuShowsTwoPlayersInOrderWithTheRank() throws Exception {
        // A best of 300 with a run of 40 makes this a worse run, so the stored best must stay
        // "300".
        Game.topScore = 300;
        // a worse run, then a new name with accents in the name box: the best distance stays
        BikeController.distance = 40;
        // Opens the name box that the test fills and confirms.
        GameMIDlet.instance.getUserInput();
        Phone.waitFor("the name box", () -> Phone.current() instanceof TextBox);
        ((TextBox) Phone.current()).setString("Jos\u00e9");
        Phone.command("OK");
        assertEquals("300", SettingsStore.get("topScore"));
        // a rival with a better score, sent to the server by the test
        try (InputStream in = new URL("http://scores.example/scores/MotoRacing3D2.php?id=rival&name=Rival&score=500").openStream()) {
            // Reading from the stream makes sure the rival's score has been sent before the
            // screen's own fetch.
            in.read();
        }
        // The reply lists "José" at 300, which shows that the name from the box and the kept best
        // score reached the server.
        HighScoreScreen screen = openFromMenu();
        Phone.waitFor("the scores", () -> field(screen, "showingScores"));
        // The screen's arrays are private and are read by reflection. Row 2 holds "-", the
        // placeholder for a row with no player.
        String[] names = (String[]) Phone.field(screen, "playerNames");
        String[] scores = (String[]) Phone.field(screen, "playerScores");
        assertEquals("Rival", names[0]);
        assertEquals("500", scores[0]);
        assertEquals("Jos\u00e9", names[1]);
        assertEquals("300", scores[1]);
        assertEquals("-", names[2]);
        // The rank is kept as text, "2", behind the rival's 500.
        assertEquals("2", Phone.field(screen, "playerRank"));
        assertFalse(field(screen, "loading"));

        // The left soft key on the scores goes straight back to the menu.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Game.currentCanvas instanceof BikeShopMenu);
    }

    @Test
    public void aBrokenReplyOrNoServerGivesTheRetryPromptWhoseYesFetchesAgainAndNoGoesBack() throws Exception {
        // a server that answers only one pair
        HttpServer broken = HttpServer.create(new InetSocketAddress(0), 0);
        // Every path gets the same body, a single name and score, which the screen does not accept
        // as a score list.
        broken.createContext("/", exchange -> {
            byte[] body = "Bob|12|".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        // Only the port changes. The next connection reads the property again and so goes to this
        // server.
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        HighScoreScreen screen = openFromMenu();
        Phone.waitFor("the retry prompt", () -> field(screen, "showingRetryPrompt"));
        assertFalse(field(screen, "showingScores"));
        // After stop(0) nothing listens on this port, and the last part of the test reuses it to
        // get a refused connection.
        broken.stop(0);

        // yes asks again, the real server this time
        System.setProperty("http.proxyPort", serverPort);
        // On the retry prompt the left soft key is yes; it fetches again, now from the score
        // server.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the scores", () -> field(screen, "showingScores"));
        assertFalse(field(screen, "showingRetryPrompt"));
        Phone.press(Phone.SOFT_LEFT);

        // nothing listening: the prompt again, and no goes back to the menu
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        HighScoreScreen again = openFromMenu();
        Phone.waitFor("the retry prompt", () -> field(again, "showingRetryPrompt"));
        // The right soft key is no and returns to the menu at once.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(Game.currentCanvas instanceof BikeShopMenu);
        // Sets the proxy back so that later fetches reach the score server.
        System.setProperty("http.proxyPort", serverPort);
    }

    /** The selector to the menu's bottom right button, and fire. */
    private static HighScoreScreen openFromMenu() {
        // Waits because the previous step may still be on its way back to the menu.
        Phone.waitFor("the menu", () -> Game.currentCanvas instanceof BikeShopMenu);
        GameMIDlet midlet = GameMIDlet.instance;
        // DOWN and then RIGHT, held for 1500 ms each, leave the selector in the bottom-right
        // corner.
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.DOWN), 1500);
        Phone.hold(midlet.gameCanvas.getKeyCode(Canvas.RIGHT), 1500);
        Phone.press(Phone.fire());
        // Fire switches canvases before returning, so the screen can be checked without waiting.
        assertTrue(Game.currentCanvas instanceof HighScoreScreen);
        return (HighScoreScreen) Game.currentCanvas;
    }

    private static boolean field(Object screen, String name) {
        // Unboxing throws if the field is null or is not a Boolean.
        return (Boolean) Phone.field(screen, name);
    }
}
