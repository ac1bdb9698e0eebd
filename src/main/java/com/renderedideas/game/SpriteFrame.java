package com.renderedideas.game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/** A frame of an animation: PREFIX1.png, PREFIX2.png and on. */
public class SpriteFrame {

    public GameImage image;

    /** The frames PREFIX1.png, PREFIX2.png, ... up to the first that is missing. */
    public static SpriteFrame[] loadFrames(String prefix) {
        Vector frames = new Vector();
        InputStream in;
        // Each file is probed by opening it and closing the stream again. A gap ends the list, and
        // no PREFIX1.png gives an empty array.
        while ((in = SpriteFrame.class.getResourceAsStream(prefix + (frames.size() + 1) + ".png")) != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
            SpriteFrame frame = new SpriteFrame();
            // Still the number just probed, since the frame isn't added yet. The name has no
            // extension.
            frame.image = new GameImage(prefix + (frames.size() + 1));
            frames.addElement(frame);
        }
        SpriteFrame[] array = new SpriteFrame[frames.size()];
        frames.copyInto(array);
        return array;
    }
}
