/*
 * Runs the game's main menu together with its bike-shop, store and help sub-views, all on one
 * screen and switched by boolean flags. Touches go to pointerPressed, which rescales them to a
 * fixed 240x400 layout and tests hit areas in a fixed order. On devices without touch, keys move a
 * cursor that update advances and paint draws, and the fire keys then reuse pointerPressed at the
 * cursor; inside the bike shop the keys step through bikes directly. Paint reads the same flags to
 * pick the view and loads the bike-shop and store images only when first needed. The looping menu
 * music is a shared static clip whose on/off state is mirrored into Game.volume, and stop saves
 * that state.
 */
package unnamed;

import com.renderedideas.game.Dialogs;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.SettingsStore;
import com.renderedideas.game.SoundClip;

import javax.microedition.lcdui.Graphics;

final class BikeShopMenu extends InputScreen {

    private Game game;
    
    private GameImage menuBackground;
    private GameImage bikeShopOverlay,storeBackground, backButton, helpImage, deactivateImage, selectorImage, 
            purchasedImage,bikeImage1,bikeImage2,bikeImage3,bikeImage4, coinIcon = null;
    
    /**
     * Once true, paint, keyPressed and pointerPressed return at once; it is set just before
     * handing control to the race or the high-score screen.
     */
    private boolean leaving;
    private boolean backPressed;
    private boolean musicOn;

    private boolean helpOpen;
    private boolean storeOpen;
    /**
     * The main-menu bottom buttons, the exit area and the shop and store entry areas respond only
     * while this is true; paint sets it back to true for the plain menu and clears it for each
     * sub-view.
     */
    private boolean buttonsEnabled;
    private GameImage currentBikeImage = null;
    /**
     * dialogShown is set after a message dialog so the next paint restarts the music; bikeShopOpen
     * is static, so it is reset in the constructor to keep a new menu from opening straight into
     * the shop.
     */
    static boolean dialogShown, bikeShopOpen;
    static SoundClip menuMusic;
    private Thread musicThread;
    /**
     * Bike index from 1 to 4; every step up or down checks the bound first, so the value never
     * leaves that range.
     */
    private int selectedBike = 1;
    private GameImage bikeShopBackground;
    private BitmapFont textRenderer;
    private int cursorX,  cursorY;
    /**
     * 0 means still, 1 left, 2 right, 3 up, 4 down; it holds from key press to key release, so the
     * cursor keeps moving on each update while a key is held.
     */
    private int scrollDirection;

    public BikeShopMenu(Game game) {
        this.game = game;
        bikeShopOpen = false;
        storeOpen = false;
        helpOpen = false;
        musicOn = false;
        backPressed = false;
        leaving = false;
        // A saved volume of exactly 0 counts as music off, and any other value counts as on.
        if (Game.volume != 0) {
            musicOn = true;
        } else {
            musicOn = false;
        }
        menuBackground = new GameImage("/menu.png");
        if (Game.accelerometerAvailable) {
            helpImage = new GameImage("/help.png");
        } else {
            helpImage = new GameImage("/help_keys.png");
        }
        backButton = new GameImage("/back_button.png");
        deactivateImage = new GameImage("/deactivate.png");
        selectorImage = new GameImage("/selector.png");
        purchasedImage = new GameImage("/purchased.png");
        bikeShopBackground = new GameImage("/BikeShop/BS.png");

        coinIcon = new GameImage("/coinIcon.png");
        buttonsEnabled = true;
        textRenderer = new BitmapFont();
        scrollDirection = 0;

        dialogShown = false;

        // The static clip is reused if an earlier menu created it, so only the first menu builds a
        // new SoundClip.
        if (Game.volume != 0) {
            if (menuMusic != null) {
                menuMusic.load();
            } else {
                menuMusic = new SoundClip("/audio/menu", -1);
            }
            musicThread = menuMusic.playLooped();

        }
        // The cursor starts at the screen centre, in raw screen pixels, the same units
        // pointerPressed later rescales.
        cursorX = Game.screenWidth / 2;
        cursorY = Game.screenHeight / 2;
    }

