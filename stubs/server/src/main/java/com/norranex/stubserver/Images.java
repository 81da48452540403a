// Stand-in for the app's server, used for local runs and tests: category/template icons and screenshots.
package com.norranex.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * PNG images drawn from the seed colours: an icon is a coloured tile with a white sheet on it, a
 * screenshot a phone-sized picture of a form with a few input boxes. No fonts are needed.
 */
final class Images {

    private Images() {
    }

    static byte[] icon(String hexColor) {
        Color c = Color.decode(hexColor);
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 128, 128);
        g.setColor(Color.WHITE);
        g.fillRoundRect(34, 24, 60, 80, 10, 10);
        g.setColor(c.darker());
        for (int y = 42; y <= 86; y += 14) {
            g.fillRect(44, y, 40, 5);
        }
        g.dispose();
        return png(img);
    }

    static byte[] screenshot(String hexColor, int index) {
        Color c = Color.decode(hexColor);
        BufferedImage img = new BufferedImage(270, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(245, 245, 245));
        g.fillRect(0, 0, 270, 480);
        g.setColor(c);
        g.fillRect(0, 0, 270, 48);
        int fields = 3 + index;
        for (int i = 0; i < fields; i++) {
            int y = 72 + i * 56;
            g.setColor(new Color(160, 160, 160));
            g.fillRect(20, y, 90, 8);
            g.setColor(Color.WHITE);
            g.fillRect(20, y + 14, 230, 26);
            g.setColor(new Color(200, 200, 200));
            g.drawRect(20, y + 14, 230, 26);
        }
        g.setColor(c);
        g.fillRoundRect(20, 420, 230, 36, 8, 8);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
