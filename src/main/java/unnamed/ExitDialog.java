/*
 * Shows a full-screen black exit screen built from the shared SceneObject.image and
 * SceneObject.text, and closes the app on input. paint centres the image, then sets the text in a
 * column 8/10 of the screen wide, either just below the image or centred on its own.
 * pointerPressed repeats that same layout maths for hit-testing, so the two must change together.
 * Touching the image or the text band shows SceneObject.exitMessage for 1000 ms before exiting,
 * while the close button and the back key exit at once.
 */
package unnamed;

import com.renderedideas.game.Dialogs;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.SceneObject;

import javax.microedition.lcdui.Graphics;

final class ExitDialog extends InputScreen {

    private GameImage closeButton;
    private Game owner;
    private boolean closing = false;

    ExitDialog(Game owner) {
        this.owner = owner;
        this.closeButton = new GameImage("/close");
    }

    @Override
    public final void update() {
    }

    @Override
    public final void paint(Graphics g) {
        // Clears the whole screen to black, so nothing from the previous screen shows through.
        GameImage.fillRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 0, 0, 0);

        if (SceneObject.image != null) {
            GameImage.drawImage(g, SceneObject.image, Game.screenWidth / 2
                    - SceneObject.image.getWidth() / 2, Game.screenHeight / 2
                    - SceneObject.image.getHeight() / 2);
        }
        // Text that is blank after trimming is not drawn. For example, on a 240x320 screen with a
        // 100x60 image, the image sits at (70,130) and the text starts at x=24, y=160, wrapping at
        // 192 pixels.
        if (!SceneObject.text.trim().equals("")) {
            if (SceneObject.image != null) {
                GameImage.drawText(g, SceneObject.text, Game.screenWidth / 10, Game.screenHeight / 2
                        + SceneObject.image.getHeight() / 2, Game.screenWidth * 8
                        / 10);
            } else {
                GameImage.drawText(
                        g,
                        SceneObject.text,
                        Game.screenWidth / 10,
                        Game.screenHeight / 2
                        - GameImage.measureTextHeight(SceneObject.text,
                        Game.screenWidth * 8 / 10) / 2, Game.screenWidth * 8 / 10);
            }
        }

        // Touch devices get a close image in the top-right corner. Other devices get two soft-key
        // labels, and measuring "Exit" with a trailing space keeps one space of margin on the
        // right edge.
        if (GameMIDlet.instance.isTouchSupported()) {
            GameImage.drawImage(g, this.closeButton, Game.screenWidth - this.closeButton.getWidth(), 0);
        } else {
            owner.textRenderer.drawText(" Go", g, 0, Game.screenHeight - owner.textRenderer.getHeight());
            String exit = "Exit"; 
            owner.textRenderer.drawText(exit, g, Game.screenWidth - owner.textRenderer.measureWidth(exit + ' '), Game.screenHeight - owner.textRenderer.getHeight());
        }

    }

    public final void keyPressed(int k) {
        // Key code 101 shows the exit message before exiting, while 102 exits straight away. Other
        // codes are ignored.
        if (k == 101) {
            this.owner.playClickSound();
            Dialogs.show(SceneObject.exitMessage);
            Dialogs.setTimeout(1000);
            GameMIDlet.instance.exit();
        } else if (k == 102) {
            this.owner.playClickSound();
            GameMIDlet.instance.exit();
        }

    }

    public final void keyReleased(int k) {
    }

    public final void pointerPressed(int x, int y) {
        // The close-button hit area reaches from its left edge to the right side of the screen and
        // from the top down to its height, which matches where paint drew it.
        if (x >= Game.screenWidth - this.closeButton.getWidth() && y <= this.closeButton.getHeight()) {
            this.owner.playClickSound();
            GameMIDlet.instance.exit();
            return;
        }
            if (SceneObject.image != null) {
                // Uses the same centred rectangle that paint used for the image, edges included.
                if (x >= Game.screenWidth / 2 - SceneObject.image.getWidth() / 2 && x <= Game.screenWidth / 2
                    - SceneObject.image.getWidth() / 2 + SceneObject.image.getWidth()) {
                if (y >= Game.screenHeight / 2 - SceneObject.image.getHeight() / 2 && y <= Game.screenHeight / 2
                        - SceneObject.image.getHeight() / 2 + SceneObject.image.getHeight()) {
                    this.owner.playClickSound();
                    Dialogs.show(SceneObject.exitMessage);
                    Dialogs.setTimeout(1000);
                    GameMIDlet.instance.exit();
                    return;
                }
            }
        }
        // Only Y is checked for the text band: with an image it runs from the image's bottom edge
        // down by the measured text height, and without one it is the band centred vertically. X
        // is not tested.
        if (!SceneObject.text.trim().equals("")) {
            if (SceneObject.image != null) {
                if (y >= Game.screenHeight / 2 + SceneObject.image.getHeight() / 2
                        && y <= Game.screenHeight / 2
                        + SceneObject.image.getHeight() / 2
                        + GameImage.measureTextHeight(SceneObject.text,
                        Game.screenWidth * 8 / 10)) {
                    this.owner.playClickSound();
                    Dialogs.show(SceneObject.exitMessage);
                    Dialogs.setTimeout(1000);
                    GameMIDlet.instance.exit();
                }
            } else if (y >= Game.screenHeight / 2
                    - GameImage.measureTextHeight(SceneObject.text,
                    Game.screenWidth * 8 / 10)
                    / 2
                    && y <= Game.screenHeight
                    / 2
                    + GameImage.measureTextHeight(SceneObject.text,
                    Game.screenWidth * 8 / 10)
                    / 2) {
                this.owner.playClickSound();
                Dialogs.show(SceneObject.exitMessage);
                Dialogs.setTimeout(1000);
                GameMIDlet.instance.exit();
            }
        }
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pause() {
    }

    public final void resume() {
    }

    /**
     * The back key exits without showing the exit message.
     */
    public final void onBackKey() {
        this.owner.playClickSound();
        GameMIDlet.instance.exit();
    }

    public final void stop() {
    }

    public final void handleKey(int k) {
    }

}
