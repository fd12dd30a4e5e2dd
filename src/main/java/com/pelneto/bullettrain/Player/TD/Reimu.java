/*
 * Reimu's player: two forward shots that fire every third tick, plus per-familiar side fire.
 * Unfocused, the side fire is homing amulets fanned by power level; focused, it is needle pairs.
 * setPower() places the familiars, and the constructor calls it only once all familiars exist.
 * drawFamiliars() spins them continuously.
 */
package com.pelneto.bullettrain.Player.TD;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelneto.bullettrain.Player.Bullet;
import com.pelneto.bullettrain.Player.Familiar;
import com.pelneto.bullettrain.Player.Player;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.AnimatedSpriteData;

public class Reimu extends Player {
    /**
     * Colour task given to every amulet, next to TASK_HOME.
     */
    private static final Object[] TASK_COLOR = new Object[]{9999, Bullet.Task.COLOR,
            0, new Color(1, 0.5f, 0.5f, 0.7f)};
    private static final Object[] TASK_HOME = new Object[]{6, Bullet.Task.HOME,
            (int) Math.pow(280, 2), 3f, (int) Math.pow(50, 2)};

    /**
     * Angle offsets in degrees by power level, then familiar index. Example: at power 3, familiars
     * 0, 1 and 2 fire at +20, -20 and 0.
     */
    private final int[][] amuletSHT = new int[][]{{}, {0}, {20, -20}, {20, -20, 0}, {20, -20, 10, -10}};
    private final AnimatedSpriteData mainBullet;
    private final AnimatedSpriteData mainBulletDestroy;
    private final int[] mainBulletDamage = new int[]{16,15,14,14,14};

    private final TextureRegion sideAmulet;
    private final AnimatedSpriteData sideAmuletDestroy;
    /**
     * Index 0 is never read, because shoot()'s familiar loop runs zero times at power 0; the same
     * holds for sideNeedleDamage.
     */
    private final int[] sideAmuletDamage = new int[]{-1,18,14,12,10};
    private final TextureRegion sideNeedle;
    private final int[] sideNeedleDamage = new int[]{-1,7,5,4,3};

    public Reimu(GameScreen world, boolean sRight, boolean sLeft, boolean sUp, boolean sDown,
                 boolean sFocus, boolean sShooting, boolean sSpin) {
        super(world, "TD/SHT/reimu", sRight, sLeft, sUp, sDown, sFocus, sShooting, sSpin);
        TextureRegion yingYang = characterAtlas.findRegion("yingYang");
        for (int i = 1; i <= maxPower; i++) {
            familiars.add(new Familiar(yingYang, i, true, getCenterX(), getCenterY()));
        }
        setPower(power);

        hitRadius = 2;

        mainBullet = new AnimatedSpriteData(1 / 60f, characterAtlas.findRegions("mainBullet"), Animation.PlayMode.LOOP);
        mainBulletDestroy = new AnimatedSpriteData(0.1f, characterAtlas.findRegions("mainBulletDestroy"));

        sideAmulet = characterAtlas.findRegion("sideAmulet");
        sideAmuletDestroy = new AnimatedSpriteData(0.1f, characterAtlas.findRegions("sideAmuletDestroy"));
        sideNeedle = characterAtlas.findRegion("sideNeedle");

        // Tells the parent to draw the familiars over the player sprite.
        renderFamiliarsOnTop = true;
    }

    @Override
    protected void drawFamiliars(Batch batch, float alphaModulation) {
        super.drawFamiliars(batch, alphaModulation);
        for(Familiar familiar: familiars) {
            // Set after super draws them, so each frame shows the previous frame's rotation. The
            // spin rate is 300 degrees per second of stateTime.
            familiar.setRotation(stateTime * 300);
        }
    }

    @Override
    protected void shoot(int bt) {
        if (bt % 3 == 0) {
            stageRef.addBullet(mainBullet, mainBulletDestroy,
                    getCenterX() + getMoveX(UP) * 8 + getMoveX(LEFT) * 10,
                    getCenterY() + getMoveY(UP) * 8 + getMoveY(LEFT) * 10,
                    sprite.getRotation(), 24, 0, 0.5f, mainBulletDamage[(int)power]);
            stageRef.addBullet(mainBullet, mainBulletDestroy,
                    getCenterX() + getMoveX(UP) * 8 + getMoveX(RIGHT) * 10,
                    getCenterY() + getMoveY(UP) * 8 + getMoveY(RIGHT) * 10,
                    sprite.getRotation(), 24, 0, 0.5f, mainBulletDamage[(int)power]);
        }
        for (int i = 0; i < (int) power; i++) {
            Familiar familiar = familiars.get(i);
            // Unfocused, each familiar fires one amulet every 8 ticks; focused, it fires two
            // needles every 3 ticks.
            if (!focus && bt % 8 == 0) {
                // A fresh Sprite per amulet, angled by amuletSHT and moving at speed 4, carrying
                // both the colour and homing tasks.
                stageRef.addBullet(new Sprite(sideAmulet), sideAmuletDestroy, familiar.getCenterX(), familiar.getCenterY(),
                        sprite.getRotation() % 360 + amuletSHT[(int)power][i], 4, 0, 0.5f,
                        sideAmuletDamage[(int)power] + ((int)power == 4 && i >= 2 ? 1 : 0), TASK_COLOR, TASK_HOME);
            } else if (focus && bt % 3 == 0) {
                // Needles have no destroy animation (null) and sit 5 units to either side along
                // the player's left axis.
                stageRef.addBullet(new Sprite(sideNeedle), null,
                        familiar.getCenterX() + getMoveX(LEFT) * 5,
                        familiar.getCenterY() + getMoveY(LEFT) * 5,
                        sprite.getRotation(), 24, 0, 0.3f, sideNeedleDamage[(int)power]);
                stageRef.addBullet(new Sprite(sideNeedle), null,
                        familiar.getCenterX() + getMoveX(LEFT) * -5,
                        familiar.getCenterY() + getMoveY(LEFT) * -5,
                        sprite.getRotation(), 24, 0, 0.3f, sideNeedleDamage[(int)power]);
            }
        }
    }

    @Override
    public void setPower(float power) {
        super.setPower(power);
        // Reads the value the parent stored; levels outside 1–4 leave the familiars unchanged.
        switch ((int) this.power) {
            case 1:
                familiars.get(0).setMax(false).setGoal(0, -32, 0, -20);
                break;
            case 2:
                familiars.get(0).setMax(false).setGoal(-32, 0, -16, -20);
                familiars.get(1).setMax(false).setGoal(32, 0, 16, -20);
                break;
            case 3:
                familiars.get(0).setMax(false).setGoal(-32, 16, -16, -20);
                familiars.get(1).setMax(false).setGoal(32, 16, 16, -20);
                familiars.get(2).setMax(false).setGoal(0, 32, 0, -30);
                break;
            case 4:
                // setMax(true) appears only at power 4, when all four familiars are used.
                familiars.get(0).setMax(true).setGoal(-38, 16, -16, -20);
                familiars.get(1).setMax(true).setGoal(38, 16, 16, -20);
                familiars.get(2).setMax(true).setGoal(-16, 32, -8, -30);
                familiars.get(3).setMax(true).setGoal(16, 32, 8, -30);
                break;
        }
    }
}
