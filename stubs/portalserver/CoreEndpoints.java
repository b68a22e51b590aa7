package portalserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Portal stand-in: the core area's endpoints. GET images/{name}.png (no login needed, as the app's image loader asks
 * without a ticket): a PNG drawn here of the image's size, filled with its color; an unknown image is not found.
 * POST {p}/LogVideoView and {p}/SetVideoHandled ({"Platform", "Name"}): the patient at index p viewed the named video
 * and is done with it; kept per patient.
 */
final class CoreEndpoints implements PortalServer.Endpoints {
    /** Per organization: image name to {width, height, RGB color}. */
    private static final Map<String, Map<String, int[]>> IMAGES = Map.of("BCH", Map.of(
            "pages-visitor-guide", new int[]{48, 48, 0x2E7D32},
            "CARECOMPASS", new int[]{64, 32, 0x1565C0},
            "explore-more", new int[]{24, 24, 0xF9A825}));

    private static final Gson GSON = new Gson();
    /** Per patient id: "LogVideoView Name" / "SetVideoHandled Name" of each video request, in order. */
    final Map<String, List<String>> videos = new HashMap<>();

    @Override
    public synchronized PortalServer.Reply answer(String[] path, String body, PortalData.Org org, PortalData.Account account, HttpExchange ex) {
        if (path.length == 2 && (path[1].equalsIgnoreCase("LogVideoView") || path[1].equalsIgnoreCase("SetVideoHandled"))) {
            return account == null ? PortalServer.UNAUTHORIZED : video(account, path[0], path[1], body);
        }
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

    /** Records that the patient at the index viewed (or is done with) the video named in the request. */
    private PortalServer.Reply video(PortalData.Account account, String index, String method, String body) {
        Map<?, ?> request = body == null ? null : GSON.fromJson(body, Map.class);
        int k;
        try {
            k = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            k = -1;
        }
        if (k < 0 || k >= account.accesses.size() || request == null || request.get("Name") == null) {
            return new PortalServer.Reply(400, "text/plain", "No such patient or video");
        }
        videos.computeIfAbsent(account.accesses.get(k).patient.id, p -> new ArrayList<>()).add(method + " " + request.get("Name"));
        return PortalServer.json(PortalServer.obj());
    }
}
