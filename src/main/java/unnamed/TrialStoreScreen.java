/*
 * Runs a timed trial gate and an in-app coin store on one MIDP Form, with purchases made through
 * NPayManager. The constructor picks the product ids, loads the persisted remaining seconds and
 * bought flag from SettingsStore, and, unless the game is already bought, shows the trial form, or
 * the expired form through run() when no time is left. Item commands and form commands both go to
 * handleCommand, which starts the countdown thread, starts a purchase or exits. execute() rebuilds
 * the same form as the coin store, and purchaseCompleted unlocks the game or credits coins and
 * persists the result.
 */
package unnamed;

import com.nokia.payment.NPayListener;
import com.nokia.payment.NPayManager;
import com.nokia.payment.ProductData;
import com.nokia.payment.PurchaseData;
import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Dialogs;
import com.renderedideas.game.SettingsStore;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

public class TrialStoreScreen extends IapProvider implements NPayListener, Runnable, CommandListener, ItemCommandListener {

    /**
     * Default product ids; the constructor replaces all four together when the network code
     * matches, so each set stays consistent.
     */
    private String fullGameProductId;
    private String coins10kProductId;
    private String coins25kProductId;
    private String coins50kProductId;
    /**
     * Static, so it is shared by every instance, and the last constructed instance's listener
     * receives the callbacks.
     */
    private static NPayManager payManager;
    private boolean paymentReady;
    /**
     * Seconds of trial left, saved to SettingsStore after every tick so that a relaunch resumes
     * the count instead of restarting it.
     */
    private int timeRemaining;
    private GameMIDlet midlet;
    private Form trialForm;
    private StringItem titleItem;
    private StringItem trialInfoItem;
    private StringItem buyNowItem;
    private StringItem tryFreeItem;
    private StringItem adItem;
    private StringItem exitItem;
    private Command buyCommand;
    private Command tryCommand;
    private Command exitCommand;
    private Command downloadCommand;
    private StringItem coinsTitleItem;
    private StringItem coinsBalanceItem;
    private StringItem buy10kItem;
    private StringItem buy25kItem;
    private StringItem buy50kItem;
    private StringItem backItem;
    private Command buy10kCommand;
    private Command buy25kCommand;
    private Command buy50kCommand;
    private Command backCommand;
    /**
     * Starts empty so the first setFormCommands call has nothing to remove.
     */
    private Command[] formCommands = new Command[0];

