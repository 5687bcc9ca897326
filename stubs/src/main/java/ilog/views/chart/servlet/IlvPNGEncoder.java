// Stand-in for the PNG encoder (javax.imageio): IlvPNGEncoder.
package ilog.views.chart.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

public class IlvPNGEncoder implements IlvImageEncoder {
    public void encode(BufferedImage image, HttpServletResponse response, IlvServletRequestParameters parameters) throws IOException {
        OutputStream out = response.getOutputStream();
        ImageIO.write(image, "png", out);
        out.flush();
    }
}
