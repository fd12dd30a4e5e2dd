/*
 * Runs one stage of the shooter. The constructor splits the pattern path into a save-file name, a
 * stage number and a key into stage_data.json. show builds the ShmupStage, the player and a
 * TDInterpreter fed the pattern bytes, and installs a listener that mirrors key and touch state
 * into the player. Each render frame advances either the game stage or the pause menu, counts down
 * respawn and boss death, and draws. The pause menu takes over input while open, and clearing a
 * stage writes a best score and unlocks the next stage.
 */
package com.pelneto.bullettrain.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.ECL.ECLParser;
import com.pelneto.bullettrain.Enemy.Bullet;
import com.pelneto.bullettrain.Enemy.TDInterpreter;
import com.pelneto.bullettrain.Menu.ButtonOption;
import com.pelneto.bullettrain.Menu.OptionsStage;
import com.pelneto.bullettrain.Player.Player;
import com.pelneto.bullettrain.Player.Shot;
import com.pelneto.bullettrain.Player.TD.Marisa;
import com.pelneto.bullettrain.Player.TD.Reimu;
import com.pelneto.bullettrain.Player.TD.Sanae;
import com.pelneto.bullettrain.Player.TD.Youmu;
import com.pelneto.bullettrain.Util.ShmupStage;

import java.util.ArrayList;

public class GameScreen extends BaseScreen {

    /**
     * The x range runs from -192 to 192, so x = 0 is the horizontal middle and the camera is
     * centered at (0, 224).
     */
    public static final Rectangle worldBounds = new Rectangle(-192, 0, 384, 448);
    public static final float WORLD_WIDTH = worldBounds.getWidth(), WORLD_HEIGHT = worldBounds.getHeight();

    private OrthographicCamera camera;

    private TextureAtlas generalAtlas;
    private final ArrayList<ParticleEffect> particleEffects = new ArrayList<>();
    //Keyboard variables
    private boolean absRight = false;
    private boolean absLeft = false;
    private boolean absUp = false;
    private boolean absDown = false;
    private boolean absShift = false;
    private boolean absCtrl = false;
    private boolean absZ = false;
    private final int shotType;
    private Player player;
    private boolean respawning;
    private float respawnTimer;
    /**
     * Seconds counted only while a boss interpreter exists and the menu is closed; killBoss passes
     * the total to addClearScore.
     */
    private float totalRealTime;
    /**
     * Counted in frames, not seconds: killBoss sets it and render decrements it.
     */
    private int bossDeathTimer;
    private float bossDeathX;
    private float bossDeathY;
    /**
     * Static and set by initializeGameStage; killBoss sets it to null, which also stops
     * totalRealTime.
     */
    public static TDInterpreter curInterpreter;
    private final String eclFileName;
    /**
     * Static, so it is shared by every GameScreen; only freeze() sets it in this class.
     */
    private static boolean freeze = false;
    private static int errCount = 0;
    private final int startBulletTimePercent;
    private final JsonValue stageData;
    private final Preferences stageSavefile;
    private final String stageFolder;
    private final int stageNumber;
    private ShmupStage gameStage;
    private OptionsStage pauseStage;
    private BitmapFont pauseFont;
    private boolean inPauseMenu;


    public GameScreen(final BulletTrain game, String eclFileName, int shotType, int startBulletTimePercent) {
        super(game);

        this.eclFileName = eclFileName;
        this.shotType = shotType;
        this.startBulletTimePercent = startBulletTimePercent;
        totalRealTime = 0;

        // For example, "Foo/3-b.ecl" gives folder "Foo", stage number 3 and stage_data key
        // "b.ecl". A path with no slash throws an index error, and a non-numeric part before the
        // dash throws NumberFormatException.
        String[] slashParts = eclFileName.split("/");
        String[] dashParts = slashParts[1].split("-");
        stageNumber = Integer.parseInt(dashParts[0]);
        stageFolder = slashParts[0];
        // The preferences named after the folder hold per-stage keys such as "<n>-pb-score",
        // "<n>-filename" and "<n>-unlocked".
        stageSavefile = Gdx.app.getPreferences(stageFolder);
        stageData = new JsonReader().parse(Gdx.files.internal("Patterns/" + stageFolder + "/stage_data.json")).get(dashParts[1]);

    }

