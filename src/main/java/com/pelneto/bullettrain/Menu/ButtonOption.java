/*
 * Draws a menu button as an outlined rectangle with centred text and an optional status icon on
 * its lower-right corner. It uses the hover, selected and selectable flags kept by OptionActor,
 * and every part turns with the actor's rotation.
 */
package com.pelneto.bullettrain.Menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelneto.bullettrain.BulletTrain;

public class ButtonOption extends OptionActor {
    private TextureRegion statusIcon;
    private BitmapFont font;
    private final String text;

    public ButtonOption(String text, float fontSize) {
        this.text = text;
        // Each button owns a default libGDX font scaled by fontSize.
        font = new BitmapFont();
        font.getData().setScale(fontSize);
    }

    public void setStatusIcon(TextureRegion statusIcon) {
        this.statusIcon = statusIcon;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float outlineWidth = 3;
        float statusIconSize = 25f;
        float originX = getWidth()/2;
        float originY = getHeight()/2;

        // The outer rectangle acts as the outline: white when the button can be selected, grey
        // when it cannot.
        batch.setColor(isSelectable ? Color.WHITE : Color.GRAY);
        batch.draw(BulletTrain.square, getX(), getY(), originX, originY, getWidth(), getHeight(), 1, 1, getRotation());

        // Selected wins over hovered. The inner fill is the same inset-by-3 rectangle that
        // BoxActor uses.
        if(isSelected) batch.setColor(Color.LIGHT_GRAY);
        else if(isHovered) batch.setColor(Color.GRAY);
        else batch.setColor(Color.BLACK);
        batch.draw(BulletTrain.square,
                getX()+outlineWidth,
                getY()+outlineWidth,
                originX,
                originY,
                getWidth()-2*outlineWidth,
                getHeight()-2*outlineWidth,
                1,
                1,
                getRotation()
        );
        batch.setColor(Color.WHITE);


        font.setColor(isSelectable ? Color.WHITE : Color.GRAY);
        // Target width 0 with align 1 (Align.center) centres the text on x. Adding a quarter of
        // the line height puts the text near the vertical middle.
        font.draw(batch, text, getX()+originX, getY()+originY + font.getLineHeight()/4, 0, 1, false);
        font.setColor(Color.WHITE);
        // With statusIconSize 25, the icon sits about 16.7 px left of the right edge and about 3.6
        // px below the bottom, so it overlaps the corner. It turns about its own centre.
        if(statusIcon != null) batch.draw(
                statusIcon,
                getX() + getWidth() - statusIconSize/1.5f,
                getY() - statusIconSize/7,
                statusIconSize/2,
                statusIconSize/2,
                statusIconSize,
                statusIconSize,
                1,
                1,
                getRotation()
        );
    }
}
