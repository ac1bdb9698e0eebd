/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Graphics3D,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * The singleton renderer, here drawing nothing. It keeps the rules of the real
 * one on its target: bind once, clear and render only while bound, then release.
 */
public class Graphics3D {
    private static Graphics3D instance;

    private Object target;
    private Camera camera;
    private int lightCount;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (target == null) {
            throw new NullPointerException("target");
        }
        if (!(target instanceof Graphics) && !(target instanceof Image2D)) {
            throw new IllegalArgumentException("target is neither a Graphics nor an Image2D");
        }
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    /** Draws nothing; a null background stands for the default clear. */
    public void clear(Background background) {
        checkBound();
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
    }

    /** Returns the light's index. */
    public int addLight(Light light, Transform transform) {
        if (light == null) {
            throw new NullPointerException("light");
        }
        return lightCount++;
    }

    /** Draws nothing. */
    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
        if (vertices == null || triangles == null || appearance == null) {
            throw new NullPointerException("vertices, triangles and appearance must be given");
        }
        checkBound();
    }

    /** Draws nothing (the real method takes any Node; the game passes Meshes). */
    public void render(Mesh node, Transform transform) {
        if (node == null) {
            throw new NullPointerException("node");
        }
        checkBound();
    }

    private void checkBound() {
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
    }
}
