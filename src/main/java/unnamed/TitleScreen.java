/*
 * Shows the title picture, an "Enable sound?" prompt, and yes and no pictures in the bottom
 * corners. It calls game.showMenu with true for yes and false for no, from the soft keys or from a
 * tap near either picture.
 */
package unnamed;

import com.renderedideas.game.GameImage;

import javax.microedition.lcdui.Graphics;

// The first screen: asks whether to play with sound, then opens the menu.
final class TitleScreen extends InputScreen {

    private Game game;
    /**
     * All three pictures load when the screen is built, so a missing one makes construction fail.
     */
    private GameImage titleImage = new GameImage("/title.png");
    private GameImage yesImage = new GameImage("/yes.png");
    private GameImage noImage = new GameImage("/no.png");
    private BitmapFont textRenderer = new BitmapFont();

    TitleScreen(Game game) {
        this.game = game;
    }

    public final void update() {
    }

    public final void paint(Graphics graphics) {
        GameImage.drawImage(graphics, titleImage, 0, 0);
        textRenderer.drawText("Enable sound?", graphics, Game.screenWidth / 2 - textRenderer.measureWidth("Enable sound?") / 2, Game.screenHeight / 2);
        GameImage.drawImage(graphics, yesImage, 0, Game.screenHeight - yesImage.getHeight());
        GameImage.drawImage(graphics, noImage, Game.screenWidth - noImage.getWidth(), Game.screenHeight - noImage.getHeight());
    }

    public final void keyPressed(int keyCode) {
        // 101: left soft key (yes), 102: right soft key (no)
        if (keyCode == 101) {
            game.showMenu(true);
        } else if (keyCode == 102) {
            game.showMenu(false);
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void handleKey(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
        // The hit area is 1.5 times the picture's size, measured from its corner: a 40x20 yes
        // picture answers taps with x up to 60 and y from screenHeight - 30. Yes is tested first.
        if (x <= yesImage.getWidth() * 3 / 2 && y >= Game.screenHeight - yesImage.getHeight() * 3 / 2) {
            keyPressed(101);
        } else if (x >= Game.screenWidth - noImage.getWidth() * 3 / 2 && y >= Game.screenHeight - noImage.getHeight() * 3 / 2) {
            keyPressed(102);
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

    public final void onBackKey() {
    }

    /**
     * Drops the screen's references to its pictures.
     */
    public final void stop() {
        titleImage = null;
        yesImage = null;
        noImage = null;
    }
}
