/*
 * Runs one shoot-'em-up play field as a scene2d Stage: it keeps enemy and player bullets in active
 * lists backed by reuse stacks, slows the whole simulation as enemy bullets come near the player,
 * pans and zooms the camera during that slowdown, and draws the play field and HUD. The addBullet
 * overloads take a bullet from a stack or build a new one, and poolBullet returns it to the stack.
 * Each frame, act(delta, player) should run before draw, because act sets the slowdown field that
 * draw reads for the camera and for particle timing. The static Bullet.smallestPlayerDist is read
 * and then reset in act, just before super.act runs the actors.
 */
package com.pelneto.bullettrain.Util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.Enemy.Bullet;
import com.pelneto.bullettrain.Enemy.Interpreter;
import com.pelneto.bullettrain.Player.Player;
import com.pelneto.bullettrain.Player.TD.Youmu;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ShmupStage extends Stage {
    /**
     * Each region wraps a texture loaded in the constructor, and dispose releases it through
     * getTexture().
     */
    private final TextureRegion lineTexture, pointIcon, powerIcon, btIcon;
    /**
     * Active enemy bullets; draw renders this list itself, in reverse order.
     */
    private final ArrayList<Bullet> enemyBullets;
    /**
     * Retired enemy bullets that addBullet pops and rebinds instead of allocating new ones.
     */
    private final Stack<Bullet> enemyBulletsPool;
    private final ArrayList<com.pelneto.bullettrain.Player.Bullet> playerBullets;
    private final Stack<com.pelneto.bullettrain.Player.Bullet> playerBulletsPool;
    private final BitmapFont uiFontLarge, uiFontSmall;
    /**
     * Static, so each new stage replaces it; drawThickArc draws with it and dispose releases it.
     */
    public static ShapeRenderer shapeRenderer;
    /**
     * score is the real total; visualScore chases it a step per draw call so the HUD counter rolls
     * rather than jumps.
     */
    private int visualScore = 0, score = 0;
    /**
     * player.stateTime at which the next bullet-time percent is removed, and the gap until the
     * step after it, which halves until it is no longer above 0.3.
     */
    private float btReduceTargetTime, btReduceDelay;
    private int bulletTimePercent;
    private final int highScore;
    private final float stageDuration;
    /**
     * Fraction of time removed from actors, in the range 0 to 0.95; it is set in act and read by
     * draw.
     */
    float slowdown = 0;
    private final Texture background;

    public ShmupStage(Viewport viewport, Texture background, float stageDuration, int bulletTimePercent, int highScore) {
        super(viewport);
        this.background = background;
        this.stageDuration = stageDuration;
        this.bulletTimePercent = bulletTimePercent;
        this.highScore = highScore;
        lineTexture = new TextureRegion(new Texture("line.png"));
        pointIcon = new TextureRegion(new Texture("point.png"));
        powerIcon = new TextureRegion(new Texture("power.png"));
        btIcon = new TextureRegion(new Texture("gimmick.png"));
        enemyBullets = new ArrayList<>();
        enemyBulletsPool = new Stack<>();
        playerBullets = new ArrayList<>();
        playerBulletsPool = new Stack<>();
        uiFontLarge = new BitmapFont();
        uiFontLarge.getData().setScale(1.5f);
        uiFontSmall = new BitmapFont();
        uiFontSmall.getData().setScale(0.75f);
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);
        // A huge starting value means no bullet counts as near until one reports a smaller
        // distance.
        Bullet.smallestPlayerDist = 999999;
    }

    /**
     * Reuses a pooled enemy bullet via rebind when one is available; otherwise it builds a new
     * one.
     */
    public void addBullet(Interpreter gameRef, Number[][] transforms, int transformIndex, Player player, int type, int color, float x, float y, float dist, float speed, float angle) {
        Bullet bullet;
        if (enemyBulletsPool.empty()) {
            // The 2000 cap is only checked when the pool is empty, and a bullet over the cap is
            // dropped without any signal.
            if (enemyBullets.size() >= 2000) return;
            bullet = new Bullet(gameRef, transforms, transformIndex, player, type, color, x, y, dist, speed, angle);
            // Invisible actors are skipped when the root group draws, so draw can place bullets in
            // its own layers through the explicit list loops.
            bullet.setVisible(false);
        }
        else
            (bullet = enemyBulletsPool.pop()).rebind(gameRef, transforms, transformIndex, player, type, color, x, y, dist, speed, angle);
        // Every bullet, whether new or reused, is tracked in the list and also added as an actor,
        // so super.act updates it.
        enemyBullets.add(bullet);
        addActor(bullet);
    }

    /**
     * Player bullet with a static sprite; a new one is only built while fewer than 256 player
     * bullets are active.
     */
    public void addBullet(TextureRegion sprite, AnimatedSpriteData destroy, float x, float y, float angle, float speed, int delay, float opacity, int damage, Object[]... tasks) {
        com.pelneto.bullettrain.Player.Bullet bullet;
        if (playerBulletsPool.empty()) {
            if (playerBullets.size() >= 256) return;
            (bullet = new com.pelneto.bullettrain.Player.Bullet(sprite, destroy, x, y, angle, speed, delay, opacity, damage, tasks)).setVisible(false);
        }
        else {
            (bullet = playerBulletsPool.pop()).rebind(sprite, destroy, x, y, angle, speed, delay, opacity, damage, tasks);
        }
        playerBullets.add(bullet);
        addActor(bullet);
    }

    /**
     * Animated player bullet; it shares playerBullets with the sprite overload but caps at 512, so
     * with 300 active bullets and an empty pool this overload still builds a bullet while the
     * sprite overload drops one. Returns null when the bullet is dropped.
     */
    public com.pelneto.bullettrain.Player.Bullet addBullet(AnimatedSpriteData animData, AnimatedSpriteData destroy, float x, float y, float angle, float speed, int delay, float opacity, int damage, Object[]... tasks) {
        com.pelneto.bullettrain.Player.Bullet bullet;
        if (playerBulletsPool.empty()) {
            if (playerBullets.size() >= 512) return null;
            (bullet = new com.pelneto.bullettrain.Player.Bullet(animData, destroy, x, y, angle, speed, delay, opacity, damage, tasks)).setVisible(false);
        }
        else {
            (bullet = playerBulletsPool.pop()).rebind(animData, destroy, x, y, angle, speed, delay, opacity, damage, tasks);
        }
        playerBullets.add(bullet);
        addActor(bullet);
        return bullet;
    }

    /**
     * Same as the animated overload, but it also marks the bullet for shared collision with this
     * stage when it was created.
     */
    public void addBullet(AnimatedSpriteData animData, AnimatedSpriteData destroy, float x, float y, float angle, float speed, int delay, float opacity, int damage, boolean sharedCollision, Object[]... tasks) {
        var bullet = addBullet(animData, destroy, x, y, angle, speed, delay, opacity, damage, tasks);
        if (bullet != null && sharedCollision) bullet.setSharedCollision(true, this);
    }

    /**
     * Removes every shared-collision player bullet that still has a positive delay, except caller.
     */
    public void destroyDelayedSharedColliders(com.pelneto.bullettrain.Player.Bullet caller) {
        List<com.pelneto.bullettrain.Player.Bullet> bulletsToPool = new ArrayList<>();
        for (com.pelneto.bullettrain.Player.Bullet o : playerBullets)
            if (o.getSharedCollision() && o.getDelay() > 0 && !o.equals(caller))
                bulletsToPool.add(o);
        // The candidates are gathered first, so the loop over playerBullets ends before any remove
        // call runs.
        for (var b : bulletsToPool) b.remove();
    }

    /**
     * List removal goes by equals and scans the whole list, so it costs time in proportion to the
     * number of active bullets.
     */
    public void poolBullet(Bullet bullet) {
        enemyBullets.remove(bullet);
        enemyBulletsPool.push(bullet);
    }

    /**
     * Cancels each active enemy bullet and gives 50 points per bullet in the list at the time of
     * the call.
     */
    public void clearEnemyBullets() {
        for (Bullet bullet : enemyBullets) {
            bullet.cancel();
            score += 50;
        }
    }

    /**
     * Cancels enemy bullets whose center lies within radius of the player's center, the boundary
     * included, for 25 points each.
     */
    public void radialCancelAroundPlayer(Player player, float radius) {
        var playerPos = new Vector2(player.getCenterX(), player.getCenterY());
        for (Bullet bullet : enemyBullets)
            if (playerPos.dst(bullet.getCenterX(), bullet.getCenterY()) <= radius) {
                bullet.cancel();
                score += 25;
            }
    }

    public void poolBullet(com.pelneto.bullettrain.Player.Bullet bullet) {
        playerBullets.remove(bullet);
        playerBulletsPool.push(bullet);
    }

    /**
     * Bullet time drains while the player lives: before stateTime 5, or with no player, the
     * schedule resets to a delay and target of 8. After that, the percent drops by 1 at stateTime
     * 8, 12, 14, 15, 15.5 and 15.75. The delay then stays at 0.25, so the drain becomes 4 percent
     * per second. At most one step happens per call.
     */
    public void act(float delta, Player player) {
        if (player == null || player.stateTime < 5.0f) {
            btReduceDelay = 8.0f;
            btReduceTargetTime = btReduceDelay;
        }
        else if (player.stateTime >= btReduceTargetTime) {
            if (btReduceDelay > 0.3)
                btReduceDelay /= 2.0f;
            btReduceTargetTime += btReduceDelay;
            setBulletTimePercent(bulletTimePercent - 1);
        }

        // This holds the nearest distance reported since the last reset, which happens just before
        // super.act.
        float smallestPlayerDist = (float) Bullet.smallestPlayerDist;

    int maxDist = 1500;
    int minDist = 250;
    float maxSlowdown = 0.95f;

    // Proximity is 1 at distances of 250 or less and falls linearly to 0 at 1750; a distance of
    // 1000 gives 1 - 750/1500 = 0.5.
    float proximity = Math.min(1.0f, Math.max(0.0f, 1.0f - ((smallestPlayerDist - minDist) / maxDist)));
    // The bullet-time percent scales it: proximity 0.5 at 80 percent gives a slowdown of 0.4, and
    // proximity 1 at 100 percent is capped at 0.95.
    slowdown = Math.min(maxSlowdown, proximity * this.bulletTimePercent / 100.0f);
        if (player == null || player.isDead())
            slowdown = 0.0f;

        // Reset before the actors run, so this frame's reports are what the next act reads.
        Bullet.smallestPlayerDist = 999999;
        // With a slowdown of 0.4, actors advance by 60 percent of the real delta.
        super.act(delta * (1.0f - slowdown));
    }

    public void draw(Player player, boolean tapping, Sprite tap, ArrayList<ParticleEffect> particleEffects, float totalRealTime, boolean paused) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0.1f, 1);
        Camera camera = getViewport().getCamera();
            // Camera effects only run with a player present; with no player the camera stays as it
            // is, except for update.
            if (player != null) {
                if (paused && player instanceof Youmu) ((Youmu) player).resetParticleDelta();
                float baseX = 0, maxZoomX = player.getCenterX();
                float baseY = 224, maxZoomY = player.getCenterY();
                float baseZoom = 1f, maxZoom = 0.12f;
                // effectPercent is slowdown minus 0.2, and anything under 0.3 becomes 0, so the
                // camera only reacts when slowdown is at least 0.5. At the 0.95 cap it is 0.75,
                // which gives a target zoom of 1 - 0.12 × 0.75 = 0.91.
                float effectPercent = Math.max(0f, slowdown - 0.2f);
                if (effectPercent < 0.3)
                    effectPercent = 0;
                float interpolatedX = baseX + (maxZoomX - baseX) * effectPercent;
                float interpolatedY = baseY + (maxZoomY - baseY) * effectPercent;

                // The casts assume the viewport's camera is an OrthographicCamera; any other type
                // throws ClassCastException here.
                float viewportWidth = camera.viewportWidth * ((OrthographicCamera) camera).zoom;
                float viewportHeight = camera.viewportHeight * ((OrthographicCamera) camera).zoom;

                // Clamping keeps the visible area inside x from -192 to 192 and y from 0 to 448 at
                // the current zoom.
                float minX = -192 + viewportWidth / 2;
                float maxX = 192 - viewportWidth / 2;
                float minY = viewportHeight / 2;  // Prevent player from seeing the bottom back of the play area
                float maxY = 448 - viewportHeight / 2;  // Prevent player from seeing the top back of the play area

                interpolatedX = Math.max(minX, Math.min(interpolatedX, maxX));
                interpolatedY = Math.max(minY, Math.min(interpolatedY, maxY));
                float smoothFactor = 0.05f;
                // The camera moves 5 percent of the way each frame, so how fast it eases depends
                // on frame rate.
                camera.position.lerp(new Vector3(interpolatedX, interpolatedY, 0), smoothFactor);
                ((OrthographicCamera) camera).zoom = MathUtils.lerp(((OrthographicCamera) camera).zoom, baseZoom - maxZoom * effectPercent, smoothFactor);
            }
        camera.update();
        Batch batch = getBatch();
        batch.enableBlending(); // Enable blending
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The background is stretched across the world width, centered on x = 0, from y = 0
        // upward.
        batch.draw(background, -getViewport().getWorldWidth() / 2, 0, getViewport().getWorldWidth(), getViewport().getWorldHeight());
        // Layer order: player bullets, then the visible actors, then enemy bullets on top.
        for (int i = 0; i < playerBullets.size(); i++) {
            (playerBullets.get(i)).draw(batch, 1.0f);
        }
        getRoot().draw(batch, 1.0f);
        // The reverse loop paints the earliest-added enemy bullets last, so they sit above newer
        // ones.
        for (int i = enemyBullets.size() - 1; i >= 0; i--) {
            (enemyBullets.get(i)).draw(batch, 1.0f);
        }
        // Reset back to default blending function
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        for (ParticleEffect effect : particleEffects) {
            // Particles advance by the slowed real delta and freeze with a delta of 0 while
            // paused.
            effect.draw(batch, paused ? 0 : Gdx.graphics.getDeltaTime() * (1.0f - slowdown));
            if (effect.isComplete())
                effect.dispose();
        }

        // The tap marker turns 0.5 degrees per draw call; a line joins it to the player's center
        // only while the player is alive.
        if (player != null && tapping) {
            tap.setRotation(tap.getRotation() + 0.5f);
            tap.draw(batch);
            if (player.alive)
                drawLine(batch, player.getCenterX(), player.getCenterY(), tap.getX() + tap.getWidth() / 2, tap.getY() + tap.getHeight() / 2);
        }

        // The fps counter turns red below 50 fps and goes back to white right after.
        if (Gdx.graphics.getFramesPerSecond() < 50)
            BulletTrain.debugFont.setColor(1, 0, 0, 1);
        BulletTrain.debugFont.draw(batch, Gdx.graphics.getFramesPerSecond() + "fps", getViewport().getWorldWidth() / 2 - 35, 5);
        BulletTrain.debugFont.setColor(1, 1, 1, 1);

        // With the player in the top quarter, the top HUD drops to half alpha so it does not hide
        // the player.
        if (player != null && player.getCenterY() > getViewport().getWorldHeight() * 0.75) {
            uiFontSmall.setColor(1, 1, 1, 0.5f);
            uiFontLarge.setColor(1, 1, 1, 0.5f);
            BulletTrain.debugFont.setColor(1, 1, 1, 0.5f);
        }
        uiFontSmall.draw(batch, "Clear Bonus Timer", 0, this.getViewport().getWorldHeight() - 10, 0, Align.center, false);
        // colorAdjust stays below 0 until half the stage duration has passed, then grows toward
        // the cap of 0.75. For a 60-second stage at 45 seconds it is 0.25, which tints the timer
        // text with green and blue at 0.75.
        float colorAdjust = Math.min(0.75f, totalRealTime / stageDuration - 0.5f);
        uiFontSmall.setColor(1, 1 - colorAdjust, 1 - colorAdjust, uiFontSmall.getColor().a);
        uiFontLarge.setColor(1, 1 - colorAdjust, 1 - colorAdjust, uiFontSmall.getColor().a);
        BulletTrain.debugFont.setColor(1, 1 - colorAdjust, 1 - colorAdjust, uiFontSmall.getColor().a);
        // The timer never shows below 0, but the clear bonus below it goes negative after the
        // stage duration.
        uiFontLarge.draw(batch, BulletTrain.format("%.2f", Math.max(0.0f, stageDuration - totalRealTime)), 0, this.getViewport().getWorldHeight() - 20, 0, Align.center, false);
        BulletTrain.debugFont.draw(batch, (getClearScore(totalRealTime) >= 0 ? "+" : "") + BulletTrain.format("%,d", getClearScore(totalRealTime)), 0, this.getViewport().getWorldHeight() - 43, 0, Align.center, false);
        uiFontSmall.setColor(1, 1, 1, uiFontSmall.getColor().a);
        uiFontLarge.setColor(1, 1, 1, uiFontSmall.getColor().a);
        BulletTrain.debugFont.setColor(1, 1, 1, uiFontSmall.getColor().a);
        // The counter moves a twentieth of the gap, at least 10 per frame, and never overshoots; a
        // gap of 1000 moves it by 50.
        if (visualScore < score)
            visualScore = Math.min(visualScore + Math.max(10, (score - visualScore) / 20), score);
        else if (visualScore > score)
            visualScore = Math.max(visualScore - Math.max(10, (visualScore - score) / 20), score);
        uiFontSmall.draw(batch, "Score", -getViewport().getWorldWidth() / 2 + 25, this.getViewport().getWorldHeight() - 10);
        uiFontLarge.draw(batch, BulletTrain.format("%,d", visualScore), -getViewport().getWorldWidth() / 2 + 25, this.getViewport().getWorldHeight() - 20);
        if (highScore > 0) {
            uiFontSmall.draw(batch, "High Score", getViewport().getWorldWidth() / 2 - 25, this.getViewport().getWorldHeight() - 10, 0, Align.right, false);
            // The high score display rises with the rolling score once that score passes the
            // stored high score.
            uiFontLarge.draw(batch, BulletTrain.format("%,d", Math.max(visualScore, highScore)), getViewport().getWorldWidth() / 2 - 25, this.getViewport().getWorldHeight() - 20, 0, Align.right, false);
        }
        uiFontSmall.setColor(Color.WHITE);
        uiFontLarge.setColor(Color.WHITE);
        BulletTrain.debugFont.setColor(Color.WHITE);
        // The bottom-left HUD fades when the player is in its corner: below 20 percent of the
        // height and left of an eighth of the width from center.
        if (player != null && player.getCenterY() < getViewport().getWorldHeight() * 0.2 && player.getCenterX() < -getViewport().getWorldWidth() / 8) {
            batch.setColor(1, 1, 1, 0.3f);
            uiFontSmall.setColor(1, 1, 1, 0.3f);
            BulletTrain.debugFont.setColor(1, 1, 1, 0.5f);
        }
        if (player != null) {
            batch.draw(powerIcon, -getViewport().getWorldWidth() / 2 + 10, 40, 10, 10);
            uiFontSmall.draw(batch, "Power Level: " + BulletTrain.format("%.1f", player.getPower()), -getViewport().getWorldWidth() / 2 + 25, 40 + uiFontSmall.getLineHeight() / 1.5f);
        }
        batch.draw(pointIcon, -getViewport().getWorldWidth() / 2 + 10, 25, 10, 10);
        uiFontSmall.draw(batch, "Graze Value: " + BulletTrain.format("%,d", getGrazeScore()), -getViewport().getWorldWidth() / 2 + 25, 25 + uiFontSmall.getLineHeight() / 1.5f);
        float freq = 8.0f;
        float intensity = 0.6f;
        float green = 1, blue = 0.3f;
        // Below 100 percent, green and blue pulse at a frequency of 8 × (1 - p/100), with a depth
        // of 0.6 × max(0, 1 - p/50). For example, p = 25 gives a frequency of 6 and a depth of
        // 0.3, so the tint swings between 0.7 and 1; at 50 percent or more the depth is 0.
        if (bulletTimePercent < 100) {
            green = (float) (1 - (((Math.sin(totalRealTime * freq * (1 - bulletTimePercent / 100.0f)) + 1.0) / 2.0) * intensity * Math.max(0, 1 - bulletTimePercent / 50.0)));
            blue = green;
        }
        batch.setColor(1, green, blue, batch.getColor().a);
        batch.draw(btIcon, -getViewport().getWorldWidth() / 2 + 10, 10, 10, 10);
        batch.setColor(0.5f, 0.5f, 0.5f, batch.getColor().a);
        // A grey track, with the fill drawn over it at a width in proportion to the percent,
        // reaching 86.5 at 100.
        batch.draw(BulletTrain.square, -getViewport().getWorldWidth() / 2 + 28, 12, 86.5f, 3);
        batch.setColor(1, green, blue, batch.getColor().a);
        batch.draw(BulletTrain.square, -getViewport().getWorldWidth() / 2 + 28, 10.1f, 86.5f * (bulletTimePercent / 100.0f), 8);
        BulletTrain.debugFont.draw(batch, bulletTimePercent + "%", -getViewport().getWorldWidth() / 2 + 75, 15, 0, Align.center, false);
        uiFontSmall.setColor(batch.getColor());
        uiFontSmall.draw(batch, "[                             ]", -getViewport().getWorldWidth() / 2 + 25, 10 + uiFontSmall.getLineHeight() / 1.5f);
        uiFontSmall.setColor(Color.WHITE);
        BulletTrain.debugFont.setColor(Color.WHITE);
        batch.setColor(Color.WHITE);

        // Pushes the pending vertices before end so every draw above reaches the screen.
        batch.flush();
        batch.end();
    }

    /**
     * Draws a textured quad 2 world units wide by offsetting both endpoints along the unit
     * perpendicular. Each of the 4 vertices packs x, y, packed color, u and v, which makes 20
     * floats. If the two points coincide, l2 is 0 and the vertices become NaN.
     */
    public void drawLine(Batch batch, float x1, float y1, float x2, float y2) {
        var xdif = x2 - x1;
        var ydif = y2 - y1;
        var l2 = xdif * xdif + ydif * ydif;
        var invl = (float) (1 / Math.sqrt(l2));
        xdif *= invl;
        ydif *= invl;
        float color = batch.getColor().toFloatBits();
        float[] verts = {
                x1 + ydif, y1 - xdif, color, lineTexture.getU(), lineTexture.getV(),
                x1 - ydif, y1 + xdif, color, lineTexture.getU2(), lineTexture.getV(),
                x2 - ydif, y2 + xdif, color, lineTexture.getU2(), lineTexture.getV2(),
                x2 + ydif, y2 - xdif, color, lineTexture.getU(), lineTexture.getV2()
        };
        batch.draw(lineTexture.getTexture(), verts, 0, 20);
    }

    /**
     * Approximates the arc with 100 filled line segments between points on the circle, with angles
     * in degrees. It uses the static renderer and this stage's camera. Per libGDX rules, it should
     * be called outside batch begin/end.
     */
    public void drawThickArc(float centerX, float centerY, float radius, float startAngle,
                                    float degrees, float thickness, Color color) {

        int segments = 100;  // Adjust this value to change the smoothness of the arc
        float angleStep = degrees / segments;
        Vector2 start = new Vector2();
        Vector2 end = new Vector2();

        float theta = startAngle;

        // Enable blending if color has alpha
        if (color.a < 1f) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        shapeRenderer.setProjectionMatrix(getCamera().combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(color);

        // Calculate points and draw line segments
        shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < segments; i++) {
            start.x = centerX + MathUtils.cosDeg(theta) * radius;
            start.y = centerY + MathUtils.sinDeg(theta) * radius;

            theta += angleStep;

            end.x = centerX + MathUtils.cosDeg(theta) * radius;
            end.y = centerY + MathUtils.sinDeg(theta) * radius;

            shapeRenderer.rectLine(start, end, thickness);
        }

        // Clean up
        shapeRenderer.end();

        // Disable blending if it was enabled
        if (color.a < 1f) {
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }

    /**
     * Besides the stage itself, this releases the background passed to the constructor, the
     * textures it loaded, both fonts and the shared static renderer.
     */
    @Override
    public void dispose() {
        super.dispose();
        lineTexture.getTexture().dispose();
        pointIcon.getTexture().dispose();
        powerIcon.getTexture().dispose();
        btIcon.getTexture().dispose();
        background.dispose();
        uiFontLarge.dispose();
        uiFontSmall.dispose();
        shapeRenderer.dispose();
    }

    /**
     * Clamps the value to the range 0 to 100, so the drain in act stops at 0.
     */
    public void setBulletTimePercent(int bulletTimePercent) {
        this.bulletTimePercent = Math.min(100, Math.max(0, bulletTimePercent));
    }

    public int getBulletTimePercent() {
        return bulletTimePercent;
    }

    /**
     * Goes negative once totalRealTime passes the stage duration.
     */
    public float getRemainingTime(float totalRealTime) {
        return stageDuration - totalRealTime;
    }

    public void addGrazeScore() {
        score += getGrazeScore();
    }

    /**
     * The graze value rises as bullet time drains: 500 at 100 percent, 1500 at 0 percent.
     */
    public int getGrazeScore() {
        return 10 * (150 - bulletTimePercent);
    }

    /**
     * A late clear subtracts points, but the total never goes below 0.
     */
    public void addClearScore(float totalRealTime) {
        score = Math.max(0, score + getClearScore(totalRealTime));
    }

    /**
     * Multiplies the remaining seconds by 2500 and truncates toward zero; 1.5 seconds left on the
     * clock gives 3750.
     */
    public int getClearScore(float totalRealTime) {
        return (int) (2500 * (stageDuration - totalRealTime));
    }

    public int getScore() {
        return score;
    }

    public int getHighScore() {
        return highScore;
    }
}
