/*
 * Lays shot options out in one row whose height is pinned at 60, spacing them evenly across the
 * width.
 */
package com.pelneto.bullettrain.Menu.BoxLines;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.pelneto.bullettrain.Menu.ShotOption;

public class BoxShotSelectorLine extends Group {
    public BoxShotSelectorLine(ShotOption[] shotOptions) {
        for (ShotOption shot : shotOptions) {
            this.addActor(shot);
            shot.setY(getY() + 5);
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, 60);
        for (int i = 0; i < getChildren().size; i++) {
            // Child i sits at half its own width plus i equal slots; with width 300 and three
            // 40-wide options this gives x 20, 120 and 220.
            getChild(i).setX(getChild(i).getWidth()/2f+i*(getWidth()/getChildren().size));
        }
    }
}
