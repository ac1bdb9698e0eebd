/*
 * Shows a full-screen ad image fetched by a ResourceLoader and hands control back to the game when
 * the ad is dismissed. `requestAds` builds and starts the loader, then blocks its caller on a
 * shared lock until `wakeWaiters` clears the `waiting` flag; it returns `adResults` only if the
 * loader then reports status 0 or 3. `paint` draws the loader's current image centred, stretching
 * tall images to the whole canvas, and records the drawn bounds that `pointerPressed` hit-tests.
 * Taps inside the image, OK, or FIRE with focus 1 open the click URL; EXIT or FIRE with any other
 * focus switches the display back to the game canvas. `run` cycles animation frames until
 * `looping` is cleared.
 */
package unnamed;

import com.renderedideas.game.GameMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Created eagerly; `getInstance` builds a new one only if this is ever null.
     */
    private static AdCanvas instance = new AdCanvas();
    /**
     * Canvas size is captured once in the constructor and reused for the loader size and for
     * scaling in `paint`.
     */
    private static int canvasWidth;
    private static int canvasHeight;
    protected static MIDlet midlet;
    private ResourceLoader adLoader;
    /**
     * Monitor shared by `requestAds`, which waits on it, and `wakeWaiters`, which notifies it.
     */
    private static Object lock = new Object();
    private int touchX;
    private int touchY;
    private Image adImage;
    protected Vector adResults;
    private int imageWidth;
    private int imageHeight;
    private int imageX;
    private int imageY;
    /**
     * True while a request is blocked; `wakeWaiters` sets it back to false under the lock, which
     * ends the wait loop.
     */
    private static boolean waiting = false;
    static boolean started = false;
    static boolean looping = false;
    /**
     * Set by left (2) and right (1) key presses; FIRE opens the ad only when it is 1, so the
     * initial 0 closes the ad.
     */
    private int focusIndex;
    private static int requestCount;

    private AdCanvas() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
    }

    /**
     * Blocks the calling thread until the loader signals through `wakeWaiters`, so it must not run
     * on the thread that delivers that signal. Every exception, a status of 4, or a final status
     * other than 0 or 3 yields null instead of the result vector.
     */
    private static Vector requestAds(final MIDlet midlet, final String s, final Hashtable hashtable) {

        try {
            AdCanvas.midlet = midlet;

            // Each request starts from a fresh two-slot vector, so results from an earlier request
            // are never returned.
            getInstance().adResults = null;
            getInstance().adResults = new Vector(2);
            AdCanvas.started = false;
            AdCanvas.requestCount = 0;

            getInstance().adLoader = new ResourceLoader(AdCanvas.midlet, s, AdCanvas.canvasWidth, AdCanvas.canvasHeight, null);
            int status = getInstance().adLoader.getStatus();

            // A status of 4 right after construction is reported as an invalid app ID, and the
            // loader is never started.
            if ((status == 4)) {
                System.out.println("YOUR APP ID IS INVALID!! please verify you're using the correct app ID");

                return null;
            }
            // The flag is raised before the loader starts, so a `wakeWaiters` call that comes
            // during `start` still clears it and the wait below is skipped.
            AdCanvas.waiting = true;
            getInstance().adLoader.start(false);
            // A non-positive timeout waits until wakeWaiters() is called
            long timeout = -1L;
            synchronized (lock) {
                try {
                    if (timeout > 0L) {
                        lock.wait(timeout);
                    }
                    else {
                        // The flag is re-checked after every wake-up, so a spurious wake-up does
                        // not end the wait and a notify that came before this point causes no wait
                        // at all.
                        while (AdCanvas.waiting) {
                            lock.wait();
                        }
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            // The status is read again after waking because the loader's status can change while
            // the request is waiting.
            status = getInstance().adLoader.getStatus();
            if ((status != 0) && (status != 3)) {
                return null;
            }
            return getInstance().adResults;

        } catch (Exception ex) {
            return null;
        }
    }

    public static Vector fetchAds(final MIDlet midlet, final String s) {
        return requestAds(midlet, s, null);
    }

    public static AdCanvas getInstance() {
        if (AdCanvas.instance != null) {
            return AdCanvas.instance;
        }
        return AdCanvas.instance = new AdCanvas();
    }

    /**
     * Only OK and EXIT commands act; any other command type is ignored.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.openAdUrl();
        }
        else if (command.getCommandType() == Command.EXIT) {
            closeAd();
        }
    }

    /**
     * Clearing `looping` ends the animation thread after its current pass. Under MIDP,
     * `platformRequest` returns true when the MIDlet must exit before the URL can be handled, so
     * the MIDlet is then destroyed.
     */
    private void openAdUrl() {
        AdCanvas.looping = false;
        final String url = adLoader.getClickUrl();
        try {
            if (null != getInstance().adLoader.getCurrentAd()) {
                getInstance();
            }
            if (AdCanvas.midlet.platformRequest(url)) {
                AdCanvas.midlet.notifyDestroyed();
            }
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the animation loop and makes the game's main canvas current again on the same display.
     */
    private static void closeAd() {
        AdCanvas.looping = false;
        if (null != getInstance().adLoader.getCurrentAd()) {
            getInstance();
        }
        Display.getDisplay(AdCanvas.midlet).setCurrent(GameMIDlet.instance.gameCanvas);
    }

    /**
     * `notify` wakes a single waiter, and clearing `waiting` inside the same synchronized block
     * means the woken loop in `requestAds` sees false and returns.
     */
    protected static void wakeWaiters() {
        synchronized (AdCanvas.lock) {
            try {
                AdCanvas.lock.notify();
                AdCanvas.waiting = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void pointerDragged(final int x, final int y) {
        this.touchX = x;
        this.touchY = y;
        repaint();
    }

    /**
     * Saves the incoming clip, clears the whole canvas to a fixed colour, then draws the ad; the
     * saved clip is restored at the end so later drawing is not limited to the full-screen clip
     * set here.
     */
    public final void paint(final Graphics graphics) {
        final int[] clip = {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
        graphics.setColor(16119285);
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (null != getInstance().adLoader) {

			getInstance().adImage = getInstance().adLoader.getImage();
            if (null != getInstance().adImage) {
                this.imageWidth = getInstance().adImage.getWidth();
                this.imageHeight = getInstance().adImage.getHeight();
                Image adImage;
                // Tall images are stretched to the full canvas, one column and one row at a time
                if (this.imageHeight > 100) {
                    adImage = getInstance().adImage;
                    final int width = adImage.getWidth();
                    final int height = adImage.getHeight();
                    final Image image = Image.createImage(AdCanvas.canvasWidth, height);
                    final Graphics graphics2 = image.getGraphics();
                    final int columnStep = (width << 16) / AdCanvas.canvasWidth;
                    int column = columnStep / 2;
                    for (int i = 0; i < AdCanvas.canvasWidth; ++i) {
                        graphics2.setClip(i, 0, 1, height);
                        // The x offset shifts the source so that source column (column>>16) lands
                        // under the one-pixel clip at target column i.
                        graphics2.drawImage(adImage, i - (column >> 16), 0, Graphics.TOP | Graphics.LEFT);
                        column += columnStep;
                    }
                    final Image image2 = Image.createImage(AdCanvas.canvasWidth, AdCanvas.canvasHeight);
                    final Graphics graphics3 = image2.getGraphics();
                    // The vertical pass reads the width-stretched `image`, so the result is the
                    // canvas size in both directions.
                    final int rowStep = (height << 16) / AdCanvas.canvasHeight;
                    int row = rowStep / 2;
                    for (int j = 0; j < AdCanvas.canvasHeight; ++j) {
                        graphics3.setClip(0, j, AdCanvas.canvasWidth, 1);
                        graphics3.drawImage(image, 0, j - (row >> 16), Graphics.TOP | Graphics.LEFT);
                        row += rowStep;
                    }
                    adImage = image2;
                    // After stretching, the size equals the canvas, so `imageX` and `imageY` below
                    // become 0 and any tap on the canvas counts as a hit.
                    this.imageWidth = adImage.getWidth();
                    this.imageHeight = adImage.getHeight();
                }
                else {
                    adImage = getInstance().adImage;
                }
                // Top-left corner of the centred image, kept for the hit test in `pointerPressed`.
                this.imageX = (AdCanvas.canvasWidth - this.imageWidth) / 2;
                this.imageY = (AdCanvas.canvasHeight - this.imageHeight) / 2;
                graphics.drawImage(adImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    protected final void pointerPressed(final int touchX, final int touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
        // The bounds are inclusive on both sides and come from the most recent `paint`.
        if (this.touchX >= this.imageX && this.touchX <= this.imageX + this.imageWidth && this.touchY >= this.imageY && this.touchY <= this.imageY + this.imageHeight) {
            openAdUrl();
        }
		repaint();
    }

    protected final void pointerReleased(final int touchX, final int touchY) {
        this.touchX = touchX;
        this.touchY = touchY;
        repaint();
    }

    protected final void keyReleased(final int keyCode) {
    }

    /**
     * Only LEFT, RIGHT and FIRE change state; every other key still triggers a repaint.
     */
    protected final void keyPressed(final int keyCode) {
        switch (getGameAction(keyCode)) {
        case Canvas.LEFT:
            this.focusIndex = 2;
            break;
        case Canvas.RIGHT:
            this.focusIndex = 1;
            break;
        case Canvas.FIRE:
            if (this.focusIndex == 1) {
                openAdUrl();
                break;
            }
            closeAd();
            break;
        }
        repaint();
    }

    /**
     * Runs only if the ad has started and an image is loaded, and keeps replaying all frames until
     * `openAdUrl` or `closeAd` clears `looping`. That flag is checked only after a full frame
     * cycle, and any exception ends the thread without a message.
     */
    public final void run() {
        try {
            if (AdCanvas.started && this.adLoader != null && getInstance().adLoader.getImage() != null) {
                while (AdCanvas.looping) {
                    for (int frameCount = this.adLoader.animation.getFrameCount(), i = 0; i < frameCount; i++) {
                        this.adLoader.showFrame(this.adLoader.animation.getFrame(i));
                        final int delay = this.adLoader.animation.getFrameDelay(i);
                        this.repaint();
						// `serviceRepaints` forces the frame to be painted before the thread
						// sleeps for that frame's delay, so frames are not merged.
						this.serviceRepaints();
						try {
							Thread.sleep(delay);
						} catch (Exception ex) {}
                    }
                }
            }
        } catch (Exception ex2) {}
    }
}
