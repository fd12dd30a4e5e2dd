/*
 * Defines a playable character whose orb familiars are arranged by power level and whose shot
 * pattern depends on focus, power and the tick counter passed to shoot. The constructor creates
 * one orb per power level up to maxPower, then calls setPower so the orbs take their formation.
 * shoot fires twin main bullets every third tick and gusts from selected orbs every eighth or
 * sixteenth tick. Focused gusts carry cosine-steering task arrays that shoot rewrites with the
 * current heading before each volley, and every gust carries a colour-gradient task.
 */
package com.pelneto.bullettrain.Player.TD;

import static java.lang.Math.cos;
import static java.lang.Math.min;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelneto.bullettrain.Player.Bullet;
import com.pelneto.bullettrain.Player.Familiar;
import com.pelneto.bullettrain.Player.Player;
import com.pelneto.bullettrain.Screens.GameScreen;

public class Sanae extends Player {
	/**
	 * Mutable cosine-steering task for focused gusts; shoot overwrites index 2 with the heading
	 * plus 90 before each focused volley, and the RIGHT twin differs only in the sign of its last
	 * value.
	 */
	private final Object[] TASK_COS_LEFT = {1, Bullet.Task.COSINE, 0.0f, 0.5416539057913436, Math.PI, 50};
	private final Object[] TASK_COS_RIGHT = {1, Bullet.Task.COSINE, 0.0f, 0.5416539057913436, Math.PI, -50};
	/**
	 * Colour-gradient tasks for the gusts: the F variant, fading from translucent white towards
	 * orange, goes on focused gusts, and the UF variant, towards blue, goes on unfocused ones.
	 */
	private static final Object[] TASK_COLOR_GRAD_F = {1, Bullet.Task.COLOR_GRAD, 20, new Color(1, 1, 1, 0.8f), new Color(1, 0.5f, 0.2f, 0.8f)};
	private static final Object[] TASK_COLOR_GRAD_UF = {1, Bullet.Task.COLOR_GRAD, 20, new Color(1, 1, 1, 0.8f), new Color(0.2f, 0.5f, 1, 0.8f)};
	private final TextureRegion mainBullet;
	/**
	 * Indexed by (int)power, so power must stay within 0 to 4.
	 */
	private final int[] mainBulletDamage = {16, 15, 14, 14, 14};
	private final TextureRegion gustLarge;
	private final TextureRegion gustMedium;
	private final TextureRegion gustSmall;

	public Sanae(GameScreen world, boolean sRight, boolean sLeft, boolean sUp, boolean sDown, boolean sFocus, boolean sShooting, boolean sSpin) {
		super(world, "TD/SHT/sanae", sRight, sLeft, sUp, sDown, sFocus, sShooting, sSpin);

		TextureRegion orb = characterAtlas.findRegion("orb");

		// Creates one orb per power level, numbered from 1. setPower below indexes familiars, so
		// they must exist before it runs.
		for (int i = 1; i <= maxPower; ++i) familiars.add(new Familiar(orb, i, true, getCenterX(), getCenterY()));

		setPower(power);

		hitRadius = 3.f;

		mainBullet = characterAtlas.findRegion("mainBullet");
		gustLarge = characterAtlas.findRegion("gustLarge");
		gustMedium = characterAtlas.findRegion("gustMedium");
		gustSmall = characterAtlas.findRegion("gustSmall");
	}

	@Override
	protected void drawFamiliars(Batch batch, float alphaModulation) {
		super.drawFamiliars(batch, alphaModulation);

		// Scale is set after super draws, so each frame draws with the pulse computed on the
		// previous frame; the pulse swings between 0.9 and 1.1.
		for (Familiar familiar : familiars) familiar.setScale(1 + 0.1f * (float)cos(stateTime * 12));
	}

