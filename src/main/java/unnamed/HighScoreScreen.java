/*
 * Shows a global high-score table that is fetched on a background thread. The screen has three
 * display states: loading, scores, or a retry prompt. The constructor and the retry key both call
 * startScoreFetch, which sets the loading state and starts a thread on run(). run sends the stored
 * UUID, Game.topName and stored top score through Dialogs.fetchScores, parses the pipe-separated
 * reply into names, scores and rank, then sets the flags. paint reads only those flags and arrays,
 * so what it draws depends on how far the fetch thread has got, while key and pointer input either
 * retry or call game.closeHighScores.
 */
package unnamed;

import com.renderedideas.game.Dialogs;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.SettingsStore;

import javax.microedition.lcdui.Graphics;

/**
 * Implements Runnable so the screen itself is the body of each fetch thread; fields written in run
 * are read by paint and the input handlers.
 */
final class HighScoreScreen extends InputScreen implements Runnable {

    private Game game;
    private GameImage backIcon = new GameImage("/back.png");
    private GameImage retryTextImage = new GameImage("/retryText.png");
    private GameImage yesImage = new GameImage("/yes.png");
    private GameImage noImage = new GameImage("/no.png");
    /**
     * Set when a fetch returns null or parsing throws; paint then draws the retry text with yes
     * and no buttons, and the soft keys mean retry or close.
     */
    private boolean showingRetryPrompt;
    /**
     * True from startScoreFetch until run finishes; while set, paint shows only the title,
     * "Loading" and the back icon, and a tap on the back area closes the screen.
     */
    private boolean loading;
    private boolean showingScores;
    /**
     * Filled by run with 30 parsed entries, but paint draws only the first 12 rows.
     */
    private String[] playerScores;
    private String[] playerNames;
    /**
     * Stays "NA" until a reply parses; a failed fetch keeps the earlier value.
     */
    private String playerRank;
    private BitmapFont textRenderer;

    HighScoreScreen(Game game) {
        this.game = game;
        showingRetryPrompt = false;
        loading = true;
        showingScores = false;
        playerNames = new String[50];
        playerScores = new String[50];
        playerRank = "NA";
        textRenderer = new BitmapFont();
        if (SettingsStore.get("UUID") == null) {
            System.out.println("UUID NULL");
            Dialogs.showMessage(Dialogs.intToString(Game.screenWidth),Dialogs.intToString(Game.screenHeight));
        }
        startScoreFetch();
    }

    public final void update() {
    }

    public final void paint(Graphics graphics) {
        GameImage.fillRect(graphics, 0, 0, Game.screenWidth, Game.screenHeight, 0, 0, 0);
        // Centred by subtracting half the text width from half the screen width, e.g. width 240
        // and text 96 wide gives x = 72.
        textRenderer.drawText("Global hi-scores", graphics, Game.screenWidth / 2 - textRenderer.measureWidth("Global hi-scores") / 2, Game.screenHeight / 30);
        if (loading) {
            textRenderer.drawText("Loading", graphics, Game.screenWidth / 2 - textRenderer.measureWidth("Loading") / 2, Game.screenHeight / 2 - textRenderer.getHeight() / 2);
            // The back icon is drawn while loading too, so the player can leave before the reply
            // arrives; pointerPressed accepts taps on it in this state.
            GameImage.drawImage(graphics, backIcon, 0, Game.screenHeight - backIcon.getHeight());
            return;
        }
        if (showingRetryPrompt) {
            GameImage.drawImage(graphics, retryTextImage, Game.screenWidth / 2 - retryTextImage.getWidth() / 2, Game.screenHeight / 2 - retryTextImage.getHeight() / 2);
            GameImage.drawImage(graphics, yesImage, 0, Game.screenHeight - yesImage.getHeight());
            GameImage.drawImage(graphics, noImage, Game.screenWidth - noImage.getWidth(), Game.screenHeight - noImage.getHeight());
        } else if (showingScores) {
            GameImage.drawImage(graphics, backIcon, 0, Game.screenHeight - backIcon.getHeight());
            // Rows are 10 pixels apart from y = 20, so the twelfth row sits at y = 130, with rank
            // at x = 5, name at x = 20 and score at x = 80.
            for (int i = 0; i < 12; i++) {
                textRenderer.drawText((i + 1) + ".", graphics, 5, 20 + (i * 10));
                textRenderer.drawText(playerNames[i], graphics, 20, 20 + (i * 10));
                textRenderer.drawText(playerScores[i], graphics, 80, 20 + (i * 10));
            }
            // Placed two text heights above the bottom, e.g. screen height 320 and text height 12
            // gives y = 296.
            textRenderer.drawText("Your rank: " + playerRank, graphics, Game.screenWidth / 2 - textRenderer.measureWidth("Your rank: " + playerRank) / 2, Game.screenHeight - (textRenderer.getHeight() << 1));
        }
    }

