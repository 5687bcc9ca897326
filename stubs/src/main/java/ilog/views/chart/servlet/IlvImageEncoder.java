// Stand-in for the writing of an image into a servlet response: IlvImageEncoder.
package ilog.views.chart.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import javax.servlet.http.HttpServletResponse;

public interface IlvImageEncoder {
    void encode(BufferedImage image, HttpServletResponse response, IlvServletRequestParameters parameters) throws IOException;
}
