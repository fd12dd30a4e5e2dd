/*
 * Bundles the arguments for building or rebinding an AnimatedSprite, with an optional vertical
 * flip set through the chainable setFlip.
 */
package com.pelneto.bullettrain.Util;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class AnimatedSpriteData {
	private final float frameDuration;
	private final  Array<TextureAtlas.AtlasRegion> frames;
	private final Animation.PlayMode playMode;
	private boolean flip = false;
	
	public AnimatedSpriteData(float frameDuration, Array<TextureAtlas.AtlasRegion> frames, Animation.PlayMode playMode){
		this.frameDuration = frameDuration;
		// The frames array is kept by reference, so later changes to it affect sprites built from
		// it afterwards.
		this.frames = frames;
		this.playMode = playMode;
	}
	
	public AnimatedSpriteData(float frameDuration, Array<TextureAtlas.AtlasRegion> frames){
		this.frameDuration = frameDuration;
		this.frames = frames;
		// Without a play mode, the animation plays once and then counts as over.
		this.playMode = Animation.PlayMode.NORMAL;
	}
	
	public AnimatedSpriteData setFlip(final boolean flip){
		this.flip = flip;
		return this;
	}

	public float getFrameDuration() {
		return frameDuration;
	}

	public Array<TextureAtlas.AtlasRegion> getFrames() {
		return frames;
	}

	public Animation.PlayMode getPlayMode() {
		return playMode;
	}

	public boolean getFlip() {
		return flip;
	}
}