    public final void update() {
        // Each update moves the cursor by one fiftieth of the screen dimension; on a
        // 240-pixel-wide screen that is 4 pixels per update.
        switch (scrollDirection) {
            case 1:
                cursorX -= Game.screenWidth / 50;
                break;
            case 2:
                cursorX += Game.screenWidth / 50;
                break;
            case 3:
                cursorY -= Game.screenHeight / 50;
                break;
            case 4:
                cursorY += Game.screenHeight / 50;
                break;
        }
        // Clamping keeps the cursor within 0 to the screen size inclusive, so a held key stops at
        // the edge.
        if (cursorX > Game.screenWidth) {
            cursorX = Game.screenWidth;
        } else if (cursorX < 0) {
            cursorX = 0;
        }
        if (cursorY > Game.screenHeight) {
            cursorY = Game.screenHeight;
        } else if (cursorY < 0) {
            cursorY = 0;
        }
    }

    public final void paint(Graphics g) {
        if (leaving) {
            return;
        }
        // Restart the menu music after a dialog
        if (dialogShown) {
            dialogShown = false;
            // The music restarts only if it was on before the dialog; a player who turned it off
            // keeps it off.
            if (musicOn) {
                game.playClickSound();
                musicOn = true;
                if (menuMusic != null) {
                    menuMusic.load();
                } else {
                    menuMusic = new SoundClip("/audio/menu", -1);
                }
                musicThread = menuMusic.playLooped();
                Game.volume = 100;
            }
        }

        if (bikeShopOpen) {
            // bikeImage1 acts as the marker that the four bike images are loaded; the store images
            // are dropped first, so only one sub-view's images are held at a time.
            if (bikeImage1 == null) {
                storeBackground = null;
                bikeShopOverlay = null;
                bikeImage1 = new GameImage("/BikeShop/1.png");
                bikeImage2 = new GameImage("/BikeShop/2.png");
                bikeImage3 = new GameImage("/BikeShop/3.png");
                bikeImage4 = new GameImage("/BikeShop/4.png");
                currentBikeImage = bikeImage4;
            }
            GameImage.drawImage(g, bikeShopBackground, 0, 0);
            textRenderer.drawText("" + Game.totalCoins, g, Game.screenWidth / 8, (Game.screenHeight / 35) - 1);
            int x = 0;

            // Only bike 1 is shifted right by a sixth of the screen width; the other bikes are
            // drawn from x = 0. The label under each locked bike shows its price, and owned bikes
            // show START.
            switch (selectedBike) {
                case 1:
                    currentBikeImage = bikeImage1;
                    x = Game.screenWidth / 6;
                    textRenderer.drawText("Basic Bike", g, Game.screenWidth / 2 - textRenderer.measureWidth("Basic Bike") / 2, Game.screenHeight / 4);
                    textRenderer.drawText("START", g, Game.screenWidth / 2 - textRenderer.measureWidth("Start") / 2, (6 * Game.screenHeight / 7) + 3);
                    break;
                case 2:
                    currentBikeImage = bikeImage2;
                    textRenderer.drawText("Fast Bike", g, Game.screenWidth / 2 - textRenderer.measureWidth("Fast Bike") / 2, Game.screenHeight / 4);
                    if (Game.bike2Bought) {
                        textRenderer.drawText("START", g, Game.screenWidth / 2 - textRenderer.measureWidth("Start") / 2, (6 * Game.screenHeight / 7) + 3);
                    } else {
                        textRenderer.drawText("2000", g, Game.screenWidth / 2 - textRenderer.measureWidth("2000") / 2, (6 * Game.screenHeight / 7) + 3);
                    }
                    break;
                case 3:
                    currentBikeImage = bikeImage3;
                    textRenderer.drawText("3 Extra Helmets", g, Game.screenWidth / 2 - textRenderer.measureWidth("3 Extra Helmets") / 2, Game.screenHeight / 4);
                    if (Game.bike3Bought) {
                        textRenderer.drawText("START", g, Game.screenWidth / 2 - textRenderer.measureWidth("Start") / 2, (6 * Game.screenHeight / 7) + 3);
                    } else {
                        textRenderer.drawText("3000", g, Game.screenWidth / 2 - textRenderer.measureWidth("3000") / 2, (6 * Game.screenHeight / 7) + 3);
                    }
                    break;
                case 4:
                    currentBikeImage = bikeImage4;
                    textRenderer.drawText("Faster Nitro fill", g, Game.screenWidth / 2 - textRenderer.measureWidth("Faster Nitro Fill") / 2, Game.screenHeight / 4);
                    if (Game.bike4Bought) {
                        textRenderer.drawText("START", g, Game.screenWidth / 2 - textRenderer.measureWidth("Start") / 2, (6 * Game.screenHeight / 7) + 3);
                    } else {
                        textRenderer.drawText("5000", g, Game.screenWidth / 2 - textRenderer.measureWidth("2000") / 2, (6 * Game.screenHeight / 7) + 3);
                    }
                    break;
            }
            GameImage.drawImage(g, currentBikeImage, x, 55);
            return;
        }
        // The plain menu is always drawn first, so the store, help and back views paint over it.
        GameImage.drawImage(g, menuBackground, 0, 0);
        buttonsEnabled = true;
        if (!musicOn) {
            GameImage.drawImage(g, deactivateImage, 51, 145);
        }
        // backPressed is set after the level screen was started from here; while it holds, only
        // the back button is drawn, and the store image is freed.
        if (backPressed) {
            storeBackground = null;
            buttonsEnabled = false;
            GameImage.drawImage(g, backButton, 0, Game.screenHeight - backButton.getHeight());
        } else if (storeOpen) {

            // The store image is loaded on first entry and freed again by the back view or by
            // opening the bike shop.
            if (storeBackground == null) {
                bikeShopOverlay = null;
                storeBackground = new GameImage("/store.png");
            }

            GameImage.drawImage(g, storeBackground, 0, 0);

            textRenderer.drawText("5000", g, 17, 57);
            textRenderer.drawText("2000", g, 17, 95);
            textRenderer.drawText("500", g, 17, 133);
            buttonsEnabled = false;

            // Both positions are measured from the right edge. On a 240-pixel screen with a
            // 30-pixel coin count, the text starts at 240 - 30 - 24 = 186, and the icon starts 40
            // pixels further left, at 146.
            GameImage.drawImage(g, coinIcon, Game.screenWidth - textRenderer.measureWidth("" + Game.totalCoins) - (Game.screenWidth * 10) / 100 - (Game.screenWidth * 1) / 6, Game.screenHeight * 1 / 100);
            textRenderer.drawText("" + Game.totalCoins, g, Game.screenWidth - textRenderer.measureWidth("" + Game.totalCoins) - (Game.screenWidth * 10) / 100, Game.screenHeight / 50);

            // The purchased marks cover the rows that pointerPressed no longer lets the player buy
            // again.
            if (Game.item2Bought) {
                GameImage.drawImage(g, purchasedImage, Game.screenWidth / 3, 9 * Game.screenHeight / 30 - 10);
            }
            if (Game.item3Bought) {
                GameImage.drawImage(g, purchasedImage, Game.screenWidth / 3, 6 * Game.screenHeight / 11 - 10);
            }

        } else if (helpOpen) {
            GameImage.drawImage(g, helpImage, 0, 0);
            buttonsEnabled = false;
            GameImage.drawImage(g, backButton, 0, Game.screenHeight - backButton.getHeight());
        }
        // The cursor appears only on devices without touch, and it is hidden on the back and help
        // views.
        if (!GameMIDlet.instance.isTouchSupported()&& !backPressed && !helpOpen) {GameImage.drawImage(g, selectorImage, cursorX, cursorY);
        }
    }

