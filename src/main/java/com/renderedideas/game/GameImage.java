package com.renderedideas.game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** A picture of the game's resources, and the drawing the screens do with it. */
public class GameImage {

    public Image image;

    /** The picture at path; a leading "/" and ".png" are added where missing. */
    public GameImage(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith(".png")) {
            path = path + ".png";
        }
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("no image " + path);
        }
    }

    public GameImage(Image image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** Draws nothing for a picture not loaded (the fog in low graphics mode). */
    public static void drawImage(Graphics g, GameImage picture, int x, int y) {
        if (picture != null) {
            g.drawImage(picture.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int red, int green, int blue) {
        g.setColor(red, green, blue);
        g.fillRect(x, y, width, height);
    }

    /** The part of the picture at x, y of that size. */
    public static GameImage createRegion(GameImage picture, int x, int y, int width, int height) {
        return new GameImage(Image.createImage(picture.image, x, y, width, height, Sprite.TRANS_NONE));
    }

    /** The picture's pixels as RGB bytes, three a pixel, row after row. */
    public static byte[] getPixels(GameImage picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] argb = new int[width * height];
        picture.image.getRGB(argb, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[argb.length * 3];
        for (int i = 0; i < argb.length; i++) {
            rgb[3 * i] = (byte) (argb[i] >> 16);
            rgb[3 * i + 1] = (byte) (argb[i] >> 8);
            rgb[3 * i + 2] = (byte) argb[i];
        }
        return rgb;
    }

    /** Draws the text wrapped to width, line under line. */
    public static void drawText(Graphics g, String text, int x, int y, int width) {
        Font font = Font.getDefaultFont();
        Vector lines = wrap(text, width, font);
        g.setFont(font);
        g.setColor(0xffffff);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The height of the text wrapped to width. */
    public static int measureTextHeight(String text, int width) {
        Font font = Font.getDefaultFont();
        return wrap(text, width, font).size() * font.getHeight();
    }

    private static Vector wrap(String text, int width, Font font) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            String word = text.substring(start, end == -1 ? text.length() : end);
            start = end == -1 ? text.length() : end + 1;
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(longer) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = longer;
            }
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        return lines;
    }
}
