package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renderedideas.game.GameMIDlet;
import com.renderedideas.game.Phone;
import com.renderedideas.game.SceneObject;

import java.io.IOException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The ad network's stand-in on, but its load fails: the JAD has no AdClickURL. */
public class AdFailTest {

    /**
     * Leaves room for more than one of Phone.waitFor's 20 s waits.
     */
    @Test(timeout = 60000)
    public void aFailedOrRefusedFetchGivesNoAdAndTheExitScreensRightKeyExits() throws IOException {
        // Dropping AdClickURL from the JAD is what makes the ad load fail.
        GameMIDlet midlet = AdsOnTest.startWithAds("target/ads-failing.jad", "AdClickURL");
        // the loader's thread fails and wakes the fetch; an empty app id is refused before loading
        assertNull(AdCanvas.fetchAds(midlet, "placeholder"));
        assertNull(AdCanvas.fetchAds(midlet, ""));

        AdsOnTest.toMenu();
        Phone.settle();
        assertTrue(SceneObject.adsEnabled);
        // Ads stay on, but there is no image to show.
        assertNull(SceneObject.image);
        AdsOnTest.exitButton();
        assertTrue(Game.currentCanvas instanceof ExitDialog);
        // The right soft key exits without the exit message the left key shows.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
