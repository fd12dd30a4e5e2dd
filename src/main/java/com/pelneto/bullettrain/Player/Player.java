package com.pelneto.bullettrain.Player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.ShmupStage;

import java.util.ArrayList;

/**
 * Player class.
 */
public abstract class Player extends Actor {

    /**
     * Index of the current animation in anim.
     */
    public int currentAnim = 3;
    /**
     * Indices are fixed by insertion order in the constructor and used as literals in act(): 0
     * left loop, 1 turning left, 2 returning from left, 3 front loop, 4 returning from right, 5
     * turning right, 6 right loop.
     */
    private final ArrayList<Animation<TextureRegion>> anim;

    /**
     * Is the player alive?
     */
    public boolean alive = true;

    /**
     * Sprite image to be rendered.
     */
    protected Sprite sprite;
    /**
     * Bullet time.
     * Counts the frames while the player shoots; -1 when not shooting.
     */
    public int prevBulletTimeInt = -1;
    /**
     * -1 means idle; otherwise it counts up from 0 and never exceeds 14 when shoot() is called.
     */
    public float bulletTime;

    /**
     * The total time alive.
     */
    public float stateTime = 0;
    /**
     * Used in animations.
     */
    protected float animTime = 0;

    /**
     * true if familiars are rendered above the player avatar. false if below.
     */
    protected boolean renderFamiliarsOnTop = false;
    /**
     * A familiar is drawn only while its getPower() does not exceed the player's power.
     */
    protected ArrayList<Familiar> familiars = new ArrayList<>();
    /**
     * Power level of player.
     */
    protected float power = 4;
    /**
     * setPower clamps power into the range 0 to maxPower.
     */
    protected int maxPower = 4;
    /**
     * Radius of core hitbox.
     */
    protected float hitRadius = 2f;
    /**
     * Represents the current direction of movement.
     * Only usable in keyboard input.
     */
    private boolean up, down, right, left;
    /**
     * Represents the current movement direction of the player.
     */
    protected static final float UP = 90, DOWN = 270, RIGHT = 0, LEFT = 180;
    /**
     * Current direction of travel of the player.
     * -1 means no movement.
     * <p>
     * Only usable in keyboard input.
     */
    protected float direction = -1;
    /**
     * Speed player moves if not focused. (xcurpos += unfocusedSpeed * cos(xdir))
     */
    protected float unfocusedSpeed = 4.5f;
    /**
     * Speed player moves if focused. (xcurpos += focusedSpeed * cos(xdir))
     */
    protected float focusedSpeed = 2;

    /**
     * Invulnerability frames left.
     */
    private float iframes;

    private final FocusHitbox hitbox;
    /**
     * Is the player currently focusing?
     */
    public boolean focus;
    /**
     * Is the player in godmode? The player is drawn translucent then.
     */
    public boolean godmode;
    /**
     * Is the player currently shooting?
     */
    public boolean shooting;
    /**
     * Is the player currently using tap movement?
     */
    public boolean tapping;
    /**
     * Spin speed (in degrees / frame)
     */
    private static final float spinSpeed = 2.5f;
    /**
     * Is the player spinning?
     */
    public boolean spin;
    /**
     * Reference to GameScreen.
     */
    protected GameScreen worldRef;
    /**
     * Reference to the Stage used to render.
     */
    protected ShmupStage stageRef;
    /**
     * TextureAtlas specifically used by the player.
     */
    protected TextureAtlas characterAtlas;

