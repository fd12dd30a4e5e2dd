/*
 * Marisa's player: two forward shots that fire every third tick, rockets from each familiar while
 * focused, and one laser per familiar while shooting unfocused. act() grows or shrinks the laser,
 * ray-casts each active familiar's beam against the current interpreter's rectangle, and deals
 * tick damage. It also stores the hit fraction per familiar in laserCollisionsPercent, which
 * draw() reads to cut each beam short. setPower() must run after the familiars list is filled,
 * since it indexes familiars by power level.
 */
package com.pelneto.bullettrain.Player.TD;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.pelneto.bullettrain.Player.Bullet;
import com.pelneto.bullettrain.Player.Familiar;
import com.pelneto.bullettrain.Player.Player;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.AnimatedSpriteData;

public class Marisa extends Player {
    /**
     * Task spec attached to every rocket; one shared array serves all rockets.
     */
    private static final Object[] TASK_ACCEL = new Object[]{6, Bullet.Task.ACCEL, 2f, 20f};

    private final AnimatedSpriteData mainBulletDestroy;
    private final TextureRegion mainBullet;
    /**
     * Indexed by (int) power, so the five entries cover power levels 0 through 4.
     */
    private final int[] mainBulletDamage = new int[]{16,15,14,14,14};

    private final AnimatedSpriteData rocketDestroy;
    private final AnimatedSpriteData rocket;
    private final int[] rocketDamage = new int[]{15,10,8,9,8};

    private final TextureRegion laserStart;
    private final Texture laser;
    /**
     * Rounded laserTimer from the previous act(); a mismatch with the current rounded value is
     * what lets a laser damage tick happen.
     */
    private int laserTimerInt = -1;
    private float laserTimer = 0;
    /**
     * One slot per familiar: the hit distance as a fraction of full beam length, or -1 when the
     * beam hits nothing.
     */
    private final float[] laserCollisionsPercent = new float[]{-1,-1,-1,-1};
    private final TextureRegion laserEnd;
    private float laserScale = 0;
    private float laserScroll = 0;

