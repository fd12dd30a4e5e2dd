/*
 * Defines a character whose ghost familiars trail along the player's recent path and who charges a
 * slash attack while focused and shooting. move records the center each step into two fixed-size
 * queues, and both move and setPower read entries GHOST_DIST apart to set each active ghost's
 * goal. act builds chargeTimer while focus and shooting are held. It releases a fan of slash
 * bullets once either is let go after at least one second. Unfocused shooting fires main bullets
 * from the player and one from each active ghost.
 */
package com.pelneto.bullettrain.Player.TD;

import static java.lang.Math.min;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelneto.bullettrain.Player.Familiar;
import com.pelneto.bullettrain.Player.Player;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.AnimatedSprite;
import com.pelneto.bullettrain.Util.AnimatedSpriteData;
import com.pelneto.bullettrain.Util.FixedQueue;

public class Youmu extends Player {
	private final TextureRegion mainBullet;
	private final AnimatedSpriteData mainBulletDestroy;
	private final int[] mainBulletDamage = {16, 15, 14, 14, 14};
	private final int[] sideBulletDamage = {9, 7, 5, 5};
	private final AnimatedSprite charge;
	private final AnimatedSpriteData slash;
	private float chargeTimer = 0;
	/**
	 * Holds 4*GHOST_DIST+1 entries, enough for index 32, which the fourth ghost reads.
	 */
	private final FixedQueue<Float> positionsX;
	private final FixedQueue<Float> positionsY;
	private static final int GHOST_DIST = 8;
	/**
	 * Slash layout per (int)power: row p holds p+2 entries, matching min(power+2, 6) in act. Each
	 * entry's third value is the forward offset from the center.
	 */
	private final int[][][] focusSHT = {
			{{0,70,32},{8,70,96}},
			{{0,80,32},{8,75,85},{16,70,138}},
			{{0,80,32},{8,70,82},{16,65,132},{24,60,182}},
			{{0,83,32},{8,73,78},{16,65,124},{24,60,170},{32,55,216}},
			{{0,83,32},{8,73,75},{16,68,118},{24,60,161},{32,54,204},{39,50,247}}};

	public Youmu(GameScreen world, boolean sRight, boolean sLeft, boolean sUp, boolean sDown, boolean sFocus, boolean sShooting, boolean sSpin) {
		super(world, "TD/SHT/youmu", sRight, sLeft, sUp, sDown, sFocus, sShooting, sSpin);

		ParticleEffect ghost = new ParticleEffect();
		ghost.load(Gdx.files.internal("TD/SHT/ghost.p"), characterAtlas);
		familiars.add(new Familiar(ghost,1,getCenterX(),getCenterY()));

		// Later ghosts copy the loaded effect instead of loading the file again.
		for (int i = 2; i <= maxPower; ++i)
			familiars.add(new Familiar(new ParticleEffect(ghost), i, getCenterX(), getCenterY()));

		positionsX = new FixedQueue<>(4 * GHOST_DIST + 1);
		positionsY = new FixedQueue<>(4 * GHOST_DIST + 1);

		// Must follow the queue setup, because setPower reads positionsX.
		setPower(power);

		hitRadius = 3.f;

		mainBullet = characterAtlas.findRegion("mainBullet");
		mainBulletDestroy = new AnimatedSpriteData(0.1f, characterAtlas.findRegions("mainBulletDestroy"));
		charge = new AnimatedSprite(0.05f, characterAtlas.findRegions("charge"), Animation.PlayMode.LOOP);
		slash = new AnimatedSpriteData(1/30.0f, characterAtlas.findRegions("slash"));
	}

	@Override
	protected void move(float direction) {
		super.move(direction);

		positionsX.push(getCenterX());
		positionsY.push(getCenterY());

		// Each ghost trails the player along its recorded path
		for (int i = 1; i <= min((int)power, familiars.size()); ++i) {
			// Entries stay null until enough positions have been pushed, so ghosts keep their
			// previous goal at first.
			if (positionsX.get(GHOST_DIST * i) != null)
				familiars.get(i-1).setUnfocusedGoal(positionsX.get(GHOST_DIST * i), positionsY.get(GHOST_DIST * i));
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (focus && shooting) {
			// Charging uses the global frame delta rather than the delta argument; after one
			// second the charge sprite grows to 1.5 scale.
			if (chargeTimer < 1) chargeTimer += Gdx.graphics.getDeltaTime();
			else charge.setScale(1.5f);

			charge.act(delta);
		}
		else {
			// A full charge fires the slashes once, with odd-indexed slashes flipped. The timer
			// reset below stops them from repeating on the next frame.
			if (chargeTimer >= 1) {
				for (int i = 0; i < min((int)power + 2, 6); ++i)
					stageRef.addBullet(slash.setFlip(i%2 == 1), null, getCenterX() + getMoveX(UP) * focusSHT[(int)power][i][2], getCenterY() + getMoveY(UP) * focusSHT[(int)power][i][2], sprite.getRotation(), 1, focusSHT[(int)power][i][0], 0.7f, focusSHT[(int)power][i][1], true, new Object[0][]);
			}
			chargeTimer = 0;
			charge.setScale(1);
		}
	}

	public void resetParticleDelta() {
		for (Familiar ghost : familiars) ghost.setParticleDelta(0);
	}

	@Override
	protected void shoot(int bt) {
		if (!focus && bt%3 == 0) {
			stageRef.addBullet(new Sprite(mainBullet), mainBulletDestroy, getCenterX() + getMoveX(UP) * 8 + getMoveX(LEFT) * 10, getCenterY() + getMoveY(UP) * 8 + getMoveY(LEFT) * 10, sprite.getRotation(), 24, 0, 0.7f, mainBulletDamage[(int)power]);
			stageRef.addBullet(new Sprite(mainBullet), mainBulletDestroy, getCenterX() + getMoveX(UP) * 8 + getMoveX(RIGHT) * 10, getCenterY() + getMoveY(UP) * 8 + getMoveY(RIGHT) * 10, sprite.getRotation(), 24, 0, 0.7f, mainBulletDamage[(int)power]);

			// Fires one side shot per active ghost. sideBulletDamage has four entries, so power
			// must not exceed 4.
			for (int i = 0; i < (int)power; ++i) {
				Familiar familiar = familiars.get(i);
				stageRef.addBullet(new Sprite(mainBullet), mainBulletDestroy, familiar.getCenterX(), familiar.getCenterY(), sprite.getRotation(), 24, 0, 0.7f, sideBulletDamage[i]);
			}
		}
	}

	@Override
	public void setPower(float power) {
		super.setPower(power);

		for (Familiar familiar : familiars) {
			// Ghosts within the power level take their trail position, or their current center
			// before any trail exists; the rest get the false flag.
			if (familiar.getPower() <= power) {
				if (positionsX.get(GHOST_DIST * familiar.getPower()) != null)
					familiar.setGoal(positionsX.get(GHOST_DIST * familiar.getPower()), positionsY.get(GHOST_DIST * familiar.getPower()),0,-32,true);
				else familiar.setGoal(familiar.getCenterX(), familiar.getCenterY(), 0, -32,true);
			}
			else familiar.setGoal(0, 0, 0, -32, false);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (chargeTimer > 0) {
			charge.setPosition(getCenterX() - charge.getWidth()/2, getCenterY() - charge.getHeight()/2 + 5);
			charge.setRotation(sprite.getRotation());
			charge.draw(batch, 0.5f);
		}
	}

	@Override
	public void kill() {
		super.kill();

		for (Familiar familiar : familiars) familiar.dispose();
	}
}
