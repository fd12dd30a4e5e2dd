/*
 * Plays a frame animation through a Sprite. The base sprite holds the position, rotation, scale,
 * color and flip, and a libGDX Animation of per-frame sprites picks the image. Callers advance
 * time with act(delta) and then call draw(batch), which copies the base sprite's transform onto
 * the current frame. Calling rebind swaps in new frames and restarts the clock.
 */
package com.pelneto.bullettrain.Util;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public class AnimatedSprite extends Sprite {

	private Animation<Sprite> animation;
	/**
	 * Seconds added up by act since the last init; the animation picks its key frame from this
	 * value.
	 */
	private float stateTime;
	
	public AnimatedSprite(AnimatedSpriteData animatedSpriteData){
		this.init(animatedSpriteData.getFrameDuration(), animatedSpriteData.getFrames(), animatedSpriteData.getPlayMode(), animatedSpriteData.getFlip());
	}
	
	public AnimatedSprite(float frameDuration, Array<TextureAtlas.AtlasRegion> frames, Animation.PlayMode playMode){
		this.init(frameDuration, frames, playMode, false);
	}
	
	public void rebind(AnimatedSpriteData animatedSpriteData){
		this.init(animatedSpriteData.getFrameDuration(), animatedSpriteData.getFrames(), animatedSpriteData.getPlayMode(), animatedSpriteData.getFlip());
	}
	
	public void rebind(float frameDuration, Array<TextureAtlas.AtlasRegion> frames, Animation.PlayMode playMode){
		this.init(frameDuration, frames, playMode, false);
	}
	
	/**
	 * Needs at least one frame, because the first frame sets the base region, size and centered
	 * origin; flip mirrors vertically only.
	 */
	private void init(float frameDuration, Array<TextureAtlas.AtlasRegion> frames, Animation.PlayMode playMode, boolean flip){
		setRegion(frames.get(0));
		setSize(getRegionWidth(), getRegionHeight());
		setOrigin((float)getRegionWidth()/2, (float)getRegionHeight()/2);
		setFlip(false, flip);
		
        Array<Sprite> sprites = new Array<Sprite>();
        
        for (TextureAtlas.AtlasRegion frame : frames) {
			sprites.add(new Sprite(frame));
		}
        
		this.animation = new Animation<Sprite>(frameDuration, sprites, playMode);
		// Resetting to zero makes a rebind start the new animation from its first frame.
		this.stateTime = 0.0f;
	}
	
	public void act(float delta){
		this.stateTime+=delta;
	}
	
	@Override
	public void draw(Batch batch){
		// Looping modes never finish, so only NORMAL or REVERSED animations stop drawing, once the
		// time reaches frameDuration times the frame count; for example, 4 frames at 0.1 s
		// disappear from 0.4 s.
		if(this.animation.getPlayMode() == Animation.PlayMode.LOOP || !isOver()){
			final Sprite currentFrame = this.animation.getKeyFrame(stateTime);
			
			currentFrame.setFlip(isFlipX(), isFlipY());
			currentFrame.setX(getX());
			currentFrame.setY(getY());
			currentFrame.setRotation(getRotation());
			// Only the X scale is copied, and it is applied to both axes.
			currentFrame.setScale(getScaleX());
			currentFrame.setAlpha(getColor().a);
			currentFrame.setColor(getColor());
			

			currentFrame.draw(batch);
		}
	}
	
	/**
	 * Only PlayMode.NORMAL and PlayMode.REVERSED play once; the looping modes never count as over.
	 */
	public boolean isOver(){
		return ((this.animation.getPlayMode() == Animation.PlayMode.NORMAL || this.animation.getPlayMode() == Animation.PlayMode.REVERSED) && this.animation.isAnimationFinished(stateTime));
	}
	
	public float getStateTime(){
		return this.stateTime;
	}
}
