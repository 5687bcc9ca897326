/*
 * Tests IlvChartServletSupport through a subclass whose getChart always returns a given chart, so
 * the request parameters only choose what kind of answer is produced. Exchange holds the
 * parameters and builds proxy requests and responses that record headers, binary output and text
 * output. The tests expect a sized PNG for an image request, HTML with a map and an image tag for
 * an imagemap request, a ServletException when the width is missing, and a false result for an
 * unknown request kind.
 */
package ilog.views.chart.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ilog.views.chart.IlvChart;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.Test;

/** Image and image-map requests with width, height and format answer a picture of the chart. */
public class IlvChartServletSupportTest {

    /** A request with the given parameters and a response that keeps what is written. */
    static final class Exchange {
        /**
         * Query parameters, keyed by name, each with one value.
         */
        final Map<String, String> params = new HashMap<String, String>();
        /**
         * Headers the response is given; the content type is stored under "Content-Type".
         */
        final Map<String, Object> headers = new HashMap<String, Object>();
        /**
         * Bytes written through getOutputStream.
         */
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        /**
         * Characters written through getWriter.
         */
        final StringWriter text = new StringWriter();
        /**
         * When true, the session proxy reports itself as new and the request names an old session
         * id; no test here sets it.
         */
        boolean sessionNew;

        Exchange(String... nameValues) {
            // Arguments alternate between name and value; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
        }

        HttpServletRequest request() {
            return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameter": return params.get(a[0]);
                        // Returns a one-element array, or null for an absent name, as the servlet
                        // API does.
                        case "getParameterValues": return params.containsKey(a[0]) ? new String[]{params.get(a[0])} : null;
                        case "getParameterNames": return Collections.enumeration(params.keySet());
                        case "getRequestURI": return "/chart";
                        case "getRequestedSessionId": return sessionNew ? "old-session" : null;
                        // Each call builds a new session proxy that stores nothing.
                        case "getSession": return session();
                        default: return null;
                    }
                });
        }

        private Object session() {
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{javax.servlet.http.HttpSession.class},
                (p, m, a) -> m.getName().equals("isNew") ? sessionNew : null);
        }

        HttpServletResponse response() {
            ServletOutputStream out = new ServletOutputStream() {
                public void write(int b) { body.write(b); }
                public boolean isReady() { return true; }
                public void setWriteListener(WriteListener l) {}
            };
            // The writer sends text straight into the StringWriter, so text shows what was written
            // even without a flush.
            PrintWriter writer = new PrintWriter(text);
            return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletResponse.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "setContentType": headers.put("Content-Type", a[0]); return null;
                        case "setHeader": headers.put((String) a[0], a[1]); return null;
                        case "getOutputStream": return out;
                        case "getWriter": return writer;
                        default: return null;
                    }
                });
        }

        BufferedImage image() throws Exception { return ImageIO.read(new ByteArrayInputStream(body.toByteArray())); }
    }

    static IlvChartServletSupport supportFor(IlvChart chart) {
        return new IlvChartServletSupport() {
            // The parameters are ignored, so every request draws the same chart.
            protected IlvChart getChart(IlvServletRequestParameters parameters) { return chart; }
        };
    }

    @Test
    public void imageRequestAnswersAPictureOfTheChartInTheAskedSizeAndFormat() throws Exception {
        IlvChart chart = new IlvChart();
        // An opaque chart paints its background, so the centre pixel at (100, 50) of the 200x100
        // picture must be blue.
        chart.setOpaque(true);
        chart.setBackground(Color.blue);
        Exchange x = new Exchange("request", "image", "width", "200", "height", "100", "format", "PNG");
        assertTrue(supportFor(chart).handleRequest(x.request(), x.response()));
        assertEquals("image/png;charset=iso-8859-1", x.headers.get("Content-Type"));
        BufferedImage image = x.image();
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());
        assertEquals(Color.blue.getRGB(), image.getRGB(100, 50));
    }

    @Test
    public void imageMapRequestAnswersAMapAndAnImageTag() throws Exception {
        // The "image" parameter becomes the src of the image tag written next to the map.
        Exchange x = new Exchange("request", "imagemap", "width", "200", "height", "100", "image", "chart.png");
        assertTrue(supportFor(new IlvChart()).handleRequest(x.request(), x.response()));
        assertEquals("text/html", x.headers.get("Content-Type"));
        String html = x.text.toString();
        assertTrue(html, html.contains("<map name="));
        // The attributes must appear in exactly this order and with this quoting for the check to
        // match.
        assertTrue(html, html.contains("width=\"200\" height=\"100\" src=\"chart.png\""));
    }

    @Test
    public void badRequestsAreRefusedOrIgnored() throws Exception {
        Exchange noSize = new Exchange("request", "image", "format", "PNG");
        try {
            supportFor(new IlvChart()).handleRequest(noSize.request(), noSize.response());
            // Reaching this line means no exception was thrown, so the test fails here.
            throw new AssertionError("a missing width must be refused");
        } catch (ServletException expected) {
        }
        Exchange unknown = new Exchange("request", "nothing");
        // An unrecognised request kind makes handleRequest return false rather than throw.
        assertFalse(supportFor(new IlvChart()).handleRequest(unknown.request(), unknown.response()));
    }
}
