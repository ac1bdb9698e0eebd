/*
 * Declares six boxed Integer constants, 300 through 305, each named after a game sound.
 */
package unnamed;

public interface AdStatusCodes {
    Integer runSound = new Integer(300);
    Integer skidSound = new Integer(301);
    Integer speedupSound = new Integer(302);
    Integer crashSound = new Integer(303);
    Integer idleSound = new Integer(304);
    Integer scoreSound = new Integer(305);
}
