// Stand-in for the Gantt servlet framework: writes an image to a response.
package ilog.views.gantt.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import javax.servlet.http.HttpServletResponse;

public interface IlvImageEncoder {
    void encode(BufferedImage image, HttpServletResponse response, IlvServletRequestParameters parameters) throws IOException;
}
