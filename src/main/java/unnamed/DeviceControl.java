package unnamed;

public abstract class DeviceControl 
{
	public abstract void start();
	public abstract void stop();
    public static DeviceControl create() throws ClassNotFoundException{
    	try{
    		// the implementation is only usable when the Nokia UI API is present
    		Class.forName("com.nokia.mid.ui.DeviceControl");
    		return (DeviceControl)Class.forName("w").newInstance();
    	}catch(Exception e){
    		throw new ClassNotFoundException( "No API" );
    	}
    }
}
