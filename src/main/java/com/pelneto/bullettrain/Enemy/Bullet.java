/*
 * Moves one enemy bullet through a short script of transform rows, and handles its drawing, its
 * collisions and grazes with the player, and its return to a pool. Each frame, act moves the
 * bullet along its speed and heading. It then runs the sequential rows from transformIndex until
 * one reports it is unfinished, and also runs every queued parallel row. A row is a Number array:
 * element 0 is an async flag and element 1 a code, which enact maps to a method through the
 * Transforms enum. Each method keeps its own frame counters inside the row. Position, size and
 * rotation live in the Sprite, and removal hands the bullet to the stage pool so that rebind can
 * reuse it.
 */
package com.pelneto.bullettrain.Enemy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelneto.bullettrain.Player.Player;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.AnimatedSprite;
import com.pelneto.bullettrain.Util.AnimatedSpriteData;
import com.pelneto.bullettrain.Util.ShmupStage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A scene2d Actor whose geometry is delegated to its Sprite. Its stage must be a ShmupStage, since
 * removal and shooting cast getStage() to that type.
 */
public class Bullet extends Actor {
    /**
     * Values of special, read from element 1 of the bullet type data, that select a per-frame
     * visual effect in act. ANIM instead selects an AnimatedSprite when the sprite is built, and
     * SCALE has no case in the act switch.
     */
    private static final int SCALE = 0x0;
    private static final int SPIN = 0x1;
    private static final int SPIN_REVERSE = 0x2;
    private static final int SPIN_FAST = 0x3;
    private static final int PULSE = 0x4;
    private static final int ANIM = 0x5;

    /**
     * Sentinel for an unset value. Compared as a float against row parameters, it means keep the
     * current speed or heading, or recompute a cached value such as the per-frame decrement in
     * angle.
     */
    private static final int NEG = -999999;