    /**
     * Full constructor used for player.
     */
    protected Player(GameScreen world, String character, float sX, float sY, float sRot, int sBulletTime,
                     boolean sRight, boolean sLeft, boolean sUp, boolean sDown, boolean sFocus, boolean sShooting, boolean sSpin) {
        // The atlas must hold the regions left, tleft, front, tright and right.
        characterAtlas = new TextureAtlas(character + ".atlas");
        anim = new ArrayList<>();
        anim.add(new Animation<>(1f / 12, characterAtlas.findRegions("left"), Animation.PlayMode.LOOP));
        // Turn frames last about 0.0167 s each, against about 0.083 s for the looping poses.
        anim.add(new Animation<>(0.1f / 6, characterAtlas.findRegions("tleft"), Animation.PlayMode.NORMAL));
        anim.add(new Animation<>(0.1f / 6, characterAtlas.findRegions("tleft"), Animation.PlayMode.REVERSED));
        anim.add(new Animation<>(1f / 12, characterAtlas.findRegions("front"), Animation.PlayMode.LOOP));
        anim.add(new Animation<>(0.1f / 6, characterAtlas.findRegions("tright"), Animation.PlayMode.REVERSED));
        anim.add(new Animation<>(0.1f / 6, characterAtlas.findRegions("tright"), Animation.PlayMode.NORMAL));
        anim.add(new Animation<>(1f / 12, characterAtlas.findRegions("right"), Animation.PlayMode.LOOP));
        sprite = new Sprite();
        sprite.setSize(32, 47);
        sprite.setOriginCenter();
        bulletTime = sBulletTime;
        right = sRight;
        left = sLeft;
        up = sUp;
        down = sDown;
        // Called after all four flags are set, so direction reflects the whole starting key state.
        updateDirection();
        focus = sFocus;
        shooting = sShooting;
        spin = sSpin;
        // Counted down by 60 per second, so 70 gives about 1.17 s of invulnerability.
        iframes = 70;
        // sX and sY are the centre; with the 32x47 sprite, the default (0, 30) puts the corner at
        // (-16, 6.5). The sprite is set directly, so no clamping applies here.
        sprite.setX(sX - sprite.getWidth() / 2);
        sprite.setY(sY - sprite.getHeight() / 2);
        sprite.setRotation(sRot);
        hitbox = new FocusHitbox(world.getGeneralAtlas());
        worldRef = world;
        stageRef = (ShmupStage) world.getGameStage();
        // Deferred to the next frame on the render thread, so it runs after this constructor has
        // finished.
        Gdx.app.postRunnable(world::updateTap);
    }

    /**
     * Reduced constructor used for player.
     * Uses the default position, rotation and bullet time.
     */
    protected Player(GameScreen world, String character, boolean sRight, boolean sLeft, boolean sUp, boolean sDown,
                     boolean sFocus, boolean sShooting, boolean sSpin) {
        // Default centre is (0, 30) with no rotation, and bullet time starts idle.
        this(world, character, 0, 30, 0, -1, sRight, sLeft, sUp, sDown, sFocus, sShooting, sSpin);
    }

