/*
 * A poolable projectile actor that moves along its direction, runs a list of timed behavior tasks,
 * and damages the current interpreter on contact. The constructors and both rebind overloads pick
 * a static or animated sprite and then call init, which resets the per-shot state so a pooled
 * instance starts clean. Each act call waits out the spawn delay, applies due tasks, then moves
 * and tests bounds and collisions. destroy starts either a destroy animation or a fade-out, and
 * remove hands the bullet back to the ShmupStage pool.
 */
package com.pelneto.bullettrain.Player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.AnimatedSprite;
import com.pelneto.bullettrain.Util.AnimatedSpriteData;
import com.pelneto.bullettrain.Util.ShmupStage;

public class Bullet extends Actor {
    private Sprite sprite;
    private AnimatedSprite destroyAnimation;
    private float direction;
    private float speed;
    private int damage;
    private boolean hasSharedCollision;
    public ShmupStage stageRef;
    public enum Task {
        ACCEL, COLOR, COLOR_GRAD, COSINE, HOME, ROTATE
    }
    /**
     * Each task row holds its period in frames at index 0, its Task kind at index 1, and
     * kind-specific parameters after those.
     */
    private Object[][] tasks;
    /**
     * The last rounded timer value handled, so each integer tick fires tasks and shared-collision
     * damage at most once, even when several act calls round to the same value.
     */
    private int prevTaskTimerInt = -1;
    private float taskTimer;
    private float delay;
    private boolean defaultDestroy, destroyed;

    public Bullet(TextureRegion texture, AnimatedSpriteData destroyASD, float x, float y, float angle, float speed, float delay, float opacity, int damage, Object[][] tasks) {
        this.sprite = new Sprite(texture);
        init(destroyASD, x, y, angle, speed, delay, opacity, damage, tasks);
    }

    public Bullet(AnimatedSpriteData animASD, AnimatedSpriteData destroyASD, float x, float y, float angle, float speed, float delay, float opacity, int damage, Object[][] tasks) {
        this.sprite = new AnimatedSprite(animASD);
        init(destroyASD, x, y, angle, speed, delay, opacity, damage, tasks);
    }

    public void rebind(TextureRegion texture, AnimatedSpriteData destroyASD, float x, float y, float angle, float speed, float delay, float opacity, int damage, Object[][] tasks) {
        // An animated sprite is replaced by a new plain Sprite. A plain sprite is reused with the
        // new region, its size and a centered origin, so rotation stays about its middle.
        if (sprite instanceof AnimatedSprite) {
            this.sprite = new Sprite(texture);
        }
        else {
            sprite.setRegion(texture);
            sprite.setSize(texture.getRegionWidth(), texture.getRegionHeight());
            sprite.setOrigin(sprite.getWidth()/2f, sprite.getHeight()/2f);
        }
        init(destroyASD, x, y, angle, speed, delay, opacity, damage, tasks);
    }

    public void rebind(AnimatedSpriteData animASD, AnimatedSpriteData destroyASD, float x, float y, float angle, float speed, float delay, float opacity, int damage, Object[][] tasks) {
        if (!(sprite instanceof AnimatedSprite)) {
            this.sprite = new AnimatedSprite(animASD);
        }
        else {
            ((AnimatedSprite) sprite).rebind(animASD);
        }
        init(destroyASD, x, y, angle, speed, delay, opacity, damage, tasks);
    }

