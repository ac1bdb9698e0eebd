/*
 * Runs a motorbike race screen as a state machine kept in state: 403 loads or reloads a run, 404
 * counts down, 401 is the live race, 402 is the pause menu, 406 is the game-over menu and 407 is
 * the revive offer, and update calls finishRun in both 405 and 406. The host calls update for
 * logic and paint for drawing. Each paint binds Graphics3D in drawBackground, lets the
 * BikeController draw the 3D scene, releases the target and then draws the 2D overlay on top.
 * Keys, swipes and touches move between states through pauseGame, resumeGame and startLoading. On
 * devices without touch, a cursor moved by the arrow keys is fed to pointerPressed as if it were a
 * tap. Much of the shared race data is static on this class, BikeController, Game and
 * TrafficManager.
 */
package unnamed;

import com.renderedideas.game.Dialogs;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.SettingsStore;
import com.renderedideas.game.SpriteFrame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

public final class RaceScreen extends InputScreen {

    /**
     * Current screen state code (401 to 407); update, paint, keyPressed and pointerPressed each
     * branch on it.
     */
    public int state;
    
    /**
     * Static, but assigned from the constructor argument, so the newest RaceScreen sets it for
     * every other user of RaceScreen.game.
     */
    public static Game game;

    /**
     * Hint flags passed to Graphics3D.bindTarget in drawBackground. In M3G, 14 combines the
     * antialias, dither and true-colour bits; slow devices use 0, meaning no hints.
     */
    public int bindFlags;

    /**
     * State saved by pauseGame just before it switches to 402; resumeGame and resume read it back.
     */
    private int previousState;
    
    /**
     * Fog overlay drawn over the 3D view at offsetY; it is only loaded in the non-slow branch of
     * loadBackgrounds.
     */
    private GameImage fogImage;

    private Light light;

    /**
     * Index into comboTexts of the praise word to show; paint clamps it to the last entry.
     */
    public static int comboIndex;

    /**
     * False for the first run; startLoading sets it, so state 403 then takes the restart path
     * instead of the first-start path.
     */
    private boolean loadingStarted;

    static BikeController bikeController;

    private GameImage pauseIcon;

    /**
     * Counts painted frames while at boost speed; taken modulo 9 to choose a speed-line frame.
     */
    private float speedLineTimer;

    /**
     * Sky background used to clear the 3D view on devices that are not slow, once
     * BikeController.ready is set.
     */
    private Background fogBackground = null;

    /**
     * Three road frames used on slow devices in place of the 3D ground; roadFrame cycles through
     * them.
     */
    private Background[] roadBackgrounds;
    private int roadFrame;

    private String[] comboTexts;

    private BitmapFont largeFontRenderer;

    private GameImage coinImage;
    private GameImage pauseMenuImage;


    private MyFont fontRenderer;

    /**
     * Painted frames left before the fog returns after a tunnel. Inside a tunnel it is held at 50,
     * and outside it counts down to 0.
     */
    private int fogDelay;
    private long lastFrameTime = 0;

    /**
     * Painted frames for which the "Helmet-1" notice is still shown.
     */
    private int helmetFrames;

    public GameImage bikeImage;
    public GameImage bikeLeftImage;
    public GameImage bikeRightImage;
    public GameImage currentBikeImage;
    private GameImage selectorImage;
    private GameImage wheelyImage;
    private GameImage nitroBar;
    /**
     * Shared M3G renderer; drawBackground binds it and paint releases it each frame.
     */
    Graphics3D graphics3D = null;
    Camera camera = null;
    Transform cameraTransform = new Transform();
    private boolean isPaused = false;
    /**
     * Highlighted menu option: 1 to 3 on the pause menu and 1 to 5 on the game-over menu, wrapping
     * at both ends.
     */
    private int selectedOption = 1;
    private int backgroundIndex;
    /**
     * Vertical draw position of the fog image. It jumps to raiseGroundFactor during a boosted
     * wheelie, then eases back to initialOffsetY one pixel per frame.
     */
    private int offsetY;
    private int raiseGroundFactor;
    private int initialOffsetY;
    public static int coinsCollected;
    /**
     * Frames left to show the combo text; counted down in update while racing.
     */
    static int comboTimeLeft;

    /**
     * Selector position used on devices without touch; fire keys pass it to pointerPressed as a
     * tap.
     */
    private int cursorX, cursorY;

    // direction in which the menu cursor moves while a key is held
    private int cursorDirection;
    
    private int lastSelection;
    
    // SPEED LINES ANIMATION
    private SpriteFrame[] speedLineImages;

