/*
 * Runs an IlvGanttServlet subclass inside an embedded Jetty server that is reached through an
 * in-memory connector. The tests check image, hitmap and selection requests, the refusal of a
 * missing parameter, typed parameter parsing, and server actions registered through init
 * parameters. setUp builds a three-row chart (Project with Design and Build) into a static field
 * that the servlet's support object returns for every request, so tests can inspect the chart that
 * the requests changed. Each request is sent as a raw HTTP/1.0 GET, and the reply is split into
 * status, header text and body bytes.
 */
package ilog.views.gantt.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.Date;
import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IlvGanttServletTest {
    private static final long HOUR = 3600000L;

    /** The chart every request of the test servlet draws. */
    static IlvGanttChart chart;

    /**
     * Jetty creates this servlet from its class. Its support object ignores the request and
     * returns the static chart, and it has selection turned on.
     */
    public static class DemoServlet extends IlvGanttServlet {
        @Override protected IlvGanttServletSupport createServletSupport() {
            IlvGanttServletSupport support = new IlvGanttServletSupport() {
                @Override protected IlvHierarchyChart getChart(HttpServletRequest request, IlvServletRequestParameters parameters) {
                    return chart;
                }
            };
            support.setSelectionEnabled(true);
            return support;
        }
    }

    /** Status, headers and body of an answer. */
    static class Response {
        int status;
        String head;
        byte[] body;

        /**
         * Matches the header name case-insensitively against the start of each header line and
         * returns the trimmed text after the colon, or null if no line matches; "Content-Type:
         * image/png" gives "image/png".
         */
        String get(String header) {
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith(header.toLowerCase() + ":")) {
                    return line.substring(header.length() + 1).trim();
                }
            }
            return null;
        }

        /**
         * Decodes the body as UTF-8 for text answers.
         */
        String getContent() { return new String(body, StandardCharsets.UTF_8); }
    }

    private Server server;
    private LocalConnector connector;
    private IlvDefaultGanttModel model;
    private IlvActivity design;

    @Before public void setUp() throws Exception {
        // Headless mode lets the chart render images without a display.
        System.setProperty("java.awt.headless", "true");
        model = new IlvDefaultGanttModel();
        IlvActivity project = new IlvGeneralActivity("P", "Project", new Date(0), new Date(10 * HOUR));
        model.setRootActivity(project);
        design = new IlvGeneralActivity("D", "Design", new Date(0), new Date(4 * HOUR));
        model.addActivity(design, project);
        model.addActivity(new IlvGeneralActivity("B", "Build", new Date(4 * HOUR), new Date(10 * HOUR)), project);
        chart = new IlvGanttChart(model);
        // Twelve visible hours cover the whole ten-hour project.
        chart.setVisibleInterval(new Date(0), new IlvDuration(12 * HOUR));

        server = new Server();
        // LocalConnector exchanges requests in memory without opening a network port.
        connector = new LocalConnector(server);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = context.addServlet(DemoServlet.class, "/gantt");
        // Init parameters named serverAction.<name> bind the action names used in the action query
        // parameter to action classes; expand and selectRow are used below.
        holder.setInitParameter("serverAction.expand", IlvRowExpandCollapseAction.class.getName());
        holder.setInitParameter("serverAction.selectRow", IlvRowSelectAction.class.getName());
        server.setHandler(context);
        server.start();
    }

    @After public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * The status is the second word of the status line, so "HTTP/1.1 200 OK" gives 200. The body
     * starts four bytes after the blank line. Latin-1 maps each byte to one char, so the char
     * index of that blank line is also its byte offset.
     */
    private Response get(String query) throws Exception {
        ByteBuffer answer = connector.getResponse(ByteBuffer.wrap(
            ("GET /gantt?" + query + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1)));
        byte[] all = new byte[answer.remaining()];
        answer.get(all);
        String text = new String(all, StandardCharsets.ISO_8859_1);
        int split = text.indexOf("\r\n\r\n");
        Response r = new Response();
        r.head = text.substring(0, split);
        r.status = Integer.parseInt(r.head.split(" ")[1]);
        r.body = java.util.Arrays.copyOfRange(all, split + 4, all.length);
        return r;
    }

    @Test public void imageRequestAnswersThePictureOfTheChart() throws Exception {
        // An image request needs comp, width, height and format.
        Response r = get("request=image&comp=chart&width=320&height=160&format=PNG");
        assertEquals(200, r.status);
        assertEquals("image/png", r.get("Content-Type"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(r.body));
        assertEquals(320, image.getWidth());
        assertEquals(160, image.getHeight());
    }

    @Test public void aMissingRequiredParameterIsRefused() throws Exception {
        Response r = get("request=image&comp=chart&width=320&format=PNG");
        // Without height the servlet answers 500 with a message that names the missing parameter.
        assertEquals(500, r.status);
        assertTrue(r.getContent(), r.getContent().contains("height"));
    }

    @Test public void typedParametersAndAMissingKey() throws Exception {
        // Serves parameters from a fixed table, so the typed getters can be tested without a
        // request.
        IlvServletParameters p = new IlvServletParameters() {
            @Override protected java.util.Hashtable getParameterTable() {
                java.util.Hashtable<String, String> t = new java.util.Hashtable<String, String>();
                t.put("width", "320");
                t.put("verbose", "true");
                t.put("startTime", "3600000");
                return t;
            }
        };
        assertEquals(320, p.getInteger("width"));
        assertTrue(p.getBoolean("verbose"));
        // Dates are given as milliseconds since the epoch: 3600000 is one hour.
        assertEquals(new Date(HOUR), p.getDate("startTime"));
        // The two-argument getter returns the default for a missing key, while getString throws
        // IlvParameterException.
        assertEquals(7, p.getInteger("height", 7));
        try {
            p.getString("height");
            throw new AssertionError("a missing key was answered");
        } catch (IlvParameterException expected) {
        }
    }

    @Test public void hitmapListsTheActivityBoxes() throws Exception {
        Response r = get("request=hitmap&comp=sheet&width=320&height=160&vpos=0");
        assertEquals(200, r.status);
        String map = r.getContent();
        // The hitmap is an array of arrays, one per activity box; splitting on "],[" counts three
        // boxes for Project, Design and Build.
        assertTrue(map, map.startsWith("[[") && map.endsWith("]]"));
        assertEquals(3, map.split("\\],\\[").length);
    }

    /** The table's header is as high as the time scale the hitmap is drawn below: the centre of row D selects D. */
    @Test public void selectionAnswersTheRowAtThePoint() throws Exception {
        // The time scale's height plus one and a half rows reaches the middle of the second row:
        // with a row height of 20, that is 30 pixels below the header.
        int y = chart.getTimeScale().getPreferredSize().height + chart.getRowHeight() * 3 / 2;
        Response r = get("request=lightselect&comp=table&x=5&y=" + y + "&width=320&height=160");
        assertEquals(200, r.status);
        assertEquals("{\"selection\":\"D\"}", r.getContent());
    }

    @Test public void expandCollapseAndSelectActionsChangeTheRows() throws Exception {
        // Project and both of its children are shown at the start.
        assertEquals(3, chart.getVisibleRowCount());
        get("request=image&comp=sheet&width=320&height=160&format=PNG&action=expand(5,5,sheet)");
        // The expand action at point (5,5) of the sheet collapses Project, leaving one row; the
        // same request below expands it back to three.
        assertEquals(1, chart.getVisibleRowCount());
        get("request=image&comp=sheet&width=320&height=160&format=PNG&action=expand(5,5,sheet)");
        assertEquals(3, chart.getVisibleRowCount());
        get("request=image&comp=sheet&width=320&height=160&format=PNG&action=selectRow(30)");
        // The point given to selectRow falls in Design's row, so Design becomes the only selected
        // row.
        assertEquals(1, chart.getSelectedRows().length);
        assertEquals(design, chart.getSelectedRows()[0]);
        assertFalse(chart.isRowSelected(model.getRootActivity()));
        // Design still has its graphic on the sheet after all these actions.
        assertNotNull(chart.getGanttSheet().getActivityGraphic(design));
    }
}
