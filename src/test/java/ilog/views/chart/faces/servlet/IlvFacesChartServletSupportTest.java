/*
 * Runs IlvFacesChartServletSupport.handleRequest against JDK dynamic proxies that stand in for the
 * request, session, response and servlet context. The test's fields collect the response's content
 * type and body bytes and hold the session's attributes. JUnit creates a new test instance for
 * each method, so these start empty every time. request() turns name/value pairs into parameters
 * and can mark the session as expired. The tests check the size and content type of an image
 * answer, the red picture returned for an expired session, and a JSON capabilities answer built
 * from a chart stored in the session under "ILOGCharts_" plus the component id.
 */
package ilog.views.chart.faces.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.junit.Test;

/** The faces chart servlet support answers an image request, or the session-expired picture. */
public class IlvFacesChartServletSupportTest {

    private final Map<String, Object> headers = new HashMap<String, Object>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final Map<String, Object> sessionAttributes = new HashMap<String, Object>();

    /**
     * nameValues alternates names and values, so ("width", "120", "height", "80") gives
     * {width=120, height=80}. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private HttpServletRequest request(boolean expired, String... nameValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
        Map<String, Object> attributes = new HashMap<String, Object>();
        // Unlisted session methods return null, and a proxy that returns null for a primitive
        // return type throws NullPointerException. For that reason isNew and
        // getMaxInactiveInterval are answered explicitly.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpSession.class},
            (p, m, a) -> {
                switch (m.getName()) {
                    // A new session combined with a request that still names a session id (see
                    // getRequestedSessionId below) is how a client whose earlier session has gone
                    // appears to the server.
                    case "isNew": return expired;
                    // Session attributes live in the test's field, so a test can place a chart
                    // there before the request runs.
                    case "getAttribute": return sessionAttributes.get(a[0]);
                    case "setAttribute": sessionAttributes.put((String) a[0], a[1]); return null;
                    case "getMaxInactiveInterval": return 1800;
                    default: return null;
                }
            });
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletRequest.class},
            (p, m, a) -> {
                switch (m.getName()) {
                    case "getParameter": return params.get(a[0]);
                    case "getSession": return session;
                    case "getRequestedSessionId": return expired ? "gone" : null;
                    // Request attributes are kept in a map local to this request, so a value set
                    // during handling can be read back during the same handling.
                    case "setAttribute": attributes.put((String) a[0], a[1]); return null;
                    case "getAttribute": return attributes.get(a[0]);
                    default: return null;
                }
            });
    }

    private HttpServletResponse response() {
        // Every byte written goes into body. isReady and setWriteListener are abstract in
        // ServletOutputStream, so they must be implemented here.
        ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) {}
        };
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletResponse.class},
            (p, m, a) -> {
                // This records the type and then falls through to the final return, which gives
                // null for the void setContentType.
                if (m.getName().equals("setContentType")) headers.put("Content-Type", a[0]);
                // Text answers are written through the same byte stream with autoflush, so they
                // also end up in body, where the capabilities test reads them.
                if (m.getName().equals("getWriter")) return new java.io.PrintWriter(out, true);
                return m.getName().equals("getOutputStream") ? out : null;
            });
    }

    /** The support as the faces chart servlet sets it up. */
    private IlvFacesChartServletSupport support() {
        // Every ServletContext method returns null here, so any primitive-returning method called
        // on it would throw.
        ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{ServletContext.class}, (p, m, a) -> null);
        IlvFacesChartServletSupport support = new IlvFacesChartServletSupport();
        // The support reaches its servlet context through the servlet, so this anonymous
        // HttpServlet overrides getServletContext to hand back the proxy.
        support.setServlet(new HttpServlet() {
            public ServletContext getServletContext() { return context; }
        });
        return support;
    }

    @Test
    public void imageRequestWithAChartTypeAnswersThePicture() throws Exception {
        IlvFacesChartServletSupport support = support();
        // chartType before any overview exists
        assertTrue(support.handleRequest(request(false, "request", "image", "width", "120", "height", "80",
                                                 "format", "PNG", "facesComponentId", "c1", "chartType", "pie"),
                                         response()));
        // The expected content type carries a charset even for binary PNG data.
        assertEquals("image/png;charset=iso-8859-1", headers.get("Content-Type"));
        // ImageIO.read returns null when the bytes are not a readable image, and the following
        // getWidth then fails with a NullPointerException.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(body.toByteArray()));
        assertEquals(120, image.getWidth());
        assertEquals(80, image.getHeight());
    }

    @Test
    public void expiredSessionGetsTheRedPicture() throws Exception {
        IlvFacesChartServletSupport support = support();
        // The boolean result is not checked here; only the picture written to body matters.
        support.handleRequest(request(true, "request", "image", "width", "60", "height", "40", "format", "PNG",
                                      "facesComponentId", "c1"), response());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(body.toByteArray()));
        assertEquals(Color.red.getRGB(), image.getRGB(1, 1));
    }

    /** The servlet makes a faces context for the request, so it answers with the chart the page keeps in the session. */
    @Test
    public void capabilitiesOfTheSessionsChart() throws Exception {
        ilog.views.chart.IlvChart chart = new ilog.views.chart.IlvChart();
        chart.addRenderer(new ilog.views.chart.renderer.IlvStairChartRenderer());
        chart.setDataSource(new ilog.views.chart.data.IlvDefaultDataSource(new ilog.views.chart.data.IlvDataSet[] {
            new ilog.views.chart.data.IlvDefaultDataSet("load", new double[] {1, 2, 3})}));
        // The key is "ILOGCharts_" followed by the facesComponentId "c1" that the request sends.
        sessionAttributes.put("ILOGCharts_c1", chart);
        support().handleRequest(request(false, "request", "capabilities", "format", "json", "imageWidth", "120", "imageHeight", "80",
                                        "facesComponentId", "c1", "chartType", "pie", "xMin", "3", "xMax", "4"), response());
        String answer = body.toString("UTF-8");
        // Both line separators are accepted, so the check passes whatever the platform writes
        // between the bracket and the data set name.
        assertTrue(answer, answer.contains("'dataSets' : [\n'load']") || answer.contains("'dataSets' : [\r\n'load']"));
        // The faces context that the servlet created for the request must no longer be current
        // once handling returns.
        assertEquals(null, javax.faces.context.FacesContext.getCurrentInstance());
    }
}
