/*
 * A selectable 50x50 tile that shows an icon loaded from name + ".png" with the name under it. A
 * confirmed flag keeps it highlighted and lets OptionsStage start the keyboard selection on it.
 */
package com.pelneto.bullettrain.Menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.pelneto.bullettrain.BulletTrain;

public class ShotOption extends OptionActor {
    private boolean isConfirmed = false;
    private BitmapFont font;
    private Texture shotIcon;
    private String name;

    public ShotOption(String name) {
        this.name = name;
        // Every tile loads its own texture and default font.
        shotIcon = new Texture(Gdx.files.internal(name + ".png"));
        font = new BitmapFont();
        font.getData().setScale(0.9f);
        setSize(50, 50);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Confirmed wins over selected, which wins over hovered. Each step is a more opaque white
        // overlay, at alpha 0.5, 0.2, 0.1 and 0.
        if(isConfirmed) batch.setColor(1, 1, 1, 0.5f);
        else if(isSelected) batch.setColor(1, 1, 1, 0.2f);
        else if(isHovered) batch.setColor(1, 1, 1, 0.1f);
        else batch.setColor(1, 1, 1, 0);
        batch.draw(BulletTrain.square, getX(), getY(), getWidth(), getHeight());
        batch.setColor(Color.WHITE);

        // Height is used for both sides, so the icon is drawn square.
        batch.draw(shotIcon, getX(), getY(), getHeight(), getHeight());
        // Width 0 with center alignment centres the label on the tile's midline, half a line above
        // its bottom edge.
        font.draw(batch, name, getX() + getWidth()/2, getY() + font.getLineHeight()/2, 0, 1, false);
    }

    public void setConfirmed(boolean confirmed) { isConfirmed = confirmed; }
    public boolean getConfirmed() { return isConfirmed; }
}
