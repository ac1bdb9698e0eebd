/*
 * Owns game-wide state and the active screen: every update, paint, pointer, key, pause and back
 * event is forwarded to the static `currentCanvas`, or logged when it is null. The constructor
 * sets defaults, and `init` writes those defaults to SettingsStore on first launch, reads every
 * persisted value back, sets up the click sound and the accelerometer, and opens the title screen.
 * Screen changes replace `currentCanvas`, then stop and drop the screen they leave. Shop purchases
 * take two steps: `buyItem` or `buyBike` records a selection and shows a confirmation, and
 * `onConfirm` later applies it, or switches to low graphics when a slowdown was reported.
 */
package unnamed;

import com.renderedideas.game.Dialogs;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.SceneObject;
import com.renderedideas.game.SettingsStore;
import com.renderedideas.game.SoundClip;

import javax.microedition.lcdui.Graphics;

public final class Game {

    public static Game instance;
    /**
     * Only `steer` and `scale` from `setSteering` are stored; its other arguments are not kept.
     */
    static double steering;
    static double steeringScale = 20.0;
    public static boolean accelerometerAvailable = false;
    private static boolean accelerometerStarted = false;
    /**
     * A value of 0 silences `playClickSound`; `showMenu(false)` sets and saves 0.
     */
    static int volume;
    private static int unlockedLevels;
    static int topScore = 0;
    public static String topName;
    static int screenWidth;
    static int screenHeight;
    public boolean showHelp = false;
    public boolean slowDevice;
    /**
     * Frame counters for `checkPerformance`; `fastFrames` is pinned at -1 once 75 fast frames have
     * been counted.
     */
    private int slowFrames = 0;
    private int fastFrames = 0;
    /**
     * The click sound is loaded only when this reaches 6 or more and the platform reports mixing
     * support.
     */
    int audioLevel = 3;
    boolean supportsMixing = false;
    boolean fastScroll;
    public static int loadingProgress = 0;
    public static String[] tips = {
        "Tip: Try to pass through the small gaps", "Tip: Collect coins for exciting stuff",
        "Tip: Rate this game 5 stars for more cool games", "Like us on facebook: www.studio.example",
        "Tip: Swipe up/press 9 to speed up", "Tip: Collect magnets to attract coins",
        "Tip: Keep an eye on other vehicles' back light", "Tip: wheelie to hit cars and get coins",
        "Tip: Hit more cars to get achievements"
    };
    /**
     * Selects which entry of `tips` the help screen draws.
     */
    public static int tipIndex = 0;
    public static int totalCoins;

    /**
     * Holds -1 when the last `buyItem` was unaffordable, and `onConfirm` reads that as a request
     * to buy coins.
     */
    private static int selectedItem;
    private static int selectedBike;
    private static boolean item1Bought;
    public static boolean item2Bought;
    public static boolean item3Bought;
    public static boolean item4Bought;
    public static boolean bike2Bought;
    public static boolean bike3Bought;
    public static boolean bike4Bought;
    private boolean adsDisabled = false;
    private InputScreen titleCanvas;
    public static InputScreen menuCanvas;
    private InputScreen gameCanvas;
    private InputScreen highScoreCanvas;
    private InputScreen exitCanvas;
    private InputScreen levelCanvas;

    /**
     * Target of all event forwarding; it is null while a race screen is being built, so calls made
     * in that window only log.
     */
    public static InputScreen currentCanvas;
   private SoundClip clickSound;
    GameImage helpImage;
  
    private boolean lowPerfWarned = false;
    private boolean lowPerfDetected = false;
    BitmapFont textRenderer = new BitmapFont();
    public static String defaultBikeId = "bike1";
	/**
	 * Set once SettingsStore holds a "UUID"; until then each press feeds `recordTouch`.
	 */
	private boolean uuidSet ;
	private String touchBuffer;
	private String deviceUuid;
	private static boolean firstRun ;
   
