/*
 * Runs ResourceLoader.load on its own thread, first setting the loader's state to 2 when forward
 * and 1 otherwise.
 */
package unnamed;

final class LoaderThread extends Thread
{
    LoaderThread(ResourceLoader r, boolean flag)
    {
        owner = r;
        forward = flag;
    }

    public final void run()
    {
        try
        {
            if(!forward)
                ResourceLoader.setState(owner, 1);
            else
                ResourceLoader.setState(owner, 2);
            ResourceLoader.load(owner, forward);
        }
        catch(Exception e)
        {
			// Any exception, from setState or load, sets error state 1 and calls wakeWaiters
			// rather than ending the thread uncaught.
			ResourceLoader.setErrorState(owner, 1);
			AdCanvas.getInstance();
			AdCanvas.wakeWaiters();
        }
    }

    private final ResourceLoader owner;
    private final boolean forward;
}
