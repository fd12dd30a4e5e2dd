/*
 * Draws one menu row holding a square icon and a centered line of text. The three constructors
 * differ only in where the icon comes from (a texture loaded from a file, or a supplied region)
 * and whether the font gets a color; each scales the default font by 1.5.
 */
package com.pelneto.bullettrain.Menu.BoxLines;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class BoxImageTextLine extends Actor {
    String text;
    private BitmapFont font;
    private TextureRegion image;

    public BoxImageTextLine(FileHandle imageSource, String text) {
        this.text = text;
        this.image = new TextureRegion(new Texture(imageSource));
        this.font = new BitmapFont();
        font.getData().setScale(1.5f);
    }

    public BoxImageTextLine(TextureRegion icon, String text) {
        this.text = text;
        this.image = icon;
        this.font = new BitmapFont();
        font.getData().setScale(1.5f);
    }

    public BoxImageTextLine(TextureRegion icon, String text, Color fontColor) {
        this.text = text;
        this.image = icon;
        this.font = new BitmapFont();
        font.getData().setScale(1.5f);
        font.setColor(fontColor);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The icon's side equals the row height, and its left edge sits 4.5 heights left of the
        // row center; for example, a row 40 high and 600 wide at x 0 puts the icon at x 120.
        batch.draw(image, getX()+getWidth()/2f - getHeight()*4.5f, getY(), getHeight(), getHeight());
        font.draw(batch, text, getX()+getWidth()/2f, getY()+font.getLineHeight()/1.2f, 0f, Align.center, false);
    }
}
