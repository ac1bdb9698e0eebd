/*
 * Each entry to the menu or to the game re-reads the JAD's AdNetwork property and, unless it is
 * missing or "noAd", starts a new thread that fetches ads. That thread keeps the first ad's image
 * and text, along with the AdExitMessage property, in the static fields.
 */
package com.renderedideas.game;

import java.util.Vector;

import unnamed.AdCanvas;
import unnamed.ResourceLoader;

/** The ad settings of the JAD, and the ad fetched for the exit screen. */
public final class SceneObject implements Runnable {

    public static boolean adsEnabled;
    /** The JAD's AdNetwork; noAd turns the ads off. */
    public static String adNetwork = "noAd";
    public static GameImage image;
    public static String text = "";
    public static String exitMessage = "";

    public static void onEnterMenu() {
        fetchAd();
    }

    public static void onEnterGame() {
        fetchAd();
    }

    private static void fetchAd() {
        String network = GameMIDlet.instance.getAppProperty("AdNetwork");
        adNetwork = network == null ? "noAd" : network;
        adsEnabled = !adNetwork.equals("noAd");
        if (adsEnabled) {
            // Each entry starts its own thread, so quick repeated entries can fetch at the same
            // time.
            new Thread(new SceneObject()).start();
        }
    }

    public void run() {
        Vector ads = AdCanvas.fetchAds(GameMIDlet.instance, adNetwork);
        // A null or empty result leaves the earlier ad's image and text in place.
        if (ads != null && ads.size() > 0) {
            ResourceLoader.Ad ad = (ResourceLoader.Ad) ads.elementAt(0);
            image = new GameImage(ad.image);
            text = ad.text == null ? "" : ad.text;
            String message = GameMIDlet.instance.getAppProperty("AdExitMessage");
            exitMessage = message == null ? "" : message;
        }
    }
}
