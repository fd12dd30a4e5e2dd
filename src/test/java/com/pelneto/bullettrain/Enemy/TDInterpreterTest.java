/*
 * Drives TDInterpreter scripts built with EclBuilder on a live game stage, stepping frames by hand
 * and inspecting the bullets on the stage, the interpreter's stack and its async subs. Each test
 * starts a fresh headless game on the tutorial stage, removes its boss, then adds its own
 * interpreter at (0, 323). The bullet tests measure distances and headings from that point.
 * Instruction 40 opens each main with the byte size of its locals, which sit at the bottom of
 * vm.stack, so the expected stacks list the locals first and the temporaries after them.
 */
package com.pelneto.bullettrain.Enemy;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.ECL.EclBuilder;
import com.pelneto.bullettrain.Headless;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.ShmupStage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

public class TDInterpreterTest {
    private GameScreen screen;
    private ShmupStage stage;

    @BeforeEach
    void openGame() {
        BulletTrain game = Headless.start();
        screen = new GameScreen(game, "Tutorial/1-basics.ecl", 0, 0);
        game.setScreen(screen);
        // The stage's own boss is taken away so that only the script under test fires.
        GameScreen.curInterpreter.remove();
        stage = (ShmupStage) screen.getGameStage();
    }

    private TDInterpreter run(EclBuilder ecl) {
        // "main" is the sub to start; the bullet tests treat (0, 323) as the interpreter's
        // position.
        TDInterpreter vm = new TDInterpreter(ecl.parse(), "main", screen, 0, 323);
        stage.addActor(vm);
        return vm;
    }

    private void frames(int n) {
        // Unlike Headless.frames, this steps only the stage, with the client player, and skips the
        // screen's render.
        for (int i = 0; i < n; i++) stage.act(1 / 60f, screen.getClientPlayer());
    }

    /**
     * Manager 0 set to fire one bullet at speed 2 along angle 0; the test adds its rows and etOn.
     */
    private EclBuilder oneBullet() {
        // 600 renews manager 0 and 606 asks for 1 by 1 bullets. 607 sets the mode that decides the
        // angle, 3 here, while etOnAimsAtThePlayer uses 0 to aim at the player. 605 sets both
        // speeds to 2.
        return new EclBuilder().sub("main")
                .ins(40, 4).ins(600, 0).ins(607, 0, 3).ins(606, 0, 1, 1).ins(605, 0, 2f, 2f);
    }

    private List<Bullet> bullets() {
        List<Bullet> bullets = new ArrayList<>();
        // Keeps the enemy bullets only, since the interpreter and the player are actors on the
        // same stage.
        for (Actor actor : stage.getActors()) if (actor instanceof Bullet bullet) bullets.add(bullet);
        return bullets;
    }

    @Test
    void etOnFiresWhatItsManagerAsksForAndEtNewBringsBackANewManager() {
        // 606 with 8 and 2 asks for 8 bullets in each of 2 layers, so one etOn gives 8 × 2 = 16,
        // and 605 gives the layers speeds 1 and 3. After the wait, 600 resets manager 3 to both
        // counts 0, so the second etOn fires nothing.
        run(new EclBuilder().sub("main")
                .ins(40, 4)
                .ins(600, 3)
                .ins(602, 3, 1, 0)
                .ins(607, 3, 3)
                .ins(606, 3, 8, 2)
                .ins(604, 3, 0f, 0f)
                .ins(605, 3, 1f, 3f)
                .ins(601, 3)
                .ins(23, 2)
                .ins(600, 3)
                .ins(601, 3));
        // Two frames give one to fire and one for the single move that the distance checks expect.
        frames(2);
        List<Bullet> fired = bullets();
        assertEquals(16, fired.size());
        // Two layers of eight: one at speed 1 and one at speed 3, so after one move they stand 1
        // and 3 from the boss.
        long near = fired.stream().filter(b -> Math.abs(Math.hypot(b.getCenterX(), b.getCenterY() - 323) - 1) < 0.01).count();
        long far = fired.stream().filter(b -> Math.abs(Math.hypot(b.getCenterX(), b.getCenterY() - 323) - 3) < 0.01).count();
        assertEquals(8, near);
        assertEquals(8, far);

        // Three more frames finish the two-frame wait and run etNew and the second etOn.
        frames(3);
        assertEquals(16, bullets().size(), "etOn after etNew has no bullets to fire");
    }

