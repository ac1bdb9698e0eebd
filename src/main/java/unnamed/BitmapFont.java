/*
 * Loads a bitmap font from a sprite description text and a sheet image, cuts one image region per
 * glyph, and draws or measures uppercase strings with it. The constructor parses the name, x, y,
 * w, h, fx and fy attributes of each <spr> entry into an ImageSlot keyed by name. The glyph "B"
 * then supplies the fallback width, the line height and the vertical reference offset.
 * measureWidth and drawText both uppercase their input and advance by the same rule, so a measured
 * width matches the drawn width.
 */
package unnamed;

import com.renderedideas.game.DataFiles;
import com.renderedideas.game.GameImage;
import com.renderedideas.game.SoundPlayer;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
   private SoundPlayer sprites;
   private int spaceWidth;
   private int lineHeight;
   private int baseline;

   public BitmapFont() {
      try {
         this.sprites = new SoundPlayer();
         String data = DataFiles.readText("/smallfonts/fonts.sprites");
         int spriteCount = 0;

         // The loop body is empty; the search in the condition and the increment do the counting
         // that bounds the parsing loop below.
         for(int searchFrom = 0; (searchFrom = data.indexOf("<spr", searchFrom + 1)) != -1; ++spriteCount) {
         }

         GameImage sheet = new GameImage("/smallfonts/fonts.png");
         int pos = 0;

         for(int index = 0; index < spriteCount; ++index) {
            int nameStart = data.indexOf("<spr name=\"", pos) + 11;
            // pos ends on the closing quote before the x attribute, so the name is everything
            // between the opening quote and that quote.
            pos = data.lastIndexOf('"', data.indexOf("x=", nameStart));
            String name;
            // An empty name becomes a double-quote key; a space entry is skipped, so spaces fall
            // back to spaceWidth when measuring and drawing.
            if ((name = data.substring(nameStart, pos)).equals("")) {
               name = "\"";
            } else if (name.equals(" ")) {
               continue;
            }

            // Each attribute search starts after the previous one, so the attributes must appear
            // in the order x, y, w, h, fx, fy.
            int xStart = data.indexOf("x=\"", nameStart) + 3;
            int srcX = Integer.parseInt(data.substring(xStart, data.indexOf("\"", xStart)));
            int yStart = data.indexOf("y=\"", xStart) + 3;
            int srcY = Integer.parseInt(data.substring(yStart, data.indexOf("\"", yStart)));
            int wStart = data.indexOf("w=\"", yStart) + 3;
            int width = Integer.parseInt(data.substring(wStart, data.indexOf("\"", wStart)));
            int hStart = data.indexOf("h=\"", wStart) + 3;
            int height = Integer.parseInt(data.substring(hStart, data.indexOf("\"", hStart)));
            int fxStart = data.indexOf("fx=\"", hStart) + 4;
            int offsetX = Integer.parseInt(data.substring(fxStart, data.indexOf("\"", fxStart)));
            int fyStart = data.indexOf("fy=\"", fxStart) + 4;
            pos = data.indexOf("\"", fyStart);
            int offsetY = Integer.parseInt(data.substring(fyStart, pos));
            // Zero-sized glyphs get no slot and are therefore treated like unknown characters.
            if (width != 0 && height != 0) {
               ImageSlot slot;
               (slot = new ImageSlot()).image = GameImage.createRegion(sheet, srcX, srcY, width, height);
               // fx is used as the horizontal advance rather than the image width.
               slot.advance = offsetX;
               slot.offsetY = offsetY;
               this.sprites.put(String.valueOf(name), slot);
            }
         }
      } catch (Exception e) {
         System.out.println("Error In MyFont " + e);
      }

      // Runs even after a parse error, so the sheet must contain a B glyph for construction to
      // complete.
      this.spaceWidth = ((ImageSlot)this.sprites.get("B")).image.getWidth();
      this.lineHeight = ((ImageSlot)this.sprites.get("B")).image.getHeight();
      this.baseline = ((ImageSlot)this.sprites.get("B")).offsetY;
   }

   public final int measureWidth(String text) {
      text = text.toUpperCase();
      int width = 0;

      for(int i = 0; i < text.length(); ++i) {
         ImageSlot slot = (ImageSlot)this.sprites.get(String.valueOf(text.charAt(i)));
         if (slot == null) {
            width += this.spaceWidth;
         } else {
            width += slot.advance;
         }
      }

      return width;
   }

   public final int getHeight() {
      return this.lineHeight;
   }

   public final void drawText(String text, Graphics graphics, int x, int y) {
      String upper = text.toUpperCase();
      ImageSlot[] slots = new ImageSlot[upper.length()];

      for(int i = 0; i < upper.length(); ++i) {
         slots[i] = (ImageSlot)this.sprites.get(String.valueOf(upper.charAt(i)));
      }

      int offset = 0;

      for(int i = 0; i < slots.length; ++i) {
         if (slots[i] == null) {
            offset += this.spaceWidth;
         } else {
            // Subtracting B's offset aligns glyphs to it: with a baseline of 1, a glyph whose
            // offsetY is 3 is drawn 2 pixels below y, and B itself exactly at y.
            GameImage.drawImage(graphics, slots[i].image, x + offset, y + slots[i].offsetY - this.baseline);
            offset += slots[i].advance;
         }
      }

   }
}