    private void init(AnimatedSpriteData destroyASD, float x, float y, float angle, float speed, float delay, float opacity, int damage, Object[][] tasks) {
        // The destroy animation object is reused when present. Passing null clears it, which later
        // makes destroy fall back to the fade-out.
        if (destroyASD != null) {
            if (destroyAnimation != null) {
                destroyAnimation.rebind(destroyASD);
            }
            else {
                destroyAnimation = new AnimatedSprite(destroyASD);
            }
        }
        else {
            destroyAnimation = null;
        }

        // Adding 90 makes an angle of 0 travel straight up the y axis, because movement uses the
        // cos and sin of direction.
        this.direction = angle+90f;
        this.speed = speed;
        this.delay = delay;
        this.damage = damage;
        this.tasks = tasks;

        sprite.setX(x-sprite.getWidth()/2);
        sprite.setY(y-sprite.getHeight()/2);

        sprite.setColor(Color.WHITE);
        sprite.setScale(1f);
        sprite.setRotation(direction);
        sprite.setAlpha(opacity);

        hasSharedCollision = false;
        defaultDestroy = false;
        destroyed = false;
        taskTimer = 0f;
        prevTaskTimerInt = -1;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (sprite instanceof AnimatedSprite) {
            ((AnimatedSprite) sprite).act((delay > 0f) ? 0f : delta);
        }
        if (destroyAnimation != null && destroyed) destroyAnimation.act(delta);
        // The delay counts down in 60-per-second frames. Until it reaches 0, nothing moves, no
        // task runs and the timer stays at 0.
        if (delay > 0) {
            delay-=delta*60f;
        }
        else{
                for (Object[] task : tasks) {
                    // A task fires when the rounded timer is a multiple of its period and that
                    // tick was not already handled; for example, period 10 fires at ticks 0, 10
                    // and 20.
                    if (Math.round(taskTimer) % (int)task[0] == 0 && Math.round(taskTimer) != prevTaskTimerInt) {
                        switch ((Task)task[1]) {
                            case ACCEL:
                                // task[2] is the per-tick increment and task[3] the speed limit; a
                                // speed already above the limit snaps down to it.
                                if (speed > (float)task[3]) speed = (float)task[3];
                                else if (speed < (float)task[3]) speed+=(float)task[2];
                                break;
                            case COLOR:
                                // task[2] is an index written back into the task array and cycles
                                // over the colors stored from index 3 on. With six entries it goes
                                // 1, 2, 0, selecting task[4], task[5], task[3]. Bullets sharing
                                // one array share this index.
                                if ((int)task[2] < task.length-4) task[2] = (int)task[2]+1;
                                else task[2] = 0;
                                sprite.setColor((Color)task[3+(int)task[2]]);
                                break;
                            case COLOR_GRAD:
                                // Blends linearly from task[3] to task[4] over task[2] frames;
                                // with 60 frames, tick 30 gives the midpoint. The final blend
                                // holds until the timer wraps.
                                if (taskTimer <= (int)task[2]) {
                                    float progress = taskTimer/(int)task[2];
                                    sprite.setColor(((Color)task[3]).r + (((Color)task[4]).r-((Color)task[3]).r)*progress, ((Color)task[3]).g + (((Color)task[4]).g-((Color)task[3]).g)*progress, ((Color)task[3]).b + (((Color)task[4]).b-((Color)task[3]).b)*progress, ((Color)task[3]).a + (((Color)task[4]).a-((Color)task[3]).a)*progress);
                                }
                                break;
                            case COSINE:
                                // Direction becomes base task[2] plus amplitude task[5] times
                                // cos(timer*task[3]+task[4]), so the bullet weaves about its base
                                // heading; task[3] and task[4] must be Doubles.
                                direction = (float) task[2] + (float) Math.cos(taskTimer * (double) task[3] + (double) task[4]) * (int) task[5];
                                sprite.setRotation(direction);
                                break;
                            case HOME:
                                if (GameScreen.curInterpreter != null) {
                                    float goalX = GameScreen.curInterpreter.getX();
                                    float goalY = GameScreen.curInterpreter.getY();
                                    // This is a squared distance, measured from the bullet's
                                    // horizontal center and bottom edge, so task[2] acts as a
                                    // squared radius.
                                    double dist = Math.pow(sprite.getX() + sprite.getWidth() / 2f - goalX, 2) + Math.pow(sprite.getY() - goalY, 2);
                                    if (dist < (int) task[2]) {
                                        float goalTheta = (float) Math.toDegrees(Math.atan2(goalY - sprite.getY(), goalX - sprite.getX() - sprite.getWidth() / 2f));
                                        // Keeps whichever of goalTheta-360, goalTheta or
                                        // goalTheta+360 lies nearest the current direction, so the
                                        // turn takes the short way round.
                                        for (int i = -1; i < 2; i++) {
                                            if (Math.abs(goalTheta + 360 * i - direction) < Math.abs(goalTheta - direction)) {
                                                goalTheta += 360 * i;
                                            }
                                        }
                                        // Turns by the angle gap divided by task[3], clamped to
                                        // ±dist/task[4]. A 40° gap with task[3] 4 wants 10°, but
                                        // dist 400 with task[4] 100 caps the turn at 4°.
                                        direction += Math.max(Math.min((goalTheta - direction) / (float) task[3], dist / (int) task[4]), -dist / (int) task[4]);
                                        sprite.setRotation(direction);
                                    }
                                }
                                break;
                            case ROTATE:
                                // Spins only the sprite; direction is unchanged, so the path is
                                // unaffected.
                                sprite.setRotation(sprite.getRotation() + (float) task[2]);
                                break;
                        }
                    }
                }
                if (defaultDestroy) {
                    // The fade drops alpha by 0.2 per frame and removes the bullet once alpha is
                    // at most 0.1, about five frames from full opacity.
                    if (sprite.getColor().a > 0.1f) {
                        sprite.setAlpha(sprite.getColor().a - 0.2f * (delta*60f));
                    }
                    else {
                        remove();
                    }
                }
                // Fading bullets keep moving but skip the hit test; bullets playing a destroy
                // animation stay in place.
                if (!destroyed || defaultDestroy) {
                    sprite.setX(sprite.getX() + speed * (delta*60f) * (float) Math.cos(Math.toRadians(direction)));
                    sprite.setY(sprite.getY() + speed * (delta*60f) * (float) Math.sin(Math.toRadians(direction)));
                    Rectangle rect = sprite.getBoundingRectangle();
                    if (!rect.overlaps(GameScreen.worldBounds)) remove();
                    if (!defaultDestroy && GameScreen.curInterpreter != null && rect.overlaps(GameScreen.curInterpreter.getBoundingRectangle())) {
                        // Hit an interpreter
                        if (hasSharedCollision) {
                            // Shared collider damages once per tick
                            if (Math.round(taskTimer) != prevTaskTimerInt) GameScreen.curInterpreter.damage(damage);
                        } else {
                            // A normal bullet deals its damage once and destroys itself at its
                            // horizontal center and bottom edge.
                            GameScreen.curInterpreter.damage(damage);
                            destroy(sprite.getX() + sprite.getWidth() / 2f, sprite.getY());
                        }
                        // Shared colliders are not destroyed here; instead they pass themselves to
                        // the stage on every overlapping act call.
                        if (hasSharedCollision && stageRef != null) {
                            stageRef.destroyDelayedSharedColliders(this);
                        }
                    }
                }
            if (Math.round(taskTimer) != prevTaskTimerInt) prevTaskTimerInt = Math.round(taskTimer);
            // The timer wraps to 0 after 1000. Every task fires again at tick 0, and any
            // COLOR_GRAD blend restarts.
            if (taskTimer < 1000f) taskTimer+=delta*60f;
            else taskTimer = 0f;
        }
    }

