/*
 * Plays short game sessions headlessly. Each test builds a GameScreen from a Tutorial pattern file
 * with play(), then runs frames or presses keys. It then inspects the game stage's bullets and
 * score, the saved "Tutorial" preferences, and the OptionsStage that takes input once a pause,
 * clear or game-over menu opens. start() fetches a new game from Headless.start() before every
 * test. The final test switches the static BulletTrain.debug flag off and back on, since other
 * tests rely on the debug keys.
 */
package com.pelneto.bullettrain.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.Enemy.Bullet;
import com.pelneto.bullettrain.Headless;
import com.pelneto.bullettrain.Menu.OptionActor;
import com.pelneto.bullettrain.Menu.OptionsStage;
import com.pelneto.bullettrain.Util.ShmupStage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class GameScreenTest {
    private BulletTrain game;
    private GameScreen screen;

    @BeforeEach
    void start() {
        game = Headless.start();
    }

    /**
     * The fixed 80 is the bullet-time percent: the graze value 10 * (150 - 80) and the saved
     * "2-pb-start-bt" below both depend on it. setScreen must follow the constructor, or no frames
     * reach the new screen.
     */
    private void play(String ecl, int shot) {
        screen = new GameScreen(game, ecl, shot, 80);
        game.setScreen(screen);
    }

    private ShmupStage stage() {
        return (ShmupStage) screen.getGameStage();
    }

    private List<Bullet> bullets() {
        List<Bullet> bullets = new ArrayList<>();
        // A new list is built on each call from the stage's current actors. A list taken earlier
        // still holds the same Bullet objects, which is how the ring's first bullet is followed
        // across frames.
        for (Actor actor : stage().getActors()) if (actor instanceof Bullet bullet) bullets.add(bullet);
        return bullets;
    }

    private List<OptionActor> menuOptions() {
        // The cast only succeeds while a menu, not the game stage, is the input processor.
        return ((OptionsStage) Headless.input()).getOptions();
    }

    @Test
    void thePatternFiresBulletsThatMoveAndLeaveTheScreen() {
        play("Tutorial/2-rings.ecl", 0);
        // The player is made invulnerable up front so the run keeps going through the 400 frames
        // the bullet count below depends on.
        screen.getClientPlayer().godmode = true;
        Headless.frames(game, 2);
        List<Bullet> ring = bullets();
        assertEquals(32, ring.size(), "two layers of 16");
        float x = ring.get(0).getCenterX();
        Headless.frames(game, 1);
        assertNotEquals(x, ring.get(0).getCenterX());
        // Seven rings are fired in 400 frames; the ones that left the screen are gone.
        Headless.frames(game, 400);
        // With seven rings fired, at most five rings' worth (160 bullets) may remain, so at least
        // two have been removed. Every bullet left must lie between -20 and 468 in y.
        assertTrue(bullets().size() <= 5 * 32);
        assertTrue(bullets().stream().allMatch(b -> b.getCenterY() > -20 && b.getCenterY() < 468));
    }

    @Test
    void grazesScoreByBulletTimeOnceThePlayerIsVulnerable() {
        play("Tutorial/1-basics.ecl", 0);
        int grazeValue = stage().getGrazeScore();
        // 10 * (150 - 80) = 700 points per graze at 80% bullet time.
        assertEquals(10 * (150 - 80), grazeValue);
        screen.getClientPlayer().graze();
        assertEquals(0, stage().getScore(), "no graze score while invulnerable after spawning");
        // After 80 frames the spawn protection has ended, so the same graze call now adds exactly
        // one graze value.
        Headless.frames(game, 80);
        screen.getClientPlayer().graze();
        assertEquals(grazeValue, stage().getScore());
    }

    @Test
    void defeatingTheBossOpensTheClearMenuAndSavesProgress() {
        play("Tutorial/2-rings.ecl", 1);
        // Z is held for the whole loop, so the shot fires every frame.
        Headless.input().keyDown(Keys.Z);
        int frames = 0;
        // The loop stops when the boss interpreter is cleared, or after 60 * 40 = 2400 frames so a
        // miss cannot hang the test. godmode is set again every frame.
        while (GameScreen.curInterpreter != null && frames++ < 60 * 40) {
            screen.getClientPlayer().godmode = true;
            Headless.frames(game, 1);
        }
        assertNull(GameScreen.curInterpreter, "the boss fell to the shot");
        // The clear menu only takes input after these 132 extra frames.
        Headless.frames(game, 132);
        List<OptionActor> options = menuOptions();
        assertEquals(3, options.size(), "Next Simulation, Restart, Return to Menu");
        Preferences saves = Gdx.app.getPreferences("Tutorial");
        assertEquals(stage().getScore(), saves.getInteger("2-pb-score"));
        // 50 * 32 = 1600 is a floor: the score must exceed what one full ring of 32 cancelled
        // bullets gives at 50 each.
        assertTrue(stage().getScore() > 50 * 32, "clear bonus on top of the cancelled bullets");
        assertEquals(1, saves.getInteger("2-pb-shot"));
        assertEquals(80, saves.getInteger("2-pb-start-bt"));
        assertTrue(saves.getBoolean("3-unlocked"));

        // "Next Simulation" is option 0, and it replaces the screen with a fresh GameScreen.
        options.get(0).confirm();
        assertInstanceOf(GameScreen.class, game.getScreen());
        assertNotSame(screen, game.getScreen());
    }

    @Test
    void aShotAtTheLowerHalfOfTheBossHitsIt() {
        play("Tutorial/1-basics.ecl", 0);
        float x = GameScreen.curInterpreter.getX(), y = GameScreen.curInterpreter.getY();
        // The bullet is placed 8 units below the interpreter's position, so a single frame decides
        // whether the lower half of the boss counts as a hit.
        stage().addBullet(BulletTrain.square, null, x, y - 8, 0, 0, 0, 1, 20000);
        Headless.frames(game, 1);
        assertNull(GameScreen.curInterpreter);
    }

    @Test
    void theLastStageClearsWithoutNextAndALowerScoreKeepsTheBest() {
        // A best score that no run can beat is flushed first, to show that clearing with a lower
        // score leaves it unchanged.
        Gdx.app.getPreferences("Tutorial").putInteger("3-pb-score", 999999).flush();
        play("Tutorial/3-volleys.ecl", 0);
        // With debug on, C clears the stage at once. Stage 3 is the last one, so the menu has no
        // Next entry, yet "4-unlocked" is still written.
        Headless.key(Keys.C);
        assertEquals(2, menuOptions().size(), "Restart and Return to Menu only");
        assertEquals(999999, Gdx.app.getPreferences("Tutorial").getInteger("3-pb-score"));
        assertTrue(Gdx.app.getPreferences("Tutorial").getBoolean("4-unlocked"));
        menuOptions().get(1).confirm();
        assertInstanceOf(MenuScreen.class, game.getScreen());
    }

    @Test
    void pauseMenuContinuesRestartsAndReturns() {
        // Gdx.gl is mocked here, so every texture created after this gets handle 1. A disposed
        // texture reads 0, which is how the restart check below tells that the old atlas was
        // freed.
        when(Gdx.gl.glGenTexture()).thenReturn(1);
        play("Tutorial/1-basics.ecl", 0);
        Texture atlasPage = screen.getGeneralAtlas().getTextures().first();
        Headless.key(Keys.ESCAPE);
        assertEquals(3, menuOptions().size(), "Continue, Restart Simulation, Return to Menu");
        // Thirty frames pass while paused and no bullet appears.
        Headless.frames(game, 30);
        assertTrue(bullets().isEmpty(), "nothing moves while paused");
        Headless.key(Keys.ESCAPE);
        assertSame(stage(), Headless.input(), "Escape continues");

        Headless.key(Keys.ESCAPE);
        // Escape opens the pause menu again, and R restarts from it.
        Headless.key(Keys.R);
        assertNotSame(screen, game.getScreen(), "R restarts");
        assertEquals(0, atlasPage.getTextureObjectHandle(), "the old atlas is disposed");

        // screen is re-pointed at the restarted game so stage() and bullets() read the new
        // session.
        screen = (GameScreen) game.getScreen();
        Headless.frames(game, 2);
        Batch batch = mock(Batch.class);
        bullets().get(0).draw(batch, 1);
        // The bullet must draw from the new screen's atlas texture, passing 20 floats from offset
        // 0: one quad of 4 vertices with 5 floats each in libGDX's sprite vertex layout.
        verify(batch).draw(same(screen.getGeneralAtlas().getTextures().first()), any(float[].class), eq(0), eq(20));
        Headless.key(Keys.ESCAPE);
        // Option 2 of the pause menu is "Return to Menu".
        menuOptions().get(2).confirm();
        assertInstanceOf(MenuScreen.class, game.getScreen());
    }

    @Test
    void debugKeysChangePowerAndOpenTheEndMenus() {
        play("Tutorial/1-basics.ecl", 0);
        Headless.input().keyTyped('-');
        // Power starts at 4, as the debug-off run below shows, so '-' takes off 0.5.
        assertEquals(3.5f, screen.getClientPlayer().getPower());
        Headless.input().keyTyped('+');
        Headless.input().keyTyped('+');
        assertEquals(4f, screen.getClientPlayer().getPower(), "power stops at its maximum");
        // G forces game over. That menu has two options and writes no best score, which stays at
        // the default 0.
        Headless.key(Keys.G);
        assertEquals(2, menuOptions().size(), "game over: Restart and Return to Menu");
        assertEquals(0, Gdx.app.getPreferences("Tutorial").getInteger("1-pb-score"), "game over saves nothing");

        // debug is a static flag, so it is reset in finally to keep the debug keys working for the
        // other tests even if an assertion fails.
        BulletTrain.debug = false;
        try {
            play("Tutorial/1-basics.ecl", 0);
            Headless.input().keyTyped('-');
            Headless.key(Keys.C);
            assertEquals(4f, screen.getClientPlayer().getPower());
            // With debug off, '-' leaves power at 4 and C opens no menu, so the game stage keeps
            // the input.
            assertSame(stage(), Headless.input());
        } finally {
            BulletTrain.debug = true;
        }
    }
}
