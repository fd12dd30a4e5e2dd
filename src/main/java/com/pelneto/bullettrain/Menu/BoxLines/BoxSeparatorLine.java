/*
 * Draws a horizontal rule 3 units thick across the actor's full width, at its vertical midpoint.
 */
package com.pelneto.bullettrain.Menu.BoxLines;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelneto.bullettrain.BulletTrain;

public class BoxSeparatorLine extends Actor {
    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(BulletTrain.square, getX(), getY()+getHeight()/2, getWidth(), 3);
    }
}
