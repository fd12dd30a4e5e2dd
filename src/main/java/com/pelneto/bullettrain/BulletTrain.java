/*
 * Sets up the game's shared resources and shows the menu screen first. It also gives static
 * helpers for logging, number formatting and exiting. The platform object handed to the
 * constructor is kept in a static field, and format, exit and create all call through it, so an
 * instance must be built before these helpers are used.
 */
package com.pelneto.bullettrain;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelneto.bullettrain.Screens.MenuScreen;
import com.pelneto.bullettrain.Util.PlatformSpecific;

public class BulletTrain extends Game {
	public BulletTrain(PlatformSpecific platformSpecific) {
		// Kept statically so the static helpers can reach it, which means the last instance built
		// decides which platform is used.
		BulletTrain.platformSpecific = platformSpecific;
	}

	public static boolean debug = true;
	public static BitmapFont debugFont;
	/**
	 * A plain texture region that the menu actors draw at any size and tint through the batch
	 * colour to get solid rectangles.
	 */
	public static TextureRegion square;

	// messages at or above this level are also printed to stdout
	private static final int LOG_LEVEL = 1;

	private static PlatformSpecific platformSpecific;

	@Override
	public void create () {
		// Runs before any asset is loaded or the first screen is set, and only when debug is on.
		if(BulletTrain.debug) platformSpecific.compileECL();

		debugFont = new BitmapFont(Gdx.files.internal("TH-small.fnt"), false);
		square = new TextureRegion(new Texture("square.png"));
		Gdx.app.setLogLevel(Application.LOG_INFO);

		setScreen(new MenuScreen(this));
	}

	public static void log(String str) { log(str, 0); }

	/**
	 * With the default level 0, a message goes only to the libGDX log; a level of 1 or more also
	 * prints it to stdout.
	 */
	public static void log(String str, int level) {
		Gdx.app.log(level+"-LOG:", str);

		if (level >= LOG_LEVEL) System.out.println(str);
	}

	public static String format(String f, Object n) {
		// An Integer ignores the pattern f. Any other value must be a Float, because casting an
		// Object to float unboxes a Float.
		if(n instanceof Integer) return platformSpecific.formatIntDecimals((int) n);
		return platformSpecific.formatFloat(f, (float) n);
	}

	public static void exit() {
		platformSpecific.exit();
	}
}