    public Marisa(GameScreen world, boolean sRight, boolean sLeft, boolean sUp, boolean sDown,
                  boolean sFocus, boolean sShooting, boolean sSpin) {
        super(world, "TD/SHT/marisa", sRight, sLeft, sUp, sDown, sFocus, sShooting, sSpin);
        TextureRegion hakkero = characterAtlas.findRegion("hakkero");
        for (int i = 1; i <= maxPower; i++) {
            familiars.add(new Familiar(hakkero, i, true, getCenterX(), getCenterY()));
        }
        setPower(power);

        unfocusedSpeed = 5;
        hitRadius = 3;

        mainBullet = characterAtlas.findRegion("mainBullet");
        mainBulletDestroy = new AnimatedSpriteData(0.05f, characterAtlas.findRegions("mainBulletDestroy"));
        rocket = new AnimatedSpriteData(0.3f, characterAtlas.findRegions("rocket"), Animation.PlayMode.LOOP);
        rocketDestroy = new AnimatedSpriteData(0.05f, characterAtlas.findRegions("rocketDestroy"));
        laserStart = characterAtlas.findRegion("laserStart");
        laserEnd = characterAtlas.findRegion("laserEnd");
        laser = new Texture(Gdx.files.internal("laser.png"));
        // Horizontal Repeat lets draw() scroll the beam with a negative source x; vertical clamp
        // keeps the beam edges from wrapping.
        laser.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The laser is shown while firing unfocused; focused fire uses rockets instead.
        final boolean laserShow = (shooting || tapping) && !focus;
        if (laserShow && laserScale < 1) {
            // Changes by 0.1 per 60 fps frame, so the beam needs about 10 frames to open or close
            // fully.
            laserScale = Math.min(1, laserScale + 0.1f * (delta * 60));
        } else if (!laserShow && laserScale > 0) {
            laserScale = Math.max(0, laserScale - 0.1f * (delta * 60));
        }
        laserScroll += 12 * (delta * 60);
        // Keeps the scroll offset bounded; the texture repeats, so the jump back is not meant to
        // be seen.
        if (laserScroll > 255) laserScroll -= 255;

        for (int i = 0; i < (int) power; i++) {
            if (GameScreen.curInterpreter != null) {
                Familiar familiar = familiars.get(i);

                float angleOffset = sprite.getRotation() + 90;
                if (power >= 3) {
                    // From power 3 up, the first two familiars' beams fan out 5 degrees either
                    // way; draw() repeats this rule, and the two must match.
                    if (i == 0) angleOffset += 5;
                    else if (i == 1) angleOffset -= 5;
                }
                final Vector2 startPoint = new Vector2(familiar.getCenterX(), familiar.getCenterY());
                final float radians = angleOffset * MathUtils.degreesToRadians;
                // A 10000-unit segment stands in for an endless ray, so Intersector's segment test
                // can be used.
                Vector2 endPoint = new Vector2(startPoint.x + MathUtils.cos(radians) * 10000,
                        startPoint.y + MathUtils.sin(radians) * 10000);

                final float hitboxIncrease = 3.5f;
                final Rectangle rect = GameScreen.curInterpreter.getBoundingRectangle();
                final Vector2[] rectEdges = {
                        new Vector2(rect.x - hitboxIncrease, rect.y - hitboxIncrease), //BL
                        new Vector2(rect.x + rect.width + hitboxIncrease, rect.y - hitboxIncrease), //BR
                        new Vector2(rect.x + rect.width + hitboxIncrease, rect.y + rect.height + hitboxIncrease), //TR
                        new Vector2(rect.x - hitboxIncrease, rect.y + rect.height + hitboxIncrease)}; //TL
                Vector2 intersection = new Vector2();
                float closestDistance = Float.MAX_VALUE;
                for (int j = 0; j < rectEdges.length; j++) {
                    Vector2 next = rectEdges[(j + 1) % rectEdges.length];
                    if (Intersector.intersectSegments(startPoint, endPoint, rectEdges[j], next, intersection)) {
                        float distance = startPoint.dst(intersection);
                        if (distance < closestDistance) closestDistance = distance;
                    }
                }
                // Only the nearest edge hit counts, because that is where the beam enters the box.
                if (closestDistance != Float.MAX_VALUE) {
                    // The end cap's width is taken off so the cap sits at the box edge; example: a
                    // distance of the cap width plus half the full length gives 0.5.
                    laserCollisionsPercent[i] = (closestDistance - laserEnd.getRegionWidth()) / (laser.getWidth() * 3);
                    // Damage needs the beam at least half open and a new rounded tick. Every
                    // familiar that hits in this act() deals 5, so four beams deal 20 per tick.
                    if (laserScale > 0.5f && Math.round(laserTimer) != laserTimerInt) {
                        GameScreen.curInterpreter.damage(5);
                    }
                } else laserCollisionsPercent[i] = -1;
            } else laserCollisionsPercent[i] = -1;
        }
        // Updated after the loop so that all familiars in this call see the same tick mismatch.
        if (Math.round(laserTimer) != laserTimerInt) laserTimerInt = Math.round(laserTimer);
        // Counts time in 60 fps frames, so a damage tick comes about once per frame at 60 fps.
        laserTimer += delta * 60;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (laserScale != 0) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            for (int i = 0; i < (int) power; i++) {
                Familiar familiar = familiars.get(i);
                float angleOffset = sprite.getRotation() + 90;
                if (power >= 3) {
                    if (i == 0) angleOffset += 5;
                    else if (i == 1) angleOffset -= 5;
                }
                float clampedCollisionPercent = 1f;
                // Values outside [0, 1), including -1 for no hit, draw the full-length beam.
                if (laserCollisionsPercent[i] >= 0 && laserCollisionsPercent[i] < 1) {
                    clampedCollisionPercent = laserCollisionsPercent[i];
                }
                // The origin sits at the left middle, so the beam rotates about the familiar.
                // Width and source width shrink together by the hit fraction, so the texture is
                // cut rather than squashed; laserScale thins the beam vertically.
                batch.draw(laser, familiar.getCenterX() - 1, familiar.getCenterY() - laser.getHeight() / 2f,
                        0, laser.getHeight() / 2f, laser.getWidth() * 3 * clampedCollisionPercent, laser.getHeight(),
                        1f, laserScale, angleOffset,
                        -Math.round(laserScroll), 0, (int) (768 * clampedCollisionPercent), 14, false, false);
                batch.draw(laserStart, familiar.getCenterX() - laserStart.getRegionWidth() / 2f,
                        familiar.getCenterY() - laserStart.getRegionHeight() / 2f, laserStart.getRegionWidth() / 2f,
                        laserStart.getRegionHeight() / 2f, laserStart.getRegionWidth(), laserStart.getRegionHeight(),
                        (0.6f + 0.3f * (float) Math.cos(stateTime * 30)) * laserScale, (0.6f + 0.3f * (float) Math.cos(stateTime * 30)) * laserScale,
                        stateTime * 2000);
                // True only when the stored fraction was used unclamped, meaning the beam hit
                // inside its reach; only then is the end cap drawn.
                if (laserCollisionsPercent[i] == clampedCollisionPercent)
                    batch.draw(laserEnd,
                            familiar.getCenterX() - laserEnd.getRegionHeight() / 2f + clampedCollisionPercent * laser.getWidth() * 3 * (float) Math.cos(MathUtils.degreesToRadians * angleOffset),
                            familiar.getCenterY() - laserEnd.getRegionWidth() / 2f + clampedCollisionPercent * laser.getWidth() * 3 * (float) Math.sin(MathUtils.degreesToRadians * angleOffset),
                            laserEnd.getRegionHeight() / 2f, laserEnd.getRegionWidth() / 2f,
                            laserEnd.getRegionWidth(), laserEnd.getRegionHeight(),
                            0.6f, 0.4f, angleOffset);
            }
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    @Override
    protected void drawFamiliars(Batch batch, float alphaModulation) {
        super.drawFamiliars(batch, alphaModulation);
        for(Familiar familiar: familiars) {
            // Set after super draws them, so the pulse shows up on the next frame.
            familiar.setScale(1 + 0.1f * (float)Math.cos(stateTime * 15));
        }
    }

    @Override
    protected void shoot(int bt) {
        if (bt % 3 == 0) {
            stageRef.addBullet(mainBullet, mainBulletDestroy,
                    getCenterX() + getMoveX(UP) * 8 + getMoveX(LEFT) * 10,
                    getCenterY() + getMoveY(UP) * 8 + getMoveY(LEFT) * 10,
                    sprite.getRotation(), 24, 0, 0.5f,mainBulletDamage[(int)power] + ((focus && power >= 3) ? 1 : 0));
            stageRef.addBullet(mainBullet, mainBulletDestroy,
                    getCenterX() + getMoveX(UP) * 8 + getMoveX(RIGHT) * 10,
                    getCenterY() + getMoveY(UP) * 8 + getMoveY(RIGHT) * 10,
                    sprite.getRotation(), 24, 0, 0.5f, mainBulletDamage[(int)power] + ((focus && power >= 3) ? 1 : 0));
        }
        if (focus && bt % 15 == 0) {
            for (int i = 0; i < (int) power; i++) {
                Familiar familiar = familiars.get(i);
                stageRef.addBullet(rocket, rocketDestroy, familiar.getCenterX(), familiar.getCenterY(), sprite.getRotation(),
                        0, ((int) power == 3 && i < 2) || ((int) power > 3 && i > 1) ? 6 : 0, 0.8f, rocketDamage[(int)power], TASK_ACCEL);
            }
        }
    }

    @Override
    public void setPower(float power) {
        // The parent runs first, and the switch reads this.power rather than the argument, so it
        // sees the value the parent stored. Levels outside 1–4 leave the familiars as they are.
        super.setPower(power);
        switch ((int) this.power) {
            case 1:
                familiars.get(0).setMax(false).setGoal(0, -32);
                break;
            case 2:
                familiars.get(0).setMax(false).setGoal(-16, -32, -6, -32);
                familiars.get(1).setMax(false).setGoal(16, -32, 6, -32);
                break;
            case 3:
                familiars.get(0).setMax(false).setGoal(-32, 0, -12, -28);
                familiars.get(1).setMax(false).setGoal(32, 0, 12, -28);
                familiars.get(2).setMax(false).setGoal(0, -32);
                break;
            case 4:
                // setMax(true) is used only at power 4.
                familiars.get(0).setMax(true).setGoal(-32, 0, -18, -24);
                familiars.get(1).setMax(true).setGoal(32, 0, 18, -24);
                familiars.get(2).setMax(true).setGoal(-16, -32, -6, -32);
                familiars.get(3).setMax(true).setGoal(16, -32, 6, -32);
                break;
        }
    }
}
