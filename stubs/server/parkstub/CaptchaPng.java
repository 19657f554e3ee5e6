/*
 * Stand-in for the park server's captcha image: the code's digits drawn with a tiny 3x5 pixel font
 * into a PNG (no fonts, no display needed), handed out as Base64 text.
 */
package parkstub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.imageio.ImageIO;

final class CaptchaPng {

    /** Digits 0-9, 3 columns x 5 rows each, read row by row. */
    private static final String[] FONT = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    private static final int SCALE = 5;

    private CaptchaPng() {
    }

    static String base64(String digits) {
        BufferedImage img = new BufferedImage((digits.length() * 4 + 1) * SCALE, 7 * SCALE, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, 0xF2F2F2);
            }
        }
        for (int i = 0; i < digits.length(); i++) {
            String glyph = FONT[digits.charAt(i) - '0'];
            for (int bit = 0; bit < 15; bit++) {
                if (glyph.charAt(bit) == '1') {
                    int left = ((i * 4 + 1) + bit % 3) * SCALE, top = (1 + bit / 3) * SCALE;
                    for (int x = left; x < left + SCALE; x++) {
                        for (int y = top; y < top + SCALE; y++) {
                            img.setRGB(x, y, 0x1F4E9A);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
