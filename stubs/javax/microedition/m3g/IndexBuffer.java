/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.IndexBuffer,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

public abstract class IndexBuffer {
    IndexBuffer() {
    }
}
