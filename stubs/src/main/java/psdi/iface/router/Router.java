// Stand-in for the integration framework's end-point registry: the handler of an end point (EndPointCache), built with its end point.
package psdi.iface.router;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class Router {
	public static RouterHandler getHandler(String endPointName) throws MXException {
		psdi.iface.mic.MaxEndPointInfo info = psdi.iface.mic.EndPointCache.getInstance().getEndPointInfo(endPointName);
		if (info != null && info.getHandlerClass() != null) {
			try {
				Class<?> c = Class.forName(info.getHandlerClass());
				try {
					return (RouterHandler) c.getConstructor(psdi.iface.mic.MaxEndPointInfo.class).newInstance(info);
				} catch (NoSuchMethodException e) {
					RouterHandler h = (RouterHandler) c.getConstructor().newInstance();
					if (h instanceof BaseRouterHandler) {
						((BaseRouterHandler) h).setEndPointInfo(info);
					}
					return h;
				}
			} catch (ReflectiveOperationException e) {
				throw new MXApplicationException("iface", "nohandlerclass", new Object[] { info.getHandlerClass() }, e);
			}
		}
		throw new MXApplicationException("iface", "noendpoint", new Object[] { endPointName });
	}

	// the handler of a handler type ("HTTP") without an end point: its meta data gives URL and method
	public static RouterHandler getHandlerImpl(String handlerName) throws MXException {
		if ("HTTP".equalsIgnoreCase(handlerName)) {
			return new HTTPHandler();
		}
		throw new MXApplicationException("iface", "nohandlerclass", new Object[] { handlerName });
	}
}
