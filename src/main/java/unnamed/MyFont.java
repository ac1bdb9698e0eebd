/*
 * Draws text with a bitmap font cut from one PNG atlas. The constructor parses the sprite text
 * into ImageSlot regions keyed by character, and takes its metrics from the "B" glyph. stringWidth
 * and drawString uppercase their input and look each character up the same way, so a measured
 * width matches the drawn advance. Characters without a glyph, including space, advance by
 * spaceWidth.
 */
package unnamed;

import com.renderedideas.game.DataFiles;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.SoundPlayer;
import javax.microedition.lcdui.Graphics;

public final class MyFont
{
	/**
	 * Table of ImageSlot glyphs keyed by a one-character string, filled only by the constructor.
	 */
	private SoundPlayer sprites;
    private int lineHeight;
    private int baseline;
    /**
     * Width of "B", used as the advance for any character with no glyph.
     */
    private int spaceWidth;



    public MyFont()
    {
        try {
        	sprites = new SoundPlayer();
            String data = DataFiles.readText("/fonts1/fonts.sprites");
            int numSprites = 0;
            // Counts the sprite entries so the loop below knows how many to parse.
            for(int index = 0; (index = data.indexOf("<spr", index + 1)) != -1;)
            {
                numSprites++;
            }

            GameImage image = new  GameImage("/fonts1/fonts.png");
            int endLocation = 0;
            for(int a = 0; a < numSprites; a++)
            {
                int start = data.indexOf("<spr name=\"", endLocation) + 11;
                // The name ends at the last quote before "x=". For name="A" that is the quote
                // after A, so substring yields "A".
                endLocation = data.lastIndexOf('"', data.indexOf("x=", start));
                String name = data.substring(start, endLocation);
                // an empty name stands for the quote character itself
                if(name.equals(""))
                {
                    name = "\"";
                } else
                if(name.equals(" "))
                {
                    // Space has no glyph; lookups of ' ' fall back to spaceWidth.
                    continue;
                }
                // Each attribute search starts after the previous one, so x, y, w, h, fx and fy
                // must appear in that order. For example, x="0" y="0" w="8" h="9" fx="9" fy="7"
                // gives an 8x9 region at 0,0 with advance 9 and offsetY 7.
                start = data.indexOf("x=\"", start) + 3;
                int x = Integer.parseInt(data.substring(start, data.indexOf("\"", start)));
                start = data.indexOf("y=\"", start) + 3;
                int y = Integer.parseInt(data.substring(start, data.indexOf("\"", start)));
                start = data.indexOf("w=\"", start) + 3;
                int w = Integer.parseInt(data.substring(start, data.indexOf("\"", start)));
                start = data.indexOf("h=\"", start) + 3;
                int h = Integer.parseInt(data.substring(start, data.indexOf("\"", start)));
                start = data.indexOf("fx=\"", start) + 4;
                int fx = Integer.parseInt(data.substring(start, data.indexOf("\"", start)));
                start = data.indexOf("fy=\"", start) + 4;
                endLocation = data.indexOf("\"", start);
                int fy = Integer.parseInt(data.substring(start, endLocation));
                // Zero-sized sprites get no slot, so those characters render as a blank of
                // spaceWidth.
                if(w == 0 || h == 0)
                {
                    continue;
                }
                ImageSlot slot = new ImageSlot();
                slot.image = GameImage.createRegion(image, x, y, w, h);
                slot.advance = fx;
                slot.offsetY = fy;
                sprites.put(String.valueOf(name), slot);
            }

        } catch (Exception e) {
        	// Parse errors are only printed. The glyphs loaded so far stay, but the metrics below
        	// still need "B" to be present.
        	System.out.println ("Error In MyFont " + e);
        }
        spaceWidth = ((ImageSlot)sprites.get("B")).image.getWidth();
        lineHeight = ((ImageSlot)sprites.get("B")).image.getHeight();
        baseline = ((ImageSlot)sprites.get("B")).offsetY;
    }

    /**
     * Sums each glyph's advance, using spaceWidth for missing ones. If A advances 9 and B advances
     * 10, "ab" measures 19.
     */
    public final int stringWidth(String aString) {
        aString = aString.toUpperCase();
        int stringWidth = 0;
        for (int a = 0; a < aString.length(); a++) {
            ImageSlot slot = (ImageSlot)sprites.get(String.valueOf(aString.charAt(a)));
            if (slot == null) {
                stringWidth += spaceWidth;
            } else {
                stringWidth += slot.advance;
            }
        }
        return stringWidth;
    }

    /**
     * Height of the "B" glyph, not of the tallest glyph.
     */
    public final int getLineHeight()
    {
        return lineHeight;
    }
    public final void drawString(String text, Graphics g, int x, int y)
    {
        // Lower-case input is drawn with the upper-case glyphs, the only keys the table is
        // expected to hold.
        text = text.toUpperCase();
        ImageSlot letters[] = new ImageSlot[text.length()];
        for(int a = 0; a < text.length(); a++)
        {
            letters[a] = (ImageSlot)sprites.get(String.valueOf(text.charAt(a)));
        }

        int letterX = 0;
        for(int a = 0; a < letters.length; a++)
        {
            if(letters[a] == null)
            {
                letterX += spaceWidth;
                continue;
            }

            // Each glyph is shifted by its offsetY minus B's. If B's offsetY is 7 and a glyph's is
            // 9, it draws 2 pixels below y.
            GameImage.drawImage(g, letters[a].image, x + letterX, (y + letters[a].offsetY) - baseline);
            letterX += letters[a].advance;
        }

    }

}
