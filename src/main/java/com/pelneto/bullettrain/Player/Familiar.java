/*
 * A player helper sprite that eases toward a goal point each frame, with separate goals for
 * focused and unfocused play. A goal is normally an offset from the player; when flagged absolute,
 * the unfocused goal is a fixed point instead. The owner calls act each frame with the player
 * center and four rotation factors, then calls draw. A familiar renders either as a particle
 * effect, advanced by the delta saved in act, or as a textured sprite with an optional enlarged
 * ghost while max is set.
 */
package com.pelneto.bullettrain.Player;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Familiar extends Sprite {
    private ParticleEffect particleEffect;
    private Sprite maxShadow;

    private boolean max;
    private final int power;
    private float particleDelta;
    private boolean unfocusedAbs = false;
    private float unfocusedGoalX = 0f, unfocusedGoalY = 0f, focusedGoalX = 0f, focusedGoalY = 0f; // Relative to player unless unfocusedAbs is set
    /**
     * Gaps of 0.1 or less on an axis are left alone, so the easing settles instead of creeping
     * forever.
     */
    private static final float distanceThreshold = 0.1f;

    public Familiar(ParticleEffect particleEffect, int power, float playerXCenter, float playerYCenter) {
        this.particleEffect = particleEffect;
        particleEffect.start();
        this.power = power;
        // The particle constructor sets no texture, so width and height are 0 and the position
        // lands on the player center.
        setPosition(playerXCenter-getWidth()/2f, playerYCenter-getHeight()/2f);
    }

    public Familiar(TextureRegion texture, int power, boolean useMaxGhost, float playerXCenter, float playerYCenter) {
        super(texture);
        this.power = power;
        setPosition(playerXCenter-getWidth()/2f, playerYCenter-getHeight()/2f);
        if (useMaxGhost) {
            // The ghost is drawn at 1.5 times size and half alpha, scaled about its center, so it
            // shows enlarged around the familiar.
            maxShadow = new Sprite(texture);
            maxShadow.setScale(1.5f);
            maxShadow.setAlpha(0.5f);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (particleEffect != null) {
            particleEffect.setPosition(this.getCenterX(), this.getCenterY());
            // The saved delta advances the particles here, so act or setParticleDelta must run
            // before draw each frame.
            particleEffect.draw(batch, particleDelta);
        }
        else {
            if (max && maxShadow != null) {
                // The ghost rotates opposite to the familiar.
                maxShadow.setRotation(-getRotation());
                maxShadow.setX(this.getX());
                maxShadow.setY(this.getY());
                maxShadow.draw(batch, parentAlpha);
            }
            super.draw(batch, parentAlpha);
        }
    }

    public void act(float playerXCenter, float playerYCenter, boolean isFocused, float angleXCos, float angleXSin, float angleYCos, float angleYSin, float delta) {
        particleDelta = delta;
        float goalX, goalY;

        if (isFocused) {
            // The offset is turned by the caller's factors: goal = center + (offX*xCos +
            // offY*xSin, offX*yCos + offY*ySin). Passing 1, 0, 0, 1 adds the offset unchanged.
            goalX = playerXCenter + focusedGoalX*angleXCos + focusedGoalY*angleXSin;
            goalY = playerYCenter + focusedGoalX*angleYCos + focusedGoalY*angleYSin;
        }
        else {
            if (!unfocusedAbs) {
                goalX = playerXCenter + unfocusedGoalX*angleXCos + unfocusedGoalY*angleXSin;
                goalY = playerYCenter + unfocusedGoalX*angleYCos + unfocusedGoalY*angleYSin;
            }
            else {
                goalX = unfocusedGoalX;
                goalY = unfocusedGoalY;
            }
        }
        if (Math.abs(goalX - getCenterX()) > distanceThreshold) {
            // Each call closes a third of the gap on each axis; a 30-unit gap moves 9.9, leaving
            // 20.1.
            setX(getX()+ (goalX- getCenterX())*0.33f);
        }
        if (Math.abs(goalY - getCenterY()) > distanceThreshold) {
            setY(getY()+ (goalY- getCenterY())*0.33f);
        }
    }

    public void setParticleDelta(float particleDelta) {
        this.particleDelta = particleDelta;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Familiar setMax(boolean max) {
        this.max = max;

        return this;
    }

    public int getPower() {
        return power;
    }

    public void setGoal(float unfocusedGoalX, float unfocusedGoalY, float focusedGoalX, float focusedGoalY) {
        setGoal(unfocusedGoalX, unfocusedGoalY, focusedGoalX, focusedGoalY, false);
    }

    public void setGoal(float unfocusedGoalX, float unfocusedGoalY, float focusedGoalX, float focusedGoalY, boolean unfocusedGoalAbs) {
        this.unfocusedGoalX = unfocusedGoalX;
        this.unfocusedGoalY = unfocusedGoalY;
        this.focusedGoalX = focusedGoalX;
        this.focusedGoalY = focusedGoalY;
        unfocusedAbs = unfocusedGoalAbs;
    }

    public void setGoal(float goalX, float goalY) {
        setGoal(goalX, goalY, false);
    }

    /**
     * Uses one goal for both modes; goalAbs makes the unfocused goal absolute.
     */
    public void setGoal(float goalX, float goalY, boolean goalAbs) {
        this.unfocusedGoalX = goalX;
        this.unfocusedGoalY = goalY;
        this.focusedGoalX = goalX;
        this.focusedGoalY = goalY;
        unfocusedAbs = goalAbs;
    }

    /**
     * Always marks the unfocused goal absolute, while the focused goal keeps its offset.
     */
    public void setUnfocusedGoal(float goalX, float goalY) {
        this.unfocusedGoalX = goalX;
        this.unfocusedGoalY = goalY;
        unfocusedAbs = true;
    }

    public float getCenterX() {
        return getX() + getWidth()/2f;
    }

    public float getCenterY() {
        return getY() + getHeight()/2f;
    }

    public void dispose() {
        // Only the particle effect is disposed; a sprite-based familiar frees nothing here.
        if (particleEffect != null) particleEffect.dispose();
    }
}
