package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Endpoints of the stand-in server (see {@link StubServer}) for the image hosts the app loads
 * pictures from (GlideTools, xUtils BitmapUtils, FileUtil.download): avatars
 * (image.school-portal.example/avatar/..., image.school.example/show.ashx?path=avatars_&lt;userId&gt;.jpg),
 * ads (.../ads/...) and other pictures. A file kept from an upload ({@link Store#putFile}) is served
 * at its own address by the server before these routes; show.ashx answers the kept file its path
 * names (the user's uploaded avatar for avatars_&lt;userId&gt;). Anything else gets a small solid PNG
 * of its kind: one colour for avatars, one for ads, one for other pictures.
 */
public final class HelpersEndpoints {

    static final int AVATAR = 0x8DB6E0, AD = 0xF2B27E, PICTURE = 0xB7D59C;

    private HelpersEndpoints() {
    }

    public static void register(Router r) {
        r.get("image.school-portal.example/{kind}/{file}",
                q -> png("avatar".equals(q.param("kind")) ? AVATAR : "ads".equals(q.param("kind")) ? AD : PICTURE));
        r.get("images.school-portal.example/{kind}/{file}", q -> png(PICTURE));
        r.get("image.school.example/show.ashx", q -> {
            String path = String.valueOf(q.q("path"));
            Matcher avatar = Pattern.compile("avatars_(\\d+)\\.jpg").matcher(path);
            if (avatar.matches()) {
                JsonObject u = q.store().user(Long.parseLong(avatar.group(1)));
                Object[] f = u == null || !u.has("avatar") ? null
                        : q.store().file(u.get("avatar").getAsString().replaceFirst("^https?://", ""));
                return f != null ? Reply.bytes((String) f[0], (byte[]) f[1]) : png(AVATAR);
            }
            Object[] f = q.store().file("image.school.example/" + path);
            return f != null ? Reply.bytes((String) f[0], (byte[]) f[1]) : png(PICTURE);
        });
    }

    /** A 48x48 PNG of one colour (RGB), written by hand: signature, IHDR, one IDAT, IEND. */
    static Reply png(int rgb) throws IOException {
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return Reply.bytes("image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
