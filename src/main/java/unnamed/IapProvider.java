/*
 * Loads a concrete IapProvider by reflection, only when the platform has the
 * javax.microedition.content API.
 */
package unnamed;

public abstract class IapProvider {

    public abstract void execute();

    public static IapProvider create() throws ClassNotFoundException {
        try {
            Class.forName("javax.microedition.content.RequestListener");
            return (IapProvider) Class.forName("unnamed.TrialStoreScreen").newInstance();
        } catch (Exception e) {
            throw new ClassNotFoundException("No IAP");
        }
    }
}
