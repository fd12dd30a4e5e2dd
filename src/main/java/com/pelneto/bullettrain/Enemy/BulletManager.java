package com.pelneto.bullettrain.Enemy;

/**
 * Holds the settings the et* instructions give one bullet manager; etOn fires from them. A new
 * manager has every number at 0, relative placement and 18 empty transform rows.
 */
public class BulletManager {
    public int type, color, aimMode, count1, count2, sound1, sound2, nextTransform;
    public float dist, offsetX, offsetY, offsetAng, offsetRad, angle1, angle2, speed1, speed2;
    public boolean abs;

    /**
     * Bullet.init copies rows 0 to 17. An unset row is { 0, 0 }, code 0, which holds the bullet's
     * sequence there.
     */
    public Number[][] transforms;

    public BulletManager() {
        reset();
    }

    public void reset() {
        type = color = aimMode = count1 = count2 = sound1 = sound2 = nextTransform = 0;
        dist = offsetX = offsetY = offsetAng = offsetRad = angle1 = angle2 = speed1 = speed2 = 0;
        abs = false;
        transforms = new Number[18][];
        for (int i = 0; i < transforms.length; i++) transforms[i] = new Number[] { 0, 0 };
    }
}