	@Override
	protected void shoot(int bt) {
		// Twin main shots every third tick, placed 8 units forward and 10 to either side along the
		// LEFT axis.
		if (bt%3 == 0) {
			stageRef.addBullet(new Sprite(mainBullet), null, getCenterX() + getMoveX(UP) * 8 + getMoveX(LEFT) * -10, getCenterY() + getMoveY(UP) * 8 + getMoveY(LEFT) * -10, sprite.getRotation(), 24, 0, 0.5f, mainBulletDamage[(int)power]);
			stageRef.addBullet(new Sprite(mainBullet), null, getCenterX() + getMoveX(UP) * 8 + getMoveX(LEFT) * 10, getCenterY() + getMoveY(UP) * 8 + getMoveY(LEFT) * 10, sprite.getRotation(), 24, 0, 0.5f, mainBulletDamage[(int)power]);
		}

		if (focus && bt%8 == 0 && power >= 1) {
			TASK_COS_LEFT[2] = sprite.getRotation() + 90; TASK_COS_RIGHT[2] = sprite.getRotation() + 90;

			// At power 1 and 3, familiar 0 sends two medium gusts, one per steering direction, at
			// 14 or 10 damage. At power 2 and 4 that is skipped, and only power 4 adds a large and
			// a medium gust from each of familiars 0 and 1.
			if ((int)power != 1 && (int)power != 3) {
				if (power >= 4) {
					Familiar tempFam = familiars.get(0);
					stageRef.addBullet(new Sprite(gustLarge), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 0, 0.8f, 8, TASK_COS_RIGHT, TASK_COLOR_GRAD_F);
					stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 4, 0.8f, 7, TASK_COS_LEFT, TASK_COLOR_GRAD_F);
					tempFam = familiars.get(1);
					stageRef.addBullet(new Sprite(gustLarge), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 0, 0.8f, 8, TASK_COS_LEFT, TASK_COLOR_GRAD_F);
					stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 4, 0.8f, 8, TASK_COS_RIGHT, TASK_COLOR_GRAD_F);
				}
			}
			else {
				Familiar tempFam = familiars.get(0);
				stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 0, 0.8f, (int)power == 1 ? 14 : 10, TASK_COS_RIGHT, TASK_COLOR_GRAD_F);
				stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 0, 0.8f, (int)power == 1 ? 14 : 10, TASK_COS_LEFT, TASK_COLOR_GRAD_F);
			}

			if (power >= 2) {
				final int[] optionMediumGustDamage = {14, 9, 8};
				// The firing pair is chosen from power: 2 gives familiars 0 and 1, 3 gives 1 and
				// 2, and 4 gives 2 and 3. Damage comes from index power minus 2, so 14, 9 or 8. At
				// power 2 the steering directions are swapped.
				Familiar tempFam = familiars.get(min((int)power - 2, 2));
				stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 0, 0.8f, optionMediumGustDamage[(int)power - 2], (int)power == 2 ? TASK_COS_LEFT : TASK_COS_RIGHT, TASK_COLOR_GRAD_F);
				tempFam = familiars.get(min((int)power - 1, 3));
				stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 0, 0.8f, optionMediumGustDamage[(int)power - 2], (int)power == 2 ? TASK_COS_RIGHT : TASK_COS_LEFT, TASK_COLOR_GRAD_F);
			}

			// Every sixteenth tick the same pair also releases small gusts. Because 16 is a
			// multiple of 8, this lands on every other focused volley.
			if (bt%16 == 0 && power >= 2) {
				final int[] optionSmallGustDamage = {14, 9, 8};
				Familiar tempFam = familiars.get(min((int)power - 2, 2));
				stageRef.addBullet(new Sprite(gustSmall), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 4, 0.8f, optionSmallGustDamage[(int)power - 2], TASK_COS_LEFT, TASK_COLOR_GRAD_F);
				tempFam = familiars.get(min((int)power - 1, 3));
				stageRef.addBullet(new Sprite(gustSmall), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 16, 4, 0.8f, optionSmallGustDamage[(int)power - 2], TASK_COS_RIGHT, TASK_COLOR_GRAD_F);
			}
		}
		else if (!focus && bt%8 == 0) {
			// Unfocused, familiar 0 fires from power 1, plus familiar 1 from power 4. Small gusts
			// start 24 units along the 90° direction and fan out by 15 degrees.
			for (int i = 0; i < min((int)power, power >= 4 ? 2 : 1); ++i) {
				Familiar tempFam = familiars.get(i);
				stageRef.addBullet(new Sprite(gustLarge), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation(), 12, 0, 0.8f, 15, new Object[][] {TASK_COLOR_GRAD_UF});
				stageRef.addBullet(new Sprite(gustSmall), null, tempFam.getCenterX() + getMoveX(UP) * 24, tempFam.getCenterY() + getMoveY(UP) * 24, sprite.getRotation() - 15, 12, 4, 0.8f, power >= 3 ? 9 : 6, new Object[][] {TASK_COLOR_GRAD_UF});
				stageRef.addBullet(new Sprite(gustSmall), null, tempFam.getCenterX() + getMoveX(UP) * 24, tempFam.getCenterY() + getMoveY(UP) * 24, sprite.getRotation() + 15, 12, 4, 0.8f, power >= 3 ? 9 : 6, new Object[][] {TASK_COLOR_GRAD_UF});
			}

			// Power 2 adds medium gusts from familiar 1 at 20 degrees to each side. Power 3 and 4
			// instead split them over the same familiar pair as the focused pattern, and each of
			// those familiars also sends a straight small gust 24 units ahead.
			if ((int)power == 2) {
				Familiar tempFam = familiars.get(1);
				stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation() + 20, 12, 0, 0.8f, 8, new Object[][] {TASK_COLOR_GRAD_UF});
				stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation() - 20, 12, 0, 0.8f, 8, new Object[][] {TASK_COLOR_GRAD_UF});
			}
			else if (power >= 3) {
				Familiar tempFam = familiars.get(min((int)power - 2, 2));
				stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation() + 20, 12, 0, 0.8f, 6, new Object[][] {TASK_COLOR_GRAD_UF});
				stageRef.addBullet(new Sprite(gustSmall), null, tempFam.getCenterX() + getMoveX(UP) * 24, tempFam.getCenterY() + getMoveY(UP) * 24, sprite.getRotation(), 12, 4, 0.8f, 6, new Object[][] {TASK_COLOR_GRAD_UF});
				tempFam = familiars.get(min((int)power - 1, 3));
				stageRef.addBullet(new Sprite(gustMedium), null, tempFam.getCenterX(), tempFam.getCenterY(), sprite.getRotation() - 20, 12, 0, 0.8f, 6, new Object[][] {TASK_COLOR_GRAD_UF});
				stageRef.addBullet(new Sprite(gustSmall), null, tempFam.getCenterX() + getMoveX(UP) * 24, tempFam.getCenterY() + getMoveY(UP) * 24, sprite.getRotation(), 12, 4, 0.8f, 6, new Object[][] {TASK_COLOR_GRAD_UF});
			}
		}
	}

	@Override
	public void setPower(float power) {
		super.setPower(power);

		// Only levels 1 to 4 reposition familiars, and only level 4 sets the max flag. A power
		// below 1 leaves the orbs where they were.
		switch ((int)this.power) {
			case 1:
				familiars.get(0).setMax(false).setGoal(0, -32, 0, -32); break;
			case 2:
				familiars.get(0).setMax(false).setGoal(0, -32, -16, -32);
				familiars.get(1).setMax(false).setGoal(0, 32, 16, -32); break;
			case 3:
				familiars.get(0).setMax(false).setGoal(0, -32, 0, -32);
				familiars.get(1).setMax(false).setGoal(-32, 0, -24, -28);
				familiars.get(2).setMax(false).setGoal(32, 0, 24, -28); break;
			case 4:
				familiars.get(0).setMax(true).setGoal(-16, -32, -8, -32);
				familiars.get(1).setMax(true).setGoal(16, -32, 8, -32);
				familiars.get(2).setMax(true).setGoal(-32, 0, -24, -28);
				familiars.get(3).setMax(true).setGoal(32, 0, 24, -28); break;
		}
	}
}