    @Test
    void etOnAimsAtThePlayer() {
        TDInterpreter vm = run(new EclBuilder().sub("main")
                .ins(40, 4).ins(600, 0).ins(607, 0, 0).ins(606, 0, 1, 1).ins(605, 0, 2f, 2f).ins(601, 0));
        frames(2);
        Bullet bullet = bullets().get(0);
        float playerX = screen.getClientPlayer().getCenterX(), playerY = screen.getClientPlayer().getCenterY();
        // The heading from the interpreter's position to the player is compared with the heading
        // of the bullet's first move, to within 0.01 radians.
        double toPlayer = Math.atan2(playerY - 323, playerX - 0);
        double moved = Math.atan2(bullet.getCenterY() - vm.getY(), bullet.getCenterX() - vm.getX());
        assertEquals(toPlayer, moved, 0.01);
    }

    @Test
    void transformsRunInOrderAndAnEmptyRowHoldsTheBullet() {
        // Row 0 turns the bullet by 0.1 rad a frame for 3 frames; row 1 is empty and holds it.
        run(oneBullet()
                .ins(611, 0, 0, 8, 3, 0, 0f, 0.1f)
                .ins(601, 0));
        frames(1);
        Bullet bullet = bullets().get(0);
        // last is replaced after each frame, so each heading is the direction of that one frame's
        // move.
        float[] last = {bullet.getCenterX(), bullet.getCenterY()};
        List<Double> headings = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            frames(1);
            headings.add(Math.atan2(bullet.getCenterY() - last[1], bullet.getCenterX() - last[0]));
            last = new float[] {bullet.getCenterX(), bullet.getCenterY()};
        }
        // The first measured move is still straight. The heading then grows 0.1 a frame to 0.3
        // after three turns and stays there while the empty row 1 holds the sequence.
        assertEquals(0, headings.get(0), 0.001);
        assertEquals(0.1, headings.get(1), 0.001);
        assertEquals(0.3, headings.get(3), 0.001);
        assertEquals(0.3, headings.get(5), 0.001, "no turn after the three frames");
    }

    @Test
    void aDeleteRowTakesTheBulletOffTheStage() {
        // Row 0 waits 3 frames, row 1 deletes the bullet.
        run(oneBullet()
                .ins(611, 0, 0, -1, 3, 0, 0f, 0f)
                .ins(611, 0, 0, 1024, 0, 0, 0f, 0f)
                .ins(601, 0));
        frames(1);
        assertEquals(1, bullets().size());
        // One frame to fire, then four more, cover the three-frame wait and the delete row.
        frames(4);
        assertTrue(bullets().isEmpty());
    }

    @Test
    void anInvulnerabilityRowRunsAlongsideTheRowsAfterIt() {
        // Row 0 uses code 128 for 3 frames. The check only shows that six frames later the bullet
        // is still on the stage, so neither that row nor the empty row after it removed it.
        run(oneBullet()
                .ins(611, 0, 0, 128, 3, 0, 0f, 0f)
                .ins(601, 0));
        frames(6);
        assertEquals(1, bullets().size());
    }

    @Test
    void aWrapRowBringsABulletLeavingTheBottomBackAtTheTop() {
        // Fired straight down, beside the player, wrapping once at the bottom edge.
        run(new EclBuilder().sub("main")
                .ins(40, 4).ins(600, 0).ins(603, 0, 100f, 0f).ins(607, 0, 1).ins(606, 0, 1, 1)
                .ins(604, 0, (float) (Math.PI / 2), 0f).ins(605, 0, 8f, 8f)
                .ins(611, 0, 0, 4096, 1, 2, -999999f, 0f)
                .ins(601, 0));
        // 603 moves the firing point 100 along x and 604 sets the angle to π/2, so the centre x
        // stays at 100 while y moves 8 a frame. After 43 frames a y above 400, far above the start
        // at 323 on a downward path, shows the bullet re-entered at the top.
        frames(43);
        assertEquals(1, bullets().size());
        assertEquals(100, bullets().get(0).getCenterX(), 0.01);
        assertTrue(bullets().get(0).getCenterY() > 400);
    }

    @Test
    void aPooledBulletTakesTheColourItIsReboundWith() {
        TDInterpreter vm = run(new EclBuilder().sub("main").ins(40, 0));
        // Colour 1 of type 1 gets its own place on the atlas page, so the two colours differ.
        Object[] type = TDInterpreter.bulletTypeData[1];
        // Gives colour 1 a 9×9 region at (16, 16) of the same texture, so its u differs from
        // colour 0's.
        type[3] = new TextureRegion(((TextureRegion) type[2]).getTexture(), 16, 16, 9, 9);
        Number[][] rows = new BulletManager().transforms;
        // This call and the one after the removal differ only in the colour argument, 0 here and 1
        // there.
        stage.addBullet(vm, rows, 0, screen.getClientPlayer(), 1, 0, 100, 200, 0, 0, 0);
        Bullet bullet = bullets().get(0);
        // The test expects the next addBullet to reuse the removed bullet.
        bullet.remove();
        stage.addBullet(vm, rows, 0, screen.getClientPlayer(), 1, 1, 100, 200, 0, 0, 0);
        assertSame(bullet, bullets().get(0), "the pooled bullet is reused");

        Batch batch = mock(Batch.class);
        bullet.draw(batch, 1);
        ArgumentCaptor<float[]> vertices = ArgumentCaptor.forClass(float[].class);
        // SpriteBatch quads are 20 floats, four vertices of x, y, colour, u and v, so index 3 is
        // the first vertex's u. It must match the colour 1 region, which shows the rebinding
        // replaced the old region.
        verify(batch).draw(any(Texture.class), vertices.capture(), eq(0), eq(20));
        assertEquals(((TextureRegion) type[3]).getU(), vertices.getValue()[3]);
    }

    @Test
    void memoryIdsReachLocalsTemporariesGlobalsAndEnemyVariables() {
        // 40 8 gives two local slots at byte offsets 0 and 4; offset 8 lies past them and throws.
        TDInterpreter vm = run(new EclBuilder().sub("main").ins(40, 8).ins(42, 5).ins(42, 6));
        frames(1);
        vm.pushToMemory(4, 9);
        assertEquals(9, vm.getFromMemory(4), "byte offset 4 is local slot 1");
        assertEquals(6, vm.getFromMemory(-1), "-1 is the newest temporary");
        assertEquals(5, vm.getFromMemory(-2));
        // The fixed negative ids reach variables outside the script: -9952 reads 1 on normal,
        // -9985 can be written and read back, -9999 draws a float in [0, 1), and -20000 matches
        // nothing and throws.
        assertEquals(1, vm.getFromMemory(-9952), "the normal-difficulty flag");
        vm.pushToMemory(-9985, 3);
        assertEquals(3, vm.getFromMemory(-9985));
        float random = (float) vm.getFromMemory(-9999);
        assertTrue(random >= 0 && random < 1);
        assertThrows(NoSuchElementException.class, () -> vm.getFromMemory(8));
        assertThrows(NoSuchElementException.class, () -> vm.getFromMemory(-20000));
    }

    @Test
    void arithmeticAndComparisonsTakeTheTopAsTheRightOperand() {
        // Each operator takes the top as its right operand and pushes its result, leaving nine
        // values. Integer division and remainder follow Java: -7 / 2 is -3 and -7 % 3 is -1. Int 2
        // plus float 1.5 gives float 3.5f, and comparisons and logic push int 1 for true.
        TDInterpreter vm = run(new EclBuilder().sub("main")
                .ins(40, 0)
                .ins(42, 7).ins(42, 2).ins(52)           // 7 - 2
                .ins(42, -7).ins(42, 2).ins(56)          // -7 / 2
                .ins(42, -7).ins(42, 3).ins(58)          // -7 % 3
                .ins(42, 1).ins(42, 2).ins(63)           // 1 < 2
                .ins(42, 5).ins(42, 2).ins(67)           // 5 > 2
                .ins(42, 2).ins(44, 1.5f).ins(50)        // 2 + 1.5 mixed
                .ins(44, 2f).ins(44, 0.5f).ins(57)       // 2 / 0.5
                .ins(42, 1).ins(42, 0).ins(73)           // 1 or 0
                .ins(42, 1).ins(42, 1).ins(74));         // 1 and 1
        frames(1);
        assertEquals(List.of(5, -3, -1, 1, 1, 3.5f, 4f, 1, 1), vm.stack);
    }

    @Test
    void circlePositionsAndRotatedPointsAreFloatsForLaterFloatInstructions() {
        // Parameter mask 3 marks the first two parameters, 0f and 4f, as locals [0] and [1] to
        // write. Mask 1 on 44 makes its 0f read local [0].
        TDInterpreter vm = run(new EclBuilder().sub("main")
                .ins(40, 8)
                .insMasked(81, 3, 0xFF, 0f, 4f, 0f, 10f)          // [0], [1] = radius 10 at angle 0
                .insMasked(44, 1, 0xFF, 0f).ins(44, 1f).ins(51)   // [0] + 1
                .insMasked(90, 3, 0xFF, 0f, 4f, 1f, 0f, 0f)       // [0], [1] = (1, 0) turned by 0
                .insMasked(44, 1, 0xFF, 0f).ins(44, 1f).ins(51)); // [0] + 1
        frames(1);
        // The locals come first: [0] = 1f and [1] = 0f after the rotation. Then 10 + 1 = 11f and 1
        // + 1 = 2f. Being Float and not Integer shows that both local writes stored floats.
        assertEquals(List.of(1f, 0f, 11f, 2f), vm.stack);
    }

    @Test
    void counterLoopOnAStackVariableRunsItsBodyEachTime() {
        // [0] = 3; body: push 1; deci [0]; jmpNeq back while the old value was not 0.
        int body = 16 + 4;
        // A pushi is 16 header bytes plus 4 for its number, so body is 20. The jump goes back over
        // deci (20) and the body's pushi (20), -40 from its own start.
        TDInterpreter vm = run(new EclBuilder().sub("main")
                .ins(40, 4)
                .ins(42, 3).insMasked(43, 1, 0xFF, 0)
                .ins(42, 1)
                .insMasked(78, 1, 0xFF, 0)
                .ins(14, -(body + 20), 0));
        // Trace: deci pushes 3, 2, 1 and then 0 while [0] falls to -1. The jump pops each value
        // and loops back until it pops the 0.
        frames(1);
        assertEquals(List.of(-1, 1, 1, 1, 1), vm.stack, "four passes: 3, 2, 1 and the final 0");
    }

    @Test
    void jumpsWalkByteOffsetsAndSetTheTime() {
        // Each jump skips one pushi: 24 bytes for itself and 20 for the pushi.
        TDInterpreter vm = run(new EclBuilder().sub("main")
                .ins(40, 0).ins(12, 44, 0).ins(42, 1).ins(42, 2)
                .ins(42, 0).ins(13, 44, 0).ins(42, 3).ins(42, 4));
        // 13 pops the 0 pushed just before it and jumps, so only pushi 2 and pushi 4 run.
        frames(1);
        assertEquals(List.of(2, 4), vm.stack);
    }

    @Test
    void waitHoldsTheScriptForItsFrames() {
        TDInterpreter vm = run(new EclBuilder().sub("main").ins(40, 0).ins(42, 1).ins(23, 3).ins(42, 2));
        // Wait 3 holds the script for three frames, and the push after it runs on the fourth.
        frames(3);
        assertEquals(List.of(1), vm.stack);
        frames(1);
        assertEquals(List.of(1, 2), vm.stack);
    }

    @Test
    void callRunsTheSubAndRetResumesTheCaller() {
        TDInterpreter vm = run(new EclBuilder()
                .sub("main").ins(40, 0).ins(11, "child").ins(42, 2)
                .sub("child").ins(40, 4).ins(23, 2).ins(10));
        // While child runs, the test expects the caller to be inactive with an empty stack.
        frames(1);
        assertFalse(vm.active);
        assertTrue(vm.stack.isEmpty());
        // After child's wait and return, the caller resumes with its own stack and pushes 2, and
        // no second interpreter is left on the stage.
        frames(6);
        assertTrue(vm.active);
        assertEquals(List.of(2), vm.stack);
        assertFalse(stage.getActors().select(a -> a instanceof TDInterpreter && a != vm).iterator().hasNext());
    }

    @Test
    void asyncSubsRunAlongsideUntilKilled() {
        // 16 starts ticker under id 5 beside main. After main's wait of 3, 17 with 5 kills it
        // before main pushes 1.
        TDInterpreter vm = run(new EclBuilder()
                .sub("main").ins(40, 0).ins(16, "ticker", 5).ins(23, 3).ins(17, 5).ins(42, 1)
                .sub("ticker").ins(40, 0).ins(42, 1).ins(23, 100));
        frames(2);
        assertTrue(vm.active);
        assertEquals(1, vm.enemyAsyncSubs.size());
        Interpreter ticker = vm.enemyAsyncSubs.get(5);
        assertTrue(ticker.getStage() != null);
        // Frames 3 to 5 end the wait and run the kill: the entry leaves enemyAsyncSubs and the
        // ticker leaves the stage. Ticker's own push never reaches main's stack.
        frames(3);
        assertTrue(vm.enemyAsyncSubs.isEmpty());
        assertNull(ticker.getStage());
        assertEquals(List.of(1), vm.stack);
    }

    @Test
    void anInstructionRunsOnlyOnTheDifficultiesOfItsRankMask() {
        // Masks 0x01, 0x02 and 0x0C each leave out the others, and only 0x02 runs; ins uses 0xFF,
        // which runs on every difficulty.
        TDInterpreter vm = run(new EclBuilder().sub("main")
                .ins(40, 0).insMasked(42, 0, 0x01, 1).insMasked(42, 0, 0x02, 2).insMasked(42, 0, 0x0C, 3));
        frames(1);
        assertEquals(List.of(2), vm.stack, "the game plays on normal");
    }
}
