// Stand-in for the Gantt servlet framework: writes PNG images (javax.imageio).
package ilog.views.gantt.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

public class IlvPNGEncoder implements IlvImageEncoder {
    public IlvPNGEncoder() { }

    public void encode(BufferedImage image, HttpServletResponse response, IlvServletRequestParameters parameters) throws IOException {
        response.setContentType("image/png");
        ImageIO.write(image, "png", response.getOutputStream());
    }
}