    /**
     * Copy of the 18 rows taken in init and never written afterwards, so goTo can restore every
     * counter and async flag before it jumps.
     */
    private final Number[][] initTransforms = {
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 }
    };
    /**
     * Working copy of the rows. Transform methods write their frame counters and derived values
     * into these arrays, so each bullet needs its own copies.
     */
    private final Number[][] transforms = {
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 },
        { 0, 0 }
    };

    /**
     * Smallest squared bullet-to-player distance seen by any bullet during collision checks. It is
     * shared by all bullets and is only ever lowered here.
     */
    public static double smallestPlayerDist;

    /**
     * Rows that run in parallel with the main sequence. Every entry is enacted each frame, and
     * entries that return true are dropped.
     */
    private final ArrayList<Number[]> asyncTransforms = new ArrayList<Number[]>();

    /**
     * Row of the most recent shoot transform, whose parameters confirmShoot combines with its own
     * to spawn bullets. It stays null until a shoot row runs.
     */
    private Number[] lastShoot;

    private Sprite sprite;
    /**
     * Index of the next sequential row. act advances it past each row that returns true.
     */
    private int transformIndex;
    /**
     * Supplies bullet type data and the enemy world that receives graze effects.
     */
    private Interpreter gameRef;
    private Player player;
    /**
     * Distance moved per frame at 60 fps.
     */
    private float speed;
    /**
     * Heading in radians. Row angles are negated before they are stored here by accel and velTime.
     */
    private float angle;
    /**
     * Cleared by cancel. An inactive bullet no longer collides and fades out instead.
     */
    private boolean active;
    /**
     * Destination blend factor applied in draw; bright switches it between normal and additive
     * blending.
     */
    private int blendFnDst;
    /**
     * Squared hit radius, so collision tests can compare squared distances.
     */
    private double hitRadius;
    /**
     * Frames left before another graze can register. It is set to 60 after a graze and counted
     * down once per act.
     */
    private int grazeTimer;
    private int special;
    /**
     * Number of act calls since init; it drives the PULSE scale wave.
     */
    private int life;
    /**
     * Colour index into the type data. A new instance starts at 0.
     */
    private int color;

    /**
     * Element 0 is the hit radius and element 1 the special code. Element 2 is the animation data
     * for ANIM; otherwise element 2 + color is the region for that colour. It is compared by
     * reference to decide whether the sprite must be rebuilt.
     */
    private Object[] typeData;

    /**
     * Both construction and pool reuse go through init, so a new bullet and a recycled one end up
     * in the same state.
     */
    public Bullet(Interpreter gameRef, Number[][] transforms, int transformIndex, Player player, int type, int color, float x, float y, float dist, float speed, float angle) {
        init(gameRef, transforms, transformIndex, player, type, color, x, y, dist, speed, angle);
    }

    //v REUSES A POOLED BULLET v//
    public void rebind(Interpreter gameRef, Number[][] transforms, int transformIndex, Player player, int type, int color, float x, float y, float dist, float speed, float angle) {
        // A pooled bullet still holds the parallel rows and the last shoot row from its previous
        // life. Clearing them stops those rows from running again and keeps confirmShoot from
        // pairing with an old shoot.
        asyncTransforms.clear();
        lastShoot = null;
        init(gameRef, transforms, transformIndex, player, type, color, x, y, dist, speed, angle);
    }

    //v SETS UP THE BULLET STATE v//
    public void init(Interpreter gameRef, Number[][] transforms, int transformIndex, Player player, int type, int color, float x, float y, float dist, float speed, float angle) {
        // Copies each of the first 18 rows, so the caller's array needs at least 18 rows, and
        // counter writes stay local to this bullet. Child bullets from confirmShoot pass their
        // parent's working rows here.
        for (int i = 0; i < 18; i++) this.transforms[i] = Arrays.copyOf(transforms[i], transforms[i].length);
        for (int i = 0; i < 18; i++) this.initTransforms[i] = Arrays.copyOf(transforms[i], transforms[i].length);
        // The sequence starts at this row, which lets confirmShoot begin its children partway
        // through the shared rows.
        this.transformIndex = transformIndex;
        this.gameRef = gameRef;
        this.player = player;
        this.speed = speed;
        this.angle = angle;

        // Undoes any earlier cancel, so a reused bullet collides again.
        active = true;

        //ONLY RELOAD TYPE DATA AND SPRITE WHEN THE BULLET TYPE OR COLOUR CHANGES//
        if (gameRef.getBulletTypeData(type) != typeData || color != this.color) {
            // Reference comparison: a pooled bullet of the same type and colour keeps its existing
            // sprite rather than building a new one per spawn. On a fresh instance typeData starts
            // null.
            typeData = gameRef.getBulletTypeData(type);
            this.color = color;
            hitRadius = Math.pow((float)typeData[0], 2);  //hitradius^2 so we can avoid a call to Math.hypot()
            special = (int)typeData[1];
            // ANIM types use one animation whatever the colour. Other types pick the region at
            // index 2 + color, so colour 0 reads element 2.
            if (special == ANIM) sprite = new AnimatedSprite((AnimatedSpriteData)typeData[2]);
            else sprite = new Sprite((TextureRegion)typeData[2+color]);
        }

        // Each life starts with normal alpha blending until a bright row changes it.
        blendFnDst = GL20.GL_ONE_MINUS_SRC_ALPHA;
        // The graze cooldown and the frame count restart for each life.
        grazeTimer = 0;
        life = 0;

        // Places the sprite centre dist units from (x, y) along the heading; dist 10 at angle 0
        // puts the centre at x + 10. Width and height come from the sprite chosen just above, so
        // this must follow the sprite setup.
        setX(x + dist*(float)Math.cos(angle) - getWidth()/2);
        setY(y + dist*(float)Math.sin(angle) - getHeight()/2);
        // Converts the heading into the sprite's rotation; see setRotation.
        setRotation(angle);
    }

    //v ACT OBJECT WRAPPER v//
    @Override
    public void act(float delta) {
        // Runs any scene2d Actions attached to this actor before the bullet logic.
        super.act(delta);

        // Advances the animation frames of ANIM bullets.
        if (sprite instanceof AnimatedSprite) ((AnimatedSprite)sprite).act(delta);

        life++;

        // The cooldown counts act calls, not seconds.
        if (grazeTimer > 0) grazeTimer--;

        // Speed is per frame at 60 fps. delta*60 is 1 at 1/60 s and 2 at 1/30 s, so a speed of 3
        // moves 3 or 6 units along the heading. Movement comes before the rows run, so a heading
        // change made by a row takes effect next frame.
        setX(getX() + speed*(delta*60)*(float)Math.cos(angle));
        setY(getY() + speed*(delta*60)*(float)Math.sin(angle));

        while (transformIndex < transforms.length && enact(transforms[transformIndex])) transformIndex++;

        //RUN ALL ASYNC TRANSFORMS, DROPPING THE FINISHED ONES
        asyncTransforms.removeIf(this::enact);

        // Removal conditions
        Rectangle bounds = sprite.getBoundingRectangle();
        // The sequential rows above run in order until one returns false, so several finished rows
        // can complete in one frame. The bounding rectangle is read after they run; once it no
        // longer overlaps the world bounds, the bullet is pooled and the rest of the frame is
        // skipped.
        if (!bounds.overlaps(GameScreen.worldBounds)) {
            remove();
            return;
        }

        // Active bullets are fully opaque and are hit-tested unless the player is in godmode or
        // dead.
        if (active) {
            sprite.setAlpha(1f);
            if (!player.godmode && player.alive) {
                checkCollisions(player);
            }
        } else {
            // Cancelled bullets lose 0.3 alpha per frame, going from 1 to 0.7, 0.4 and 0.1. They
            // are pooled on the first frame that finds alpha at or below zero.
            if (sprite.getColor().a > 0) {
                sprite.setAlpha(sprite.getColor().a - 0.3f);
            } else {
                remove();
            }
        }

        // A special of -1 means no effect. SCALE and ANIM reach the switch but match no case.
        if (special == -1) return;

        switch (special) {
            case SPIN:
                // Rotation steps are in degrees per frame and do not depend on delta.
                sprite.setRotation(sprite.getRotation() + 4);
                break;
                
            case SPIN_REVERSE:
                sprite.setRotation(sprite.getRotation() - 4);
                break;

            case SPIN_FAST:
                sprite.setRotation(sprite.getRotation() + 40);
                break;

            case PULSE:
                // Scale swings between 0.7 and 1.0, and the cosine argument grows by 12 radians
                // per frame.
                sprite.setScale(.85f + .15f*(float)Math.cos(12*life));
                break;
        }
    }

    //v CHECKS FOR COLLISIONS WITH BULLET AND PLAYER v//
    public void checkCollisions(Player player) {
        //COMPARE SQUARED DISTANCES TO AVOID MATH.HYPOT()
        double dist = Math.pow(player.getCenterX() - getCenterX(), 2) + Math.pow(player.getCenterY() - getCenterY(), 2);
        // Squared sum of both radii; hitRadius is stored squared, so its root is taken first. With
        // bullet radius 3 and player radius 2, a hit needs a squared distance under 25.
        double rad = Math.pow(Math.sqrt(hitRadius) + player.getHitRadius(), 2);

        // Updated for every check, whether or not the bullet is close.
        if (dist < smallestPlayerDist) smallestPlayerDist = dist;

        //CHECK PLAYER COLLISION ONLY IF CLOSE ENOUGH//
        if (dist < Math.pow(player.getHitRadius()*11.66f, 2)) {
            // Inside an outer ring of 11.66 player radii, anything closer than the summed radii
            // kills, and the rest grazes. With player radius 2 the ring reaches 23.32 units, about
            // 543.8 squared.
            if (dist < rad) {
                //COLLISION!
                player.kill();

                // The bullet that hit is pooled.
                remove();
            //GRAZE
            } else if (grazeTimer <= 0) {
                // A graze only counts once the cooldown has run out.
                player.graze();

                // Each graze builds and loads a new particle effect and hands it to the enemy
                // world to update and draw.
                ParticleEffect graze = new ParticleEffect();
                graze.load(Gdx.files.internal("graze.p"), gameRef.enemyWorldRef.getGeneralAtlas());
                graze.setPosition(getCenterX(), getCenterY());
                gameRef.enemyWorldRef.queueParticleEffect(graze);

                // Blocks further grazes from this bullet for the next 60 act calls.
                grazeTimer = 60;
            }
        }
    }

    //v DRAW OBJECT WRAPPER v//
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The batch blend function is only changed when the destination factor differs, so runs of
        // bullets with the same blending make no extra blend calls.
        if (batch.getBlendDstFunc() != blendFnDst) batch.setBlendFunction(GL20.GL_SRC_ALPHA, blendFnDst);
            
        // The sprite carries position, rotation and scale, so the actor's own transform is not
        // used here.
        sprite.draw(batch);
    }

    //v REMOVE OBJECT WRAPPER v//
    @Override
    public boolean remove() {
        // Only an attached bullet is pooled. After super.remove detaches it, getStage() is null,
        // so a second remove in the same frame (for example delete followed by the bounds check)
        // returns false without pooling it twice.
        if (getStage() != null) {
            ((ShmupStage)getStage()).poolBullet(this);
            return super.remove();
        } else {
            return false;
        }
    }

    /**
     * Detaches the bullet without handing it to the pool.
     */
    public void forceRemove() {
        super.remove();
    }

    //v COMPUTES THE ANGLE FROM THE BULLET TO THE PLAYER v//
    private float angleToPlayer(float fromX, float fromY) {
        // atan alone covers only -π/2 to π/2, so π is added when the source lies right of the
        // player. A player straight to the left gives atan(0) = 0 plus π, which is π.
        float value = (float)Math.atan((player.getCenterY() - fromY) / (player.getCenterX() - fromX));

        if (fromX > player.getCenterX()) value += Math.PI;

        return value;
    }

    private float angleToPlayer() {
        // Same calculation, measured from this bullet's own centre.
        float value = (float)Math.atan(((player.getCenterY()) - (getY()+(getHeight()/2))) / (player.getCenterX() - (getX() + getWidth()/2)));

        if ((getX() + getWidth()/2) > player.getCenterX()) value += Math.PI;

        return value;
    }

    /**
     * Lets the owner swap the player that this bullet aims at and collides with.
     */
    public void updatePlayer(Player player) { this.player = player; }

    //START - PROCESS TRANSFORMATION v//

    //v CYCLE THROUGH TRANSFORMATIONS v//
    private boolean enact(Number[] transform) {
        //ASYNC-FLAGGED TRANSFORMS (EXCEPT BOUNCE AND ACCEL) AND INVULN RUN IN PARALLEL
        if ((((int)transform[0] == 1 && (int)transform[1] != 64 && (int)transform[1] != 4) || ((int)transform[1] == 128 && !asyncTransforms.contains(transform)))) {
            // Returning true after queuing lets the main sequence move on at once. Clearing the
            // flag means a flagged row runs, rather than being queued again, when enact reaches it
            // from the async list; code 128 is queued whatever the flag, unless it is queued
            // already.
            asyncTransforms.add(transform);
            transform[0] = 0;
            return true;
        } else {
            try {
                // Negative codes are plain waits handled by wait. Other codes resolve to the enum
                // constant named "trs_" plus the code, so a code with no constant makes valueOf
                // throw IllegalArgumentException. A return of true means the row is finished.
                return (int)transform[1] >= 0 ? Transforms.valueOf("trs_" + transform[1]).call(this, transform) : wait(transform);
            } catch(IllegalArgumentException e) {
                // A failing row is logged and then counts as finished through the return below, so
                // the sequence skips it rather than retrying it every frame.
                GameScreen.out("<span class=\"warning\">Unknown transformation: " + transform[1] + "</span>");
            } catch(Exception e) {
                GameScreen.out("<span class=\"error\">Unknown <b>error</b> during call to transform " + transform[1] + "; skipped.</span>");
            }
        }
        return true;
    }

    /**
     * Counts calls in params[6] and finishes once the count reaches params[2]: with params[2] = 3
     * the third call returns true, and a limit of 0 or less finishes on the first call.
     */
    private boolean wait(Number[] params) {
        params[6] = (int)params[6] + 1;
        return (int)params[6] >= (int)params[2];
    }

    /**
     * Adds a burst of 75/7 on the first frame, then takes 5/7 off on each of 15 frames. The net
     * change is 75/7 - 15 × 5/7 = 0, so speed ends where it began.
     */
    private boolean dist(Number[] params) {
        if ((int)params[6] == 0) speed += 75f/7;

        speed -= 5f/7;

        params[6] = (int)params[6] + 1;
        return (int)params[6] >= 15;
    }

    /**
     * Only logs a warning and finishes at once.
     */
    private boolean anim(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: ANIM</span>");
        return true;
    }

    /**
     * Each frame, adds a vector of magnitude params[4] to the velocity, for params[2] frames.
     */
    private boolean accel(Number[] params) {
        if ((int)params[6] == 0) {
            // Resolved on the first call only. Above 990, the direction is fixed at the current
            // angle to the player. Below -990, NEG is stored, meaning the push follows the current
            // heading.
            if ((float)params[5] > 990) {
                params[5] = -angleToPlayer();
            } else if ((float)params[5] < -990) {
                params[5] = (float)NEG;
            }
        }

        // Vector addition in x and y components: speed 2 at heading 0 plus a push of 1 at heading
        // 0 gives speed 3 at heading 0.
        float newSpeedX = speed*(float)Math.cos(angle) + (float)params[4]*(float)Math.cos((float)params[5] == (float)NEG ? angle : -(float)params[5]);
        float newSpeedY = speed*(float)Math.sin(angle) + (float)params[4]*(float)Math.sin((float)params[5] == (float)NEG ? angle : -(float)params[5]);

        // Speed and heading are rebuilt from the summed components.
        speed = (float)Math.hypot(newSpeedX, newSpeedY);
        angle = (float)Math.atan2(newSpeedY, newSpeedX);

        setRotation(angle);

        params[6] = (int)params[6] + 1;
        return (int)params[6] >= (int)params[2];
    }

    /**
     * Adds params[4] to the speed and params[5] to the heading each frame for params[2] frames;
     * 0.1 rad over 10 frames turns the bullet by 1 rad.
     */
    private boolean angle_accel(Number[] params) {
        speed += (float)params[4];
        angle += (float)params[5];

        setRotation(angle);

        params[6] = (int)params[6] + 1;
        return (int)params[6] >= (int)params[2];
    }              

    /**
     * Runs params[3] phases of params[2] frames. During each phase the bullet decelerates to a
     * stop, and at the end of the phase it turns and optionally takes a new speed.
     */
    private boolean angle(Number[] params) {
        // params[8] caches the per-frame decrement, speed divided by params[2]. With speed 6 and
        // params[2] = 3 it is 2, which brings the speed to 0 after three frames.
        if ((float)params[8] == (float)NEG) params[8] = speed/(int)params[2];

        speed -= (float)params[8];

        // params[10] counts frames within the current phase.
        params[10] = (int)params[10] + 1;

        // At the end of a phase the counter resets, params[3] counts down the remaining phases,
        // and the cached decrement returns to NEG so the next phase recomputes it from the new
        // speed.
        if ((int)params[10] >= (int)params[2]) {
            params[10] = 0;
            params[3] = (int)params[3] - 1;

            params[8] = (float)NEG; //reset accel
            
            // params[4] selects the mode and params[6] the angle offset. params[7] is the new
            // speed, or NEG to keep the current one.
            switch ((int)params[4]) {
                case 0: //angle mode 0
                    angle -= (float)params[6];
                    speed = ((float)params[7] == (float)NEG ? speed : (float)params[7]);
                    break;

                case 1: //angle mode 1
                    angle = angleToPlayer() - (float)params[6];
                    speed = ((float)params[7] == (float)NEG ? speed : (float)params[7]);
                    break;

                case 2: //angle mode 2
                    float savedToPlayer = 0f;
                
                    // Looks through the rows before the current index for saveAngle rows, and aims
                    // from the position the last one saved. With no such row, 0 is used as the
                    // base angle.
                    for (int i = 0; i < transformIndex; i++) {
                        //                                    SAVEANGLE
                        if ((int)transforms[i][1] == 8388608) savedToPlayer = angleToPlayer((float)transforms[i][3], (float)transforms[i][4]);
                    }

                    angle = savedToPlayer - (float)params[6];
                    speed = ((float)params[7] == (float)NEG ? speed : (float)params[7]);
                    break;

                case 3: //angle mode 3
                    float savedAngle = 0f;
                
                    // Uses the player angle stored by the last earlier saveAngle row, or 0 if
                    // there is none.
                    for (int i = 0; i < transformIndex; i++) {
                        //                                    SAVEANGLE
                        if ((int)transforms[i][1] == 8388608) savedAngle = (float)transforms[i][2];
                    }

                    angle = savedAngle - (float)params[6];
                    speed = ((float)params[7] == (float)NEG ? speed : (float)params[7]);
                    break;

                case 4: //angle mode 4
                    angle = -(float)params[6];
                    speed = ((float)params[7] == (float)NEG ? speed : (float)params[7]);
                    break;

                case 5: //angle mode 5
                    // Random turn, uniform within plus or minus params[6].
                    angle += (float)params[6]*(Math.random()*2 - 1);
                    speed = ((float)params[7] == (float)NEG ? speed : (float)params[7]);
                    break;

                case 6: //angle mode 6
                    angle = angleToPlayer() + (float)params[6]*(float)(Math.random()*2 - 1);
                    speed = ((float)params[7] == (float)NEG ? speed : (float)params[7]);
                    break;
                case 7: //speed mode 0
                    // Only the speed changes, by up to plus or minus params[7]; the heading is
                    // kept.
                    speed += (float)params[7]*(Math.random()*2 - 1);
                    break;
                    
                default:
                    break;
            }

            setRotation(angle);
        }

        // Finishes once all params[3] phases are used up.
        return (int)params[3] <= 0;
    }

    private boolean bounce(Number[] params) {
        // Bits of params[3] choose the edges: 1 is where y + height reaches 448 and 2 is where y
        // reaches 0. Bounce rows ignore the async flag and always run in sequence.
        if (((((int)params[3] & 1) != 0 && getY() + getHeight() >= 448) || ((((int)params[3] & 2) != 0 && getY() <= 0)))) {
            //UP OR DOWN
            params[2] = (int)params[2] - 1;

            // Mirrors the heading across the horizontal axis, so 0.5 rad becomes about 5.78 rad.
            // params[4] is the new speed, or NEG to keep the current one.
            angle = (float)Math.PI*2 - angle;
            speed = ((float)params[4] == (float)NEG ? speed : (float)params[4]);

            setRotation(angle);
        }

        // Bit 4 is the edge where x + width reaches 192 and bit 8 the edge where x reaches -192.
        if (((((int)params[3] & 4) != 0 && getX() + getWidth() >= 192) || ((((int)params[3] & 8) != 0 && getX() <= -192)))) {
            //LEFT OR RIGHT
            params[2] = (int)params[2] - 1;

            // Mirrors the heading across the vertical axis, so heading 0 becomes π.
            angle = (float)Math.PI - angle;
            speed = ((float)params[4] == (float)NEG ? speed : (float)params[4]);

            setRotation(angle);
        }

        // params[2] counts the bounces left, and a corner can use up two in the same frame.
        return (int)params[2] <= 0;
    }

    /**
     * Logs a warning and otherwise counts like wait, except that it finishes one call later: with
     * params[2] = 2 it returns false, false, then true. Code 128 is always queued to run in
     * parallel.
     */
    private boolean invuln(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: INVULN</span>");

        if ((int)params[6] >= (int)params[2]) {
            return true;
        }

        params[6] = (int)params[6] + 1;
        return false;
    }

    /**
     * Logs a warning and counts frames the same way as invuln.
     */
    private boolean offscreen(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: OFFSCREEN</span>");

        if ((int)params[6] >= (int)params[2]) {
            return true;
        }

        params[6] = (int)params[6] + 1;
        return false;
    }

    private boolean setSprite(Number[] params) {
        //KEEP CENTRE FOR SCALING EFFECTS// 
        float x = getX() + sprite.getWidth()/2;
        float y = getY() + sprite.getHeight()/2;
        float rot = sprite.getRotation();

        // Rebuilds the sprite only when the type data or colour changes, as init does; params[2]
        // is the type and params[3] the colour.
        if (gameRef.getBulletTypeData((int)params[2]) != typeData || (int)params[3] != color) {
            typeData = gameRef.getBulletTypeData((int)params[2]);
            color = (int)params[3];
            hitRadius = Math.pow((float)typeData[0], 2);
            special = (int)typeData[1];
            if (special == ANIM) sprite = new AnimatedSprite((AnimatedSpriteData)typeData[2]);
            else sprite = new Sprite((TextureRegion)typeData[2+(int)params[3]]);
        }

        // Recentres the new sprite on the old centre and restores the old rotation, since the
        // replacement sprite has its own position and rotation.
        sprite.setX(x - sprite.getWidth()/2);
        sprite.setY(y - sprite.getHeight()/2);
        sprite.setRotation(rot);
        return true;
    }

    /**
     * Pools the bullet at once.
     */
    private boolean delete(Number[] params) {
        remove();
        return true;
    }

    /**
     * Switches the bullet into its fading state and plays the cancel effect; it does nothing if
     * the bullet is already inactive.
     */
    public void cancel() {
        if (!active) return;

        // Gets the GameScreen from slot 0 of the interpreter's global variables, to queue the
        // effect.
        GameScreen worldRef = (GameScreen)Interpreter.globalVars.get(0);
        // Clearing active stops collisions and starts the fade in act. The early return above
        // keeps a second cancel from spawning a second effect.
        active = false;

        ParticleEffect destroy = new ParticleEffect();
        destroy.load(Gdx.files.internal("cancel.p"), worldRef.getGeneralAtlas());
        destroy.setPosition(getCenterX(), getCenterY());
        worldRef.queueParticleEffect(destroy);
    }

    /**
     * Logs a warning, then loads the sound named by params[2], plays it and disposes of it
     * straight away.
     */
    private boolean playSound(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently partially supported transformation: PLAYSOUND</span>");

        Sound sound = Gdx.audio.newSound(Gdx.files.internal(params[2] + ".mp3"));
        sound.play();
        sound.dispose();
        return true;
    }

    /**
     * Uses the same edge bits as bounce, but moves the bullet across to the opposite edge instead
     * of turning it. Sizes include the sprite scale.
     */
    private boolean wrap(Number[] params) {
        if (((((int)params[3] & 1) != 0 && (getY() + getHeight()*getScaleY()) > 448) || ((((int)params[3] & 2) != 0 && getY() < 0)))) {
            //UP OR DOWN
            params[2] = (int)params[2] - 1;

            // A bullet that has gone below 0 moves to 448 minus its scaled height; one past the
            // top moves to y = 0.
            setY(getY() < 0 ? 448 - getHeight()*getScaleY() : 0);
            speed = ((float)params[4] == (float)NEG ? speed : (float)params[4]);

            setRotation(angle);
        }

        if (((((int)params[3] & 4) != 0 && (getX() + getWidth()*getScaleX()) > 192) || ((((int)params[3] & 8) != 0 && getX() < -192)))) {
            //LEFT OR RIGHT
            params[2] = (int)params[2] - 1;

            // A bullet past -192 moves to 192 minus its scaled width; one past the right edge
            // moves to -192.
            setX(getX() < -192 ? 192 - getWidth()*getScaleX() : -192);
            speed = ((float)params[4] == (float)NEG ? speed : (float)params[4]);

            setRotation(angle);
        }

        // params[2] counts the wraps left.
        return (int)params[2] <= 0;
    }

    private boolean shoot(Number[] params) {
        //REMEMBERED FOR THE NEXT CONFIRMSHOOT//
        lastShoot = params;
        return true;
    }

    private boolean confirmShoot(Number[] params) {
        // Without an earlier shoot row, this falls through to the error path below.
        if (lastShoot != null) {
            // count1 is the number of bullets per wave and count2 the number of waves.
            int count1 = (int)lastShoot[3];
            int count2 = (int)params[2];

            float speed1 = (float)lastShoot[4];
            float speed2 = (float)lastShoot[5];

            float angle1 = (float)params[4];
            float angle2 = (float)params[5];

            // Wave speeds run evenly from speed1 to speed2. With count2 = 3 the divisor is 2, so
            // the waves get speed1, their midpoint, and speed2. With a single wave, the divisor of
            // 1 keeps it at speed1.
            float speedDivisor = Math.max(1, count2-1);

            // For example, 0x01020304 unpacks to aim mode 1, sprite type 2, colour 3 and transform
            // jump 4. Children start their rows at the jump index.
            int spriteType = ((int)lastShoot[2] >> 16) & 0xff;
            int spriteColor = ((int)lastShoot[2] >> 8) & 0xff;
            int transformJump = (int)lastShoot[2] & 0xff;

            // lastShoot[2] packs: bits 24-31 aim mode, 16-23 sprite type, 8-15 sprite color, 0-7 transform jump
            switch ((int)lastShoot[2] >> 24 & 0xff) {
                case 0:
                    // Spreads each wave evenly around the aim with spacing angle2: count1 = 3
                    // gives offsets of -angle2, 0 and +angle2.
                    float angVar1 = Math.max(1, count1-1);
                    // The player angle is taken once, so every bullet in the volley aims from the
                    // same position.
                    float angleToPlayer = angleToPlayer();

                    for (int a = 0; a < count2; a++) {
                        // b is a float so that b/angVar1 is float division.
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor, 
                                getCenterX(), getCenterY(), 0, speed2*(a/speedDivisor) + speed1*(1 - a/speedDivisor),
                                angleToPlayer - angle1 + angVar1*angle2*((b/angVar1)-.5f)
                            );
                        }
                    }

                    break;

                case 1:
                    // The same spread as mode 0, but centred on the fixed heading -angle1 rather
                    // than on the player.
                    float angVar2 = Math.max(1, count1-1);

                    for (int a = 0; a < count2; a++) {
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor,
                                getCenterX(), getCenterY(), 0, 
                                speed2*(a/speedDivisor) + speed1*(1 - a/speedDivisor), 
                                -angle1 + angVar2*angle2*((b/angVar2)-.5f)
                            );
                        }
                    }

                    break;

                case 2: //polar wheel around player, each wave rotated by angle2
                    // Splits the full circle into count1 even gaps: count1 = 8 gives π/4 between
                    // bullets. Each later wave is turned by a further angle2.
                    float interval = (float)(Math.PI*2) / (float)count1;
                    float _angleToPlayer = angleToPlayer();

                    for (int a = 0; a < count2; a++) {
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor,
                                getCenterX(), getCenterY(), 0,
                                speed2*(a/speedDivisor) + speed1*(1 - a/speedDivisor),
                                _angleToPlayer - angle1 - (angle2 * a) + (b * interval)
                            );
                        }
                    }

                    break;

                case 3: //polar wheel around enemy
                    // Same ring as mode 2, but based on the fixed angle -angle1 instead of the
                    // player.
                    interval = (float)(Math.PI*2) / (float)count1;

                    for (int a = 0; a < count2; a++) {
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor,
                                getCenterX(), getCenterY(), 0,
                                speed2*(a/speedDivisor) + speed1*(1 - a/speedDivisor),
                                -angle1 - (angle2 * a) + (b * interval)
                            );
                        }
                    }

                    break;

                case 4: //polar wheel around player with offset, each wave rotated by angle2
                    // The half-interval shift means no bullet points straight along the base
                    // angle: with 8 bullets, the ring is turned by π/8.
                    interval = (float)(Math.PI*2) / (float)count1;
                    _angleToPlayer = angleToPlayer();

                    for (int a = 0; a < count2; a++) {
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor,
                                getCenterX(), getCenterY(), 0,
                                speed2*(a/speedDivisor) + speed1*(1 - a/speedDivisor),
                                _angleToPlayer - angle1 - (angle2 * a) + (b * interval) + interval / 2
                            );
                        }
                    }

                    break;

                case 5: //polar wheel around enemy with offset
                    // Same as mode 3, turned by half an interval.
                    interval = (float)(Math.PI*2) / (float)count1;

                    for (int a = 0; a < count2; a++) {
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor,
                                getCenterX(), getCenterY(), 0,
                                speed2*(a/speedDivisor) + speed1*(1 - a/speedDivisor),
                                -angle1 - (angle2 * a) + (b * interval) + interval / 2
                            );
                        }
                    }

                    break;

                case 6: // random angle between angle2 - angle1 and angle1 - angle2
                    // Math.random is in [0, 1), so with angle1 = 0.5 and angle2 = 0.1 the headings
                    // fall between -0.4 and 0.4.
                    for (int a = 0; a < count2; a++) {
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor,
                                getCenterX(), getCenterY(), 0,
                                speed2*(a/speedDivisor) + speed1*(1 - a/speedDivisor),
                                angle2 - angle1 + (float)Math.random()*2*(angle1-angle2)
                            );
                        }
                    }

                    break;

                case 7: //polar wheel around enemy with random speed
                    // Speeds are drawn between speed1 and speed1 + speed2, instead of being
                    // interpolated per wave.
                    interval = (float)(Math.PI*2) / (float)count1;

                    for (int a = 0; a < count2; a++) {
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor,
                                getCenterX(), getCenterY(), 0,
                                speed1 + (float)Math.random()*speed2,
                                -angle1 - (angle2 * a) + (b * interval)
                            );
                        }
                    }

                    break;
                    
                case 8: // random angle and random speed
                    // Random speed as in mode 7 and random heading as in mode 6.
                    for (int a = 0; a < count2; a++) {
                        for (float b = 0; b < count1; b++) {
                            ((ShmupStage)getStage()).addBullet(
                                gameRef, transforms, transformJump, player, spriteType, spriteColor,
                                getCenterX(), getCenterY(), 0,
                                speed1 + (float)Math.random()*speed2,
                                angle2 - angle1 + (float)Math.random()*2*(angle1-angle2)
                            );
                        }
                    }

                    break;

                default:
                    // An unknown mode spawns nothing but still counts as finished.
                    GameScreen.out("<span class=\"error\"> Currently unsupported aim mode (transform): " + ((int)lastShoot[2] >> 24 & 0xff) + "</span>");
                    break;
            }

            return true;
        }

        // remove returns true when it pools an attached bullet, which makes the result false so
        // the sequence stops on the detached bullet. An unattached bullet instead treats the row
        // as finished.
        System.out.println("FATAL ERROR: confirmShoot with no prior shoot.");
        return !remove();
    }

    /**
     * Only logs and finishes at once.
     */
    private boolean react(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: REACT</span>");

        System.out.println("REACT");
        return true;
    }

    /**
     * Restores every row from initTransforms, which resets counters and re-arms async flags, then
     * jumps to row params[2]. Returning false stops the act loop for this frame without stepping
     * the index, so the target row runs from the next frame.
     */
    private boolean goTo(Number[] params) {
        for (int i = 0; i < transforms.length; i++) this.transforms[i] = Arrays.copyOf(initTransforms[i], initTransforms[i].length);

        transformIndex = (int)params[2];
        return false;
    }

    private boolean move(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: MOVE</span>");

        System.out.println("MOVE");
        return true;
    }

    /**
     * Sets the heading to params[4] and the speed to params[5] at once, then finishes.
     */
    private boolean vel(Number[] params) {
        angle = (float)params[4];
        speed = (float)params[5];

        setRotation(angle);
        return true;
    }

    private boolean veladd(Number[] params) {
        if ((int)params[6] == 0) {
            // On the first call, turns angle params[4] and magnitude params[5] into x and y steps,
            // stored back in params[3] and params[5]. The counter bump keeps this from running
            // twice. Angle 0 with magnitude 2 gives steps of 2 and 0.
            params[3] = (float)Math.cos(-(float)params[4]) * (float)params[5];
            params[5] = (float)Math.sin(-(float)params[4]) * (float)params[5];

            params[6] = (int)params[6] + 1;
        }

        // Shifts the position directly and leaves speed and heading unchanged.
        setX(getX() + (float)params[3]);
        setY(getY() + (float)params[5]);

        // params[2] is not changed here, so the row finishes only if it was 0 on entry.
        return ((int)params[2]) == 0;
    }

    /**
     * 0 selects normal alpha blending and 1 additive blending; any other value leaves the blending
     * as it was.
     */
    private boolean bright(Number[] params) {
        switch ((int)params[2]) {
            case 0: //'no' brightness effect
                blendFnDst = GL20.GL_ONE_MINUS_SRC_ALPHA;
                break;

            case 1: //brightness effect
                blendFnDst = GL20.GL_ONE; //"additive"
                break;
        }

        return true;
    }

    private boolean velTime(Number[] params) {
        if ((int)params[6] == 0) {
            // On the first call, turns the target speed in params[4] into a per-frame step. From
            // speed 2 to target 5 over params[2] = 3 frames, the step is 1. params[5] becomes a
            // negated heading, or the current heading when it holds NEG.
            params[4] = ((float)params[4] - speed) / (int)params[2];
            params[5] = (float)params[5] == (float)NEG ? angle : -(float)params[5];
        }

        // Adds the step as a vector along the stored heading; when that matches the current
        // heading, the speeds in the example go 3, 4, 5.
        float newSpeedX = speed*(float)Math.cos(angle) + (float)params[4]*(float)Math.cos((float)params[5]);
        float newSpeedY = speed*(float)Math.sin(angle) + (float)params[4]*(float)Math.sin((float)params[5]);

        speed = (float)Math.hypot(newSpeedX, newSpeedY);
        angle = (float)Math.atan2(newSpeedY, newSpeedX);

        setRotation(angle);

        params[6] = (int)params[6] + 1;
        return (int)params[6] >= (int)params[2];
    }

    /**
     * Only logs and finishes at once.
     */
    private boolean size(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: SIZE</span>");

        System.out.println("SIZE");
        return true;
    }

    /**
     * Stores the angle to the player in params[2] and the bullet centre in params[3] and
     * params[4], for angle modes 2 and 3 to read later.
     */
    private boolean saveAngle(Number[] params) {
        params[2] = angleToPlayer();
        params[3] = getX() + getWidth()/2;
        params[4] = getY() + getHeight()/2;
        return true;
    }

    /**
     * Only logs and finishes at once.
     */
    private boolean special(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: SPECIAL</span>");

        System.out.println("SPECIAL");
        return true;
    }

    /**
     * Only logs and finishes at once.
     */
    private boolean layer(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: LAYER</span>");

        System.out.println("LAYER");
        return true;
    }

    /**
     * Only logs and finishes at once.
     */
    private boolean delay(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: DELAY</span>");

        System.out.println("DELAY");
        return true;
    }

    /**
     * Only logs and finishes at once.
     */
    private boolean laser(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: LASER</span>");

        System.out.println("LASER");
        return true;
    }

    /**
     * Only logs and finishes at once.
     */
    private boolean hitbox(Number[] params) {
        GameScreen.out("<span class=\"warning\">Currently unsupported transformation: HITBOX</span>");

        System.out.println("HITBOX");
        return true;
    }
    //END - PROCESS TRANSFORMATION v//

    //START - ENUMERATE CALLBACKS v//
    private enum Transforms {
        //LOOKED UP BY NAME AS "trs_" + TRANSFORM CODE//
        trs_0 {
            // Never finishes, which holds the main sequence on this row while the parallel rows
            // keep running.
            @Override public boolean call(Bullet bulletRef, Number[] params) { return false; }
        },
        trs_1 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.dist(params); }
        },
        trs_2 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.anim(params); }
        },
        trs_4 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.accel(params); }
        },
        trs_8 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.angle_accel(params); }
        },
        trs_16 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.angle(params); }
        },
        trs_64 {
            // Bounce and accel rows always run in sequence, whatever their async flag says.
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.bounce(params); }
        },
        trs_128 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.invuln(params); }
        },
        trs_256 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.offscreen(params); }
        },
        trs_512 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.setSprite(params); }
        },
        trs_1024 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.delete(params); }
        },
        trs_2048 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.playSound(params); }
        },
        trs_4096 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.wrap(params); }
        },
        trs_8192 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.shoot(params); }
        },
        trs_16384 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.confirmShoot(params); }
        },
        trs_32768 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.react(params); }
        },
        trs_65536 {
            // Returns false, which tells act to stop at the index goTo set.
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.goTo(params); }
        },
        trs_131072 {
            @Override public boolean call(Bullet bulletRef, Number[] params) {
                return bulletRef.move(params);
            }
        },
        trs_262144 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.vel(params); }
        },
        trs_524288 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.veladd(params); }
        },
        trs_1048576 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.bright(params); }
        },
        trs_2097152 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.velTime(params); }
        },
        trs_4194304 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.size(params); }
        },
        trs_8388608 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.saveAngle(params); }
        },
        trs_16777216 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.special(params); }
        },
        trs_33554432 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.layer(params); }
        },
        trs_67108864 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.delay(params); }
        },
        trs_134217728 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.laser(params); }
        },
        trs_536870912 {
            @Override public boolean call(Bullet bulletRef, Number[] params) { return bulletRef.hitbox(params); }
        };

        /**
         * Returns true once the row is finished, so the sequence can advance or the row can leave
         * the parallel list.
         */
        public abstract boolean call(Bullet bulletRef, Number[] params);
    }
    //END - ENUMERATE CALLBACKS v//

    //START - BULLET PROPERTIES ONLY v//
    //v HELPER: SPRITE CENTRE v//
    public float getCenterX() { return sprite.getX() + sprite.getWidth()/2; }
    /**
     * Centres use the unscaled sprite size, so PULSE scaling does not move them.
     */
    public float getCenterY() { return sprite.getY() + sprite.getHeight()/2; }

    //v POSITION, SIZE AND ROTATION COME FROM THE SPRITE v//
    @Override
    public float getX() { return sprite.getX(); }
    @Override
    public void setX(float x) { sprite.setX(x); }
    @Override
    public float getY() { return sprite.getY(); }
    @Override
    public void setY(float y) { sprite.setY(y); }
    @Override
    public float getWidth() { return sprite.getWidth(); }
    @Override
    public float getHeight() { return sprite.getHeight(); }
    /**
     * Scale comes from the sprite, so wrap's scaled sizes follow the PULSE effect.
     */
    public float getScaleX() { return sprite.getScaleX(); }
    public float getScaleY() { return sprite.getScaleY(); }

    @Override
    public float getRotation() { return sprite.getRotation(); }
    /**
     * Converts the heading from radians to degrees and subtracts 90, so heading 0 gives a sprite
     * rotation of -90 and heading π/2 gives 0.
     */
    public void setRotation(float a) { sprite.setRotation((float)Math.toDegrees(a) - 90); }
    //END - BULLET PROPERTIES ONLY v//
}
