/*
 * On the first startApp it creates the display, the canvas and, where its class is present, the
 * in-app purchase provider. It starts the game and the canvas loop only once there is no provider
 * or the game is bought; later calls just show the canvas again. The game calls back into it for
 * screen size, the accelerometer, the name and feedback forms and the ad. commandAction sends the
 * forms' results on and returns to the canvas.
 */
package com.renderedideas.game;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.sensor.SensorManager;

import unnamed.AdCanvas;
import unnamed.Game;
import unnamed.IapProvider;
import unnamed.SensorInput;

/** The MIDlet: starts the game behind the trial, and hands the device's input to it. */
public class GameMIDlet extends MIDlet implements CommandListener {

    public static GameMIDlet instance;
    /**
     * Static, so it lasts for the life of the class; while it is false and a provider exists,
     * startApp stops before creating the game.
     */
    public static boolean bought;
    public Display display;
    public Random random = new Random();
    public GameCanvas gameCanvas;
    public IapProvider iapProvider;
    private Game game;
    private boolean paused;
    private SensorInput sensorInput;
    private TextBox nameBox;
    private TextField feedbackField;
    private Form feedbackForm;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command backCommand = new Command("Back", Command.BACK, 2);
    private Command openCommand = new Command("Open", Command.OK, 1);
    private Command closeCommand = new Command("Close", Command.EXIT, 2);

    public void startApp() {
        if (paused) {
            // back from pauseApp: the display shows what it showed
            paused = false;
            return;
        }
        if (display == null) {
            instance = this;
            display = Display.getDisplay(this);
            gameCanvas = new GameCanvas();
            try {
                iapProvider = IapProvider.create();
            } catch (ClassNotFoundException e) {
                iapProvider = null;
            }
            if (iapProvider != null && !bought) {
                // the trial form is up; its Try Free calls startApp again
                return;
            }
        }
        // The game and its loop are made once; every later startApp only sets the canvas current.
        if (game == null) {
            game = new Game();
            game.init();
            gameCanvas.start();
        }
        display.setCurrent(gameCanvas);
    }

    protected void pauseApp() {
        paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        // gameCanvas is still null if startApp never ran.
        if (gameCanvas != null) {
            gameCanvas.stop();
        }
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public int getWidth() {
        return gameCanvas.getWidth();
    }

    public int getHeight() {
        return gameCanvas.getHeight();
    }

    public boolean isTouchSupported() {
        return gameCanvas.hasPointerEvents();
    }

    public boolean isAccelerometerAvailable() {
        try {
            // Also creates sensorInput, which startAccelerometer needs, so this must be called
            // first. Any Throwable, such as a missing sensor API, gives false.
            sensorInput = SensorInput.create();
            return SensorManager.findSensors("acceleration", null).length > 0;
        } catch (Throwable e) {
            return false;
        }
    }

    public void startAccelerometer() {
        sensorInput.start();
    }

    /** A reading of the accelerometer: tilting sideways steers as the left and right keys do. */
    public void dataReceived(double x, double y, double z, double min, double max) {
        // Scaled into -3..3: with max 20, x = 5 gives -1.5, and x = -15 gives 4.5, which is
        // clamped to 3. Positive x steers negative.
        double steer = -x * 6 / max;
        Game.setSteering(Math.max(-3, Math.min(3, steer)), 0, getWidth(), getHeight(), 20);
    }

    /** Asks the player's name for the hi-scores. */
    public void getUserInput() {
        nameBox = new TextBox("Your name", Game.topName, 12, TextField.ANY);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(backCommand);
        nameBox.setCommandListener(this);
        display.setCurrent(nameBox);
    }

    public void showFeedbackForm() {
        feedbackForm = new Form("Feedback");
        feedbackField = new TextField("Your feedback", "", 200, TextField.ANY);
        feedbackForm.append(feedbackField);
        feedbackForm.addCommand(okCommand);
        feedbackForm.addCommand(backCommand);
        feedbackForm.setCommandListener(this);
        display.setCurrent(feedbackForm);
    }

    /** The full-screen ad after a race, when ads are on. */
    public void showAd() {
        if (SceneObject.adsEnabled) {
            AdCanvas ad = AdCanvas.getInstance();
            // Removing the commands before adding them keeps repeated calls from stacking them.
            // The ad is its own listener, so its commands never reach commandAction here.
            ad.removeCommand(openCommand);
            ad.removeCommand(closeCommand);
            ad.addCommand(openCommand);
            ad.addCommand(closeCommand);
            ad.setCommandListener(ad);
            display.setCurrent(ad);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (d == nameBox) {
            if (c == okCommand) {
                Game.saveTopScore(nameBox.getString());
            }
        } else if (d == feedbackForm) {
            if (c == okCommand) {
                Dialogs.openUrl("http://developer.example/feedback.php?text=" + Dialogs.encode(feedbackField.getString()));
            }
        } else {
            // the accelerometer's error alert: the game can't go on
            exit();
            return;
        }
        // Reached after either OK or Back on either form.
        display.setCurrent(gameCanvas);
    }
}