    /**
     * Processes input.
     *
     * @param keycode - key pressed
     * @param press   - pressed key if true, released key otherwise
     */
    public void inputProcessing(int keycode, boolean press) {
        switch (keycode) {
            case Keys.RIGHT:
                setRight(press);
                break;
            case Keys.UP:
                setUp(press);
                break;
            case Keys.DOWN:
                setDown(press);
                break;
            case Keys.LEFT:
                setLeft(press);
                break;
            case Keys.Z:
                shooting = press;
                break;
            case Keys.SHIFT_LEFT:
            case Keys.SHIFT_RIGHT:
                // Fires on both press and release, so the circle pops on every focus change.
                hitbox.pop();
                focus = press;
                break;
            case Keys.CONTROL_LEFT:
            case Keys.CONTROL_RIGHT:
            case Keys.UNKNOWN:
                spin = press;
                break;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        hitbox.drawUnder(batch, getCenterX(), getCenterY());
        if (!renderFamiliarsOnTop) {
            drawFamiliars(batch, godmode ? 0.4f : 1);
        }
        sprite.setRegion(anim.get(currentAnim).getKeyFrame(animTime, true));
        // Tints blue on every third frame of invulnerability. Iframes stop decreasing once at or
        // below 0, so the remainder is never 2 afterwards.
        if ((int) iframes % 3 == 2) {
            sprite.setColor(Color.BLUE);
            sprite.draw(batch, godmode ? 0.4f : 1);
            sprite.setColor(Color.WHITE);
        } else {
            sprite.draw(batch, godmode ? 0.4f : 1);
        }
        if (renderFamiliarsOnTop) {
            drawFamiliars(batch, godmode ? 0.4f : 1);
        }
        hitbox.drawOver(batch, getCenterX(), getCenterY());
        // The arcs are drawn outside the batch, which must be drawing on entry and is drawing
        // again on exit.
        batch.end();
        stageRef.drawThickArc(getCenterX(), getCenterY(), hitRadius * 11.66f, 0, 360, 2, new Color(1, 1, 1, 0.15f));
        stageRef.drawThickArc(getCenterX(), getCenterY(), 150, 0, 360, 2, new Color(0, 1, 0, 0.05f));
        batch.begin();
    }

    protected void drawFamiliars(Batch batch, float alphaModulation) {
        for (Familiar f : familiars) {
            if (f.getPower() > power) continue;
            f.draw(batch, alphaModulation);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (iframes > 0) {
            // Iframes are in 60ths of a second, independent of the frame rate.
            iframes -= delta * 60;
        }
        animTime += delta;
        stateTime += delta;
        hitbox.act(delta, focus);
        if (spin) setRotation(sprite.getRotation() + spinSpeed);
        for (Familiar f : familiars) {
            // Passes the player's rotated right and down unit vectors.
            f.act(getCenterX(), getCenterY(), focus, getMoveX(RIGHT), getMoveX(DOWN), getMoveY(RIGHT), getMoveY(DOWN), delta);
        }

        // A new cycle starts at 0 when idle or past 14. After release, the running cycle finishes
        // and only then goes idle.
        if (shooting || tapping) {
            if (bulletTime == -1 || bulletTime > 14) {
                bulletTime = 0;
            }
        } else if (bulletTime > 14) {
            bulletTime = -1;
        }
        if (bulletTime != -1) {
            // shoot() runs once per rounded integer. At 60 fps the values 0, 0.7, 1.4, 2.1 round
            // to 0, 1, 1, 2.
            if (Math.round(bulletTime) != prevBulletTimeInt) { // integer level shots
                prevBulletTimeInt = Math.round(bulletTime);
                shoot(prevBulletTimeInt);
            }
            // The 0.7 cap keeps each step under 1, so no integer is skipped; at low frame rates
            // the cycle slows instead.
            bulletTime += Math.min(delta * 60f, 0.7f);
        }
        // A 2-unit dead zone on each axis stops the player jittering on the tap point.
        if (tapping &&
                (Math.abs(worldRef.getTapX() - getCenterX()) > 2 ||
                        Math.abs(worldRef.getTapY() - getCenterY()) > 2)) {
            float ang = (float) Math.toDegrees(Math.atan2(worldRef.getTapY() - getCenterY(), worldRef.getTapX() - getCenterX()));
            // Normalised into [0, 360).
            if (ang < 0) ang += 360;
            // 120 to 240 degrees counts as left, above 300 or below 60 as right, and anything else
            // shows the front pose.
            if (ang > 120 && ang < 240) {
                if (currentAnim == 1) {
                    if (anim.get(currentAnim).isAnimationFinished(animTime))
                        currentAnim = 0;
                } else if (currentAnim != 0) {
                    currentAnim = 1;
                    animTime = 0;
                }
            } else if (ang > 300 || ang < 60) {
                if (currentAnim == 5) {
                    if (anim.get(currentAnim).isAnimationFinished(animTime))
                        currentAnim = 6;
                } else if (currentAnim != 6) {
                    currentAnim = 5;
                    animTime = 0;
                }
            } else {
                if (currentAnim != 3) {
                    currentAnim = 3;
                }
            }
            // Rotation is subtracted because getMoveX/getMoveY add it back, so the player heads
            // straight at the tap point.
            move(ang - sprite.getRotation());
        } else {
            // Animation
            if (left) {
                if (currentAnim == 1) {
                    if (anim.get(currentAnim).isAnimationFinished(animTime))
                        currentAnim = 0;
                } else if (currentAnim != 0) {
                    currentAnim = 1;
                    animTime = 0;
                }
            } else if (right) {
                if (currentAnim == 5) {
                    if (anim.get(currentAnim).isAnimationFinished(animTime))
                        currentAnim = 6;
                } else if (currentAnim != 6) {
                    currentAnim = 5;
                    animTime = 0;
                }
            } else {
                // Returning to front plays the reversed turn first (2 from the left side, 4 from
                // the right) and switches to 3 only when it finishes.
                if (currentAnim != 3) {
                    if (currentAnim == 2 || currentAnim == 4) {
                        if (anim.get(currentAnim).isAnimationFinished(animTime))
                            currentAnim = 3;
                    } else {
                        if (currentAnim == 0 || currentAnim == 1) {
                            currentAnim = 2;
                        }
                        if (currentAnim == 5 || currentAnim == 6) {
                            currentAnim = 4;
                        }
                        animTime = 0;
                    }
                }
            }
            // -1 means no direction key is held.
            if (direction != -1) {
                move(direction);
            }
        }
    }

    protected void move(float direction) {
        // The step is per act() call, not scaled by delta.
        float speed = focus ? focusedSpeed : unfocusedSpeed;
        setX(sprite.getX() + speed * getMoveX(direction));
        setY(sprite.getY() + speed * getMoveY(direction));
    }

    /**
     * Direction is relative to the sprite's rotation; with rotation 90, RIGHT gives (0, 1),
     * straight up.
     */
    protected final float getMoveX(float direction) {
        return (float) Math.cos(Math.toRadians(sprite.getRotation() + direction));
    }

    protected final float getMoveY(float direction) {
        return (float) Math.sin(Math.toRadians(sprite.getRotation() + direction));
    }

    /**
     * Called once per integer step of bullet time while the player shoots.
     * Shooting method is to be overridden by characters.
     *
     * @param bt - bullet time
     */
    protected void shoot(int bt) {
    }

    public void setPower(float set) {
        power = Math.min(Math.max(set, 0), maxPower);
    }

    public float getPower() {
        return power;
    }

    public float getHitRadius() {
        return hitRadius;
    }

    public void setUp(boolean up) {
        this.up = up;
        updateDirection();
    }

    public void setDown(boolean down) {
        this.down = down;
        updateDirection();
    }

    public void setRight(boolean right) {
        this.right = right;
        updateDirection();
    }

    public void setLeft(boolean left) {
        this.left = left;
        updateDirection();
    }

    /**
     * With both vertical keys held, down wins; with both horizontal keys held, left wins and the
     * diagonals are taken from it.
     */
    private void updateDirection() {
        direction = -1;
        if (down) direction = DOWN;
        else if (up) direction = UP;
        if (left) {
            if (up && !down) direction = 135;
            else if (down) direction = 225;
            else direction = LEFT;
        } else if (right) {
            if (up && !down) direction = 45;
            else if (down) direction = 315;
            else direction = RIGHT;
        }
    }

    @Override
    public void setX(float x) {
        // worldRef is null only until the constructor assigns it.
        if (worldRef == null) {
            sprite.setX(x);
        } else {
            // Clamps the sprite's corner to x in [-199, 167] for a 32-wide sprite.
            sprite.setX(Math.min(192 - sprite.getWidth() + 7, Math.max(-199, x)));
            worldRef.updateTap();
        }
    }

    @Override
    public void setY(float y) {
        if (worldRef == null) {
            sprite.setY(y);
        } else {
            // Clamps the corner to y in [-8, 391] for a 47-high sprite.
            sprite.setY(Math.min(448 - sprite.getHeight() - 10, Math.max(-8, y)));
            worldRef.updateTap();
        }

    }

    /**
     * @return Center x of the player in game coordinates.
     */
    public float getCenterX() {
        return sprite.getX() + sprite.getWidth() / 2;
    }

    /**
     * @return Center y of the player in game coordinates.
     */
    public float getCenterY() {
        return sprite.getY() + sprite.getHeight() / 2;
    }

    public void setRotation(float degrees) {
        sprite.setRotation(degrees);
        if (worldRef != null) {
            worldRef.updateTap();
        }
    }

    /**
     * Used in collisions to add graze score while the player is not invulnerable.
     */
    public void graze() {
        // Grazing scores nothing while invulnerable.
        if (iframes <= 0) stageRef.addGrazeScore();
    }

    public void setGod(boolean f) {
        if (godmode != f) {
            godmode = f;
        }
    }

    public void kill() {
        // Repeated calls, or calls during invulnerability, do nothing, so a death is handled once.
        if (!alive || iframes > 0) return;
        alive = false;
        ParticleEffect death = new ParticleEffect();
        death.load(Gdx.files.internal("death.p"), worldRef.getGeneralAtlas());
        death.setPosition(getCenterX(), getCenterY());
        worldRef.queueParticleEffect(death);
        worldRef.respawn();
        // Once removed, the stage no longer calls act() or draw().
        remove();
    }

    public boolean isDead() {
        return !alive;
    }

    /**
     * Leaves tap movement and restores the given key state; always returns false.
     */
    public boolean clearTapping(boolean up, boolean down, boolean left, boolean right) {
        tapping = false;
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
        updateDirection();
        return false;
    }

    public void setTapping() {
        tapping = true;
    }

    /**
     * Class used to render player's hitbox.
     */
    private static class FocusHitbox {
        /**
         * main hitbox circle on top of player
         */
        private final Sprite main;
        /**
         * lower circle rendered when focused (on player)
         */
        private final Sprite cir1;
        /**
         * lowest circle rendered when focused (on player)
         */
        private final Sprite cir2;
        /**
         * True if currently "popping", where the focus circle is scaled up. Used in rendering.
         * <p>
         * When focus changes, the circle pops one time.
         */
        private boolean popping = false;
        /**
         * scale offset of the pop
         */
        private float pop;

        public FocusHitbox(TextureAtlas atlas) {
            main = new Sprite(atlas.findRegion("hitbox"));
            cir1 = new Sprite(atlas.findRegion("hitboxCircle"));
            // Both circles share one region, so they are the same size.
            cir2 = new Sprite(atlas.findRegion("hitboxCircle"));
            main.setAlpha(1f);
            // The circles stay invisible until focus fades them in.
            cir1.setAlpha(0f);
            cir2.setAlpha(0f);
        }

        /**
         * Draws hitbox that is rendered under player (the cool circle)
         */
        public void drawUnder(Batch b, float x, float y) {
            // Both circles are positioned from cir1's width and cir2's height; the sizes are
            // equal, so the circles coincide.
            cir1.setPosition(x - cir1.getWidth() / 2, (y - cir2.getHeight() / 2));
            cir2.setPosition(cir1.getX(), cir1.getY());
            cir1.draw(b);
            cir2.draw(b);
        }

        public void drawOver(Batch b, float x, float y) {
            main.setPosition(x - main.getWidth() / 2, y - main.getHeight() / 2);
            main.draw(b);
        }

        public void act(float d, boolean f) {
            // Spins 60 degrees per second, while cir2 spins in the opposite direction.
            main.setRotation(main.getRotation() + d * 60);
            cir1.setRotation(main.getRotation());
            cir2.setRotation(-main.getRotation());
            if (popping) {
                // Grows by pop a tick up to 1.5, then shrinks back to main's scale.
                cir1.setScale(Math.max(main.getScaleX(), cir1.getScaleX() + pop));
                cir2.setScale(main.getScaleX());
                if (cir1.getScaleX() > 1.5 && pop > 0) {
                    pop = -pop;
                } else if (cir1.getScaleX() <= main.getScaleX()) {
                    popping = false;
                }
            }
            if (f && cir1.getColor().a != 1) {
                // Each act() call changes the alpha by about 0.167, so a full fade takes 6 calls
                // whatever the delta.
                cir1.setAlpha(Math.min(cir1.getColor().a + 0.1f / 0.6f, 1));
            }
            if (!f && cir1.getColor().a != 0) {
                cir1.setAlpha(Math.max(cir1.getColor().a - 0.1f / 0.6f, 0));
            }
            // cir2 is kept at 75% of cir1's alpha.
            cir2.setAlpha(0.75f * cir1.getColor().a);
        }

        public void pop() {
            popping = true;
            pop = 0.1f;
        }
    }
}
