// Stand-in for the JPEG encoder (javax.imageio): IlvJPEGEncoder.
package ilog.views.chart.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

public class IlvJPEGEncoder implements IlvImageEncoder {
    private float quality = 0.75f;
    public void setJPEGQuality(float quality) { this.quality = quality; }
    public void encode(BufferedImage image, HttpServletResponse response, IlvServletRequestParameters parameters) throws IOException {
        OutputStream out = response.getOutputStream();
        // Ignores the set quality, unlike the library encoder, which applies it.
        ImageIO.write(image, "jpg", out);
        out.flush();
    }
}
