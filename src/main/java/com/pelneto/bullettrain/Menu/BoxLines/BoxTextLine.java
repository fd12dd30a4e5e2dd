/*
 * Draws a single line of text at 1.5 font scale, centered horizontally on the actor; setText
 * changes the string drawn on the next frame.
 */
package com.pelneto.bullettrain.Menu.BoxLines;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class BoxTextLine extends Actor {
    String text;
    private BitmapFont font;

    public BoxTextLine(String text) {
        this.text = text;
        this.font = new BitmapFont();
        font.getData().setScale(1.5f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A target width of 0 with center alignment centers the text on the x point itself.
        font.draw(batch, text, getX()+getWidth()/2f, getY()+font.getLineHeight()/1.2f, 0f, Align.center, false);
    }

    public void setText(String text) {
        this.text = text;
    }
}
