/*
 * Unit tests for ShmupStage scoring and bullet-time slowdown, plus two helpers: AnimatedSprite and
 * FixedQueue. create() starts the headless game before building a stage, so textures can load. The
 * slowdown test builds its own GameScreen to get a stage with a player, and it sets the static
 * Bullet.smallestPlayerDist before each act call.
 */
package com.pelneto.bullettrain.Util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.pelneto.bullettrain.Enemy.Bullet;
import com.pelneto.bullettrain.Headless;
import com.pelneto.bullettrain.Screens.GameScreen;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

public class ShmupStageTest {
    private ShmupStage stage;

    @BeforeEach
    void create() {
        Headless.start();
        // The 80 here is the bullet-time percent, which sets the graze value checked below.
        stage = new ShmupStage(new FitViewport(384, 448), new Texture("TD/st01.png"), 60, 80, 0);
    }

    @Test
    void scoreFromGrazesAndTheClearBonusNeverGoesBelowZero() {
        stage.addGrazeScore();
        // One graze at 80% is 10 * (150 - 80) = 700. At 0% it becomes 10 * 150 = 1500.
        assertEquals(700, stage.getScore());
        stage.setBulletTimePercent(0);
        assertEquals(1500, stage.getGrazeScore());
        // A clear at 58 adds 5000. A clear at 70 makes a penalty large enough to take the score
        // below zero, and the score stops at 0 instead.
        stage.addClearScore(58);
        assertEquals(700 + 5000, stage.getScore());
        stage.addClearScore(70);
        assertEquals(0, stage.getScore(), "an overtime penalty stops at 0");
    }

    @Test
    void bulletTimeStaysWithinItsRangeAndSlowsTheStageNearBullets() {
        // Percents above 100 or below 0 are clamped to that range.
        stage.setBulletTimePercent(130);
        assertEquals(100, stage.getBulletTimePercent());
        stage.setBulletTimePercent(-5);
        assertEquals(0, stage.getBulletTimePercent());

        GameScreen screen = new GameScreen(Headless.start(), "Tutorial/1-basics.ecl", 0, 80);
        screen.show();
        ShmupStage game = (ShmupStage) screen.getGameStage();
        // The nearest-bullet distance is static, so it is set by hand before each act. act resets
        // it to 999999 afterwards, ready for the next frame's bullets.
        Bullet.smallestPlayerDist = 0;
        game.act(1 / 60f, screen.getClientPlayer());
        assertEquals(0.8f, game.slowdown, 0.0001, "full proximity times 80%");
        assertEquals(999999, Bullet.smallestPlayerDist);
        Bullet.smallestPlayerDist = 1000;
        game.act(1 / 60f, screen.getClientPlayer());
        // At distance 1000, half of 0.8 gives 0.4. With no player passed in, there is no slowdown
        // at all.
        assertEquals(0.4f, game.slowdown, 0.0001, "half proximity at 1000");
        Bullet.smallestPlayerDist = 0;
        game.act(1 / 60f, null);
        assertEquals(0, game.slowdown, "no player, no slowdown");
    }

    @Test
    void aPingPongAnimationIsNeverOver() {
        AnimatedSprite sprite = new AnimatedSprite(0.05f, new TextureAtlas("general.atlas").findRegions("24"), Animation.PlayMode.LOOP_PINGPONG);
        // Ten seconds is 200 frames of 0.05 s, far past the frame count, yet a ping-pong animation
        // still reports not over.
        sprite.act(10);
        assertFalse(sprite.isOver());
    }

    @Test
    void fixedQueueKeepsTheNewestFirstAndDropsTheOldest() {
        // Capacity 3: after four pushes, 1 is dropped and the index counts from the newest push. A
        // slot never filled reads null.
        FixedQueue<Integer> queue = new FixedQueue<>(3);
        queue.push(1);
        queue.push(2);
        queue.push(3);
        queue.push(4);
        assertEquals(4, queue.get(0));
        assertEquals(3, queue.get(1));
        assertEquals(2, queue.get(2));
        assertNull(new FixedQueue<Integer>(3).get(1));
    }
}
