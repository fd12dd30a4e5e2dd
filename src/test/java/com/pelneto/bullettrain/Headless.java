package com.pelneto.bullettrain;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.pelneto.bullettrain.desktop.DesktopLauncher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.IntBuffer;
import java.nio.file.Files;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.RETURNS_SMART_NULLS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Runs the game headless on the test thread: libGDX's headless backend with a mock GL, and
 * BulletTrain with the desktop PlatformSpecific as the launcher joins them. Each start gets fresh
 * preferences.
 */
public final class Headless {
    private static InputProcessor processor;

    public static BulletTrain start() {
        try {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.preferencesDirectory = Files.createTempDirectory("bullettrain").toString();
            // The loop thread is stopped at once; frames are stepped by the tests themselves.
            new HeadlessApplication(new ApplicationAdapter() {}, config).exit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        GL20 gl = mock(GL20.class, RETURNS_SMART_NULLS);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = Gdx.gl20 = gl;
        Input input = mock(Input.class);
        doAnswer(call -> processor = call.getArgument(0)).when(input).setInputProcessor(any());
        when(input.getInputProcessor()).thenAnswer(call -> processor);
        Gdx.input = input;

        BulletTrain game = new BulletTrain(new DesktopLauncher());
        game.create();
        // The interpreter logs every instruction; tests keep errors only.
        Gdx.app.setLogLevel(Application.LOG_ERROR);
        return game;
    }

    public static InputProcessor input() {
        return processor;
    }

    /** Presses and releases a key. */
    public static void key(int keycode) {
        processor.keyDown(keycode);
        processor.keyUp(keycode);
    }

    /** Renders n frames of 1/60 s, running what was posted to the next frame. */
    public static void frames(BulletTrain game, int n) {
        for (int i = 0; i < n; i++) {
            game.getScreen().render(1 / 60f);
            ((HeadlessApplication) Gdx.app).executeRunnables();
        }
    }
}
