package com.renderedideas.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator without a window, in this JVM, and works its keys and commands. */
public final class Phone {

    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet from the JAD's properties on the 128x160 keypad phone; waits for its first screen. */
    public static GameMIDlet start() {
        return start("target/MotoRacing3D2.jad");
    }

    /** Starts a new MIDlet with the properties of that JAD, and MicroEmulator's options (say "--rms", "file"). */
    public static GameMIDlet start(String jad, String... options) {
        // The earlier instance is kept so the wait below sees a new MIDlet, not one from a
        // previous start.
        GameMIDlet previous = GameMIDlet.instance;
        // The system class loader lets the test read the same static fields as the MIDlet, such as
        // GameMIDlet.instance.
        List<String> arguments = new ArrayList<>(Arrays.asList("--usesystemclassloader", "--device", "rendered/device.xml"));
        arguments.addAll(Arrays.asList(options));
        arguments.addAll(Arrays.asList("com.renderedideas.game.GameMIDlet", "--propertiesjad", jad));
        Headless.main(arguments.toArray(new String[0]));
        // The MIDlet starts asynchronously, so this polls until its first screen is current.
        waitFor("the MIDlet's first screen", () -> GameMIDlet.instance != previous && current() != null);
        return GameMIDlet.instance;
    }

    /** The value of a field the game keeps to itself. */
    public static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Displayable current() {
        return GameMIDlet.instance.display.getCurrent();
    }

    /** Presses and releases a key of the phone (a key code such as Canvas.KEY_NUM5, or SOFT_LEFT). */
    public static void press(int keyCode) {
        GameCanvas canvas = GameMIDlet.instance.gameCanvas;
        // The canvas handlers only queue events; settle gives the loop time to take them.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        settle();
    }

    /** Holds a key for that long, as a player does to move the menu's selector. */
    public static void hold(int keyCode, int millis) {
        GameCanvas canvas = GameMIDlet.instance.gameCanvas;
        canvas.keyPressed(keyCode);
        Dialogs.sleep(millis);
        canvas.keyReleased(keyCode);
        settle();
    }

    /** Holds a key until the game has done what is awaited, as a player steers until off the road. */
    public static void holdUntil(int keyCode, String what, BooleanSupplier condition) {
        GameCanvas canvas = GameMIDlet.instance.gameCanvas;
        canvas.keyPressed(keyCode);
        waitFor(what, condition);
        canvas.keyReleased(keyCode);
        settle();
    }

    /** Chooses the command of that label on the current screen, as from its soft-key menu. */
    public static void command(String label) {
        try {
            Displayable screen = current();
            // getCommands and getCommandListener are not public on MicroEmulator's Displayable, so
            // they are reached by reflection.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            Vector all = (Vector) commands.invoke(screen);
            for (int i = 0; i < all.size(); i++) {
                Command c = (Command) all.elementAt(i);
                if (c.getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(screen)).commandAction(c, screen);
                    settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when no command on the current screen has that label.
        throw new AssertionError("no command " + label + " on " + current());
    }

    /** Lets the game's loop take the queued input. */
    public static void settle() {
        // This is a fixed wait, not a check that the queue is empty.
        Dialogs.sleep(300);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 20 s, polling every 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Dialogs.sleep(50);
        }
    }

    public static int fire() {
        // The device's own key code for fire.
        return GameMIDlet.instance.gameCanvas.getKeyCode(Canvas.FIRE);
    }
}
