/*
 * Groups one GameImage with two integers, advance and offsetY, as plain data.
 */
package unnamed;

import com.renderedideas.game.GameImage;

final class ImageSlot {

    GameImage image;
    int advance;
    int offsetY;
}