    public Game() {
    	
        volume = 100;
        instance = this;
        unlockedLevels = 1;
        topScore = 0;
        topName = "Player";
        showHelp = false;
        steering = 0;
        slowFrames = 0;
        fastFrames = 0;
        loadingProgress = 0;
        tipIndex = 0;
        totalCoins = 200;
        bike4Bought=bike3Bought=bike2Bought=item4Bought=item3Bought=item2Bought= item1Bought= false;
        // An id saved by an earlier run turns off touch recording for this one.
        if (SettingsStore.get("UUID") != null) {
			uuidSet =true;
		} else {
			uuidSet = false;
		}
        
        // While this is true, the first call to `recordTouch` generates and stores an id, whatever
        // the buffer length.
        Game.firstRun = true;
        touchBuffer ="";
    }

    /**
     * Must run before any screen is used, since it creates the title screen and sets
     * `currentCanvas`.
     */
    public final void init() {
        Dialogs.setFrameRate(25);
        Dialogs.setTickRate(25);
        screenWidth = GameMIDlet.instance.getWidth();
        screenHeight = GameMIDlet.instance.getHeight();
        // "totalHelmets" serves as the marker for first launch; when it is missing, every default
        // is written so that the `parseInt` and `equals` reads below find a value.
        if (SettingsStore.get("totalHelmets") == null) {
            SettingsStore.put("volume", volume + "");
            SettingsStore.put("unlockedLevels", unlockedLevels + "");
            SettingsStore.put("topName", topName + "");
            SettingsStore.put("topScore", topScore + "");
            SettingsStore.put("slowDevice", "false");
            SettingsStore.put("totalCoins", totalCoins + "");
            SettingsStore.put("item1Purchased", item1Bought + "");
            SettingsStore.put("item2Purchased", item2Bought + "");
            SettingsStore.put("item3Purchased", item3Bought + "");
            SettingsStore.put("item4Purchased", item4Bought + "");
            SettingsStore.put("bike2Purchased", bike2Bought + "");
            SettingsStore.put("bike3Purchased", bike3Bought + "");
            SettingsStore.put("bike4Purchased", bike4Bought + "");
            SettingsStore.put("totalHelmets", "0");

        }
        unlockedLevels = Integer.parseInt(SettingsStore.get("unlockedLevels"));
        topName = SettingsStore.get("topName");
        topScore = Integer.parseInt(SettingsStore.get("topScore"));
        slowDevice = SettingsStore.get("slowDevice").equals("true");
        totalCoins = Integer.parseInt(SettingsStore.get("totalCoins"));
        item1Bought = SettingsStore.get("item1Purchased").equals("true");
        item2Bought = SettingsStore.get("item2Purchased").equals("true");
        item3Bought = SettingsStore.get("item3Purchased").equals("true");
        item4Bought = SettingsStore.get("item4Purchased").equals("true");
        bike2Bought = SettingsStore.get("bike2Purchased").equals("true");
        bike3Bought = SettingsStore.get("bike3Purchased").equals("true");
        bike4Bought = SettingsStore.get("bike4Purchased").equals("true");
        audioLevel = SoundClip.getAudioLevel();
        String mixing;
        // The MMAPI `supports.mixing` property is compared case-insensitively and ignoring
        // surrounding spaces; if it is absent, mixing is treated as unsupported.
        if ((mixing = System.getProperty("supports.mixing")) != null) {
            supportsMixing = mixing.trim().toLowerCase().equals("true");
        } else {
            supportsMixing = false;
        }
        if (audioLevel >= 6) {
            if (supportsMixing) {
                clickSound = new SoundClip("/audio/click", 1);
            }
        }

        new BitmapFont();
        new ResourceLoader();
        titleCanvas = new TitleScreen(this);
        currentCanvas = titleCanvas;
        accelerometerAvailable = GameMIDlet.instance.isAccelerometerAvailable();
        // The static flag keeps the accelerometer from being started again if `init` runs more
        // than once.
        if (accelerometerAvailable && !accelerometerStarted) {
            GameMIDlet.instance.startAccelerometer();
            accelerometerStarted = true;
        }
    }