    public void setSharedCollision(boolean sharedCollision, ShmupStage stageRef) {
        this.hasSharedCollision = sharedCollision;
        this.stageRef = stageRef;
    }

    public boolean getSharedCollision() {
        return this.hasSharedCollision;
    }

    public float getDelay() {
        return this.delay;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Removal happens here once the destroy animation, or the bullet's own animated sprite,
        // reports that it is over.
        if ((destroyAnimation != null && destroyAnimation.isOver()) || (sprite instanceof AnimatedSprite && ((AnimatedSprite)sprite).isOver())) {
            remove();
        }
        else {
            // Nothing is drawn during the spawn delay; after a hit that has a destroy animation,
            // only that animation is drawn.
            if (delay <= 0) {
                if (destroyed && destroyAnimation != null) {
                    destroyAnimation.draw(batch);
                } else sprite.draw(batch);
            }
        }
    }

    public void destroy(float contactPointX, float contactPointY) {
        destroyed = true;
        if (destroyAnimation != null) {
            // The animation is centered horizontally on the contact point and copies the sprite's
            // rotation, scale and alpha.
            destroyAnimation.setX(contactPointX-destroyAnimation.getWidth()/2);
            destroyAnimation.setY(contactPointY);
            destroyAnimation.setRotation(sprite.getRotation());
            destroyAnimation.setScale(sprite.getScaleX());
            destroyAnimation.setAlpha(sprite.getColor().a);
        }
        else {
            defaultDestroy = true;
        }
    }

    @Override
    public boolean remove() {
        // Only a bullet still on a stage is pooled; one already removed returns false and is not
        // pooled again through this path.
        if (this.getStage() != null) {
            ((ShmupStage)this.getStage()).poolBullet(this);
            return super.remove();
        }
        else return false;
    }
}