    public final void keyPressed(int keyCode) {
        if (leaving) {
            return;
        }

        System.out.println(cursorX + "  " + cursorY);
        // Key 101 closes whichever sub-view is open and returns to the plain menu.
        if (keyCode == 101) {
            if (bikeShopOpen || backPressed || helpOpen || storeOpen) {
                bikeShopOpen = false;
                storeOpen = false;
                helpOpen = false;
                backPressed = false;
            }
            if (storeOpen) {
                storeOpen = false;
                return;
            }
            return;
        } else if ((keyCode == 102 || keyCode == 103) && bikeShopOpen) {
            if ((Game.bike2Bought && selectedBike == 2) || (Game.bike3Bought && selectedBike == 3) || (Game.bike4Bought && selectedBike == 4) || selectedBike == 1) {
                System.out.println(selectedBike + "is the bikeScroll!!!!!!!!");
                Game.defaultBikeId = "bike" + selectedBike;
                leaving = true;
                game.startRace();
                return;
            }

            Game.buyBike(selectedBike);
        } else if ((keyCode == 115 || keyCode == 117) && bikeShopOpen) {
            if (selectedBike != 4) {
                selectedBike++;
            }
        } else if ((keyCode == 114 || keyCode == 116) && bikeShopOpen) {
            if (selectedBike != 1) {
                selectedBike--;
            }
        } else if (keyCode == 116) {
            scrollDirection = 1;
        } else if (keyCode == 117) {
            scrollDirection = 2;
        } else if (keyCode == 114) {
            scrollDirection = 3;
        } else if (keyCode == 115) {
            scrollDirection = 4;
        } else if (keyCode == 102 || keyCode == 103) {
            pointerPressed(cursorX, cursorY);
        }
    }