    public final void keyPressed(int keyCode) {
        // 101: left soft key (retry / back), 102: right soft key
        if (keyCode == 101) {
            // Only on the retry prompt does the left key restart the fetch; while loading or
            // showing scores it closes the screen.
            if (showingRetryPrompt) {
                game.playClickSound();
                startScoreFetch();
            } else {
                game.playClickSound();
                game.closeHighScores();
            }
        } else if (keyCode == 102) {
            if (showingRetryPrompt) {
                game.playClickSound();
                game.closeHighScores();
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void handleKey(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
        if (loading || showingScores) {
            // The hit area is the left 65 pixels of a bottom strip twice the icon's height, e.g. a
            // 20-pixel icon on a 320-pixel screen accepts y >= 280.
            if (x <= 65 && y >= Game.screenHeight - (backIcon.getHeight() << 1)) {
                game.playClickSound();
                game.closeHighScores();
            }
        } else if (showingRetryPrompt) {
            // Each button's hit area is 1.5 times its image size from its corner, e.g. a 40 by 20
            // yes image accepts x <= 60 and y >= 290 on a 320-pixel screen. Taps are routed
            // through keyPressed so touch and soft keys share one path.
            if (x <= yesImage.getWidth() * 3 / 2 && y >= Game.screenHeight - yesImage.getHeight() * 3 / 2) {
                keyPressed(101);
            } else if (x >= Game.screenWidth - noImage.getWidth() * 3 / 2 && y >= Game.screenHeight - noImage.getHeight() * 3 / 2) {
                keyPressed(102);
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
     * Closes the screen in every state, including while a fetch is still running.
     */
    public final void onBackKey() {
        game.playClickSound();
        game.closeHighScores();
    }

    /**
     * run checks playerNames for null, so a fetch that finishes after stop skips parsing.
     */
    public final void stop() {
        playerNames = null;
        playerScores = null;
        noImage = null;
        yesImage = null;
        retryTextImage = null;
        backIcon = null;
    }

    private void startScoreFetch() {
        // The flags are reset before the thread starts so paint shows "Loading" at once; each call
        // starts a new thread.
        showingRetryPrompt = false;
        showingScores = false;
        loading = true;
        Thread fetchThread = new Thread(this);
        fetchThread.start();
    }

    public final void run() {
        String serverUrl = "http://scores.example/scores/MotoRacing3D2.php";
        String uuid = SettingsStore.get("UUID");
        String playerName = Game.topName;
        String playerScore = SettingsStore.get("topScore");
        // This call runs on the fetch thread, so waiting on the network does not block painting or
        // input; a null reply leads to the retry prompt.
        String scoreResponse = Dialogs.fetchScores(serverUrl, uuid, playerName, playerScore);
        
        // Process the score response
        if (playerNames != null) {
            try {
                if (scoreResponse != null) {
                    int startIndex = 0;
                    // The reply must hold name|score| pairs for all 30 entries and then rank|,
                    // e.g. "AL|900|BO|850|...|7|". If a delimiter is missing, indexOf returns -1,
                    // substring throws, and the catch below shows the retry prompt. Entries parsed
                    // before the failure stay in the arrays.
                    for (int i = 0; i < 30; i++) {
                        // Parse player name
                        playerNames[i] = scoreResponse.substring(startIndex, scoreResponse.indexOf("|", startIndex));
                        // Moves one past the delimiter so the next field starts after the pipe.
                        startIndex = scoreResponse.indexOf("|", startIndex) + 1;
                        
                        // Parse player score
                        int nextIndex = scoreResponse.indexOf("|", startIndex);
                        playerScores[i] = scoreResponse.substring(startIndex, nextIndex);
                        startIndex = nextIndex + 1;
                    }
                    
                    // Parse player rank
                    int rankEndIndex = scoreResponse.indexOf("|", startIndex);
                    playerRank = scoreResponse.substring(startIndex, rankEndIndex);
                } else {
                    // Show retry option if no score data was returned
                    showingRetryPrompt = true;
                    loading = false;
                    showingScores = false;
                }
            } catch (Exception e) {
                // Show retry option in case of error
                showingRetryPrompt = true;
                loading = false;
                showingScores = false;
            }
        }
        
        // Update display state if successful
        if (!showingRetryPrompt) {
            showingScores = true;
            loading = false;
            showingRetryPrompt = false;
        }
    }
}
