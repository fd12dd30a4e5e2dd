/*
 * Draws a white-outlined black panel and stacks its children upward inside it, each one a
 * full-width row 30 high. The panel grows as rows are added.
 */
package com.pelneto.bullettrain.Menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.pelneto.bullettrain.BulletTrain;

public class BoxActor extends Group {
    private static final float boxWidth = 400;
    private static final float padding = 10;

    private int lineCount = 0;


    /**
     * The panel is 420 wide including padding, so x is center_x - 210, which centres it; bottom_y
     * is where the padding begins.
     */
    public BoxActor(float center_x, float bottom_y) {
        setPosition(center_x - boxWidth/2 - padding, bottom_y - padding);
        setSize(boxWidth + 2*padding, 2*padding);
    }

    @Override
    public void addActor(Actor actor) {
        float heightSum = 0;
        for(Actor child: getChildren()) heightSum += child.getHeight();

        // A new row goes above the rows already added. For example, the third row sits at y = 10 +
        // 60 = 70, and the box height becomes 60 + 30 + 20 = 110.
        actor.setPosition(padding, padding + heightSum);
        // Overrides any size the actor had, so every row is exactly boxWidth by 30.
        actor.setSize(boxWidth, 30);

        setHeight(heightSum + actor.getHeight() + 2*padding);
        super.addActor(actor);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float outlineWidth = 3;
        batch.setColor(Color.WHITE);
        batch.draw(BulletTrain.square, getX(), getY(), getWidth(), getHeight());

        batch.setColor(Color.BLACK);
        // The black fill is inset 3 px on every side, which leaves a white 3 px border from the
        // fill drawn above.
        batch.draw(BulletTrain.square, getX()+outlineWidth, getY()+outlineWidth, getWidth()-2*outlineWidth, getHeight()-2*outlineWidth);
        // Resets the tint so children draw with their own colours and not black.
        batch.setColor(Color.WHITE);

        super.draw(batch, parentAlpha);
    }
}
