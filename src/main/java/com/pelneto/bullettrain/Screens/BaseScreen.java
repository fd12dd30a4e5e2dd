/*
 * Base for screens that share one window-sizing policy. The constructor stores the game and then
 * calls the subclass's defineViewport, which runs before the subclass's own field initializers. In
 * windowed mode, resize forces the window to a fixed aspect ratio with a minimum size and records
 * that size, so switchFullScreenMode can restore it when leaving fullscreen.
 */
package com.pelneto.bullettrain.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.pelneto.bullettrain.BulletTrain;

public abstract class BaseScreen implements Screen {

    protected Viewport viewport;
    protected BulletTrain game;
    /**
     * Static, so these hold the last windowed size for every screen; both stay 0 until resize has
     * run once in windowed mode.
     */
    static int WINDOW_WIDTH;
    static int WINDOW_HEIGHT;

    public BaseScreen(BulletTrain game) {
        this.game = game;
        defineViewport();
    }

    public abstract void defineViewport() ;

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);

        if (!Gdx.graphics.isFullscreen()) {
            // Constrain aspect ratio
            float aspectRatio = 0.8590604f;
            int newWidth;
            int newHeight;
            // Fit the largest box of the ratio inside the request. For example, 800x600 gives 600
            // * 0.8590604 ≈ 515.4, and 800 is not below that, so the window becomes 515x600.
            if (width < height * aspectRatio) {
                newWidth = width;
                newHeight = Math.round(width / aspectRatio);
            } else {
                newHeight = height;
                newWidth = Math.round(height * aspectRatio);
            }

            // The floors are 400 wide and (int)(400 / 0.8590604) = 465 high.
            int min_width = 400;
            newWidth = Math.max(newWidth, min_width);
            newHeight = Math.max(newHeight, (int) (min_width / aspectRatio));

            WINDOW_WIDTH = newWidth;
            WINDOW_HEIGHT = newHeight;

            Gdx.graphics.setWindowedMode(newWidth, newHeight);
        }
    }

    protected void switchFullScreenMode() {
        if (Gdx.graphics.isFullscreen()) {
            Gdx.graphics.setWindowedMode(WINDOW_WIDTH, WINDOW_HEIGHT);
        } else {
            Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
        }
    }
}
