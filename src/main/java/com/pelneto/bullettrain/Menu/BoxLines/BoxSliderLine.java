/*
 * A menu option showing a 0–100 percent slider stored under the preference key "currentBT", which
 * defaults to 80. Left and right step it by 5 and a click jumps to the nearest step. Every change
 * is written and flushed to the preferences at once, so the value persists without a separate
 * save.
 */
package com.pelneto.bullettrain.Menu.BoxLines;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.Menu.OptionActor;

public class BoxSliderLine extends OptionActor {
    private final Preferences menuPrefs;
    private final BitmapFont font;
    private final Texture gimmickIcon;
    private int percent;

    public BoxSliderLine(Preferences menuPrefs) {
        this.menuPrefs = menuPrefs;
        if (!menuPrefs.contains("currentBT")) {
            menuPrefs.putInteger("currentBT", 80);
        }
        this.percent = menuPrefs.getInteger("currentBT");
        this.font = new BitmapFont();
        font.getData().setScale(1.25f);
        gimmickIcon = new Texture(Gdx.files.internal("gimmick.png"));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The background alpha follows the inherited selection state: 0.2 when selected, 0.1 when
        // hovered, otherwise invisible.
        if (isSelected) {
            batch.setColor(1f, 1f, 1f, 0.2f);
        }
        else if (isHovered) batch.setColor(1f, 1f, 1f, 0.1f);
        else batch.setColor(1f, 1f, 1f, 0f);
        batch.draw(BulletTrain.square, getX(), getY(), getWidth(), getHeight());
        batch.setColor(1f, 1f, 1f, 0.1f);
        batch.draw(BulletTrain.square, getX()+25f, getY()+getHeight()/2-3f, 300f, 3f);
        // Green and blue rise with the percent, so the filled part of the 300-wide track is tinted
        // red at 0 (0.25) and reaches full white at 75.
        batch.setColor(1f, 0.25f+percent/100f, 0.25f+percent/100f, 1f);
        batch.draw(BulletTrain.square, getX()+25f, getY()+getHeight()/2-3f, 300f*(percent/100f), 3f);
        // The icon rides the end of the filled bar.
        batch.draw(gimmickIcon, getX()+25f + 300f*(percent/100f), getY(), getHeight(), getHeight());
        font.draw(batch, percent+"%", getX()+getWidth()-20f, getY()+getHeight()/1.5f, 0f, Align.center, false);
    }

    @Override
    public boolean onLeft() {
        if (percent - 5 >= 0) setPercent(percent - 5);
        return true;
    }

    @Override
    public boolean onRight() {
        if (percent + 5 <= 100) setPercent(percent + 5);
        return true;
    }

    @Override
    public boolean onClick(float x, float y) {
        // Each 15 units of x past 35 is one 5% step, clamped to 0..100; for example, x 185 gives
        // round(150/15)*5 = 50.
        setPercent(Math.min(100, Math.max(0, Math.round((x-35f)/15f)*5)));
        return true;
    }
    
    private void setPercent(int percent) {
        this.percent = percent;
        menuPrefs.putInteger("currentBT", percent);
        menuPrefs.flush();
    }
    
    public int getPercent() {
        return this.percent;
    }
}
