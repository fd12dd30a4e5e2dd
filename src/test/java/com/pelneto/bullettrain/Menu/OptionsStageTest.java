/*
 * Exercises OptionsStage keyboard navigation through options linked as neighbours, along with the
 * edge, escape and R callbacks and locked options. It also checks BoxSliderLine, whose percent is
 * kept in the Menu preferences. Each callback appends a label to ran, so a test checks the order
 * in which they fired.
 */
package com.pelneto.bullettrain.Menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.pelneto.bullettrain.Headless;
import com.pelneto.bullettrain.Menu.BoxLines.BoxSliderLine;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class OptionsStageTest {
    private OptionsStage stage;
    private final List<String> ran = new ArrayList<>();

    @BeforeEach
    void create() {
        Headless.start();
        stage = new OptionsStage(new FitViewport(100, 100));
        stage.setOnSelectPastLeftmost(() -> ran.add("left edge"));
        stage.setOnSelectPastRightmost(() -> ran.add("right edge"));
        stage.setOnEscape(() -> ran.add("escape"));
        stage.setOnR(() -> ran.add("r"));
    }

    private ButtonOption button(String name) {
        ButtonOption button = new ButtonOption(name, 1);
        button.setOnConfirm(() -> ran.add(name));
        return button;
    }

    @Test
    void neighboursLinkBothWaysAndKeysFollowThem() {
        ButtonOption a = button("a"), b = button("b"), c = button("c");
        stage.addOption(a, -1, -1, -1, -1);
        // The four numbers are the add-order indices of the up, down, left and right neighbours,
        // with -1 for none. b's left is a and c's up is a, and the asserts show the link is made
        // back on a as well.
        stage.addOption(b, -1, -1, 0, -1);
        stage.addOption(c, 0, -1, -1, -1);
        assertSame(b, a.getRightNeighbour());
        assertSame(c, a.getDownNeighbour());

        stage.keyDown(Keys.DOWN);
        assertTrue(a.isSelected, "the first key selects the first option");
        stage.keyDown(Keys.RIGHT);
        assertTrue(b.isSelected);
        assertFalse(a.isSelected);
        // Trace: RIGHT past b fires the right edge, Z confirms b, LEFT goes to a, LEFT past a
        // fires the left edge, DOWN goes to c and ENTER confirms c.
        stage.keyDown(Keys.RIGHT);
        stage.keyDown(Keys.Z);
        stage.keyDown(Keys.LEFT);
        stage.keyDown(Keys.LEFT);
        stage.keyDown(Keys.DOWN);
        stage.keyDown(Keys.ENTER);
        stage.keyDown(Keys.ESCAPE);
        stage.keyDown(Keys.R);
        assertEquals(List.of("right edge", "b", "left edge", "c", "escape", "r"), ran);
    }

    @Test
    void lockedOptionsCannotBeSelectedAndATouchClearsTheSelection() {
        ButtonOption a = button("a"), b = button("b");
        b.setSelectable(false);
        stage.addOption(a, -1, -1, -1, -1);
        stage.addOption(b, -1, -1, 0, -1);
        assertTrue(stage.switchSelection(a));
        stage.keyDown(Keys.RIGHT);
        assertTrue(a.isSelected, "the locked neighbour is skipped");
        assertEquals(List.of("right edge"), ran);
        stage.touchDown(0, 0, 0, 0);
        assertFalse(a.isSelected);
    }

    @Test
    void sliderStepsByFiveWithinItsRangeAndSavesAtOnce() {
        Preferences prefs = Gdx.app.getPreferences("Menu");
        BoxSliderLine slider = new BoxSliderLine(prefs);
        assertEquals(80, slider.getPercent());
        // Steps of 5 from 80 reach 100 on the fourth, and the fifth stays at 100.
        for (int i = 0; i < 5; i++) slider.onRight();
        assertEquals(100, slider.getPercent());
        slider.onClick(110, 0);
        assertEquals(25, slider.getPercent());
        // A click far to the left and one step left end at 0. It is read back from the preferences
        // under currentBT with no flush in between.
        slider.onClick(-100, 0);
        slider.onLeft();
        assertEquals(0, slider.getPercent());
        assertEquals(0, prefs.getInteger("currentBT"));
    }
}