    public void show () {
        // The atlas is loaded first because the bomb and death effects load from it. The game
        // stage must exist before it becomes the input processor. updateInputs runs after the
        // player exists so that keys held over from the last screen take effect.
        generalAtlas = new TextureAtlas("general.atlas");
        initializeGameStage();
        Gdx.input.setInputProcessor(gameStage);
        Gdx.graphics.setVSync(true);
        updateInputs();
        tap = new Sprite(new Texture("tap.png"));
        tap.setAlpha(0.25f);
    }

    @Override
    public void defineViewport() {
        // Create the camera
        camera = new OrthographicCamera();
        // FitViewport keeps the 384x448 world at its ratio and letterboxes the rest.
        viewport = new FitViewport(WORLD_WIDTH, WORLD_HEIGHT, camera);
        viewport.apply();
        // Set the camera to center.
        camera.position.set(0, WORLD_HEIGHT / 2, 0);
    }

    private void initializeGameStage(){
        // (int)(Math.random() * 6 + 1) yields 1 to 6, picking one of six background files. A
        // missing duration falls back to 200, and a missing best score reads as 0.
        gameStage = new ShmupStage(
                viewport,
                new Texture("TD/st0" + (int)(Math.random() * 6 + 1) + ".png"),
                stageData.getFloat("duration", 200f),
                startBulletTimePercent,
                stageSavefile.getInteger(stageNumber + "-pb-score")
        );

        player = getCharacter(shotType);
        gameStage.addActor(player);

        // Read in ECL file
        byte[] curECL = Gdx.files.internal("Patterns/" + eclFileName).readBytes();

        // Input the ECL event stream to create the interpreter
        curInterpreter = new TDInterpreter(new ECLParser(curECL), "main", this, 0, 323f);
        // The difficulty is fixed at 1 for every stage.
        curInterpreter.setDiff(1);
        gameStage.addActor(curInterpreter);

        gameStage.addListener(new InputListener() {
            @Override
            public boolean keyTyped(InputEvent event, char character) {
                // In debug only, '+' and '-' change the player's power in steps of 0.5.
                switch (character) {
                    case '+' -> {
                        if (BulletTrain.debug)
                            player.setPower(player.getPower() + 0.5f);
                    }
                    case '-' -> {
                        if (BulletTrain.debug)
                            player.setPower(player.getPower() - 0.5f);
                    }
                }
                // Returning true marks every typed key as handled.
                return true;
            }

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                switch (keycode) {
                    case Input.Keys.UP -> absUp = true;
                    case Input.Keys.DOWN -> absDown = true;
                    case Input.Keys.RIGHT -> absRight = true;
                    case Input.Keys.LEFT -> absLeft = true;

                    case Input.Keys.SHIFT_LEFT, Input.Keys.SHIFT_RIGHT -> absShift = true;
                    // UNKNOWN is treated like Ctrl for the spin flag here, in keyUp and in
                    // updateInputs.
                    case Input.Keys.CONTROL_LEFT, Input.Keys.CONTROL_RIGHT, Input.Keys.UNKNOWN -> absCtrl = true;

                    case Input.Keys.Z -> absZ = true;

                    case Input.Keys.C -> {
                        if (BulletTrain.debug)
                            openPauseMenu(Cause.CLEAR);
                    }
                    case Input.Keys.G -> {
                        if (BulletTrain.debug)
                            openPauseMenu(Cause.GAME_OVER);
                    }
                    case Input.Keys.ESCAPE -> openPauseMenu(Cause.ESCAPE);
                    case Input.Keys.F, Input.Keys.F11 -> switchFullScreenMode();
                    case Input.Keys.X -> {
                        // A bomb is allowed only below 100 percent bullet time with a live player.
                        // It cancels bullets within 150 units, plays the bomb effect, adds 25
                        // percent and restarts the player's state time. From 80 percent, one bomb
                        // reaches 105 percent and blocks further bombs.
                        if (gameStage.getBulletTimePercent() < 100 && player.alive) {
                            gameStage.radialCancelAroundPlayer(player, 150);
                            ParticleEffect bomb = new ParticleEffect();
                            bomb.load(Gdx.files.internal("bomb.p"), getGeneralAtlas());
                            bomb.setPosition(player.getCenterX(), player.getCenterY());
                            queueParticleEffect(bomb);
                            gameStage.setBulletTimePercent(gameStage.getBulletTimePercent() + 25);
                            player.stateTime = 0;
                        }
                    }
                }
                // Any key press leaves touch mode. This runs after the switch, so the direction
                // flags already include this key.
                if (tapping) {
                    tapping = false;
                    if (player != null)
                        player.clearTapping(absUp, absDown, absLeft, absRight);
                }
                if (player != null) player.inputProcessing(keycode, true);
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                switch (keycode) {
                    case Input.Keys.UP -> absUp = false;
                    case Input.Keys.DOWN -> absDown = false;
                    case Input.Keys.RIGHT -> absRight = false;
                    case Input.Keys.LEFT -> absLeft = false;

                    case Input.Keys.SHIFT_LEFT, Input.Keys.SHIFT_RIGHT -> absShift = false;
                    case Input.Keys.CONTROL_LEFT, Input.Keys.CONTROL_RIGHT, Input.Keys.UNKNOWN -> absCtrl = false;

                    case Input.Keys.Z -> absZ = false;
                }
                if (tapping) {
                    tapping = false;
                    if (player != null)
                        player.clearTapping(absUp, absDown, absLeft, absRight);
                }
                if (player != null) player.inputProcessing(keycode, false);
                return true;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first contact calls setTapping. The tap sprite is centered on the event
                // position so that getTapX and getTapY return it.
                if (!tapping) {
                    tapping = true;
                    if (player != null) player.setTapping();
                }
                touchPosition.set(x, y);
                tap.setPosition(touchPosition.x - tap.getWidth() / 2, touchPosition.y - tap.getHeight() / 2);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Lifting the touch hands movement back to whatever direction keys are currently
                // held.
                if (tapping) {
                    tapping = false;
                    if (player != null) player.clearTapping(absUp, absDown, absLeft, absRight);
                }
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!tapping) {
                    tapping = true;
                    if (player != null) player.setTapping();
                }
                touchPosition.set(x, y);
                tap.setPosition(touchPosition.x - tap.getWidth() / 2, touchPosition.y - tap.getHeight() / 2);
            }

            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
                return true;
            }
        });
    }

    private void initializePauseMenu(Cause cause) {
        // The previous menu and its caption font are disposed because a new stage is built on
        // every opening.
        if (pauseStage != null) {
            pauseStage.dispose();
            pauseFont.dispose();
        }

        // This viewport has the same world size, so the overlay lines up with the game area.
        pauseStage = new OptionsStage(new FitViewport(WORLD_WIDTH, WORLD_HEIGHT));

        // Only a player-requested pause can be dismissed with Escape. On game over or clear,
        // Escape just moves the selection to the first option.
        if (cause == Cause.ESCAPE) {
            pauseStage.setOnEscape(this::closePauseMenu);
        } else {
            pauseStage.setOnEscape(() -> pauseStage.switchSelection(pauseStage.getOptions().get(0)));
        }

        pauseStage.setOnFullKeys(this::switchFullScreenMode);

        // R restarts with the same arguments; setScreen calls hide on this screen, which disposes
        // it.
        pauseStage.setOnR(() -> game.setScreen(new GameScreen(
                game,
                eclFileName,
                shotType,
                startBulletTimePercent
        )));

        Image blackScreen = new Image(BulletTrain.square);
        blackScreen.setSize(gameStage.getWidth(), gameStage.getHeight());
        blackScreen.setColor(0, 0, 0, 0.75f);
        pauseStage.addActor(blackScreen);

        // Indexed by Cause.ordinal(), so this order must match ESCAPE, GAME_OVER, CLEAR.
        String[] causes = {"Game Paused", "Game Over", "Congratulations!\nSimulation Cleared!"};
        pauseFont = new BitmapFont();
        Label causeText = new Label(causes[cause.ordinal()], new Label.LabelStyle(pauseFont, Color.WHITE));
        causeText.setScale(1.5f);
        causeText.setPosition(GameScreen.WORLD_WIDTH / 2 - causeText.getWidth() / 2, 348);
        causeText.setAlignment(Align.center);
        pauseStage.addActor(causeText);

        float buttonWidth = 125;
        float buttonHeight = 50;
        float buttonFontSize = 0.9f;
        // 224 - 25 = 199, so the optional top button sits at 249, Restart at 199 and Return at
        // 149.
        float buttonCenterY = GameScreen.WORLD_HEIGHT / 2 - buttonHeight / 2;

        // The values passed for Restart and Return depend on whether a top button was added: with
        // one they are 0 and 1, without one -1 and 0.
        int firstId = 0;
        if (cause == Cause.ESCAPE) {
            ButtonOption continueButton = new ButtonOption("Continue", buttonFontSize);
            continueButton.setOnConfirm(this::closePauseMenu);
            continueButton.setSize(buttonWidth, buttonHeight);
            continueButton.setPosition(GameScreen.WORLD_WIDTH / 2 - buttonWidth / 2, buttonCenterY + buttonHeight);
            pauseStage.addOption(continueButton, -1, -1, -1, -1);
        } else if (cause == Cause.CLEAR && !stageSavefile.getString((stageNumber + 1) + "-filename").isEmpty()) {
            ButtonOption nextStageButton = new ButtonOption("Next Simulation", buttonFontSize);
            nextStageButton.setOnConfirm(() -> game.setScreen(new GameScreen(
                    game,
                    stageFolder + "/" + stageSavefile.getString((stageNumber + 1) + "-filename"),
                    shotType,
                    startBulletTimePercent
            )));
            nextStageButton.setSize(buttonWidth, buttonHeight);
            nextStageButton.setPosition(GameScreen.WORLD_WIDTH / 2 - buttonWidth / 2, buttonCenterY + buttonHeight);
            pauseStage.addOption(nextStageButton, -1, -1, -1, -1);
        } else {
            firstId = -1;
        }

        ButtonOption restartButton = new ButtonOption("Restart Simulation", buttonFontSize);
        restartButton.setOnConfirm(() -> game.setScreen(new GameScreen(
                game,
                eclFileName,
                shotType,
                startBulletTimePercent
        )));
        restartButton.setSize(buttonWidth, buttonHeight);
        restartButton.setPosition(GameScreen.WORLD_WIDTH / 2 - buttonWidth / 2, buttonCenterY);
        pauseStage.addOption(restartButton, firstId, -1, -1, -1);

        ButtonOption returnButton = new ButtonOption("Return to Menu", buttonFontSize);
        returnButton.setOnConfirm(() -> game.setScreen(new MenuScreen(game)));
        returnButton.setSize(buttonWidth, buttonHeight);
        returnButton.setPosition(GameScreen.WORLD_WIDTH / 2 - buttonWidth / 2, buttonCenterY - buttonHeight);
        pauseStage.addOption(returnButton, firstId + 1, -1, -1, -1);
    }

    /**
     * The order matters for the caption array in initializePauseMenu.
     */
    private enum Cause {
        ESCAPE, GAME_OVER, CLEAR
    }

    private Player getCharacter(int character) {
        // An index outside Shot.values() throws. Any Shot other than the four listed draws a
        // random index from 1 to 4 and tries again.
        return switch (Shot.values()[character]) {
            case REIMU -> new Reimu(this, absRight, absLeft, absUp, absDown, absShift, absZ, absCtrl);
            case MARISA -> new Marisa(this, absRight, absLeft, absUp, absDown, absShift, absZ, absCtrl);
            case SANAE -> new Sanae(this, absRight, absLeft, absUp, absDown, absShift, absZ, absCtrl);
            case YOUMU -> new Youmu(this, absRight, absLeft, absUp, absDown, absShift, absZ, absCtrl);
            default -> getCharacter((int) (Math.random() * 4) + 1);
        };
    }

    //Touch screen movement

    public Vector2 touchPosition = new Vector2();
    /**
     * The semi-transparent marker for the current touch point. Its texture is freed in dispose.
     */
    private Sprite tap;
    private boolean tapping; //Boolean controlling touching and dragging screen

    //Draws movement
    public void updateTap() {
        // Raw screen coordinates have their origin at the top left; unproject turns them into
        // world coordinates before centering the marker.
        touchPosition.set(Gdx.input.getX(), Gdx.input.getY());
        touchPosition.set(viewport.unproject(touchPosition));
        tap.setPosition(touchPosition.x - tap.getWidth() / 2, touchPosition.y - tap.getHeight() / 2);
    }

    // Controls rendering to the screen.  parameter delta is seconds since last frame.
    public void render(float delta) {
        viewport.apply();

        // Once frozen, nothing acts or draws again, so the last frame stays on screen.
        if (freeze)
            return;

        // killBoss sets 132, and a death effect spawns on each frame while the timer is 32 or
        // more, which gives 101 effects. The clear menu opens when the timer reaches 0, 132
        // unpaused frames later.
        if (bossDeathTimer > 0 && !inPauseMenu) {
            if (bossDeathTimer >= 32) {
                ParticleEffect death = new ParticleEffect();
                death.load(Gdx.files.internal("death.p"), getGeneralAtlas());
                death.setPosition(bossDeathX, bossDeathY);
                queueParticleEffect(death);
            }

            bossDeathTimer--;
            if (bossDeathTimer == 0)
                openPauseMenu(Cause.CLEAR);
        }

        if (!inPauseMenu) {
            // The replacement appears once at least 1 second of deltas has built up. Every Bullet
            // is pointed at the new player, since each one holds the player it targets.
            if (respawning) {
                if (respawnTimer >= 1) {
                    respawnTimer = 0;
                    respawning = false;
                    player = getCharacter(shotType);
                    gameStage.addActor(player);
                    // The backing items array can hold null slots past its size, and instanceof is
                    // false for those.
                    for (Actor actor : gameStage.getActors().items) {
                        if (actor instanceof Bullet) {
                            ((Bullet) actor).updatePlayer(player);
                        }
                    }
                } else
                    respawnTimer += delta;
            }

            // A failure while acting freezes the game instead of ending the app; this frame still
            // draws.
            try {
                gameStage.act(delta, player);
            } catch (Exception e) {
                e.printStackTrace();
                freeze("Processing error: " + e.getClass().getName());
                Gdx.app.log("ACT STAGE CRASH", "\n" + e);
            }
        } else {
            // While paused, the game stage does not act but is still drawn below the menu.
            pauseStage.act(delta);
        }

        try {
            gameStage.draw(player, tapping, tap, particleEffects, totalRealTime, inPauseMenu);
            // The menu is drawn last, so it covers the dimmed game.
            if (inPauseMenu) pauseStage.draw();
        } catch (Exception e) {
            freeze("Rendering error: " + e.getClass().getName());
            Gdx.app.error("RENDER STAGE CRASH", e.getMessage(), e);
        }

        if (curInterpreter != null && !inPauseMenu) totalRealTime += delta;
    }

    /**
     * Rebuilds the key flags from the real keyboard, since key-up events can be lost while the
     * menu owns input or the window is resized or paused. tapping takes the value that
     * clearTapping returns.
     */
    private void updateInputs() {
        absUp = Gdx.input.isKeyPressed(Input.Keys.UP);
        absDown = Gdx.input.isKeyPressed(Input.Keys.DOWN);
        absRight = Gdx.input.isKeyPressed(Input.Keys.RIGHT);
        absLeft = Gdx.input.isKeyPressed(Input.Keys.LEFT);
        absShift = Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT);
        absCtrl = Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT) || Gdx.input.isKeyPressed(Input.Keys.UNKNOWN);
        absZ = Gdx.input.isKeyPressed(Input.Keys.Z);

        if (player != null) {
            player.setUp(absUp);
            player.setDown(absDown);
            player.setRight(absRight);
            player.setLeft(absLeft);

            player.focus = absShift;
            player.spin = absCtrl;
            player.shooting = absZ;

            tapping = player.clearTapping(absUp, absDown, absLeft, absRight);
        }
    }

    /**
     * The effect starts at once; the list is handed to gameStage.draw every frame.
     */
    public void queueParticleEffect(ParticleEffect effect) {
        particleEffects.add(effect);
        effect.start();
    }

    public void freeze(String string) {
        BulletTrain.log(string + "; freezing game.", 2);
        freeze = true;
    }

    /**
     * Static so other classes can report errors; after a freeze these reports are dropped, and
     * each one logged gets the next running number.
     */
    public static void out(String string) {
        if (freeze)
            return;

        errCount++;
        BulletTrain.log(string + " (error #" + errCount + ")");
    }

    public void respawn() {
        // Each death costs 25 percent of bullet time, the same as a bomb.
        gameStage.setBulletTimePercent(gameStage.getBulletTimePercent() + 25);
        // A touch-up for pointer 0 ends any drag that is in progress, so the listener's touchUp
        // leaves tapping mode.
        gameStage.touchUp(0, 0, 0, 0);
        respawning = true;
        respawnTimer = 0;
    }

    /**
     * The position is read before the interpreter is removed and set to null. Setting it to null
     * also freezes totalRealTime at the value passed to addClearScore.
     */
    public void killBoss() {
        bossDeathTimer = 132;
        bossDeathX = curInterpreter.getX();
        bossDeathY = curInterpreter.getY();
        curInterpreter.remove();
        curInterpreter = null;
        gameStage.clearEnemyBullets();
        gameStage.addClearScore(totalRealTime);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The camera is put back at the world center after the viewport update.
        camera.position.set(0, WORLD_HEIGHT / 2, 0);
        updateInputs();
    }

    @Override
    public void pause() {
        updateInputs();
    }

    @Override
    public void resume() {
        updateInputs();
    }

    /**
     * setScreen calls hide on the screen being left, so a GameScreen is disposed once it is left
     * and cannot be shown again.
     */
    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        gameStage.dispose();
        generalAtlas.dispose();
        tap.getTexture().dispose();
        // The pause stage and font exist only if the menu has been opened at least once.
        if (pauseStage != null) {
            pauseStage.dispose();
            pauseFont.dispose();
        }
    }

    private void openPauseMenu(Cause cause) {
        // This is set before the menu is built, so the very next render stops acting the game
        // stage.
        inPauseMenu = true;
        initializePauseMenu(cause);
        Gdx.input.setInputProcessor(pauseStage);

        if (cause == Cause.CLEAR) {
            // The best score is replaced only when the new one is strictly higher. The next stage
            // is unlocked on every clear, and flush writes both changes.
            if (gameStage.getScore() > gameStage.getHighScore()) {
                stageSavefile.putInteger(stageNumber + "-pb-score", gameStage.getScore());
                stageSavefile.putInteger(stageNumber + "-pb-shot", shotType);
                stageSavefile.putInteger(stageNumber + "-pb-start-bt", startBulletTimePercent);
            }
            stageSavefile.putBoolean((stageNumber + 1) + "-unlocked", true);
            stageSavefile.flush();
        }
    }

    private void closePauseMenu() {
        // The old pause stage is kept until the next opening or dispose. The input flags are
        // resynced because keys may have changed while the menu had focus.
        Gdx.input.setInputProcessor(gameStage);
        inPauseMenu = false;
        updateInputs();
    }

    public float getTapX() {
        // The sprite's center is the last touch point in world coordinates.
        return tap.getX() + tap.getWidth() / 2;
    }

    public float getTapY() {
        return tap.getY() + tap.getHeight() / 2;
    }

    public TextureAtlas getGeneralAtlas() {
        return generalAtlas;
    }

    public Stage getGameStage() {
        return gameStage;
    }

    public Player getClientPlayer() {
        return player;
    }
}