    public final void keyReleased(int keyCode) {
        // Releasing any direction key stops the cursor, even if another direction key is still
        // held.
        if (keyCode == 116 || keyCode == 117 || keyCode == 114 || keyCode == 115) {
            scrollDirection = 0;
        }
    }

    public final void pointerPressed(int x, int y) {
        if (leaving) {
            return;
        }
        // Scale to the 240x400 layout the hit areas are defined in
        y = (y * 400) / 160;
        // For example, a raw touch at (64, 80) becomes (120, 200) in the layout; the bottom bar at
        // y >= 350 begins at a raw y of 140.
        x = (x * 240) / 128;

        System.out.println(x + " " + y);
        if (bikeShopOpen) {

            // The left and right strips step through bikes; the middle area races or buys, with
            // the same rule as the fire keys.
            if (x <= 47 && y >= 146 && y <= 288) {
                if (selectedBike != 1) {
                    selectedBike--;
                }
                return;
            } else if (x >= 183 && y >= 146 && y <= 288) {
                if (selectedBike != 4) {
                    selectedBike++;
                }
                return;
            } 
            else if (x >= (61) && x <= (173) && y >= 121 && y <= 370) {
                if ((Game.bike2Bought && selectedBike == 2) || (Game.bike3Bought && selectedBike == 3) || (Game.bike4Bought && selectedBike == 4) || selectedBike == 1) {
                    System.out.println(selectedBike + "is the bikeScroll!!!!!!!!");
                    Game.defaultBikeId = "bike" + selectedBike;
                    leaving = true;
                    game.startRace();
                    return;
                }
                Game.buyBike(selectedBike);
                return;
            } else if (x >= 0 && x <= 240 / 6 && y >= 360) {
                bikeShopOpen = false;
                storeOpen = false;
                helpOpen = false;
                backPressed = false;
                System.out.println("Pressed to main menu!!!!!!");
            }
            return;
        } else if (storeOpen) {

            // The store has three rows tested by height alone. Rows 2 and 3 are ignored once
            // bought, and row 4 shows a dialog instead, so the next paint restarts the music.
            if (y >= 103 && y <= 153 && !Game.item2Bought)
            {
                Game.buyItem(2);
                scrollDirection = 0;
            } else if (y >= 193 && y <= 248 && !Game.item3Bought)
            {
                Game.buyItem(3);
                scrollDirection = 0;
            } else if (y >= 287 && y <= 343) // buy helmet
            {
                if (Game.item4Bought) {
                    Dialogs.showMessage("Already Purchased", "You can only wear a single helmet!");
                    dialogShown = true;

                } else {
                    Game.buyItem(4);
                }
                scrollDirection = 0;
            } else if (x <= 50 && y >= 350) {//pressed to main menu
                game.playClickSound();
                storeOpen = false;
                helpOpen = false;
                backPressed = false;
                scrollDirection = 0;
            }
            // The movement is reset on every exit from the store branch, so a direction held on
            // entry does not carry over.
            scrollDirection = 0;
            return;
        } else if (x >= 200 && y <= 40 && buttonsEnabled) {
            // Exit Button
            game.playClickSound();
            game.showExitScreen();
            return;
        } else if ((backPressed || helpOpen || storeOpen) && x <= 50 && y >= 350) {
            game.playClickSound();
            storeOpen = false;
            helpOpen = false;
            backPressed = false;
            buttonsEnabled = true;
            return;
        } else if (x <= 43 && y >= 350 && buttonsEnabled) {
            game.playClickSound();
            game.startLevelScreen();
            backPressed = true;
            buttonsEnabled = false;
            return;
        } else if (x >= 43 && x <= 81 && y >= 350 && buttonsEnabled) {
            game.playClickSound();
            helpOpen = true;
            buttonsEnabled = false;
            return;
        } else if (x >= 81 && x <= 118 && y >= 350 && buttonsEnabled) {
            if (musicOn) {
                musicOn = false;
                menuMusic.pause();
                menuMusic.release();
                Game.volume = 0;
                return;
            } else {
                game.playClickSound();
                musicOn = true;
                if (menuMusic != null) {
                    menuMusic.load();
                } else {
                    menuMusic = new SoundClip("/audio/menu", -1);
                }
                musicThread = menuMusic.playLooped();

                Game.volume = 100;
                return;
            }
        } else if (x >= 118 && x <= 156 && y >= 350 && buttonsEnabled) {
            game.playClickSound();
            Dialogs.openUrl("http://developer.example/fb/facebook.php");
            return;
        } else if (x >= 156 && x <= 194 && y >= 350 && buttonsEnabled) {
            game.playClickSound();
            GameMIDlet.instance.showFeedbackForm();
            return;
        } else if (x >= 194 && y >= 350 && buttonsEnabled) {
            game.playClickSound();
            leaving = true;
            game.showHighScores();
            return;
        } else if (x >= 11 && x <= 67 && y >= 150 && y <= 259 && buttonsEnabled) {
            game.playClickSound();
            bikeShopOpen = true;
            return;
        } else if (x >= 11 && x <= 67 && y >= 274 && y <= 330 && buttonsEnabled) {
            game.playClickSound();
            helpOpen = false;
            backPressed = false;
            storeOpen = true;
        }

        return;
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * Pausing stops the clip only when the music is on, and nothing restarts it on resume.
     */
    public final void pause() {
        if (menuMusic != null && Game.volume != 0) {
            menuMusic.pause();
        }
    }

    public final void resume() {
        return;
    }

    /**
     * The back key closes an open help, store or back view; otherwise it goes to the exit screen.
     * The bike-shop flag is left untouched here.
     */
    public final void onBackKey() {
        if (backPressed || helpOpen || storeOpen) {
            helpOpen = false;
            backPressed = false;
            storeOpen = false;
            return;
        }
        game.playClickSound();
        game.showExitScreen();
    }

    public final void stop() {
        
        // Game.volume is set from musicOn before saving, so the stored value is always 100 or 0.
        if (musicOn) {
            Game.volume = 100;
        } else {
            Game.volume = 0;
        }
        
        
        // The music is stopped and released, and its thread interrupted, before the screen is
        // left.
        if (menuMusic != null) {
            menuMusic.pause();
            menuMusic.release();
        }
        if (musicThread != null) {
            musicThread.interrupt();
        }
        // The images are released so the next screen does not keep them loaded; the coin icon and
        // the font are kept.
        purchasedImage=null;
        selectorImage = null;
        deactivateImage = null;
        helpImage = null;
        backButton = null;
        storeBackground = null;
        bikeShopOverlay = null;
        menuBackground = null;
        bikeImage4=null;
        bikeImage3=null;
        bikeImage2 = null;
        bikeImage1=null;
        bikeShopBackground=null;
        // The volume is stored as text under "volume", to be read back when the game next starts.
        SettingsStore.put("volume", "" + Game.volume);
    }

    public final void handleKey(int keyCode) {
    }
}
