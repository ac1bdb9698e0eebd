/*
 * Bridges the device's event threads and the game. Key, pointer, show and hide callbacks become
 * int triples {kind, a, b} queued in events, and the thread started by start drains that queue
 * into Game, runs Game.update, and repaints synchronously when enough time has passed. Key codes
 * pass through gameKey first, and codes it maps to 0 are dropped. start must run before any
 * pointer event is dispatched, since it creates the swipe detector.
 */
package com.renderedideas.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Game;
import unnamed.InputScreen;
import unnamed.SwipeDetector;

/**
 * The full-screen canvas of the game. Its loop runs Game.update and paints Game.paint; the
 * device's events are queued and handed to the game on the loop's thread, between updates.
 */
public class GameCanvas extends Canvas implements Runnable {

    private static final int KEY_PRESSED = 0, KEY_RELEASED = 1, KEY_REPEATED = 2, POINTER_PRESSED = 3,
            POINTER_RELEASED = 4, POINTER_DRAGGED = 5, PAUSE = 6, RESUME = 7, BACK = 8, CONFIRM = 9;

    /**
     * Filled by event threads and emptied only by the loop thread, so reading element 0 and then
     * removing it can't race with another remover.
     */
    private final Vector events = new Vector();
    /**
     * The loop runs only while this holds its own thread, so stop, or a new start, ends it at the
     * next check.
     */
    private volatile Thread loop;
    private SwipeDetector swipeDetector;
    private InputScreen pausedScreen;

    GameCanvas() {
        setFullScreenMode(true);
    }

    void start() {
        swipeDetector = new SwipeDetector();
        loop = new Thread(this);
        loop.start();
    }

    void stop() {
        loop = null;
    }

    void post(int kind, int a, int b) {
        events.addElement(new int[] {kind, a, b});
    }

    void postConfirm() {
        post(CONFIRM, 0, 0);
    }

    public void run() {
        long lastPaint = 0;
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            while (!events.isEmpty()) {
                int[] e = (int[]) events.elementAt(0);
                events.removeElementAt(0);
                // An exception from one event is printed and skipped, which keeps the loop and the
                // rest of the queue going.
                try {
                    dispatch(e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Game.update();
            // lastPaint starts at 0, so the first pass paints. After that a paint needs 1000 /
            // frameRate ms since the last one (100 ms at a frameRate of 10), while updates run on
            // every pass.
            if (start - lastPaint >= 1000 / Dialogs.frameRate) {
                lastPaint = start;
                repaint();
                serviceRepaints();
            }
            long work = System.currentTimeMillis() - start;
            // Clamping work to 1 ms keeps a sub-millisecond pass from dividing by zero; such a
            // pass reports 1000.
            Game.instance.checkPerformance((int) (1000 / Math.max(work, 1)));
            // Pads each pass to 1000 / tickRate ms: at a tickRate of 20 with 12 ms of work it
            // sleeps 38 ms, and a pass over budget still sleeps 1 ms.
            Dialogs.sleep((int) Math.max(1, 1000 / Dialogs.tickRate - work));
        }
    }

    private void dispatch(int[] e) {
        switch (e[0]) {
            case KEY_PRESSED:
                if (SettingsStore.get("UUID") == null) {
                    Game.instance.recordTouch(e[1], 0);
                }
                Game.keyPressed(e[1]);
                break;
            case KEY_RELEASED:
                Game.keyReleased(e[1]);
                break;
            case KEY_REPEATED:
                Game.keyRepeated(e[1]);
                break;
            case POINTER_PRESSED:
                // A press starts a new gesture, so the detector is cleared and unlocked before its
                // first point is added.
                swipeDetector.reset();
                swipeDetector.unlock();
                swipeDetector.addTouch(e[1], e[2]);
                Game.instance.pointerPressed(e[1], e[2]);
                break;
            case POINTER_DRAGGED:
                swipeDetector.addTouch(e[1], e[2]);
                swipeDetector.detectSwipe();
                Game.pointerDragged(e[1], e[2]);
                break;
            case POINTER_RELEASED:
                swipeDetector.addTouch(e[1], e[2]);
                swipeDetector.reset();
                Game.pointerReleased(e[1], e[2]);
                break;
            case PAUSE:
                pausedScreen = Game.currentCanvas;
                Game.pause();
                break;
            case RESUME:
                // only the screen that was paused is resumed
                if (pausedScreen != null && pausedScreen == Game.currentCanvas) {
                    Game.resume();
                }
                // Cleared either way, so a RESUME with no PAUSE before it resumes nothing.
                pausedScreen = null;
                break;
            case BACK:
                Game.onBackKey();
                break;
            case CONFIRM:
                Game.instance.onConfirm();
                break;
        }
    }

    /** The game's code of a device key: 101/102 soft keys, 103 fire, 104..112 keys 1..9, 113 key 0, 114..117 arrows. */
    private int gameKey(int keyCode) {
        // Number keys are tested before game actions, so they keep their own codes even where a
        // keypad also maps them to arrows: KEY_NUM5 gives 104 + 53 - 49 = 108.
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            return 104 + keyCode - KEY_NUM1;
        }
        switch (keyCode) {
            case KEY_NUM0:
                return 113;
            case -6:
                return 101;
            case -7:
                return 102;
        }
        switch (getGameAction(keyCode)) {
            case FIRE:
                return 103;
            case UP:
                return 114;
            case DOWN:
                return 115;
            case LEFT:
                return 116;
            case RIGHT:
                return 117;
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        int code = gameKey(keyCode);
        // The key code -8 posts BACK instead of a key press.
        if (keyCode == -8) {
            post(BACK, 0, 0);
        } else if (code != 0) {
            post(KEY_PRESSED, code, 0);
        }
    }

    protected void keyReleased(int keyCode) {
        int code = gameKey(keyCode);
        if (code != 0) {
            post(KEY_RELEASED, code, 0);
        }
    }

    protected void keyRepeated(int keyCode) {
        int code = gameKey(keyCode);
        if (code != 0) {
            post(KEY_REPEATED, code, 0);
        }
    }

    protected void pointerPressed(int x, int y) {
        post(POINTER_PRESSED, x, y);
    }

    protected void pointerReleased(int x, int y) {
        post(POINTER_RELEASED, x, y);
    }

    protected void pointerDragged(int x, int y) {
        post(POINTER_DRAGGED, x, y);
    }

    /**
     * Show and hide go through the queue, so pause and resume run on the loop thread between
     * updates.
     */
    public void showNotify() {
        post(RESUME, 0, 0);
    }

    public void hideNotify() {
        post(PAUSE, 0, 0);
    }

    protected void paint(Graphics g) {
        if (System.currentTimeMillis() < Dialogs.loadingUntil) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.drawString("Loading...", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        } else if (Game.instance != null) {
            Game.instance.paint(g);
        }
    }
}
