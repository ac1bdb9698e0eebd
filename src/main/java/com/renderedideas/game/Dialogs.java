/*
 * Shows the game's alerts over the game canvas and puts that canvas back when they end, and also
 * holds small helpers: opening a URL, sending a score over HTTP, percent-encoding, making an id,
 * sleeping, random numbers and the frame and tick rates. One shared listener and one Yes/No
 * command pair serve every confirm, so commandAction can tell them apart by identity. The last
 * message alert is kept in a static field so setTimeout can act on it, which means showMessage or
 * show must run before setTimeout.
 */
package com.renderedideas.game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** The dialogs, links and little services of the game. After a dialog the game canvas returns. */
public final class Dialogs implements CommandListener {

    /**
     * Both rates start at 25 and change only through setFrameRate and setTickRate.
     */
    static int frameRate = 25;
    static int tickRate = 25;
    /**
     * A System.currentTimeMillis deadline set by showLoading; 0 means no loading message, and
     * hideLoading and clear set it back to 0.
     */
    static long loadingUntil;
    private static final Random random = new Random();
    private static final Dialogs listener = new Dialogs();
    private static final Command yesCommand = new Command("Yes", Command.OK, 1);
    private static final Command noCommand = new Command("No", Command.CANCEL, 2);
    /**
     * Null until the first showMessage, so calling setTimeout before any message throws
     * NullPointerException.
     */
    private static Alert message;

    /**
     * Yes and No both bring the game canvas back first; only Yes then calls
     * gameCanvas.postConfirm().
     */
    public void commandAction(Command c, Displayable d) {
        GameMIDlet midlet = GameMIDlet.instance;
        midlet.display.setCurrent(midlet.gameCanvas);
        if (c == yesCommand) {
            midlet.gameCanvas.postConfirm();
        }
    }

    /** Asks a question; Yes calls Game.instance.onConfirm(). */
    public static void showConfirm(String title, String text) {
        Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(yesCommand);
        alert.addCommand(noCommand);
        alert.setCommandListener(listener);
        GameMIDlet.instance.display.setCurrent(alert);
    }

    public static void showMessage(String title, String text) {
        message = new Alert(title, text, null, AlertType.INFO);
        message.setTimeout(Alert.FOREVER);
        // The two-argument setCurrent sends the display to the game canvas once the alert is
        // dismissed, so no listener is needed here.
        GameMIDlet.instance.display.setCurrent(message, GameMIDlet.instance.gameCanvas);
    }

    /** A short message; setTimeout tells how long it stays. */
    public static void show(String text) {
        showMessage(null, text);
    }

    public static void setTimeout(int millis) {
        // This changes the timeout of the alert already showing, then blocks the caller for the
        // same time, so the caller resumes about when the message goes away.
        message.setTimeout(millis);
        sleep(millis);
    }

    public static void showLoading(int millis) {
        loadingUntil = System.currentTimeMillis() + millis;
        GameMIDlet.instance.gameCanvas.repaint();
        // serviceRepaints waits until the pending paint is done, so the loading screen is drawn
        // before the caller starts its slow work.
        GameMIDlet.instance.gameCanvas.serviceRepaints();
    }

    public static void hideLoading() {
        loadingUntil = 0;
    }

    /** Takes any dialog or loading message off, back to the game canvas. */
    public static void clear() {
        hideLoading();
        GameMIDlet.instance.display.setCurrent(GameMIDlet.instance.gameCanvas);
    }

    public static void openUrl(String url) {
        try {
            // The boolean returned by platformRequest is ignored; a URL the platform can't handle
            // is only printed.
            GameMIDlet.instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            System.out.println("can't open " + url);
        }
    }

    /** Sends the player's best score to the score server; returns its answer, or null when it can't be reached. */
    public static String fetchScores(String url, String id, String name, String score) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            // Each value is percent-encoded first, so a name "Ann B" is sent as name=Ann%20B.
            connection = (HttpConnection) Connector.open(url + "?id=" + encode(id) + "&name=" + encode(name) + "&score=" + encode(score));
            // A non-200 answer gives null, the same as an unreachable server.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                body.write(b);
            }
            return new String(body.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // The stream closes before the connection, and errors while closing are dropped so
            // they can't replace the value already returned.
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null becomes an empty string; letters, digits, '-', '_' and '.' stay as they are, and every
     * other UTF-8 byte becomes %XX.
     */
    static String encode(String text) {
        if (text == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding when UTF-8 is not supported.
            bytes = text.getBytes();
        }
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps the signed byte to 0..255, so bytes from 0x80 upward never
            // pass the letter tests and always get encoded.
            char c = (char) (bytes[i] & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                encoded.append(c);
            } else {
                // OR-ing with 0x100 forces three hex digits, and dropping the first keeps two with
                // a leading zero: newline 0x0A gives "10a", then "0A", then "%0A"; é gives %C3%A9.
                encoded.append('%').append(Integer.toHexString(0x100 | (c & 0xff)).substring(1).toUpperCase());
            }
        }
        return encoded.toString();
    }

    /** A device id made from the given seed (the first touches or keys), the time and chance. */
    public static String generateId(String seed) {
        // Three hex parts joined with no separator, so the length varies; a negative hash or
        // random value prints as eight hex digits, and a null seed throws.
        return Long.toString(System.currentTimeMillis(), 16) + Integer.toHexString(seed.hashCode())
                + Integer.toHexString(random.nextInt());
    }

    public static void sleep(int millis) {
        try {
            // An interrupt ends the sleep early and is otherwise ignored.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static int randomInt(int bound) {
        // bound must be positive, or Random.nextInt throws IllegalArgumentException.
        return random.nextInt(bound);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static void setFrameRate(int framesPerSecond) {
        frameRate = framesPerSecond;
    }

    public static void setTickRate(int ticksPerSecond) {
        tickRate = ticksPerSecond;
    }
}