    public TrialStoreScreen() {
        fullGameProductId = "1202020";
        coins10kProductId = "1201228";
        coins25kProductId = "1201230";
        coins50kProductId = "1201231";
        paymentReady = false;
        // 180 seconds is used only on first launch, when no saved value exists yet.
        timeRemaining = 180;
        try {
            // If the property is absent, toLowerCase throws on null and the catch keeps the
            // default ids.
            String mnc = System.getProperty("com.nokia.mid.mnc");
            if (mnc.toLowerCase().indexOf("404") != -1 || mnc.toLowerCase().indexOf("405") != -1) {
                fullGameProductId = "1202021";
                coins10kProductId = "1201232";
                coins25kProductId = "1201233";
                coins50kProductId = "1201234";
            }
        } catch (Exception e) { }
        midlet = GameMIDlet.instance;
        try {
            payManager = new NPayManager(midlet);
            payManager.setNPayListener(this);
            paymentReady = true;
        } catch (Exception ex) { }
        // Both keys are seeded together on first run, so the reads below find "timeRemaining" and
        // "bought" present.
        if (SettingsStore.get("timeRemaining") == null) {
            SettingsStore.put("timeRemaining", timeRemaining+"");
            SettingsStore.put("bought", GameMIDlet.bought+"");
        }
        timeRemaining = Integer.parseInt(SettingsStore.get("timeRemaining"));
        // Any stored text other than "true" counts as not bought.
        GameMIDlet.bought = SettingsStore.get("bought").equals("true") ? true : false;
        // A bought game builds no trial UI, so trialForm and the items stay null; execute()
        // creates its own form in that case.
        if (GameMIDlet.bought) return;
        titleItem = new StringItem("", midlet.getAppProperty("MIDlet-Name")+"\n", Item.PLAIN);
        // MIDP constants 0, 1 and 16 select the system face, bold style and large size.
        titleItem.setFont(Font.getFont(0, 1, 16));
        trialInfoItem = new StringItem(null, "You can try this game for "+timeRemaining+" seconds", Item.PLAIN);
        buyNowItem = new StringItem(null, "Buy Now", Item.BUTTON);
        tryFreeItem = new StringItem(null, "Try Free", Item.BUTTON);
        adItem = new StringItem(null, "Get Ad-supported version", Item.BUTTON);
        exitItem = new StringItem(null, "Exit", Item.BUTTON);
        buyCommand = new Command("Buy", Command.ITEM, 1);
        tryCommand = new Command("Try", Command.ITEM, 2);
        exitCommand = new Command("Exit", Command.ITEM, 3);
        downloadCommand = new Command("Download",Command.ITEM,4);
        buyNowItem.setDefaultCommand(buyCommand);
        tryFreeItem.setDefaultCommand(tryCommand);
        adItem.setDefaultCommand(downloadCommand);
        exitItem.setDefaultCommand(exitCommand);
        buyNowItem.setItemCommandListener(this);
        tryFreeItem.setItemCommandListener(this);
        adItem.setItemCommandListener(this);
        exitItem.setItemCommandListener(this);
        trialForm = new Form("Trial Version");
        trialForm.append(titleItem);
        trialForm.append(trialInfoItem);
        trialForm.append(buyNowItem);
        trialForm.append(tryFreeItem);
        trialForm.append(adItem);
        trialForm.append(exitItem);
        // Mirrors each button as a form command so that every action can also be reached from the
        // soft keys.
        setFormCommands(new Command[] {buyCommand, tryCommand, downloadCommand, exitCommand});
        // With time already used up, run() is called on this thread: its do-while still sleeps one
        // second and decrements once, for example 0 becomes -1, before it shows the expired form.
        if (timeRemaining <= 0) run(); else midlet.display.setCurrent(trialForm);
    }

    public void commandAction(Command c, Item item) {
        handleCommand(c);
    }

    public void commandAction(Command c, Displayable d) {
        handleCommand(c);
    }

    /**
     * Commands are matched by identity, so the coin commands only match the instances created by
     * the most recent execute() call.
     */
    private void handleCommand(Command c) {
        if (c == buyCommand) {
            buyFullVersion();
        } else if (c == tryCommand) {
            // The countdown runs on its own thread while startApp takes over the display for the
            // game.
            Thread th = new Thread(this);
            th.start();
            GameMIDlet.instance.startApp();
        } else if (c == exitCommand) {
            midlet.exit();
        } else if (c == downloadCommand) {
            Dialogs.openUrl(midlet.getAppProperty("AdVersionURL"));
            midlet.exit();
        } else if (c == buy10kCommand) {
            purchaseByCommand(buy10kCommand);
        } else if (c == buy25kCommand) {
            purchaseByCommand(buy25kCommand);
        } else if (c == buy50kCommand) {
            purchaseByCommand(buy50kCommand);
        } else if (c == backCommand) {
            // Back resumes the game canvas, undoing the hideNotify done in execute().
            midlet.display.setCurrent(midlet.gameCanvas);
            midlet.gameCanvas.showNotify();
        }
    }

    /**
     * Counts down once per second, persisting each value, then pauses the game and switches back
     * to the form. Example: 3 saved seconds give the values 2, 1 and 0, about three seconds of
     * play.
     */
    public void run() {
        do {
            Dialogs.sleep(1000);
            timeRemaining--;
            SettingsStore.put("timeRemaining", timeRemaining+"");
        } while (timeRemaining > 0);
        System.out.println("ended");
        midlet.gameCanvas.hideNotify();
        // The loop only exits at zero or below, so this branch always runs and rebuilds the form
        // without the Try button.
        if (timeRemaining <= 0) {
            trialInfoItem.setText("Your free trial is over, to continue playing this game, please buy it now");
            trialForm.deleteAll();
            trialForm.append(titleItem);
            trialForm.append(trialInfoItem);
            trialForm.append(buyNowItem);
            trialForm.append(adItem);
            trialForm.append(exitItem);
            setFormCommands(new Command[] {buyCommand, downloadCommand, exitCommand});
        }
        midlet.display.setCurrent(trialForm);
    }