    public static void update() {
        try {
            if (currentCanvas != null) {
                currentCanvas.update();
            } else {
                System.out.println("Game.update:->currentCanvas null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While `showHelp` is set, a help image and loading bar replace the current screen, and the
     * help image is loaded once, in accelerometer or key form. Exceptions are printed, so a
     * failing frame skips drawing without ending the loop.
     */
    public final void paint(Graphics g) {
        try {
            if (showHelp) {
                if (helpImage == null) {
                    if (accelerometerAvailable) {
                        helpImage = new GameImage("help");
                    } else {
                        helpImage = new GameImage("help_keys");
                    }
                }
                GameImage.drawImage(g, helpImage, 0, 0);
                // The bar is two thirds of the screen wide. On a 240-pixel screen at 50% progress
                // it is 160 wide, with a yellow fill of (158*50)/100 = 79 pixels inside a 1-pixel
                // red border.
                int barWdth = (2 * screenWidth) / 3;
                int barHgth = screenHeight / 50;
                GameImage.fillRect(g, screenWidth / 2 - (barWdth / 2), screenHeight / 20, barWdth, barHgth, 211, 52, 39);
                GameImage.fillRect(g, screenWidth / 2 - (barWdth / 2) + 1, screenHeight / 20 + 1, ((barWdth - 2) * ((loadingProgress)) / 100), barHgth - 2, 251, 214, 11);
                // Tips wider than the screen are split into two lines at a space
                if (textRenderer.measureWidth(tips[tipIndex]) > screenWidth) {
                    int fnshIndex = tips[tipIndex].length();
                    while (true) {
                        // The search goes backwards from `fnshIndex`; decrementing after a space
                        // whose prefix is too long makes the next search start before that space.
                        fnshIndex = tips[tipIndex].lastIndexOf(' ', fnshIndex);
                        if (textRenderer.measureWidth(tips[tipIndex].substring(0, fnshIndex)) < screenWidth) {
                            break;
                        } else {
                            fnshIndex--;
                        }
                    }
                    textRenderer.drawText(tips[tipIndex].substring(0, fnshIndex), g, (2 * screenWidth / 100), screenHeight - screenHeight / 9 + barHgth);
                    // The second line starts just after the split space, so that space is drawn on
                    // neither line.
                    textRenderer.drawText(tips[tipIndex].substring(fnshIndex + 1, tips[tipIndex].length()), g, (2 * screenWidth / 100), screenHeight - screenHeight / 10 + barHgth + textRenderer.getHeight() * 5 / 4);
                } else {
                    textRenderer.drawText(tips[tipIndex], g, (2 * screenWidth / 100), screenHeight - screenHeight / 9 + barHgth);
                }
            } else {
                if (currentCanvas != null) {
                    currentCanvas.paint(g);
                } else {
                    System.out.println("Game.paint:->currentCanvas null");
                }

			}

		} catch (Exception e) {
			e.printStackTrace();
        }
    }

    /**
     * After forwarding the press, the coordinates feed the id generator until an id has been
     * saved.
     */
    public final void pointerPressed(int x, int y) {
        if (currentCanvas != null) {
            currentCanvas.pointerPressed(x, y);
        } else {
            System.out.println("Game.pointerPressed:->currentCanvas null");
        }
        if(!uuidSet){
			recordTouch(x,y);
		}

    }

    public static void pointerReleased(int x, int y) {
        if (currentCanvas != null) {
            currentCanvas.pointerReleased(x, y);
        } else {
            System.out.println("Game.pointerReleased:->currentCanvas null");
        }

    }

    public static void pointerDragged(int x, int y) {
        if (currentCanvas != null) {
            currentCanvas.pointerDragged(x, y);
        } else {
            System.out.println("Game.pointerDragged:->currentCanvas null");
        }

    }

    public static void keyPressed(int keycode) {
        if (currentCanvas != null) {
            currentCanvas.keyPressed(keycode);
        } else {
            System.out.println("Game.keyPressed:->currentCanvas null");
        }
    }

    public static void keyReleased(int keycode) {
        if (currentCanvas != null) {
            currentCanvas.keyReleased(keycode);
        } else {
            System.out.println("Game.keyReleased:->currentCanvas null");
        }

    }

    /**
     * Repeated keys are not forwarded; only a null screen is logged.
     */
    public static void keyRepeated(int keycode) {
        if (currentCanvas == null) {
            System.out.println("Game.keyRepeated:->currentCanvas null");
        }
    }

    public static void pause() {
        if (currentCanvas != null) {
            currentCanvas.pause();
        } else {
            System.out.println("Game.pause:->currentCanvas null");
        }
    }

    public static void resume() {
        if (currentCanvas != null) {
            currentCanvas.resume();
        } else {
            System.out.println("Game.resume:->currentCanvas null");
        }
    }

    public static void onBackKey() {
        if (currentCanvas != null) {
            currentCanvas.onBackKey();
        } else {
            System.out.println("Game.onBackKey:->currentCanvas null");

        }
    }

    public static void setSteering(double steer, double camY, double width, double height, double scale) {
        steering = steer;
        steeringScale = scale;
    }

    /**
     * Blank names leave the saved score unchanged. Otherwise the name is stored with '|' turned
     * into spaces and trimmed, and the saved score becomes the larger of the old score and the
     * truncated `BikeController.distance`.
     */
    public static void saveTopScore(String playerName) {
        if (playerName.trim().equals("")) {
            return;
        }
        topName = playerName;
        topName = topName.replace('|', ' ');
        topName = topName.trim();
        SettingsStore.put("topName", topName);
        topScore = Math.max(topScore, (int) BikeController.distance);
        SettingsStore.put("topScore", String.valueOf(topScore));

    }
    /**
     * Sends the score to an external feed by opening a URL through Dialogs.
     */
    public static void postScore(int score)
	{
       
            String url = "http://scores.example/fbPost/car3d_score_feed.php?id=YOUR_APP_ID&value=" + score + "&user=YOUR_USER_KEY";
            Dialogs.openUrl(url);
        
    }

    /**
     * When ads are active, the exit dialog replaces the menu, which is stopped and dropped, so
     * `menuCanvas` must be non-null here; otherwise the MIDlet exits at once.
     */
    public final void showExitScreen() {
        if (SceneObject.adsEnabled && !SceneObject.adNetwork.equals("noAd")) {
            exitCanvas = new ExitDialog(this);
            currentCanvas = exitCanvas;
            menuCanvas.stop();
            menuCanvas = null;
        } else {
            GameMIDlet.instance.exit();
        }
    }

    public final void playClickSound() {
        //Sound , if on
        if (volume != 0) {
            
             if (clickSound != null) {
                clickSound.play();
            
            }
        }
    }

  

    /**
     * Works only before any warning and while not in low graphics, and only while the race screen
     * is current with state 401. Frames under 40 fps add to `slowFrames`, and the 75th such frame
     * shows the low-graphics prompt once. Frames from 40 to 89 fps, before the latch, lower
     * `slowFrames` and raise `fastFrames`; faster frames lower both. Because `slowFrames` has no
     * floor, a fast stretch delays the warning.
     */
    public final void checkPerformance(int fps) {
    	
        if (!lowPerfWarned && !slowDevice) {
            if (currentCanvas == gameCanvas && gameCanvas != null && ((RaceScreen) gameCanvas).state == 401) {
                if (fps < 40) {
                    slowFrames++;
                    if (slowFrames == 75) {
                        lowPerfDetected = true;
                        lowPerfWarned = true;
                        Dialogs.showConfirm("Low performance detected", "This game is running slow on your device. " + "Do you want to turn on low graphics mode?"
                                + " Some features will be disabled to boost performance.");
                    }
                } else if (fastFrames != -1 && fps < 90) {
                    slowFrames--;
                    fastFrames++;
                    // When 75 fast frames are reached, `fastFrames` is pinned at -1 so this branch
                    // never runs again, and the race screen's `bindFlags` are cleared.
                    if (fastFrames == 75) {
                        fastFrames = -1;
                        ((RaceScreen) gameCanvas).bindFlags = 0;

                    }
                } else {
                    slowFrames--;
                    if (fastFrames != -1) {
                        fastFrames--;
                    }
                }
            }
        }
    }

    /**
     * Passing false mutes and saves volume 0 before the menu is built. The title screen is stopped
     * and dropped, so it cannot be resumed.
     */
    public final void showMenu(boolean confirmSound) {
        if (!confirmSound) {
            volume = 0;
            SettingsStore.put("volume", volume + "");
        }
        currentCanvas = menuCanvas = new BikeShopMenu(this);
        titleCanvas.stop();
        titleCanvas = null;
        SceneObject.onEnterMenu();
    }

    /**
     * Stops the menu music and forces normal graphics before building the race.
     */
    public final void startRace() {
        if (BikeShopMenu.menuMusic != null) {
            BikeShopMenu.menuMusic.stop();
        }
        slowDevice = false;
        loadRace();
    }

    /**
     * `currentCanvas` stays null while the RaceScreen is built behind the loading dialog, so
     * events in that window only log. The menu is stopped afterwards, so `menuCanvas` must be
     * non-null.
     */
    private void loadRace() {
        Dialogs.showLoading(1000);
        currentCanvas = null;
        gameCanvas = new RaceScreen(this);
        if (BikeShopMenu.menuMusic != null) {
            BikeShopMenu.menuMusic.stop();
        }
        Dialogs.hideLoading();
        currentCanvas = gameCanvas;
        menuCanvas.stop();
        menuCanvas = null;
        SceneObject.onEnterGame();
        if (BikeShopMenu.menuMusic != null) {
            BikeShopMenu.menuMusic.stop();
        }
    }

    /**
     * Same sequence as `loadRace`, but it keeps the current `slowDevice` setting.
     */
    public final void startLevelScreen() {
    	Dialogs.showLoading(1000);
        currentCanvas = null;
        gameCanvas = new RaceScreen(this);
        if (BikeShopMenu.menuMusic != null) {
            BikeShopMenu.menuMusic.stop();
        }
        Dialogs.hideLoading();
        currentCanvas = gameCanvas;
        menuCanvas.stop();
        menuCanvas = null;
        SceneObject.onEnterGame();
        if (BikeShopMenu.menuMusic != null) {
            BikeShopMenu.menuMusic.stop();
        }


    }

    /**
     * Replaces the menu for good; `closeHighScores` later builds a new menu when no race screen
     * exists.
     */
    public final void showHighScores() {
        highScoreCanvas = new HighScoreScreen(this);
        currentCanvas = highScoreCanvas;
        menuCanvas.stop();
        menuCanvas = null;
    }

    // Collects touch coordinates and derives the stored device id from them
    public final void recordTouch(int x, int y) {
        if(!uuidSet)
            touchBuffer += (x + "" + y + "");
		if (firstRun || (touchBuffer.length() > 13 && !uuidSet)) {
			
			deviceUuid = Dialogs.generateId(touchBuffer);
			uuidSet=true;
			
			SettingsStore.put("UUID", deviceUuid);
		} 
    }
    /**
     * Stops and drops the race screen, clears dialogs, builds a new shop menu, then asks the
     * MIDlet to show an ad.
     */
    final void returnToMenu() {
        currentCanvas = null;
        gameCanvas.stop();
        gameCanvas = null;
        Dialogs.clear();
        currentCanvas = menuCanvas = new BikeShopMenu(this);
         GameMIDlet.instance.showAd();
    }

    /**
     * Returns to a live race screen if one exists, as after `openHighScores`; otherwise it builds
     * a new menu.
     */
    final void closeHighScores() {
        if (gameCanvas != null) {
            currentCanvas = gameCanvas;
        } else {
            currentCanvas = menuCanvas = new BikeShopMenu(this);
        }
        highScoreCanvas.stop();
        highScoreCanvas = null;
    }

    /**
     * Unlike `showHighScores`, the current screen is neither stopped nor dropped, so
     * `closeHighScores` can return to it.
     */
    final void openHighScores() {
        highScoreCanvas = new HighScoreScreen(this);
        currentCanvas = highScoreCanvas;

    }

    /**
     * An unaffordable item sets `selectedItem` to -1 and shows a message; the price is checked
     * again on confirm only through that flag.
     */
    static void buyItem(int item) {
        if (itemPrice(item) > totalCoins) {
            selectedItem = -1;
            Dialogs.showMessage("Not enough coins", "You don't have enough coins. Please collect more coins to buy this item.");
            BikeShopMenu.dialogShown = true;
            return;
        }
        selectedItem = item;
        Dialogs.showConfirm("Buy?", "Do you want to buy this item for " + itemPrice(item) + "?");
        BikeShopMenu.dialogShown = true;
    }

    /**
     * Only an affordable bike is recorded and confirmed; an unaffordable one sets `selectedItem`
     * to -1 and shows a message.
     */
    static void buyBike(int bike) {
        if (bikePrice(bike) > totalCoins) {
            Dialogs.showMessage("Not enough coins", "You don't have enough coins. Please collect more coins to buy this item.");
            selectedItem = -1;
            return;
        }
        selectedBike = bike;
        Dialogs.showConfirm("Buy", "Do you want to buy this bike for " + bikePrice(bike) + "?");
        BikeShopMenu.dialogShown = true;
    }

    /**
     * Bikes 2, 3 and 4 cost 2000, 3000 and 5000; any other number also costs 5000.
     */
    private static int bikePrice(int bike) {
        switch (bike) {
            case 2:
                return 2000;
            case 3:
                return 3000;
            case 4:
                return 5000;
        }
        return 5000;
    }

    /**
     * Items 1 to 4 cost 5000, 5000, 2000 and 500; any other number, including -1, costs 0.
     */
    private static int itemPrice(int item) {
        switch (item) {
            case 1:
                return 5000;
            case 2:
                return 5000;
            case 3:
                return 2000;
            case 4:
                return 500;
        }
        return 0;
    }

    /**
     * A pending low-graphics prompt takes priority and returns early. Otherwise the purchase is
     * applied to the bike shop or the item list depending on `BikeShopMenu.bikeShopOpen`.
     */
    public final void onConfirm() {
        if (lowPerfDetected && currentCanvas == gameCanvas) {
            slowDevice = true;
            SettingsStore.put("slowDevice", "true");
            currentCanvas = null;

            gameCanvas.stop();
            gameCanvas = null;
            // The race is rebuilt from scratch after `slowDevice` is saved as true, and the screen
            // is made current only once the rebuild is done.
            gameCanvas = new RaceScreen(this);
            if (accelerometerAvailable && !accelerometerStarted) {
                GameMIDlet.instance.startAccelerometer();
                accelerometerStarted = true;
            }
            currentCanvas = gameCanvas;
            return;
        }
        // With `selectedItem` at -1 the game pauses and starts in-app purchase, then falls
        // through. Outside the bike shop, `itemPrice(-1)` is 0 and no case matches, so coins and
        // items stay the same.
        if (selectedItem == -1) {
            pause();
            SettingsStore.put("totalCoins", totalCoins+"");
            if(GameMIDlet.instance.iapProvider!=null)
            {
                GameMIDlet.instance.iapProvider.execute();
            }
        }
        if (BikeShopMenu.bikeShopOpen) {
            totalCoins -= bikePrice(selectedBike);
            SettingsStore.put("totalCoins", totalCoins + "");
            switch (selectedBike) {
                case 2:
                    bike2Bought = true;
                    SettingsStore.put("bike2Purchased", "true");
                    break;
                case 3:
                    bike3Bought = true;
                    SettingsStore.put("bike3Purchased", "true");
                    break;
                case 4:
                    bike4Bought = true;
                    SettingsStore.put("bike4Purchased", "true");
                    break;
            }

        } else {
            totalCoins -= itemPrice(selectedItem);
            SettingsStore.put("totalCoins", totalCoins + "");
            switch (selectedItem) {
                case 1:
                    item1Bought = true;
                    SettingsStore.put("item1Purchased", "true");
                    break;
                case 2:
                    item2Bought = true;
                    SettingsStore.put("item2Purchased", "true");
                    break;
                case 3:
                    item3Bought = true;
                    SettingsStore.put("item3Purchased", "true");
                    break;
                case 4:
                    item4Bought = true;
                    SettingsStore.put("item4Purchased", "true");
                    // Buying item 4 also sets the "totalHelmets" marker that `init` checks.
                    SettingsStore.put("totalHelmets", "1");
                    break;

            }
        }
        BikeShopMenu.dialogShown = true;
    }

    public final void startRaceNormal() {
        slowDevice = false;
        loadRace();
        
    }

    /**
     * Same path as `startRaceNormal`, with low graphics on.
     */
    public final void startRaceLowGraphics() {
        slowDevice = true;
        loadRace();
        
    }



}
