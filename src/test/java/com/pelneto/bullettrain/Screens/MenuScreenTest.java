/*
 * Tests the menu screen through the InputMultiplexer it installs as the input processor. Processor
 * 1 is the stage holding the logo, the two page arrows and the Exit button. The last processor is
 * the page, or the stage dialog opened on top of it. Tests click actors by firing a bare touchDown
 * event and press keys through Headless. They seed "Tutorial" preferences and rebuild MenuScreen
 * to see unlocks, medals and remembered choices. They also check window sizing against a mocked
 * Graphics.
 */
package com.pelneto.bullettrain.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.Headless;
import com.pelneto.bullettrain.Menu.BoxLines.BoxSliderLine;
import com.pelneto.bullettrain.Menu.BoxLines.LineText;
import com.pelneto.bullettrain.Menu.ButtonOption;
import com.pelneto.bullettrain.Menu.OptionActor;
import com.pelneto.bullettrain.Menu.OptionsStage;
import com.pelneto.bullettrain.Menu.ShotOption;
import com.pelneto.bullettrain.Player.TD.Marisa;
import com.pelneto.bullettrain.Util.ShmupStage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class MenuScreenTest {
    private BulletTrain game;

    @BeforeEach
    void start() {
        game = Headless.start();
    }

    private InputMultiplexer input() {
        return (InputMultiplexer) Headless.input();
    }

    private Stage menuStage() {
        // Processor 1 is the menu stage. Its actors 1 and 2 are the page arrows and actor 3 is
        // Exit Game.
        return (Stage) input().getProcessors().get(1);
    }

    private OptionsStage shownPage() {
        // The topmost page is the last processor. Opening a stage dialog adds one more, so a size
        // of 3 means the dialog has closed.
        return (OptionsStage) input().getProcessors().get(input().getProcessors().size - 1);
    }

    private String title(Stage page) {
        // The first Label among a page's actors is taken as its title, and null is returned when
        // there is none.
        for (Actor actor : page.getActors()) if (actor instanceof Label label) return label.getText().toString();
        return null;
    }

    private List<OptionActor> buttons() {
        return shownPage().getOptions();
    }

    /**
     * The touchDown event carries no coordinates, so only listeners that react to the event type
     * respond. The stage is set so handlers that use it can find it.
     */
    private static void click(Actor actor) {
        InputEvent touch = new InputEvent();
        touch.setType(InputEvent.Type.touchDown);
        touch.setStage(actor.getStage());
        actor.fire(touch);
    }

    @Test
    void startShowsTheMenu() {
        assertInstanceOf(MenuScreen.class, game.getScreen());
        Headless.frames(game, 2);
        List<Actor> actors = List.of(menuStage().getActors().toArray(Actor.class));
        // The first three actors are Images, and the fourth is the Exit button, which the click
        // tests below rely on.
        assertEquals(3, actors.stream().filter(a -> a instanceof Image).count(), "logo and both arrows");
        assertInstanceOf(ButtonOption.class, actors.get(3), "Exit Game");
        assertEquals("TUTORIAL", title(shownPage()));
        assertEquals(3, buttons().size());
    }

    @Test
    void arrowsAndEdgeButtonsTurnThePagesInARingThatIsRemembered() {
        click(menuStage().getActors().get(1));
        assertEquals("SPATIAL REASONING", title(shownPage()));
        // Actor 2 undoes actor 1: SPATIAL REASONING goes back to TUTORIAL, and another click wraps
        // to REACTION TIME.
        click(menuStage().getActors().get(2));
        click(menuStage().getActors().get(2));
        assertEquals("REACTION TIME", title(shownPage()));

        // From REACTION TIME, actor 1 leads to TUTORIAL. Right past the last open button then does
        // what actor 2 does and shows REACTION TIME.
        click(menuStage().getActors().get(1));
        // Right selects button 1, then 2; 3 is locked, so the next Right goes past the edge.
        Headless.key(Keys.RIGHT);
        Headless.key(Keys.RIGHT);
        Headless.key(Keys.RIGHT);
        assertEquals("REACTION TIME", title(shownPage()));
        // The first key on a page only selects its first button.
        Headless.key(Keys.LEFT);
        Headless.key(Keys.LEFT);
        assertEquals("TUTORIAL", title(shownPage()));

        // The page is moved to REACTION TIME before the screen is rebuilt, so the assertion shows
        // the page choice outlives the MenuScreen.
        click(menuStage().getActors().get(2));
        game.setScreen(new MenuScreen(game));
        assertEquals("REACTION TIME", title(shownPage()), "the page is remembered");
    }

    @Test
    void stageButtonsFollowTheFilesTheUnlocksAndTheMedals() {
        // switchSelection returns false for a locked stage button.
        assertTrue(shownPage().switchSelection(buttons().get(0)));
        assertTrue(shownPage().switchSelection(buttons().get(1)));
        assertFalse(shownPage().switchSelection(buttons().get(2)), "stage 3 starts locked");

        // Stage 1 gets a score of 70000 and stage 2 gets 10000, and stage 3 is unlocked without
        // any score. The rebuilt menu must then select button 3 and draw a different medal state
        // on each button.
        Gdx.app.getPreferences("Tutorial").putInteger("1-pb-score", 70000).putInteger("1-pb-shot", 0)
                .putInteger("2-pb-score", 10000).putBoolean("3-unlocked", true).flush();
        game.setScreen(new MenuScreen(game));
        MenuScreen menu = (MenuScreen) game.getScreen();
        assertTrue(shownPage().switchSelection(buttons().get(2)));
        assertEquals(menu.silverIcon, drawnIcon(buttons().get(0)));
        assertEquals(menu.noMedalIcon, drawnIcon(buttons().get(1)));
        assertEquals(null, drawnIcon(buttons().get(2)), "no medal icon before a clear");
    }

    private TextureRegion drawnIcon(OptionActor button) {
        // A mock would return null from getColor. The stub gives the button's draw code a real
        // color to read.
        Batch batch = mock(Batch.class);
        when(batch.getColor()).thenReturn(com.badlogic.gdx.graphics.Color.WHITE);
        button.draw(batch, 1);
        MenuScreen menu = (MenuScreen) game.getScreen();
        for (TextureRegion icon : new TextureRegion[] {menu.noMedalIcon, menu.bronzeIcon, menu.silverIcon, menu.goldIcon}) {
            try {
                // verify throws AssertionError when that icon was not drawn through the ten-float
                // draw overload, so the loop moves on to the next medal. If none was drawn, it
                // returns null.
                verify(batch).draw(eq(icon), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat());
                return icon;
            } catch (AssertionError notThisOne) {
                // try the next medal
            }
        }
        return null;
    }

    @Test
    void aWronglyNamedEclIsSkippedWithAWarning() throws Exception {
        // An empty file whose name lacks the stage number is dropped into the Tutorial pattern
        // folder.
        com.badlogic.gdx.files.FileHandle wrong = Gdx.files.local("Patterns/Tutorial/x-wrong.ecl");
        wrong.writeBytes(new byte[0], false);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // System.out is swapped to capture the warning. The finally block restores it and
            // deletes the file even if the constructor throws, so later tests see neither.
            System.setOut(new PrintStream(printed, true));
            game.setScreen(new MenuScreen(game));
        } finally {
            System.setOut(out);
            wrong.delete();
        }
        assertTrue(printed.toString().contains("WARNING: Skipped improperly named ECL in Tutorial: x-wrong.ecl"));
        // The badly named file adds no button; the page still has its three.
        assertEquals(3, buttons().size());
    }

    @Test
    void stageDialogShowsTheStageAndRemembersShotAndBulletTime() {
        Headless.key(Keys.DOWN);
        // DOWN selects button 1 and ENTER opens its dialog. A stage with no best score shows "Do
        // your best!", and shot 0 starts confirmed.
        Headless.key(Keys.ENTER);
        OptionsStage dialog = shownPage();
        List<String> texts = LineText.all(dialog.getRoot());
        assertTrue(texts.containsAll(List.of("TUTORIAL SIMULATION #1", "CODENAME: basics", "Do your best!", "Focus Shot: Straight Needles")));
        assertTrue(((ShotOption) dialog.getOptions().get(0)).getConfirmed());

        Headless.key(Keys.DOWN);
        // Right then Enter confirms shot 1. The next Down and Right move the bullet-time slider,
        // at option 4, to 85.
        Headless.key(Keys.RIGHT);
        Headless.key(Keys.ENTER);
        Headless.key(Keys.DOWN);
        Headless.key(Keys.RIGHT);
        assertEquals(85, ((BoxSliderLine) dialog.getOptions().get(4)).getPercent());
        Headless.key(Keys.ESCAPE);
        assertEquals(3, input().getProcessors().size, "back on the page");

        // Reopening the same stage shows the shot and slider values kept from the dialog that was
        // closed with Escape.
        Headless.key(Keys.ENTER);
        dialog = shownPage();
        assertTrue(((ShotOption) dialog.getOptions().get(1)).getConfirmed(), "the shot is remembered");
        assertEquals(85, ((BoxSliderLine) dialog.getOptions().get(4)).getPercent());
        Headless.key(Keys.X);
        assertEquals(3, input().getProcessors().size, "X cancels too");

        Headless.key(Keys.ENTER);
        click(shownPage().getOptions().get(5));
        assertEquals(3, input().getProcessors().size, "and the Cancel button");

        Headless.key(Keys.ENTER);
        // Option 6 starts the game. Shot 1 gives a Marisa player, and the slider's 85 becomes the
        // stage's bullet-time percent.
        click(shownPage().getOptions().get(6));
        GameScreen screen = assertInstanceOf(GameScreen.class, game.getScreen());
        assertInstanceOf(Marisa.class, screen.getClientPlayer());
        assertEquals(85, ((ShmupStage) screen.getGameStage()).getBulletTimePercent());
    }

    @Test
    void dialogOfAClearedStageShowsBestScoreShotAndGoals() {
        // A cleared stage 1 with a score of 95000 and shot 3 is seeded. The dialog then shows the
        // grouped high score, "Charge" as the shot name, and the three score goals, and drops the
        // first-try line.
        Gdx.app.getPreferences("Tutorial").putInteger("1-pb-score", 95000).putInteger("1-pb-shot", 3).flush();
        game.setScreen(new MenuScreen(game));
        Headless.key(Keys.DOWN);
        Headless.key(Keys.ENTER);
        List<String> texts = LineText.all(shownPage().getRoot());
        assertTrue(texts.containsAll(List.of("High Score: 95,000", "Done With: Charge", "Score Goals", "30,000", "60,000", "90,000")));
        assertFalse(texts.contains("Do your best!"));
    }

    @Test
    void exitGameEndsTheProgram() {
        // Gdx.app is wrapped in a spy so the exit call can be verified while the real application
        // behaves as before.
        Gdx.app = spy(Gdx.app);
        click(menuStage().getActors().get(3));
        verify(Gdx.app).exit();
    }

    @Test
    void windowKeepsItsAspectRatioAndTogglesFullScreen() {
        // Gdx.graphics is replaced by a mock so the resize and full-screen calls are recorded
        // instead of run.
        Graphics graphics = mock(Graphics.class);
        Gdx.graphics = graphics;
        MenuScreen menu = (MenuScreen) game.getScreen();
        menu.resize(1000, 800);
        // A 1000 x 800 window keeps its height and narrows to 687 wide. A 300 x 300 window grows
        // to 400 x 465, the smallest size these assertions allow.
        verify(graphics).setWindowedMode(687, 800);
        menu.resize(300, 300);
        verify(graphics).setWindowedMode(400, 465);

        // F switches to full screen from the menu. Once isFullscreen reports true, F11 in a
        // GameScreen switches back to windowed mode at 400 x 465; times(2) also counts the earlier
        // resize call.
        Headless.key(Keys.F);
        verify(graphics).setFullscreenMode(any());
        when(graphics.isFullscreen()).thenReturn(true);
        game.setScreen(new GameScreen(game, "Tutorial/1-basics.ecl", 0, 80));
        Headless.key(Keys.F11);
        verify(graphics, times(2)).setWindowedMode(400, 465);
    }
}