    /**
     * Builds the camera, the ambient light, the bike controller and all HUD images, then starts in
     * state 403 so the first update shows the loading help screen.
     */
    RaceScreen(Game game) {
        this.game = game;
        camera = new Camera();
        // Puts the camera 1.5 units up and 1.5 units along negative z; getCameraZ reads this
        // translation back.
        cameraTransform.postTranslate(0.0f, 1.5f, -1.5f);
        TransformUtil.rotate(cameraTransform, 0, 0, 0);
        // 67 degree vertical field of view with the screen's aspect ratio. Geometry nearer than
        // 0.1 or farther than 22 units is clipped.
        camera.setPerspective(67.0f, (float) Game.screenWidth / Game.screenHeight, 0.1f, 22.0f);
        // Must run before Graphics3D is used, because drawBackground clears with the backgrounds
        // it creates.
        loadBackgrounds();
        graphics3D = Graphics3D.getInstance();
        light = new Light();
        light.setMode(Light.AMBIENT);
        light.setColor(0xffffff);
        light.setIntensity(10);
        // Adds the light to the renderer itself rather than to a scene node, so it lights
        // everything BikeController renders.
        graphics3D.addLight(light, null);
        // Created after graphics3D and the light are set up; it takes this screen as a back
        // reference.
        bikeController = new BikeController(game, this);
        loadingStarted = false;
        pauseIcon = new GameImage("/pause.png");
        coinImage = new GameImage("/coinIcon.png");
        comboIndex = 0;
        fontRenderer = new MyFont();

        selectorImage = new GameImage("/selector");

        fogDelay = 0;

        // A rider who starts with extra lives gets the helmet notice for 100 frames at the start.
        if(bikeController.extraLives > 0) {
            helmetFrames = 100;
        } else {
            helmetFrames = 0;
        }

        nitroBar = new GameImage("/nitro.png");

        // Picks the bike sprite colour from the chosen bike id: bike2 is red, bike3 green, bike1
        // orange and any other id yellow. Each colour has straight, left, right and wheelie
        // images.
        if (Game.defaultBikeId.equals("bike2")){
            bikeImage = new GameImage("/Bike/Red/BH.png");
            bikeLeftImage = new GameImage("/Bike/Red/BH_L.png");
            bikeRightImage = new GameImage("/Bike/Red/BH_R.png");
            wheelyImage = new GameImage("/Bike/Red/Wheely.png");
        } else if (Game.defaultBikeId.equals("bike3")) {
            bikeImage = new GameImage("/Bike/Green/BH.png");
            bikeLeftImage = new GameImage("/Bike/Green/BH_L.png");
            bikeRightImage = new GameImage("/Bike/Green/BH_R.png");
            wheelyImage = new GameImage("/Bike/Green/Wheely.png");
        } else if (Game.defaultBikeId.equals("bike1")) {
            bikeImage = new GameImage("/Bike/Orange/BH.png");
            bikeLeftImage = new GameImage("/Bike/Orange/BH_L.png");
            bikeRightImage = new GameImage("/Bike/Orange/BH_R.png");
            wheelyImage = new GameImage("/Bike/Orange/Wheely.png");
        } else {
            bikeImage = new GameImage("/Bike/Yellow/BH.png");
            bikeLeftImage = new GameImage("/Bike/Yellow/BH_L.png");
            bikeRightImage = new GameImage("/Bike/Yellow/BH_R.png");
            wheelyImage = new GameImage("/Bike/Yellow/Wheely.png");
        }
        
        speedLineImages = SpriteFrame.loadFrames("/speedlines/speedLines");

        // Steering code swaps this between bikeImage, bikeLeftImage and bikeRightImage; paint also
        // uses it to choose the speedometer pivot.
        currentBikeImage = bikeImage;

        System.out.println(wheelyImage + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!@@@@@@@");

        roadFrame = 0;

        bindFlags = 14;
        if (game.slowDevice) {
            bindFlags = 0;
        }

        state = 403;

        speedLineTimer = 0;

        // Combo words from mild to strongest; comboIndex picks one, and paint clamps indexes of 8
        // or more to "BEYOND GODLIKE!".
        comboTexts = new String[]{"NICE", "GREAT", "AWESOME", "MONSTER!", "FIERCE!", "INSANE!", "GODLIKE!", "BEYOND GODLIKE!"};

        pauseMenuImage = new GameImage("/pauseMenu.png");

        lastSelection = 0;

        // The fog sits 65 pixels down and rises to 70 during a boosted wheelie.
        offsetY = 65;
        raiseGroundFactor = 70;
        initialOffsetY = offsetY;

        largeFontRenderer = new BitmapFont();

        // The cursor starts at the screen centre, where pauseGame also puts it back.
        cursorX = Game.screenWidth / 2;
        cursorY = Game.screenHeight / 2;
        coinsCollected = 0;
        comboTimeLeft = 0;
    }

    /**
     * Per-tick logic: moves the menu cursor outside the race, then runs the work for the current
     * state. States 403 and 404 block the thread with sleeps.
     */
    public final void update() {
        // Keeps shakeTime positive by resetting it to 0.1 whenever it has run down to zero or
        // below.
        if (bikeController.shakeTime <= 0) {
            bikeController.shakeTime = 0.1f;
        }
        if (state != 401) {
            // While a direction key is held, the cursor moves a fiftieth of the screen per tick;
            // on a 240 pixel wide screen that is 4 pixels to the left or right.
            switch (cursorDirection) {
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
            // Clamps the cursor to the range 0 to the screen size inclusive, so the selector can
            // sit on the very edge.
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
        if (state == 401) {
            if (comboTimeLeft > 0) {
                comboTimeLeft--;
            }

            // Toggled by key 110. While set, each race tick sleeps 100 ms, which slows the race
            // down.
            if (isPaused) {
                Dialogs.sleep(100);
            }
            if (bikeController != null) {
                bikeController.update();
                bikeController.steer();
            }
        } else if (state == 405) {
            bikeController.finishRun();
        } else if (state == 406) {
            bikeController.finishRun();
        } else if (state == 403) {
            // Loading takes two ticks. The first only turns the help screen on, resets progress
            // and picks a random tip, then returns so that screen can be painted before the heavy
            // loading on the next tick.
            if (!game.showHelp) {
                game.showHelp = true;
                Game.loadingProgress = 0;
                Game.tipIndex = Dialogs.randomInt(Game.tips.length);
                return;
            } else if (!loadingStarted) {
                System.out.println("loading..");
                // first start of the race
                try {
                    bikeController.start();
                } catch (Exception e) {
                    String message = "Error:MyCanvas:gameStart:" + e;
                    System.out.println(message);
                }
                game.showHelp = false;
                game.helpImage = null;
                this.state = 404;
                SoundManager.play(AdStatusCodes.idleSound, 40, "/audio/idle", 1);
                SoundManager.resume(AdStatusCodes.idleSound);
                return;
            } else {
                // Restart: reloads the run, then pads the wait so the tip stays visible for at
                // least two seconds. For example, a 500 ms restart is followed by a 1500 ms sleep.
                long t = System.currentTimeMillis();
                bikeController.restart();
                // keep the loading screen up for at least two seconds
                if (System.currentTimeMillis() - t < 2000) {
                    Dialogs.sleep(2000 - (int) (System.currentTimeMillis() - t));
                }
                game.showHelp = false;
                game.helpImage = null;
                // Draws a new random background, and on devices that are not slow reloads the road
                // texture for the current TrafficManager.roadIndex and rebuilds the ground.
                loadBackgrounds();
                if (!game.slowDevice) {
                    String[] resources = new String[1];
                    resources[0] = "/textures/NewRoads/Road_texture0" + TrafficManager.roadIndex + ".png";

                    TrafficManager.roadType = new RoadModel(resources);

                    BikeController.initGround();
                }
                System.out.println(TrafficManager.roadIndex + " reached restart loading state");
                this.state = 404;
                SoundManager.play(AdStatusCodes.idleSound, 40, "/audio/idle", 1);
                SoundManager.resume(AdStatusCodes.idleSound);
                return;
            }
        } else if (state == 404) {
        	// Each countdown tick lowers the number and sleeps 800 ms. The race starts once it
        	// drops below zero, after paint has shown "Go!" for the zero step.
        	BikeController.countdown--;
        	Dialogs.sleep(800);
            if (BikeController.countdown < 0) {
            	// Reset to 3 so the next countdown starts from 3.
            	BikeController.countdown = 3;
                this.state = 401;
                SoundManager.stop(AdStatusCodes.idleSound);
                // The looping run sound is started only when audioLevel is below 5. The one-shot
                // score sound plays only on devices that mix audio and with audioLevel of 4 or
                // more.
                if (game.audioLevel < 5) {
                    SoundManager.play(AdStatusCodes.runSound, 100, "/audio/run", -1);
                }
                SoundManager.resume(AdStatusCodes.runSound);
                if (game.supportsMixing) {
                    if (game.audioLevel >= 4) {
                        SoundManager.play(AdStatusCodes.scoreSound, 40, "/audio/score", 1);

                    }
                }
                return;
            }
        } else if(state == 407) {
            // The revive offer drains by 2 each tick; once it reaches zero or less the run ends,
            // and reviveImage is cleared.
            BikeController.reviveProgress -= 2;
            if(BikeController.reviveProgress <= 0) {
                BikeController.gameOver();
                BikeController.reviveImage = null;
            }
        }
    }

    /**
     * Draws the frame for the current state. In every 3D state, drawBackground binds the target
     * and releaseTarget must follow before any 2D drawing on the same Graphics.
     */
    public final void paint(Graphics graphics) {
        // Sets the fog height: raised while wheeling with boost above 1, sliding down a pixel per
        // frame once boost runs out mid-wheelie (70 back to 65 in five frames), and otherwise at
        // rest.
        if(bikeController.wheelie && bikeController.boostPower > 1) {
            offsetY = raiseGroundFactor;
        } else if(bikeController.wheelie && bikeController.boostPower <= 1 && offsetY > initialOffsetY) {
            offsetY--;
        } else {
            offsetY = initialOffsetY;
        }

        if (state == 401) {
            drawBackground(graphics);
            bikeController.render(graphics3D);
            graphics3D.releaseTarget();

            //FOG
            if((!BikeController.inTunnel) && fogDelay == 0) {
                GameImage.drawImage(graphics, fogImage, 0, offsetY);
            } else if ((!BikeController.inTunnel) && fogDelay > 0) {
                fogDelay--;
            } else {
                fogDelay = 50;
            }

            // Consumes the one-shot extra-life flag: flips the bike and shows the helmet notice
            // for 50 frames.
            if(BikeController.usedExtraLife) {
                BikeController.usedExtraLife = false;
                bikeController.toggleFlip();
                helmetFrames = 50;
            }

            if(helmetFrames > 0) {
                helmetFrames--;
                fontRenderer.drawString("Helmet-1", graphics, Game.screenWidth / 10, Game.screenHeight / 2);
            }

            

            // Nitro gauge: a green fill, then red covering the used part from the top. With a 100
            // pixel bar and boostPower 40, the red height is 60 - 6 = 54. A full gauge of exactly
            // 100 is painted yellow, and the frame image is drawn on top.
            GameImage.fillRect(graphics, (Game.screenWidth / 20) + 1, (Game.screenHeight / 5) + 3, nitroBar.getWidth() - 1, nitroBar.getHeight() - 6, 13, 191, 31);
            GameImage.fillRect(graphics, (Game.screenWidth / 20) + 1, (Game.screenHeight / 5) + 3, nitroBar.getWidth() - 1, (int) ((100.0f - bikeController.boostPower) * nitroBar.getHeight() / 100.0f) - 6, 255, 0, 0);

            if(bikeController.boostPower == 100) {
                GameImage.fillRect(graphics, (Game.screenWidth / 20) + 1, (Game.screenHeight / 5) + 3, nitroBar.getWidth() - 1, nitroBar.getHeight() - 6, 252, 244, 0);
            }

            //NITRO
            GameImage.drawImage(graphics, nitroBar, Game.screenWidth / 20, Game.screenHeight / 5);

            // The rider sprite is drawn centred at the bottom; the wheelie image takes priority
            // over the steering images.
            if(bikeController.wheelie) {
                GameImage.drawImage(graphics, wheelyImage, (Game.screenWidth - wheelyImage.getWidth()) / 2, Game.screenHeight - wheelyImage.getHeight());
            } else {
                GameImage.drawImage(graphics, currentBikeImage, (Game.screenWidth - currentBikeImage.getWidth()) / 2, Game.screenHeight - currentBikeImage.getHeight());
            }

            //COMBO DISPLAY
            if((BikeController.coinStreak > 0) && bikeController.wheelie && comboTimeLeft > 0) {
                if (comboIndex >= comboTexts.length) {
                    comboIndex = comboTexts.length - 1;
                }
                if (comboIndex >= 0) {
                    fontRenderer.drawString(comboTexts[comboIndex], graphics, (Game.screenWidth - fontRenderer.stringWidth(comboTexts[comboIndex])) / 2, Game.screenHeight / 5);
                    fontRenderer.drawString(" COINS +" + coinsCollected, graphics, Game.screenWidth / 5, Game.screenHeight / 5 + fontRenderer.getLineHeight());
                } else {
                    fontRenderer.drawString(" COINS +" + coinsCollected, graphics, Game.screenWidth / 5, Game.screenHeight / 8);
                }
            }

            // Speed lines appear only at boost speed. The counter modulo 9 shows each of the three
            // frames for three paints in turn.
            if(BikeController.targetSpeed == BikeController.boostSpeed) {
                speedLineTimer++;
                int frame = (int)speedLineTimer % 9;

                if(frame <= 2) {
                    GameImage.drawImage(graphics, speedLineImages[0].image, 0, 0);
                } else if(frame <= 5) {
                    GameImage.drawImage(graphics, speedLineImages[1].image, 0, 0);
                } else {
                    GameImage.drawImage(graphics, speedLineImages[2].image, 0, 0);
                }
            }

            fontRenderer.drawString(String.valueOf((int) BikeController.distance) + "M", graphics, 5, 5);
            // The pause icon sits top right on touch devices, matching the tap zone in
            // pointerPressed, and bottom right otherwise.
            if(GameMIDlet.instance.isTouchSupported()) {
                GameImage.drawImage(graphics, pauseIcon, Game.screenWidth - (pauseIcon.getWidth() << 1) + 10, pauseIcon.getHeight());
            } else {
                GameImage.drawImage(graphics, pauseIcon, Game.screenWidth - (pauseIcon.getWidth() << 1) + 10, Game.screenHeight - pauseIcon.getHeight());
            }
            
            // Random jitter between 0 and 0.2 radians for the speedometer needle.
            float noise = GameMIDlet.instance.random.nextFloat() / 5;

            // speedometer needle; it trembles near top speed
            double angle = Math.toRadians(180.0f - BikeController.speed * 70);
            if (BikeController.speed < -0.47f) {
                angle += noise;
            }

            final int OFFSET = 50;
            int PIVOT_X = 11;
            int PIVOT_Y = 0;
            int x = 0, y = 0, len = 11;

            GameImage.fillRect(graphics, -1, -1, 0, 0, 255, 255, 255);

            // The needle pivot depends on which bike sprite is drawn, giving offsets of (3, 12)
            // with length 7 for the wheelie, (1, 23) when leaning left, (7, 24) when leaning right
            // and (5, 24) when upright.
            if (bikeController.wheelie) {
                PIVOT_X -= 8;
                PIVOT_Y += 12;
                len = 7;
            } else {
                if (currentBikeImage == bikeLeftImage) {
                    PIVOT_X -= 13;
                    PIVOT_Y += 33;
                    PIVOT_X += 3;
                    PIVOT_Y -= 10;
                } else if (currentBikeImage == bikeRightImage) {
                    PIVOT_X -= 9;
                    PIVOT_Y += 19;
                    PIVOT_X += 5;
                    PIVOT_Y += 5;
                } else {
                    PIVOT_Y += 24;
                    PIVOT_X -= 6;
                }
            }
            fontRenderer.drawString(String.valueOf((int) BikeController.distance) + "M", graphics, 5, 5);
            // The needle starts at the pivot, measured from the bottom centre of the screen minus
            // OFFSET, and ends len pixels away along angle.
            int centre_x = Game.screenWidth / 2 + PIVOT_X + x;
            int centre_y = Game.screenHeight - OFFSET + PIVOT_Y + y;
            x = (int) (Math.cos(angle) * len);
            y = (int) (Math.sin(angle) * len);
            graphics.drawLine(centre_x, centre_y,  centre_x+ x, centre_y +  y);
           
            
            GameImage.drawImage(graphics, coinImage, (int) (Game.screenWidth * 0.5), (int)(Game.screenHeight * 0.01));
            largeFontRenderer.drawText(String.valueOf(BikeController.roundCoins), graphics, (2 * (Game.screenWidth)/3) - 10, (3 * Game.screenHeight) / 100 - 2);

            // the floating texts ("Speed up!", each car's bonus) rise until they reach their end
            for (int i = 0; i < bikeController.spawnQueue.size(); i++) {
                TransformUtil text = (TransformUtil) bikeController.spawnQueue.elementAt(i);
                fontRenderer.drawString(text.label, graphics, text.x - fontRenderer.stringWidth(text.label) / 2, text.y);
                text.y -= 2;
                if (text.y <= text.endY) {
                    bikeController.spawnQueue.removeElementAt(i--);
                }
            }
            
            if(BikeController.magnetTimer > 0) {
                GameImage.drawImage(graphics, bikeController.magnetImage, Game.screenWidth - bikeController.magnetImage.getWidth(), Game.screenHeight / 4);
            }
            if(BikeController.hasHelmet) {
                GameImage.drawImage(graphics, bikeController.helmetImage, Game.screenWidth - bikeController.helmetImage.getWidth(), Game.screenHeight / 3);
            }

            // The shown life count adds 1 for a worn helmet to the extra lives; it is drawn only
            // when at least one extra life remains.
            int helmetLives = 0;
            if(BikeController.hasHelmet) {
                helmetLives = 1;
            }
            if(bikeController.extraLives > 0) {
                largeFontRenderer.drawText(((bikeController.extraLives + helmetLives) + "X"), graphics, Game.screenWidth - bikeController.helmetImage.getWidth() - largeFontRenderer.measureWidth((bikeController.extraLives + "X")), Game.screenHeight / 3 + ((2 * bikeController.helmetImage.getHeight()) / 3));
                GameImage.drawImage(graphics, bikeController.helmetImage, Game.screenWidth - bikeController.helmetImage.getWidth(), Game.screenHeight / 3);
            }

        } else if (state == 404) {
            // DRAW BACKGROUNDS
            drawBackground(graphics);
            //BIKE
            bikeController.draw(graphics3D);
            graphics3D.releaseTarget();
            
            // FOG
            GameImage.drawImage(graphics, fogImage, 0, offsetY);
            GameImage.drawImage(graphics, currentBikeImage, (Game.screenWidth - currentBikeImage.getWidth()) / 2, Game.screenHeight - currentBikeImage.getHeight());

            // countdown before the race starts
            if (BikeController.countdown == 0) {
                fontRenderer.drawString("Go!", graphics, (Game.screenWidth / 2) - (fontRenderer.stringWidth("Go!") / 2), Game.screenHeight / 3);
            } else {
                fontRenderer.drawString("" + BikeController.countdown, graphics, (Game.screenWidth / 2) - (fontRenderer.stringWidth("" + BikeController.countdown) / 2), Game.screenHeight / 3);
            }

        } else if (state == 405) {
            drawBackground(graphics);
            bikeController.drawScene(graphics3D);

            graphics3D.releaseTarget();
            if((!BikeController.inTunnel) && fogDelay == 0) {
                GameImage.drawImage(graphics, fogImage, 0, offsetY);//fog
            }

        } else if (state == 406) {
            drawBackground(graphics);
            bikeController.drawScene(graphics3D);

            graphics3D.releaseTarget();

            //GAME OVER
            GameImage.drawImage(graphics, new GameImage("/gameover.png"), 0, 0);
            GameImage.drawImage(graphics, coinImage, 0, 0);
            largeFontRenderer.drawText(Game.topName, graphics, (Game.screenWidth / 2) - (largeFontRenderer.measureWidth(Game.topName) / 2), ((int) (0.2f * Game.screenHeight) - 6));
            largeFontRenderer.drawText(String.valueOf((int) BikeController.distance), graphics, (Game.screenWidth / 2) - (largeFontRenderer.measureWidth(String.valueOf((int) BikeController.distance)) / 2), ((int) (0.35f * Game.screenHeight)));
            largeFontRenderer.drawText("" + Game.totalCoins, graphics, (int) (0.15f * Game.screenWidth) - 6, ((int) (0.025f * Game.screenHeight) - 4));

        } else if (state == 402) {
            // Pause menu over the frozen race scene; the button zones are handled in
            // pointerPressed.
            drawBackground(graphics);
            bikeController.render(graphics3D);
            graphics3D.releaseTarget();
            GameImage.drawImage(graphics, fogImage, 0, offsetY);
            GameImage.drawImage(graphics, pauseMenuImage, (Game.screenWidth / 2) - (pauseMenuImage.getWidth() / 2), (Game.screenHeight / 2) - (pauseMenuImage.getHeight() / 2));
        } else if (state == 407) {
            drawBackground(graphics);
            bikeController.drawScene(graphics3D);

            graphics3D.releaseTarget();
            GameImage.drawImage(graphics, fogImage, 0, offsetY);
            GameImage reviveImage = BikeController.reviveImage;
            // Revive dialog centred on screen. The bar under it is half the image wide and fills
            // as reviveProgress drains: with a 200 pixel image and progress 40, the yellow part is
            // 100 * 60 / 100 = 60 pixels, capped at the full 100.
            GameImage.drawImage(graphics, reviveImage, (Game.screenWidth / 2) - (reviveImage.getWidth() / 2), (Game.screenHeight / 2) - (reviveImage.getHeight() / 2));
            //PROGRESS BAR
            GameImage.fillRect(graphics, (Game.screenWidth / 2) - (reviveImage.getWidth() / 4), (Game.screenHeight / 2) + (3 * reviveImage.getHeight() / 10), reviveImage.getWidth() / 2, reviveImage.getHeight() / 20, 0, 109, 5);
            GameImage.fillRect(graphics, (Game.screenWidth / 2) - (reviveImage.getWidth() / 4), (Game.screenHeight / 2) + (3 * reviveImage.getHeight() / 10), Math.min(((reviveImage.getWidth() / 2) * (100 - (int)BikeController.reviveProgress)) / 100, reviveImage.getWidth() / 2), reviveImage.getHeight() / 20, 220, 211, 0);
            largeFontRenderer.drawText(""+Game.totalCoins, graphics, (Game.screenWidth / 2) - 13, (Game.screenHeight / 2) - (33 * reviveImage.getHeight() / 100) - 4);
            largeFontRenderer.drawText(""+BikeController.reviveCost, graphics, (Game.screenWidth / 2), (Game.screenHeight / 2) + (15 * reviveImage.getHeight() / 100) - 1);
            if (!GameMIDlet.instance.isTouchSupported())  {
            	largeFontRenderer.drawText("Press 5", graphics, (Game.screenWidth / 2) -(largeFontRenderer.measureWidth("Press 5") / 2), (Game.screenHeight << 1) / 3);
            }
        }
        // Outside the race and countdown, devices without touch get the selector drawn with its
        // right edge at the cursor and centred on it vertically.
        if(state != 401 && state != 404) {
	        if(!GameMIDlet.instance.isTouchSupported()) {
	        	GameImage.drawImage(graphics, selectorImage, cursorX - selectorImage.getWidth(), cursorY - (selectorImage.getHeight() / 2));
	        }
        }
    }

    /**
     * Key handling depends on state. Codes 116 and 117 move left and right, and 114 and 115 up and
     * down, for the cursor. Codes 101 to 103 act as fire, and in the race 112 or 114 triggers the
     * boost wheelie.
     */
    public final void keyPressed(int keyCode) {
        if (state != 401 && state != 404) {
            if (keyCode == 116) {
                cursorDirection  = 1;
            } else if (keyCode == 117) {
                cursorDirection = 2;
            } else if (keyCode == 114) {
                cursorDirection  = 3;
            } else if (keyCode == 115) {
                cursorDirection  = 4;
            }
        }
        if (state == 401) {
            if (keyCode == 116) {
                // Steering is a fixed amount while the key is held; keyReleased sets it back to 0.
                Game.steering = 3;
            } else if (keyCode == 117) {
                Game.steering = -3;
            } else if (keyCode == 112 || keyCode == 114) {
                
                // A stored boost turns into a wheelie only when not already wheeling. It raises
                // the camera one unit, sets boost speed as the target and swaps the run and skid
                // sounds for the speed-up sound.
                if (bikeController.boostActive && !bikeController.wheelie) {
                    cameraTransform.postTranslate(0, 1, 0);
                    bikeController.wheelie = true;
                    bikeController.boostActive = false;
                    BikeController.targetSpeed = BikeController.boostSpeed;
                    SoundManager.pause(AdStatusCodes.runSound);
                    SoundManager.pause(AdStatusCodes.skidSound);
                    SoundManager.resume(AdStatusCodes.speedupSound);
                } 
            
            } else if (keyCode == 101 || keyCode == 102) {
                pauseGame();
            } else if (keyCode == 110) {
                isPaused = !isPaused;
            }

        } else if (state == 402) {
            // selectedOption wraps from 1 to 3 and back, but the fire keys act on the cursor
            // position through pointerPressed, not on selectedOption.
            if (keyCode == 116) {
                selectedOption--;
                if (selectedOption <= 0) {
                    selectedOption = 3;
                }
            } else if (keyCode == 117) {
                selectedOption++;
                if (selectedOption > 3) {
                    selectedOption = 1;
                }
            } else if (keyCode == 101 || keyCode == 102 || keyCode == 103) {
                pointerPressed(cursorX, cursorY);
            }

        } else if (state == 406) {
            if (keyCode == 114 || keyCode == 116) {
                selectedOption--;
                if (selectedOption <= 0) {
                    selectedOption = 5;
                }
            } else if (keyCode == 115 || keyCode == 117) {
                selectedOption++;
                if (selectedOption > 5) {
                    selectedOption = 1;
                }
            } else if (keyCode == 101 || keyCode == 102 || keyCode == 103) {
                pointerPressed(cursorX, cursorY);
            }
        } else if (state == 407) {
            // On the revive offer, codes 108, 103 and 101 accept the revive; any other key drains
            // the offer by 10, so it runs out sooner.
            if(keyCode == 108 || keyCode == 103 || keyCode == 101) {
                BikeController.revive();
                bikeController.shakeTime = 0.1f;
            } else {
                BikeController.reviveProgress -= 10;
            }
        }
    }

    /**
     * Any key release stops steering, and releasing a direction key stops the cursor.
     */
    public final void keyReleased(int keyCode) {
        Game.steering = 0;
        bikeController.steerAmount = 0;
        if (keyCode == 116 || keyCode == 117 || keyCode == 114 || keyCode == 115)  {
            cursorDirection = 0;
        }
        if (bikeController.wheelie) {
            return;
        }
    }

    /**
     * Handles taps, and cursor clicks from keyPressed, by scaling screen coordinates by 240/128
     * horizontally and 400/160 vertically before testing fixed button rectangles. For example, a
     * tap at (120, 10) becomes (225, 25), which is in the race's pause zone.
     */
    public final void pointerPressed(int x, int y)  {
        // scale the touch point to the 240x400 layout of the screens
        int adjustedY = (y * 400) / 160;
        int adjustedX = (x * 240) / 128;
        System.out.println(adjustedX + " " + adjustedY);
        if (state == 401) {
            // The pause zone in the race is the top-right area, where adjusted x is at least 180
            // and adjusted y at most 60.
            if (adjustedX >= 180 && adjustedY <= 60) {
                game.playClickSound();
                pauseGame();
            }
        } else if (state == 402) { //paused
            // Pause menu buttons: retry on the left, resume in the middle and quit on the right.
            if (adjustedX >= 29 && adjustedX <= 78 && adjustedY >= 176 && adjustedY <= 228) {
                //retry button
                game.playClickSound();
                startLoading();
            } else if (adjustedX >= 91 && adjustedX <= 147 && adjustedY >= 172 && adjustedY <= 229) {
                //resume button
                game.playClickSound();
                resumeGame();
            } else if (adjustedX >= 161 && adjustedX <= 210 && adjustedY >= 177 && adjustedY <= 210) {
                //quit button
                game.playClickSound();
                game.returnToMenu();
            }

        } else if (state == 406) {
            // Game-over buttons: replay and menu at the bottom, high scores and post score in the
            // middle, and a full-width strip near the top for entering the name.
            if (adjustedX >= 48 && adjustedX <= 114 && adjustedY >= 320 && adjustedY <= 380) {
                //replay
                game.playClickSound();
                startLoading();
            } else if (adjustedX >= 133 && adjustedX <= 199 && adjustedY >= 320 && adjustedY <= 380) {
                //menu
                game.playClickSound();
                game.returnToMenu();
            } else if (adjustedX >= 64 && adjustedX <= 179 && adjustedY >= 192 && adjustedY <= 241) {
                game.playClickSound();
                game.openHighScores();
            } else if (adjustedX >= 0 && adjustedX <= 240 && adjustedY >= 78 && adjustedY <= 106) {
                //input name
                game.playClickSound();
                GameMIDlet.instance.getUserInput();
            } else if (adjustedX >= 64 && adjustedX <= 179  && adjustedY >= 256 && adjustedY <= 305) {
                game.playClickSound();
                Game.postScore((int) BikeController.distance);
            }
        } else if(state == 407) {
            // The revive dialog is tested in raw screen pixels against the centred revive image: a
            // tap inside revives and a tap outside drains the offer by 10.
            if(!(x >= (Game.screenWidth / 2) - (BikeController.reviveImage.getWidth() / 2) && x <= (Game.screenWidth / 2) + (BikeController.reviveImage.getWidth() / 2) && y >= (Game.screenHeight / 2) - (BikeController.reviveImage.getHeight() / 2) && y <= (Game.screenHeight / 2) + (BikeController.reviveImage.getHeight() / 2))) {
                BikeController.reviveProgress -= 10;
            } else {
                BikeController.revive();
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        System.out.println(x + "  " + y);
    }

    public final void pointerDragged(int x, int y) {

    }

    /**
     * Called when the app is interrupted. It pauses except while loading, which would otherwise
     * save 403 as the state to return to.
     */
    public final void pause() {
        if (state != 403) {
            pauseGame();
        }
    }

    /**
     * When the app comes back, a run that was racing stays on the pause menu so the player resumes
     * by hand; any other saved state is restored at once.
     */
    public final void resume() {
        if (previousState != 401) {
            resumeGame();
        }
    }

    /**
     * Back toggles between the race and the pause menu; other states ignore it.
     */
    public final void onBackKey() {
        if (state == 401) {
            pauseGame();
        } else if (state == 402) {
            resumeGame();
        }
    }

    /**
     * Drops the static model, texture and image references and the 3D objects, and releases the
     * sounds. After this, paint cannot run because graphics3D and camera are null.
     */
    public final void stop() {
        BikeController.track.flushLightTextures();

        TrafficManager.tunnelSidesType = null;
        TrafficManager.tunnelType = null;
        TrafficManager.shadowType = null;
        TrafficManager.treeType = null;
        TrafficManager.roadType = null;
        TrafficManager.bikeType = null;
        TrafficManager.truckType = null;
        TrafficManager.suvGreenType = null;
        TrafficManager.suvGoldType = null;
        TrafficManager.suvSilverType = null;
        TrafficManager.suvBlueType = null;
        TrafficManager.carRedYellowType = null;
        TrafficManager.carBlueType = null;
        TrafficManager.lightsOnData = null;
        TrafficManager.lightsOffData = null;

        pauseIcon = null;
        BikeController.bike = null;

        BikeController.ground = null;
        BikeController.wall = null;
        BikeController.shadow = null;

        light = null;
        camera = null;
        cameraTransform = null;
        graphics3D = null;
        SoundManager.release();
        coinImage = null;
    }

    /**
     * Slow devices get three prebuilt road images to flip through. Other devices get one random
     * index that picks both the fog overlay and the sky background, so the two match.
     */
    private void loadBackgrounds() {

        //check if device is slow
        if (game.slowDevice) {
            String resPath = "/textures/road/";
            Runtime runtime = Runtime.getRuntime();
            long totalMemory = runtime.totalMemory();

            // 3670016 bytes is 3.5 MiB. With at least that much heap the path loses its trailing
            // slash, so "/textures/road" + "1.png" gives "/textures/road1.png" instead of
            // "/textures/road/1.png".
            if (totalMemory >= 3670016L) {
                resPath = "/textures/road";
            }
            roadBackgrounds = new Background[3];

            roadBackgrounds[0] = new Background();
            roadBackgrounds[0].setImage(new Image2D(Image2D.RGB, new GameImage(resPath + "1.png").image));

            roadBackgrounds[1] = new Background();
            roadBackgrounds[1].setImage(new Image2D(Image2D.RGB, new GameImage(resPath + "2.png").image));

            roadBackgrounds[2] = new Background();

            roadBackgrounds[2].setImage(new Image2D(Image2D.RGB, new GameImage(resPath +"3.png").image));
        } else {
            fogBackground = new Background();
            backgroundIndex = Dialogs.randomInt(4) + 1;
            String fogPath = "/textures/Fog/" + backgroundIndex + ".png";
            String backgroundPath = "bgs/New folder/bg" + backgroundIndex + ".png";
            fogImage = new GameImage(fogPath);
            System.out.println(backgroundIndex + " IS THE BACKGROUND###########");
            GameImage image = new GameImage(backgroundPath);
            Image2D image2D = new Image2D(Image2D.RGB, image.image);
            fogBackground.setImage(image2D);
        }

    }

    /**
     * Reads the camera transform as a row-major 4x4 matrix; element 11 is the z part of its
     * translation, -1.5 as set in the constructor.
     */
    public final float getCameraZ() {
        float[] f = new float[16];
        cameraTransform.get(f);
        return f[11];
    }

    /**
     * Binds graphics3D to the frame with a depth buffer and the bindFlags hints, then clears it.
     * The caller must call releaseTarget after rendering.
     */
    private void drawBackground(Graphics graphics) {
        graphics3D.bindTarget(graphics, true, bindFlags);

        if (game.slowDevice) {
            graphics3D.clear(roadBackgrounds[roadFrame]);

            // cycle the road frames faster the higher the speed
            if (BikeController.speed != 0) {
                if (state == 401 || state == 405 || state == 406) {
                    // The road frame advances once more than 35 / -speed ms have passed: at speed
                    // -0.5 every 70 ms, at -1 every 35 ms. It wraps after the third frame and only
                    // moves in states 401, 405 and 406.
                    if (System.currentTimeMillis() - lastFrameTime > 35.0f / -BikeController.speed) {
                        lastFrameTime = System.currentTimeMillis();
                        roadFrame++;
                        if (roadFrame >= 3) {
                            roadFrame = 0;
                        }
                    }
                }
            }
            return;
        }

        // Until BikeController is ready, the view is cleared with the default background instead
        // of the sky image.
        if (BikeController.ready) {
            graphics3D.clear(fogBackground);
        } else {
            graphics3D.clear(null);
        }
    }

    private void pauseGame() {
        // The guard keeps a second pause from overwriting previousState with 402, which would
        // leave resumeGame stuck on the pause menu.
        if (state != 402) {
            previousState = state;
            state = 402;
            SoundManager.pause(AdStatusCodes.speedupSound);
            SoundManager.pause(AdStatusCodes.runSound);

            cursorX = Game.screenWidth / 2;
            cursorY = Game.screenHeight / 2;
            selectedOption = 1;
        }
    }

    /**
     * Restores the saved state. When that is the race, it restarts whichever engine sound matches
     * the wheelie state, the speed-up sound or the run sound.
     */
    private void resumeGame() {
        state = previousState;
        if (state == 401) {
            if (bikeController.wheelie) {
                SoundManager.resume(AdStatusCodes.speedupSound);
            } else {
                SoundManager.resume(AdStatusCodes.runSound);
            }
        }
    }

    /**
     * Silences the race sounds and goes back to 403 with loadingStarted set, so the next updates
     * take the restart path and then count down again.
     */
    private void startLoading() {
        SoundManager.pause(AdStatusCodes.speedupSound);
        SoundManager.pause(AdStatusCodes.runSound);
        state = 403;
        loadingStarted = true;
    }

    /**
     * Swipe codes: 118, 119 and 121 are only printed, and 120 triggers the same boost wheelie as
     * keys 112 and 114 do during the race.
     */
    public final void handleKey(int keyCode) {
        switch(keyCode) {
            case 118:
                System.out.println("Swipe LEFT " + keyCode);
                break;
            case 119:
                System.out.println("Swipe RIGHT " + keyCode);
                break;
            case 121:
                System.out.println("Swipe DOWN " + keyCode);
                break;
            case 120:
                if (state == 401) {
                    if(bikeController.boostActive && !bikeController.wheelie) {
                        cameraTransform.postTranslate(0, 1, 0);
                        bikeController.wheelie = true;
                        bikeController.boostActive = false;
                        BikeController.targetSpeed = BikeController.boostSpeed;
                        SoundManager.pause(AdStatusCodes.runSound);
                        SoundManager.pause(AdStatusCodes.skidSound);
                        SoundManager.resume(AdStatusCodes.speedupSound);
                    }
                }
            default:
        }
    }
}
