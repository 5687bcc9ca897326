// Stand-in for the browser bridge's JSObject (jdk.jsobject), compiled into that module only by javac's --patch-module to restore getWindow(Applet), gone in JDK 17; the JDK's own class is used at run time.
package netscape.javascript;

public abstract class JSObject
{
	protected JSObject()
	{
	}

	public abstract Object call(String methodName, Object... args) throws JSException;

	public abstract Object eval(String s) throws JSException;

	public abstract Object getMember(String name) throws JSException;

	public abstract void setMember(String name, Object value) throws JSException;

	public abstract void removeMember(String name) throws JSException;

	public abstract Object getSlot(int index) throws JSException;

	public abstract void setSlot(int index, Object value) throws JSException;

	/** The page of an applet; there is no browser plug-in on JDK 17, so there is no page to give. */
	public static JSObject getWindow(Object applet) throws JSException
	{
		throw new JSException("no browser page: run the window stand-alone");
	}
}
