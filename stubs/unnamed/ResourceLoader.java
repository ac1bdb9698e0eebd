// Stands in for the ad network's loader (AdCanvas calls it AdLoader): it "fetches" one placeholder ad,
// made of the image /ad.png from the jar and the text and click URL of the JAD properties AdText and
// AdClickURL, puts it in AdCanvas.adResults and wakes AdCanvas.requestAds. A load that fails (no image,
// no AdClickURL) throws, so that LoaderThread sets the error state and wakes the waiter.
// Statuses: 0 idle, 1/2 loading, 3 loaded, 4 invalid (null or empty) app id, 5 failed.
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ResourceLoader {

    /** The ad: its one frame, text and click URL. */
    public static final class Ad {

        public final Image image;
        public final String text;
        public final String clickUrl;

        Ad(Image image, String text, String clickUrl) {
            this.image = image;
            this.text = text;
            this.clickUrl = clickUrl;
        }

        int getFrameCount() {
            return 1;
        }

        Image getFrame(int i) {
            return image;
        }

        int getFrameDelay(int i) {
            return 1000;
        }
    }

    private final MIDlet midlet;
    private volatile int status;
    /** The loaded ad, played frame by frame by AdCanvas; null before a load. */
    Ad animation;
    private Image shownFrame;

    ResourceLoader() {
        midlet = null;
    }

    /** width, height and the targeting table are not needed for the one placeholder ad. */
    ResourceLoader(MIDlet midlet, String appId, int width, int height, Hashtable targeting) {
        this.midlet = midlet;
        status = appId == null || appId.length() == 0 ? 4 : 0;
    }

    int getStatus() {
        return status;
    }

    void start(boolean forward) {
        new LoaderThread(this, forward).start();
    }

    static void setState(ResourceLoader loader, int state) {
        loader.status = state;
    }

    static void setErrorState(ResourceLoader loader, int code) {
        System.out.println("ad load failed (" + code + ")");
        loader.status = 5;
    }

    static void load(ResourceLoader loader, boolean forward) throws IOException {
        Image image = Image.createImage("/ad.png");
        String clickUrl = loader.midlet.getAppProperty("AdClickURL");
        if (clickUrl == null) {
            throw new IOException("no AdClickURL in the JAD");
        }
        Ad ad = new Ad(image, loader.midlet.getAppProperty("AdText"), clickUrl);
        loader.animation = ad;
        loader.shownFrame = image;
        AdCanvas.getInstance().adResults.addElement(ad);
        loader.status = 3;
        AdCanvas.wakeWaiters();
    }

    String getClickUrl() {
        return animation == null ? null : animation.clickUrl;
    }

    Ad getCurrentAd() {
        return animation;
    }

    Image getImage() {
        return shownFrame;
    }

    void showFrame(Image frame) {
        shownFrame = frame;
    }
}
