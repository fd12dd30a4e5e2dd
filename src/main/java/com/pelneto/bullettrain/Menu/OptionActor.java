/*
 * Base for menu entries that keep hover, selected and selectable flags and up/down/left/right
 * neighbour links. OptionsStage uses these for keyboard navigation. The constructor's listener
 * tracks the pointer for hover state and runs the confirm action on touch, while the stage sets
 * the selected flag. Subclasses draw from these flags and can override onLeft, onRight and
 * onClick.
 */
package com.pelneto.bullettrain.Menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public abstract class OptionActor extends Actor {
    private Runnable onConfirm;

    private OptionActor upNeighbour, downNeighbour, leftNeighbour, rightNeighbour;

    protected boolean isHovered = false;
    protected boolean isSelected = false;
    protected boolean isSelectable = true;

    public OptionActor() {
        addListener(new InputListener() {
            @Override
            public boolean mouseMoved(InputEvent event, float x, float y) {
                // Returning true marks the move event handled so it does not go on to other
                // listeners.
                isHovered = true;
                return true;
            }
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                isHovered = true;
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                isHovered = false;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The confirm action runs first, before onClick is asked. A touch on an option
                // that cannot be selected runs nothing but still calls onClick.
                if (isSelectable && onConfirm != null) onConfirm.run();
                // scene2d sends touchDragged only after touchDown returns true, so dragging
                // reaches onClick only when a subclass's onClick returns true here.
                return onClick(x, y);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (isSelectable) OptionActor.this.onClick(x, y);
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only sets the batch tint and draws nothing; subclasses override this with their own
        // drawing.
        if(isSelected) batch.setColor(Color.LIGHT_GRAY);
        else if(isHovered) batch.setColor(Color.GRAY);
        else batch.setColor(Color.BLACK);
    }

    /**
     * Links both ways, so the given option's down neighbour becomes this one. A null argument
     * changes nothing, so a link cannot be cleared through this setter.
     */
    public void setUpNeighbour(OptionActor up) {
        if(up != null) {
            this.upNeighbour = up;
            up.downNeighbour = this;
        }
    }

    public void setDownNeighbour(OptionActor down) {
        if(down != null) {
            this.downNeighbour = down;
            down.upNeighbour = this;
        }
    }

    public void setLeftNeighbour(OptionActor left) {
        if(left != null) {
            this.leftNeighbour = left;
            left.rightNeighbour = this;
        }
    }

    public void setRightNeighbour(OptionActor right) {
        if(right != null) {
            this.rightNeighbour = right;
            right.leftNeighbour = this;
        }
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public Runnable getOnConfirm() { return onConfirm; }

    /**
     * Runs the action directly, without the isSelectable check that touchDown applies; onConfirm
     * must already be set.
     */
    public void confirm() { onConfirm.run(); }

    /**
     * Hooks for a left or right key press when no neighbour on that side can be selected.
     * Returning true tells OptionsStage the key was used, so it skips its past-edge callback.
     */
    public boolean onLeft() { return false; }
    public boolean onRight() { return false; }

    /**
     * Receives local touch coordinates. Its result becomes the touchDown result.
     */
    public boolean onClick(float x, float y) { return false; }

    public OptionActor getUpNeighbour() { return upNeighbour; }
    public OptionActor getDownNeighbour() { return downNeighbour; }
    public OptionActor getLeftNeighbour() { return leftNeighbour; }
    public OptionActor getRightNeighbour() { return rightNeighbour; }

    public void setSelected(boolean selected) { isSelected = selected; }
    public void setSelectable(boolean selectable) { isSelectable = selectable; }
}
