package portalserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Portal stand-in: the core area's endpoints. GET images/{name}.png (no login needed, as the app's image loader asks
 * without a ticket): a PNG drawn here of the image's size, filled with its color; an unknown image is not found.
 */
final class CoreEndpoints implements PortalServer.Endpoints {
    /** Per organization: image name to {width, height, RGB color}. */
    private static final Map<String, Map<String, int[]>> IMAGES = Map.of("BCH", Map.of(
            "pages-visitor-guide", new int[]{48, 48, 0x2E7D32},
            "CARECOMPASS", new int[]{64, 32, 0x1565C0},
            "explore-more", new int[]{24, 24, 0xF9A825}));

    @Override
    public PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length != 2 || !path[0].equalsIgnoreCase("images") || !path[1].endsWith(".png")) {
            return null;
        }
        int[] image = IMAGES.getOrDefault(org.id, Map.of()).get(path[1].substring(0, path[1].length() - 4));
        if (image == null) {
            return new PortalServer.Reply(404, "text/plain", "Not found");
        }
        BufferedImage picture = new BufferedImage(image[0], image[1], BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image[0]; x++) {
            for (int y = 0; y < image[1]; y++) {
                picture.setRGB(x, y, image[2]);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // the reply text carries the bytes one char each (PortalServer.handle sends image/ types as ISO-8859-1)
        return new PortalServer.Reply(200, "image/png", new String(png.toByteArray(), StandardCharsets.ISO_8859_1));
    }
}
