/*
 * Turns a stream of touch points into one of four directional key codes sent to
 * Game.currentCanvas. addTouch appends timestamped points to fixed 1100-entry arrays. detectSwipe
 * compares the oldest fresh point with the newest, and a detected swipe clears the buffer and
 * locks detection until unlock is called.
 */
package unnamed;

import com.renderedideas.game.GameMIDlet;

public final class SwipeDetector {
   private int swipeThreshold;
   public int[][] touchPoints;
   public long[] touchTimes;
   private int startIndex;
   private int endIndex;
   private long lastTouchTime;
   private boolean swipeLocked;

   public SwipeDetector() {
      // A swipe must travel more than one sixth of the canvas width; on a 240 pixel wide canvas
      // that is 40 pixels.
      this.swipeThreshold = GameMIDlet.instance.gameCanvas.getWidth() / 6;
      this.swipeLocked = false;
      this.touchPoints = new int[1100][2];
      this.touchTimes = new long[1100];
      this.startIndex = 0;
      this.endIndex = -1;
      this.lastTouchTime = 0L;
   }

   public final void addTouch(int x, int y) {
      // At most one point is stored per millisecond; faster calls are dropped.
      if (System.currentTimeMillis() - this.lastTouchTime >= 1L) {
         // start over before the buffer overflows
         if (this.endIndex >= 1099) {
            this.reset();
         }

         ++this.endIndex;
         this.touchPoints[this.endIndex][0] = x;
         this.touchPoints[this.endIndex][1] = y;
         this.touchTimes[this.endIndex] = this.lastTouchTime = System.currentTimeMillis();
      }

   }

   public final void unlock() {
      this.swipeLocked = false;
   }

   public final void reset() {
      // Evaluates the buffered points one last time before they are discarded.
      this.detectSwipe();
      this.startIndex = 0;
      this.endIndex = -1;
      this.lastTouchTime = 0L;
   }

   public final void detectSwipe() {
      if (!this.swipeLocked) {
         if (this.endIndex != -1) {
            // drop points older than 400 ms
            if (this.touchTimes[this.startIndex] != 0L && System.currentTimeMillis() - this.touchTimes[this.startIndex] > 400L) {
               ++this.startIndex;
               if (this.startIndex > this.endIndex) {
                  this.startIndex = 0;
                  this.endIndex = -1;
                  return;
               }
            }

            // Differences are start minus end, so a positive dx means the finger moved left.
            // Example: start (200,100) and end (150,110) give dx 50 and dy -10; horizontal
            // dominates, and 50 > 40 sends 118.
            int dx = this.touchPoints[this.startIndex][0] - this.touchPoints[this.endIndex][0];
            int dy = this.touchPoints[this.startIndex][1] - this.touchPoints[this.endIndex][1];

            // When |dx| equals |dy| the vertical axis decides.
            if (Math.abs(dx) > Math.abs(dy)) {
               if (Math.abs(dx) > this.swipeThreshold) {
                  if (dx > 0) {
                     Game.currentCanvas.handleKey(118);
                     this.swipeLocked = true;
                     this.startIndex = 0;
                     this.endIndex = -1;
                     this.lastTouchTime = 0L;
                     return;
                  }

                  Game.currentCanvas.handleKey(119);
                  this.swipeLocked = true;
                  this.startIndex = 0;
                  this.endIndex = -1;
                  this.lastTouchTime = 0L;
                  return;
               }
            } else if (Math.abs(dy) > this.swipeThreshold) {
               if (dy > 0) {
                  Game.currentCanvas.handleKey(120);
                  this.swipeLocked = true;
                  this.startIndex = 0;
                  this.endIndex = -1;
                  this.lastTouchTime = 0L;
                  return;
               }

               Game.currentCanvas.handleKey(121);
               this.swipeLocked = true;
               this.startIndex = 0;
               this.endIndex = -1;
               this.lastTouchTime = 0L;
               return;
            }

         }
      }
   }
}
