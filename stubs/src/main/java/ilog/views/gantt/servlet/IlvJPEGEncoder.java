// Stand-in for the Gantt servlet framework: writes JPEG images (javax.imageio).
package ilog.views.gantt.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

public class IlvJPEGEncoder implements IlvImageEncoder {
    public IlvJPEGEncoder() { }

    public void encode(BufferedImage image, HttpServletResponse response, IlvServletRequestParameters parameters) throws IOException {
        response.setContentType("image/jpeg");
        ImageIO.write(image, "jpg", response.getOutputStream());
    }
}
