/*
 * A scene2d stage that adds keyboard navigation over its OptionActors. It keeps one selected
 * option and moves the selection along the options' neighbour links. Options added with addOption
 * are linked to earlier ones by list index. Key presses turn into selection moves, confirm actions
 * or stage-level callbacks, and a touch clears the keyboard selection so the pointer can take
 * over.
 */
package com.pelneto.bullettrain.Menu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;

public class OptionsStage extends Stage {
    private final ArrayList<OptionActor> options = new ArrayList<>();

    /**
     * Optional callbacks, each skipped when null: moving left or right with nowhere to go, escape,
     * fullscreen keys and R.
     */
    private Runnable onSelectPastLeftmost, onSelectPastRightmost, onEscape, onFullKeys, onR;
    private OptionActor selected;

    public OptionsStage(Viewport viewport) {
        super(viewport);
    }

    @Override
    public boolean keyDown(int keycode) {
        // The escape, fullscreen and R keys work even when nothing is selected; their cases never
        // touch selected. Every other key needs a selection.
        if(selected != null || keycode == Input.Keys.ESCAPE || keycode == Input.Keys.X || keycode == Input.Keys.F || keycode == Input.Keys.F11 || keycode == Input.Keys.R) {
            switch (keycode) {
                case Input.Keys.UP: return switchSelection(selected.getUpNeighbour());
                case Input.Keys.DOWN: return switchSelection(selected.getDownNeighbour());
                case Input.Keys.RIGHT:
                    // First tries the right neighbour. If that fails, the option may use the key
                    // itself, and only then does the stage callback run. Right is always reported
                    // as handled.
                    if(!switchSelection(selected.getRightNeighbour()) && !selected.onRight() && onSelectPastRightmost != null) onSelectPastRightmost.run();
                    return true;
                case Input.Keys.LEFT:
                    if(!switchSelection(selected.getLeftNeighbour()) && !selected.onLeft() && onSelectPastLeftmost != null) onSelectPastLeftmost.run();
                    return true;
                case Input.Keys.Z:
                case Input.Keys.ENTER:
                    // With no confirm action set, Z or Enter acts like moving down.
                    if (selected.getOnConfirm() != null) selected.getOnConfirm().run();
                    else switchSelection(selected.getDownNeighbour());
                    return true;
                case Input.Keys.X:
                case Input.Keys.ESCAPE:
                    if (onEscape != null) onEscape.run();
                    return true;
                case Input.Keys.F:
                case Input.Keys.F11:
                    if (onFullKeys != null) onFullKeys.run();
                    return true;
                case Input.Keys.R:
                    if (onR != null) onR.run();
                    return true;
                default:
                    return false;
            }
        } else {
            // When nothing is selected, the first other key press only picks a starting option and
            // is used up. A stage whose first option is a ShotOption must have ShotOptions at
            // indices 0 to 3. If several are confirmed, the last one checked wins, and if none is
            // confirmed nothing gets selected.
            if(!options.isEmpty()) {
                if(options.get(0) instanceof ShotOption) for(int i = 0; i < 4; i++) {
                    if(((ShotOption) options.get(i)).getConfirmed()) switchSelection(options.get(i));
                }
                else switchSelection(options.get(0));
            }
            return true;
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Clears the selection before the normal touch handling, so the keyboard highlight does
        // not stay on next to the pointer hover.
        resetSelection();
        return super.touchDown(screenX, screenY, pointer, button);
    }

    public boolean switchSelection(OptionActor newSelection) {
        // Returning false keeps the current selection, which lets LEFT and RIGHT fall through to
        // onLeft, onRight and the past-edge callbacks.
        if(newSelection == null || !newSelection.isSelectable) return false;

        if(selected != null) selected.setSelected(false);

        newSelection.setSelected(true);
        selected = newSelection;
        // Gives the selected actor keyboard focus so its own listeners get the key events.
        setKeyboardFocus(selected);
        return true;
    }

    public void resetSelection() {
        if(selected != null) {
            selected.setSelected(false);
            setKeyboardFocus(null);
            selected = null;
        }
    }

    /**
     * Each id is an index into options added earlier, and an id outside 0..size-1, such as -1,
     * skips that link. Because links go both ways, addOption(b, 0, -1, -1, -1) after addOption(a,
     * -1, -1, -1, -1) sets b's up to a and a's down to b.
     */
    public void addOption(OptionActor option, int upId, int downId, int leftId, int rightId) {
        if(upId >= 0 && upId < options.size()) option.setUpNeighbour(options.get(upId));
        if(downId >= 0 && downId < options.size()) option.setDownNeighbour(options.get(downId));
        if(leftId >= 0 && leftId < options.size()) option.setLeftNeighbour(options.get(leftId));
        if(rightId >= 0 && rightId < options.size()) option.setRightNeighbour(options.get(rightId));
        addActor(option);
        options.add(option);
    }

    /**
     * Returns the stage's own list, so changes made through it affect navigation.
     */
    public ArrayList<OptionActor> getOptions() {
        return options;
    }

    public void setOnSelectPastLeftmost(Runnable func) { onSelectPastLeftmost = func; }
    public void setOnSelectPastRightmost(Runnable func) { onSelectPastRightmost = func; }
    public void setOnEscape(Runnable func) { onEscape = func; }
    public void setOnFullKeys(Runnable func) { onFullKeys = func; }
    public void setOnR(Runnable func) { onR = func; }
}
