package unnamed;

public interface AdStatusCodes {
    Integer adStatusLoaded = new Integer(300);
    Integer adStatusFailed = new Integer(301);
    Integer adStatusClosed = new Integer(302);
    Integer adStatusClicked = new Integer(303);
    Integer adStatusReady = new Integer(304);
    Integer adStatusTimeout = new Integer(305);
}