    // the form's commands stand for its buttons, on phones that can't focus a button
    private void setFormCommands(Command[] commands) {
        // Removing the previous set first keeps commands from piling up when run() or execute()
        // rebuild the shared form.
        for (int i = 0; i < formCommands.length; i++) {
            trialForm.removeCommand(formCommands[i]);
        }
        formCommands = commands;
        for (int i = 0; i < commands.length; i++) {
            trialForm.addCommand(commands[i]);
        }
        trialForm.setCommandListener(this);
    }

    /**
     * Polls every 500 ms until the constructor has set paymentReady after registering the
     * listener.
     */
    private void waitForPaymentInit() {
        while (paymentReady == false) Dialogs.sleep(500);
    }

    /**
     * Applies a finished purchase. Only statuses 0 and 2 are acted on, and the product id picks
     * between unlocking the full game and adding coins.
     */
    public void purchaseCompleted(PurchaseData purchaseData) {
        waitForPaymentInit();
        try {
            if (purchaseData.getStatus() == 0
                    || purchaseData.getStatus() == 2) {
                if (purchaseData.getProductId().equals(fullGameProductId)) {
                    GameMIDlet.bought = true;
                    // The bought flag is saved before the record stores are touched, so a failure
                    // below cannot undo the unlock.
                    SettingsStore.put("bought", GameMIDlet.bought+"");
                    RecordStore db = null;
                    try {
                        db = RecordStore.openRecordStore("start_" + GameMIDlet.instance.getAppProperty("MIDlet-Name"), true);
                        String entry = "99999";
                        byte[] entryB = entry.getBytes();
                        // setRecord needs record 1 to exist already; when the store was just
                        // created it throws, the exception is swallowed and the store stays empty.
                        db.setRecord(1, entryB, 0, entryB.length);
                    } catch (Exception e) {
                    } finally {
                        if (db != null) {
                            try {
                                db.closeRecordStore();
                            } catch (Exception e) {
                            }
                        }
                    }
                    try {
                        db = RecordStore.openRecordStore("end_" + GameMIDlet.instance.getAppProperty("MIDlet-Name"), true);
                        String entry = "99999";
                        byte[] entryB = entry.getBytes();
                        db.setRecord(1, entryB, 0, entryB.length);
                    } catch (Exception e) {
                    } finally {
                        if (db != null) {
                            try {
                                db.closeRecordStore();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (purchaseData.getProductId().equals(coins10kProductId)) {
                    // Example: a stored "1500" becomes 11500, which is saved as "11500". A missing
                    // key makes parseInt throw, and the outer catch leaves everything unchanged.
                    int totalCoins = Integer.parseInt(SettingsStore.get("totalCoins"));
                    totalCoins += 10000;
                    SettingsStore.put("totalCoins",totalCoins+"");
                    Game.totalCoins = totalCoins;
                    // coinsBalanceItem is created only in execute(); if it is still null this
                    // throws after the coins have already been saved and assigned to
                    // Game.totalCoins.
                    coinsBalanceItem.setText("You have "+totalCoins+" coins");
                } else if (purchaseData.getProductId().equals(coins25kProductId)) {
                    int totalCoins = Integer.parseInt(SettingsStore.get("totalCoins"));
                    totalCoins += 25000;
                    SettingsStore.put("totalCoins",totalCoins+"");
                    Game.totalCoins = totalCoins;
                    coinsBalanceItem.setText("You have "+totalCoins+" coins");
                } else if (purchaseData.getProductId().equals(coins50kProductId)) {
                    int totalCoins = Integer.parseInt(SettingsStore.get("totalCoins"));
                    totalCoins += 50000;
                    SettingsStore.put("totalCoins",totalCoins+"");
                    Game.totalCoins = totalCoins;
                    coinsBalanceItem.setText("You have "+totalCoins+" coins");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a null array is reported; product details are not used.
     */
    public void productDataReceived(ProductData[] pd) {
        waitForPaymentInit();
        if (pd == null) {
            System.out.println("Product data is null");
            return;
        }
    }

    /**
     * Writes "2" to record 1 of the start_ store before trying to buy; if NPay is unavailable,
     * setup is launched and no purchase is made. All failures are swallowed silently.
     */
    public final void buyFullVersion() {
        try {
            RecordStore db = null;
            try {
                db = RecordStore.openRecordStore("start_" + GameMIDlet.instance.getAppProperty("MIDlet-Name"), true);
                String entry = "2";
                byte[] entryB = entry.getBytes();
                db.setRecord(1, entryB, 0, entryB.length);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    try {
                        db.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
            }
            if (payManager.isNPayAvailable() == false) {
                payManager.launchNPaySetup();
                return;
            }
            String productId = fullGameProductId;
            payManager.purchaseProduct(productId);
        } catch (Exception ex) { }
    }

    /**
     * Maps one of the three coin commands to its product id and starts the purchase, opening NPay
     * setup instead when the service is unavailable.
     */
    private void purchaseByCommand(Command c) {
        try {
            if (payManager.isNPayAvailable() == false) {
                payManager.launchNPaySetup();
                return;
            }
            // An unmatched command leaves the id empty and it is still passed to purchaseProduct.
            String productId = "";
            if (c == buy10kCommand) {
                productId = coins10kProductId;
            } else if(c == buy25kCommand) {
                productId = coins25kProductId;
            } else if(c == buy50kCommand) {
                productId = coins50kProductId;
            }
            payManager.purchaseProduct(productId);
        } catch (Exception ex) { }
    }

    /**
     * Rebuilds the shared form as the coin store with fresh items and commands, then pauses the
     * game canvas and shows the form. It can be called whether or not the trial form exists.
     */
    public final void execute() {
        coinsTitleItem = new StringItem("", "Buy Coins"+"\n", Item.PLAIN);
        coinsTitleItem.setFont(Font.getFont(0, 1, 16));
        coinsBalanceItem = new StringItem(null, "You have "+SettingsStore.get("totalCoins")+" coins", Item.PLAIN);
        buy10kItem = new StringItem(null, "Buy 10000 coins", Item.BUTTON);
        buy25kItem = new StringItem(null, "Buy 25000 coins", Item.BUTTON);
        buy50kItem = new StringItem(null, "Buy 50000 coins", Item.BUTTON);
        backItem = new StringItem(null, "Back", Item.BUTTON);
        // New Command objects on each call replace the fields that handleCommand compares against,
        // so stale commands from an earlier store form no longer match.
        buy10kCommand = new Command("Buy", Command.ITEM, 1);
        buy25kCommand = new Command("Buy", Command.ITEM, 2);
        buy50kCommand = new Command("Buy", Command.ITEM, 3);
        backCommand = new Command("Back", Command.ITEM, 4);
        buy10kItem.setDefaultCommand(buy10kCommand);
        buy25kItem.setDefaultCommand(buy25kCommand);
        buy50kItem.setDefaultCommand(buy50kCommand);
        backItem.setDefaultCommand(backCommand);
        buy10kItem.setItemCommandListener(this);
        buy25kItem.setItemCommandListener(this);
        buy50kItem.setItemCommandListener(this);
        backItem.setItemCommandListener(this);
        // The form is null when the game was already bought and the constructor returned early.
        if (trialForm == null) trialForm = new Form("Store");
        trialForm.setTitle("Store");
        trialForm.deleteAll();
        trialForm.append(coinsTitleItem);
        trialForm.append(coinsBalanceItem);
        trialForm.append(buy10kItem);
        trialForm.append(buy25kItem);
        trialForm.append(buy50kItem);
        trialForm.append(backItem);
        // Replaces whatever trial commands were attached, so the store shows only the buy and back
        // actions.
        setFormCommands(new Command[] {buy10kCommand, buy25kCommand, buy50kCommand, backCommand});
        midlet.gameCanvas.hideNotify();
        midlet.display.setCurrent(trialForm);
    }
}
