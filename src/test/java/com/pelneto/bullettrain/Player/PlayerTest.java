/*
 * Plays each shot type on the tutorial stage with its boss removed and checks the player. It
 * covers movement and focus, the turn that Ctrl applies, power limits, the shooting cycle, bombs
 * and hits. Input goes through the mock processor in Headless. Frames go through Headless.frames,
 * which renders the screen and runs posted runnables, so each check sees the game as a full frame
 * leaves it.
 */
package com.pelneto.bullettrain.Player;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.Enemy.Bullet;
import com.pelneto.bullettrain.Headless;
import com.pelneto.bullettrain.Player.TD.Marisa;
import com.pelneto.bullettrain.Player.TD.Reimu;
import com.pelneto.bullettrain.Player.TD.Sanae;
import com.pelneto.bullettrain.Player.TD.Youmu;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.ShmupStage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class PlayerTest {
    private BulletTrain game;
    private GameScreen screen;

    @BeforeEach
    void start() {
        game = Headless.start();
    }

    private Player play(int shot, int bulletTime) {
        // shot picks the character, and bulletTime is passed to the screen as given.
        screen = new GameScreen(game, "Tutorial/1-basics.ecl", shot, bulletTime);
        game.setScreen(screen);
        // The boss is taken away so that nothing but the test touches the player.
        GameScreen.curInterpreter.remove();
        return screen.getClientPlayer();
    }

    private ShmupStage stage() {
        return (ShmupStage) screen.getGameStage();
    }

    private long playerBullets() {
        long count = 0;
        // Written out in full because the Bullet imported here is the enemy class.
        for (Actor actor : stage().getActors()) if (actor instanceof com.pelneto.bullettrain.Player.Bullet) count++;
        return count;
    }

    @Test
    void eachShotTypeIsItsCharacterAndFires() {
        Class<?>[] characters = {Reimu.class, Marisa.class, Sanae.class, Youmu.class};
        for (int shot = 0; shot < 4; shot++) {
            // Shot indices 0 to 3 map in order to Reimu, Marisa, Sanae and Youmu, and each pass
            // builds a new screen.
            assertInstanceOf(characters[shot], play(shot, 80));
            Headless.input().keyDown(Keys.Z);
            Headless.frames(game, 20);
            Headless.input().keyUp(Keys.Z);
            assertTrue(playerBullets() > 0, characters[shot].getSimpleName() + " shoots");
        }
    }

    @Test
    void arrowsMoveThePlayerSlowerWhenFocused() {
        Player player = play(0, 80);
        float x = player.getCenterX();
        Headless.input().keyDown(Keys.RIGHT);
        Headless.frames(game, 1);
        // Unfocused, Right moves 4.5 a frame; the focused frame adds 2, for 4.5 + 2 = 6.5 in
        // total.
        assertEquals(x + 4.5f, player.getCenterX(), 0.001);
        Headless.input().keyDown(Keys.SHIFT_LEFT);
        Headless.frames(game, 1);
        assertEquals(x + 6.5f, player.getCenterX(), 0.001);
        Headless.input().keyUp(Keys.SHIFT_LEFT);
        Headless.input().keyDown(Keys.UP);
        float y = player.getCenterY();
        Headless.frames(game, 1);
        // Right and Up together move 4.5 along the diagonal, so y gains 4.5 × sin 45°, about 3.18.
        assertEquals(y + 4.5f * Math.sin(Math.PI / 4), player.getCenterY(), 0.001, "diagonal");
        Headless.input().keyUp(Keys.UP);
        Headless.frames(game, 200);
        // Right is still held, so 200 frames reach the edge and x stays at 192 - 32 + 7 + 16 =
        // 183.
        assertEquals(192 - 32 + 7 + 16, player.getCenterX(), 0.001, "held at the right edge");
    }

    @Test
    void focusPopsTheHitboxCircleOutAndBack() throws ReflectiveOperationException {
        Player player = play(0, 80);
        // hitbox and its cir1 sprite are private, so reflection reads them.
        Field hitboxField = Player.class.getDeclaredField("hitbox");
        hitboxField.setAccessible(true);
        Object hitbox = hitboxField.get(player);
        Field circleField = hitbox.getClass().getDeclaredField("cir1");
        circleField.setAccessible(true);
        Sprite circle = (Sprite) circleField.get(hitbox);
        Headless.input().keyDown(Keys.SHIFT_LEFT);
        Headless.frames(game, 3);
        // Three frames into focus the circle is scaled to 1.3, and twenty more bring it back to 1.
        assertEquals(1.3f, circle.getScaleX(), 0.001);
        Headless.frames(game, 20);
        assertEquals(1f, circle.getScaleX(), "back to its size");
    }

    @Test
    void sanaeFiresNoGustsAtPowerZero() {
        Player player = play(2, 80);
        player.setPower(0);
        // Tick 8 is a gust tick and not a main shot tick.
        player.shoot(8);
        assertEquals(0, playerBullets());
    }

    @Test
    void ctrlSpinsThePlayerAndItsMovement() {
        Player player = play(0, 80);
        Headless.input().keyDown(Keys.CONTROL_LEFT);
        // Ctrl held for 36 frames makes a quarter turn, after which Right moves the player 4.5 up
        // and not sideways.
        Headless.frames(game, 36);
        Headless.input().keyUp(Keys.CONTROL_LEFT);
        float x = player.getCenterX(), y = player.getCenterY();
        Headless.input().keyDown(Keys.RIGHT);
        Headless.frames(game, 1);
        assertEquals(x, player.getCenterX(), 0.01, "after a quarter turn Right moves up");
        assertEquals(y + 4.5f, player.getCenterY(), 0.01);
    }

    @Test
    void powerStaysWithinItsBounds() {
        Player player = play(2, 80);
        // setPower clamps: -1 becomes 0 and 9 becomes 4.
        player.setPower(-1);
        assertEquals(0, player.getPower());
        player.setPower(9);
        assertEquals(4, player.getPower());
    }

    @Test
    void shootingCyclesThroughFifteenStepsAndFinishesTheCycleOnRelease() {
        Player player = play(0, 80);
        player.shooting = true;
        Headless.frames(game, 1);
        assertEquals(0, player.prevBulletTimeInt);
        // Bullet time steps 0.7 a frame, so each step shoots once or twice.
        Headless.frames(game, 10);
        // The first frame gives step 0, and ten more frames at 0.7 each give 10 × 0.7 = 7.
        assertEquals(7, player.prevBulletTimeInt);
        player.shooting = false;
        Headless.frames(game, 10);
        // Released mid-cycle, ten more frames carry it to 14, the last of the fifteen steps 0 to
        // 14. The frame after that sets bulletTime to -1.
        assertEquals(14, player.prevBulletTimeInt);
        Headless.frames(game, 1);
        assertEquals(-1, player.bulletTime, "idle after the cycle");
    }

    @Test
    void bombCancelsNearBulletsAndCostsBulletTime() {
        Player player = play(0, 50);
        Headless.frames(game, 1);
        // Two enemy bullets with empty transform rows, 100 and 200 above the player; only the one
        // at 100 lies within 150.
        stage().addBullet(GameScreen.curInterpreter, noTransforms(), 0, player, 0, 0, player.getCenterX(), player.getCenterY() + 100, 0, 0, 0);
        stage().addBullet(GameScreen.curInterpreter, noTransforms(), 0, player, 0, 0, player.getCenterX(), player.getCenterY() + 200, 0, 0, 0);
        Headless.key(Keys.X);
        assertEquals(75, stage().getBulletTimePercent());
        // The test expects the bomb to leave the percent at 75 and the one cancelled bullet to
        // score 25.
        assertEquals(25, stage().getScore(), "one bullet within 150 is cancelled");
        Headless.frames(game, 6);
        assertEquals(1, countEnemyBullets(), "the cancelled bullet fades and goes");

        // At 100 percent the X press does nothing, so the score stays 25.
        stage().setBulletTimePercent(100);
        Headless.key(Keys.X);
        assertEquals(25, stage().getScore(), "no bomb at 100");
    }

    private long countEnemyBullets() {
        long count = 0;
        for (Actor actor : stage().getActors()) if (actor instanceof Bullet) count++;
        return count;
    }

    /**
     * The same 18 rows of { 0, 0 } that a new BulletManager holds, so no row changes the bullet.
     */
    private static Number[][] noTransforms() {
        Number[][] rows = new Number[18][];
        for (int i = 0; i < rows.length; i++) rows[i] = new Number[] {0, 0};
        return rows;
    }

    @Test
    void aHitKillsThePlayerAndANewOneComesASecondLater() {
        Player player = play(0, 50);
        Headless.frames(game, 80);
        stage().addBullet(GameScreen.curInterpreter, noTransforms(), 0, player, 0, 0, player.getCenterX(), player.getCenterY(), 0, 0, 0);
        Headless.frames(game, 2);
        assertFalse(player.alive);
        assertNull(player.getStage());
        assertEquals(75, stage().getBulletTimePercent());
        // The hit also leaves the percent at 75. After 62 more frames, 64 since the hit or about a
        // second at 60 a second, a new living player is on the stage.
        Headless.frames(game, 62);
        assertNotSame(player, screen.getClientPlayer());
        assertTrue(screen.getClientPlayer().alive);
        assertTrue(screen.getClientPlayer().getStage() != null);
    }

    @Test
    void aBulletThatTouchesTheHitboxEdgeHits() {
        Player player = play(0, 50);
        Headless.frames(game, 80);
        // Radii 2.4 and 2 touch at 4.4 apart.
        stage().addBullet(GameScreen.curInterpreter, noTransforms(), 0, player, 0, 0, player.getCenterX() + 4, player.getCenterY(), 0, 0, 0);
        // 4 apart is less than 2.4 + 2 = 4.4, so the circles overlap and one frame is enough for
        // the hit.
        Headless.frames(game, 1);
        assertFalse(player.alive);
    }
}
