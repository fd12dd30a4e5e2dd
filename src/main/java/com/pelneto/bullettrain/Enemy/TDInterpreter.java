/*
 * Runs compiled enemy scripts as a stack machine: each TDInterpreter is a stage actor that
 * executes one sub from an ECLParser, and each instruction_N override handles opcode N. A root VM
 * is built with a position, while call, callAsync and callAsyncID build child VMs that keep a
 * reference to their caller and are added to the same stage. A synchronous call pauses the caller
 * until the child's ret sets it active again; async subs run beside their caller and are tracked
 * by key in the enemy's enemyAsyncSubs map. Variable IDs resolve in a fixed order: stack slots by
 * byte offset, temporary stack positions by negative offset, the static globalVars map, then the
 * enemy's locals, and some IDs are computed on each read. The et* instructions configure
 * BulletManager objects picked by script ID, and etOn turns one manager's settings into bullets
 * through ShmupStage.addBullet.
 */
package com.pelneto.bullettrain.Enemy;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.ECL.ByteCode;
import com.pelneto.bullettrain.ECL.ECLParser;
import com.pelneto.bullettrain.Player.Player;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.AnimatedSpriteData;
import com.pelneto.bullettrain.Util.ShmupStage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Adds this dialect's memory map, bullet sprite table and opcode handlers to Interpreter; fields
 * used below but not declared here, such as stack, stackVarsLength, instructions,
 * instructionIndex, totalTime, waitFrames and caller, come from the superclass.
 */
public class TDInterpreter extends Interpreter {
    static {
        // globalVars is static, so every VM shares one map and its values. Keys go in with null
        // values because pushToMemory and getFromMemory decide whether an ID is global by
        // containsKey alone; an ID never registered falls through to the enemy locals, and from
        // there to NoSuchElementException on a read.
        globalVars = new HashMap<>();
        // Registers -10000, -9999 and -9998; what is stored under them is never read back, since
        // getFromMemory computes a fresh random number on each read.
        for (int i = -10000; i < -9997; i++) // global rand variables
            globalVars.put(i, null);
        // Registers -9991 and -9990; reads return the client player's centre, so a value written
        // to them is kept in the map but no read returns it.
        for (int i = -9991; i < -9989; i++) // player position
            globalVars.put(i, null);
        // Registers -9987 and -9986; a read of -9987 gives a new float in [-1, 1) and a read of
        // -9986 always gives Integer 0.
        for (int i = -9987; i < -9985; i++)
            globalVars.put(i, null);
        // Registers the seven IDs -9965 through -9959 as plain shared storage that reads return as
        // written.
        for (int i = -9965; i < -9958; i++)
            globalVars.put(i, null);
        // Reads of -9957 always return 1 whatever was written to it.
        globalVars.put(-9957, null); // invulnerable toggle
        // Registers -9953 through -9945; the first four are the one-hot difficulty flags written
        // by setDiff and read by getDiff, the other five are plain shared storage.
        for (int i = -9953; i < -9944; i++) // difficulty flags (-9953 to -9950) and others
            globalVars.put(i, null);
        // Registers the seventeen IDs -9931 through -9915 as plain shared storage.
        for (int i = -9931; i < -9914; i++)
            globalVars.put(i, null);
        // Registers -9913 through -9910 as plain shared storage.
        for (int i = -9913; i < -9909; i++)
            globalVars.put(i, null);
        // Registers -9908 and -9907; -9909, which lies between this range and the previous one,
        // stays out of the map and is therefore registered as an enemy local by the root
        // constructor.
        for (int i = -9908; i < -9906; i++)
            globalVars.put(i, null);
        /* global variables:
         * enemy VMs keep track of global variables with a map
         * -9999 is converted to a multiplier from 0.0~1.0
         * -9998 is converted to a value between -PI and PI
         * -9991 to -9990 return the player position
         * -9987 is converted to a random value between -1 and 1
         * */
    }

    /**
     * Indexed by bullet type, 0 to 37. Rows with 18 entries have 16 sprite slots, rows with 10
     * entries have 8, row 17 has 3, and rows 24 to 27 have a single slot that receives an
     * AnimatedSpriteData instead of a region. Every sprite slot starts null and is filled by the
     * root constructor, with slot o holding the atlas region of index o - 2, so the sprites are
     * only present after a root VM has been built.
     */
    static Object[][] bulletTypeData = new Object[][] {
            // 0: hit radius
            // 1: per-frame sprite effect, one of Bullet's SCALE to ANIM, or -1 for none
            // 2 onwards: sprites per color, or an animation for types 24 to 27
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.0F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {4.0F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {4.0F, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {4.0F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {4.0F, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.8F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {4.0F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {4.0F, 1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {4.0F, -1, null, null, null},
            {8.5F, -1, null, null, null, null, null, null, null, null},
            {8.5F, 0, null, null, null, null, null, null, null, null},
            {7.0F, -1, null, null, null, null, null, null, null, null},
            {6.0F, -1, null, null, null, null, null, null, null, null},
            {7.0F, -1, null, null, null, null, null, null, null, null},
            {7.0F, 1, null, null, null, null, null, null, null, null},
            {6.0F, 5, null, }, {6.0F, 5, null, },
            {4.0F, 5, null, }, {4.0F, 5, null, },
            {10.0F, -1, null, null, null, null, null, null, null, null},
            {8.5F, 4, null, null, null, null, null, null, null, null},
            {4.0F, -1, null, null, null, null, null, null, null, null},
            {14.0F, 3, null, null, null, null, null, null, null, null},
            {14.0F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, 1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.4F, 1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {4.0F, 2, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
            {2.8F, -1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null},
    };

    /**
     * Builds a root VM running subName for an enemy at (x, y); besides the superclass setup it
     * loads the shared sprite table when it is empty or came from another atlas, and registers the
     * enemy-local memory IDs.
     */
    public TDInterpreter(ECLParser file, String subName, GameScreen gameWorld, float x, float y) {
        super(file, subName, gameWorld, x, y);
        BulletTrain.log("=============================\nCreated new TD VM, running: " + subName);

        // The table is static and filled by the first root VM of each game screen, from that
        // screen's atlas; later VMs reuse these regions. Slot [0][2] tells which atlas filled it,
        // because row 0 is never an animation row.
        if (bulletTypeData[0][2] == null || !enemyWorldRef.getGeneralAtlas().getTextures().contains(((TextureRegion) bulletTypeData[0][2]).getTexture()))
            for (int i = 0; i < bulletTypeData.length; i++)
                if (i > 23 && i < 28)
                    bulletTypeData[i][2] = new AnimatedSpriteData(0.05F, enemyWorldRef.getGeneralAtlas()
                            .findRegions(String.valueOf(i)), Animation.PlayMode.LOOP);
                else
                    for (int o = 2; o < bulletTypeData[i].length; o++)
                        bulletTypeData[i][o] = enemyWorldRef.getGeneralAtlas().findRegion(String.valueOf(i), o - 2);

        // Every ID from -9997 to -9909 that is not global becomes an enemy local with a null
        // value, e.g. -9989 and -9988, while -9991 and -9990 stay global. pushToMemory and
        // getFromMemory reach these through getEnemy(), and an ID outside both maps is unknown to
        // them.
        for (int i = -9997; i < -9908; i++)
            if (!globalVars.containsKey(i))
                enemyLocalVars.put(i, null);
    }

    /**
     * Builds a child VM for call, callAsync or callAsyncID: caller is the VM that issued the
     * instruction and args holds the already converted Integer or Float arguments, which
     * stackAlloc later copies into the first stack slots. Unlike the root constructor it neither
     * touches bulletTypeData nor registers local IDs.
     */
    public TDInterpreter(Interpreter caller, String subName, Number[] args) {
        super(caller, subName, args);
        BulletTrain.log("=============================\nCalled TD sub: " + subName);
    }

    /**
     * Writes value to the place an ID names, testing in the same order as getFromMemory.
     * Non-negative IDs below stackVarsLength * 4 are byte offsets of 4-byte variable slots, so ID
     * 8 writes slot 2. Globals and enemy locals are replaced in place, and an ID matching none of
     * the four cases is dropped without any error, unlike a read of it, which throws.
     */
    @Override
    protected void pushToMemory(int id, Object value) {
        if (id >= 0 && id < stackVarsLength * 4) {
            BulletTrain.log("STACK[" + id / 4 + "] => " + value);
            stack.set(id / 4, value);
        }
        else if (id < 0 && id >= stackVarsLength - stack.size()) {
            BulletTrain.log("STACK[" + stack.size() + "] => " + value);
            stack.add(value);
        } else if (globalVars.containsKey(id)) {
            BulletTrain.log("MEMORY[" + id + "] => " + value);
            globalVars.replace(id, value);
        } else if (getEnemy().enemyLocalVars.containsKey(id)) {
            BulletTrain.log("MEMORY[" + id + "] => " + value);
            getEnemy().enemyLocalVars.replace(id, value);
        }
    }

    /**
     * Resolves an ID to its value in the order stack slot, temporary, global, enemy local, and
     * throws NoSuchElementException for an ID none of them know; the instructions catch that and
     * report "Memory access with invalid ID". Several global and local IDs are computed on each
     * read instead of returning what was stored.
     */
    @Override
    protected Object getFromMemory(int id) throws NoSuchElementException {
        // Slot IDs are divided by 4, so 0, 4 and 8 read slots 0, 1 and 2, and 5 also reads slot 1.
        // For temporaries, with stackVarsLength 3 and stack size 5, ID -1 reads index 4, the top,
        // and -2 reads index 3; reading does not pop.
        if (id >= 0 && id < stackVarsLength * 4) // if it's a stack position
            return stack.get(id / 4);
        else if (id < 0 && id >= stackVarsLength - stack.size()) // if it is a temporary stack position
            return stack.get(stack.size() + id);
        else if (globalVars.containsKey(id)) { // if it's a global or shared variable
            // Each read yields a new value: -10000 an int from 0 up to Integer.MAX_VALUE - 1,
            // -9999 a float in [0, 1), -9998 a float in [-π, π). Two reads of the same ID within
            // one script expression therefore differ.
            if (id == -10000) // _rand
                return (int) (Math.random() * Integer.MAX_VALUE);
            else if (id == -9999) // _frand
                return (float) (Math.random());
            else if (id == -9998) // _afrand
                return (float) ((Math.random() - 0.5) * 2 * Math.PI);
            else if (id == -9991) // player x
                return enemyWorldRef.getClientPlayer().getCenterX();
            else if (id == -9990) // player y
                return enemyWorldRef.getClientPlayer().getCenterY();
            else if (id == -9987) // random value between -1 and 1
                return (float) (Math.random() * 2) - 1;
            else if (id == -9986)
                return 0;
            else if (id == -9957) // invulnerability toggle
                return 1;
            else
                return globalVars.get(id);
        } else if (getEnemy().enemyLocalVars.containsKey(id)) {
            // From here on the IDs are enemy locals. Those that return a constant ignore what was
            // stored in them; -9995 yields Float 0 while the others yield Integer 0, which matters
            // to the type checks in seti, setf and the float instructions.
            if (id == -9997) // zun_bomb
                return 0;
            else if (id == -9996) // ex_type
                return 0;
            else if (id == -9995) // ex_angle
                return 0F;
            else if (id == -9994) // ex_x
                return 0;
            else if (id == -9993) // ex_y
                return 0;
            else if (id == -9992) // auto bomb
                return 0;
            else if (id == -9989) { // angle to the player
                Player clientPlayer = getEnemy().enemyWorldRef.getClientPlayer();
                // atan of the slope covers only (-π/2, π/2), so π is added when the enemy is right
                // of the player, and the result is negated. Example: enemy at (0, 0) and player at
                // (10, 10) give atan(1) = π/4, returned as -π/4; player at (-10, 10) gives
                // atan(-1) = -π/4, plus π is 3π/4, returned as -3π/4. A player straight above or
                // below makes the float slope infinite and atan gives ±π/2, while a player exactly
                // on the enemy gives NaN.
                float rot = (float) Math.atan(
                        (clientPlayer.getCenterY() - getEnemy().getY()) /
                                (clientPlayer.getCenterX() - getEnemy().getX()));
                if (getEnemy().getX() > clientPlayer.getCenterX()) rot += Math.PI;
                return -rot;
            }
            else if (id == -9988) // enemy timer
                return totalTime;
            else if (id == -9977)
                return 0;
            else if (id == -9976)
                return 0;
            else if (id == -9975)
                return 0;
            else if (id == -9974)
                return 0;
            else if (id == -9973)
                return 0;
            else if (id == -9972)
                return 0;
            else if (id == -9971)
                return 0;
            else if (id == -9970)
                return 0;
            else if (id == -9969)
                return 0;
            else if (id == -9968)
                return 0;
            else
                return getEnemy().enemyLocalVars.get(id);
        }
        else throw new NoSuchElementException();
    }
    
    /**
     * Stores the difficulty as four one-hot shared flags, so diff 2 sets -9951 to 1 and -9953,
     * -9952 and -9950 to 0. A value outside 0 to 3 clears all four, which getDiff later treats as
     * fatal. Because the map is static, the setting applies to every VM at once.
     */
    @Override
    public void setDiff(int diff) {
        globalVars.put(-9953, (diff == 0) ? 1 : 0);
        globalVars.put(-9952, (diff == 1) ? 1 : 0);
        globalVars.put(-9951, (diff == 2) ? 1 : 0);
        globalVars.put(-9950, (diff == 3) ? 1 : 0);
    }

    /**
     * Returns the index of the first flag found set, checking -9953 to -9950 in that order. It
     * expects setDiff to have run, because the flags start as null map values and are unboxed
     * here. When none is 1 it reports, ends the current sub through ret and still returns 0, so
     * etSpeedD, etCountD, diffI and diffF go on with the first difficulty's values on a VM that
     * has just been removed.
     */
    @Override
    protected int getDiff() {
        if ((int) globalVars.get(-9953) == 1) return 0;
        if ((int) globalVars.get(-9952) == 1) return 1;
        if ((int) globalVars.get(-9951) == 1) return 2;
        if ((int) globalVars.get(-9950) == 1) return 3;
        report("FATAL ERROR: No difficulty set.");
        instruction_10(null, 0);
        return 0;
    }
    
    /**
     * Returns the shared row for a bullet type rather than a copy, so a change to the returned
     * array alters the table for every VM; type must lie in 0 to 37.
     */
    @Override
    protected Object[] getBulletTypeData(int type) {
        return bulletTypeData[type];
    }

    /*  ------ instructions ------ */

    @Override
    public void instruction_1(ByteCode params, int pmask) {
        // delete runs up the call chain first: a sub runs delete on its caller, which does the
        // same up to the root, so deleting at any depth ends every VM on that caller chain. Each
        // of them then removes the async subs in its own enemyAsyncSubs map and finally removes
        // itself from the stage.
        if (caller != null) {
            BulletTrain.log("DELETE, ending VM...\n=============================");
            caller.instruction_1(params, pmask);
        } else
            BulletTrain.log("DELETE, VM ended.");
        // The async subs are taken off the stage directly rather than through ret, so they do not
        // touch their caller's active flag.
        for (Interpreter i : enemyAsyncSubs.values())
            i.remove();
        remove();
    }

    @Override
    protected void instruction_10(ByteCode params, int pmask) {
        BulletTrain.log("Ended current sub.         ||\n===========================//");
        // ret reactivates the caller that call paused and removes this VM; a root VM without a
        // caller is only removed. getDiff, stackAlloc, killAsync and killAllAsync also end subs
        // through this path.
        if (caller != null)
            caller.active = true;
        remove();
    }

    /**
     * Synchronous call. The name length in bytes sits at offset 0 and has to be a literal, so an
     * odd mask is rejected before parsing. The name follows at offset 4 and is trimmed, which
     * drops leading and trailing characters up to U+0020, such as NUL padding; the arguments start
     * at offset length + 4.
     */
    @Override
    protected void instruction_11(ByteCode params, int pmask) {
        try {
            if (pmask % 2 != 0) throw new UnsupportedOperationException("Non-literal string length (call).");
            int byteCounter = params.getIntegerValue(0);
            String sub = params.getString(4, byteCounter).trim();
            byteCounter += 4;
            ArrayList<Number> args = new ArrayList<>();
            // Each argument is 8 bytes: a type character saying how the stored value is read, a
            // type character saying what the callee receives, two skipped bytes, then the 4-byte
            // value. Mask bit args.size() + 1 decides whether the value is a literal or a variable
            // ID, because bit 0 belongs to the name length. Example: an argument tagged 'f','i'
            // holding 2.7 reads a float and passes Integer 2; tagged 'i','f' holding 3 it passes
            // Float 3.0.
            while (byteCounter < params.length()) {
                boolean literalTo, literalFrom;
                if (!(literalFrom = (params.getCharAt(byteCounter) == 'i'))
                        && !(params.getCharAt(byteCounter) == 'f'))
                    throw new UnsupportedOperationException("Unexpected class value in sub arguments (call).");
                byteCounter++;
                if (!(literalTo = (params.getCharAt(byteCounter) == 'i'))
                        && !(params.getCharAt(byteCounter) == 'f'))
                    throw new UnsupportedOperationException("Unexpected class value in sub arguments (call).");
                if (literalTo) {
                    if (literalFrom) args.add(((Number) getWithMask(params.getIntegerValue(byteCounter += 3), pmask, args.size() + 1)).intValue());
                    else args.add(((Number) getWithMask(params.getFloatValue(byteCounter += 3), pmask, args.size() + 1)).intValue());
                } else {
                    if (literalFrom) args.add(((Number) getWithMask(params.getIntegerValue(byteCounter += 3), pmask, args.size() + 1)).floatValue());
                    else args.add(((Number) getWithMask(params.getFloatValue(byteCounter += 3), pmask, args.size() + 1)).floatValue());
                }
                byteCounter += 4;
            }
            // The child is started on the same stage and this VM is marked inactive, so it resumes
            // only when the child's ret sets active back to true.
            getStage().addActor(new TDInterpreter(this, sub, args.toArray(new Number[0])));
            active = false;
        } catch (ClassCastException e) {
            report("Integer expected as sub name length (call).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (call).");
            e.printStackTrace();
        }
    }

    /**
     * Jump. The first parameter is a byte offset counted from the entry at instructionIndex, and
     * the second is the time written into totalTime.
     */
    @Override
    protected void instruction_12(ByteCode params, int pmask) {
        try {
            int byteGoal = (Integer) getWithMask(params.getIntegerValue(0), pmask, 0);
            int byteCount = 0;
            // The walk sums each instruction's parameter length plus a 16-byte header, stepping
            // forward while below the goal and back while above it, so the offset must fall on an
            // instruction boundary; otherwise the sum swings past the goal in both directions and
            // never equals it.
            while (byteCount != byteGoal) {
                // Example: with instructionIndex 5 and parameter lengths 4 and 8 at entries 5 and
                // 6, a goal of 44 adds 20 and then 24 and stops at index 7; a goal of -20 with a
                // 4-byte entry 4 steps back once and stops at index 4.
                if (byteCount < byteGoal) byteCount += instructions[instructionIndex++].length() + 16;
                else byteCount -= instructions[--instructionIndex].length() + 16;
            }
            // Leaves the index one before the entry the walk stopped on, e.g. 6 in the forward
            // example.
            instructionIndex--;
            // totalTime is also what enemy-local ID -9988 returns, so a jump moves the script
            // timer together with the position.
            totalTime = (int) getWithMask(params.getIntegerValue(4), pmask, 1);
            // loopCount counts every jump taken, including those made through jmpEq and jmpNeq.
            loopCount++;
        } catch (ClassCastException e) {
            report("Integer values expected (jump).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (jump).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_13(ByteCode params, int pmask) {
        // The condition is popped whether or not the jump happens, so the operand stack shrinks by
        // one either way; a zero, such as the 0 a failed eqi pushes, takes the jump.
        if (((Number) stackPop()).intValue() == 0) instruction_12(params, pmask);
    }

    @Override
    protected void instruction_14(ByteCode params, int pmask) {
        // The test is inverted: any nonzero value jumps. A Float condition is truncated by
        // intValue first, so 0.5 counts as zero and does not jump.
        if (((Number) stackPop()).intValue() != 0) instruction_12(params, pmask);
    }

    /**
     * Asynchronous call: the name and argument layout and the mask bits match call, but the new
     * sub runs beside this VM, which stays active.
     */
    @Override
    protected void instruction_15(ByteCode params, int pmask) {
        try {
            if (pmask % 2 != 0) throw new UnsupportedOperationException("Non-literal string length (callAsync).");
            int byteCounter = params.getIntegerValue(0);
            String sub = params.getString(4, byteCounter).trim();
            byteCounter += 4;
            ArrayList<Number> args = new ArrayList<>();
            while (byteCounter < params.length()) {
                boolean literalTo, literalFrom;
                if (!(literalFrom = (params.getCharAt(byteCounter) == 'i'))
                        && !(params.getCharAt(byteCounter) == 'f'))
                    throw new UnsupportedOperationException("Unexpected class value in sub arguments (callAsync).");
                byteCounter++;
                if (!(literalTo = (params.getCharAt(byteCounter) == 'i'))
                        && !(params.getCharAt(byteCounter) == 'f'))
                    throw new UnsupportedOperationException("Unexpected class value in sub arguments (callAsync).");
                if (literalTo) {
                    if (literalFrom) args.add(((Number) getWithMask(params.getIntegerValue(byteCounter += 3), pmask, args.size() + 1)).intValue());
                    else args.add(((Number) getWithMask(params.getFloatValue(byteCounter += 3), pmask, args.size() + 1)).intValue());
                } else {
                    if (literalFrom) args.add(((Number) getWithMask(params.getIntegerValue(byteCounter += 3), pmask, args.size() + 1)).floatValue());
                    else args.add(((Number) getWithMask(params.getFloatValue(byteCounter += 3), pmask, args.size() + 1)).floatValue());
                }
                byteCounter += 4;
            }
            TDInterpreter asyncSub = new TDInterpreter(this, sub, args.toArray(new Number[0]));
            // The key is one below the smallest key at or under zero, so the first async sub gets
            // -1, the next -2, and keys {3, -1} lead to -2; since it lies below every key in the
            // map, it never replaces an existing entry.
            int lowestID = 0;
            for (int id : getEnemy().enemyAsyncSubs.keySet())
                if (id < lowestID) lowestID = id;
            getEnemy().enemyAsyncSubs.put(lowestID - 1, asyncSub);
            getStage().addActor(asyncSub);
        } catch (ClassCastException e) {
            report("Integer expected as sub name length (callAsync).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (callAsync).");
            e.printStackTrace();
        }
    }

    /**
     * The script chooses the key, which follows the name, 4 bytes past the offset given by the
     * name length. Arguments start 8 bytes past that offset, and argument k uses mask bit k + 2,
     * since bits 0 and 1 are taken by the length and the ID.
     */
    @Override
    protected void instruction_16(ByteCode params, int pmask) {
        try {
            if (pmask % 2 != 0) throw new UnsupportedOperationException("Non-literal string length (callAsyncID).");
            int byteCounter = params.getIntegerValue(0);
            String sub = params.getString(4, byteCounter).trim();
            // The key is read as a literal integer; mask bit 1 is not consulted for it.
            int subID = params.getIntegerValue(byteCounter + 4);
            byteCounter += 8;
            ArrayList<Number> args = new ArrayList<>();
            while (byteCounter < params.length()) {
                boolean literalTo, literalFrom;
                if (!(literalFrom = (params.getCharAt(byteCounter) == 'i'))
                        && !(params.getCharAt(byteCounter) == 'f'))
                    throw new UnsupportedOperationException("Unexpected class value in sub arguments (callAsyncID).");
                byteCounter++;
                if (!(literalTo = (params.getCharAt(byteCounter) == 'i'))
                        && !(params.getCharAt(byteCounter) == 'f'))
                    throw new UnsupportedOperationException("Unexpected class value in sub arguments (callAsyncID).");
                if (literalTo) {
                    if (literalFrom) args.add(((Number) getWithMask(params.getIntegerValue(byteCounter += 3), pmask, args.size() + 2)).intValue());
                    else args.add(((Number) getWithMask(params.getFloatValue(byteCounter += 3), pmask, args.size() + 2)).intValue());
                } else {
                    if (literalFrom) args.add(((Number) getWithMask(params.getIntegerValue(byteCounter += 3), pmask, args.size() + 2)).floatValue());
                    else args.add(((Number) getWithMask(params.getFloatValue(byteCounter += 3), pmask, args.size() + 2)).floatValue());
                }
                byteCounter += 4;
            }
            TDInterpreter asyncSub = new TDInterpreter(this, sub, args.toArray(new Number[0]));
            // Keyed by the script's own ID, so killAsync can later end this sub by that ID.
            getEnemy().enemyAsyncSubs.put(subID, asyncSub);
            getStage().addActor(asyncSub);
        } catch (ClassCastException e) {
            report("Integer expected as sub name length (callAsyncID).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (callAsyncID).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_17(ByteCode params, int pmask) {
        try {
            // The key is resolved through mask bit 0, so it may come from a variable; the matching
            // VM is taken out of the map and ended through ret.
            getEnemy().enemyAsyncSubs.remove(getWithMask(params.getIntegerValue(0), pmask, 0)).instruction_10(null, 0);
        } catch (ClassCastException e) {
            report("Integer expected as sub ID (killAsync).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (killAsync).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_21(ByteCode params, int pmask) {
        // Works on the same map as killAsync and ends the removed subs through ret rather than
        // delete, so async subs those subs started themselves are not touched by this call.
        for (int asyncSub : getEnemy().enemyAsyncSubs.keySet())
            getEnemy().enemyAsyncSubs.remove(asyncSub).instruction_10(null, 0);
    }

    @Override
    protected void instruction_23(ByteCode params, int pmask) {
        try {
            // The value has to be an Integer after mask resolution, so a variable holding a Float
            // is reported as a ClassCastException. A count of zero or less is still stored in
            // waitFrames; only a warning is printed.
            int time = (Integer) getWithMask(params.getIntegerValue(0, 4), pmask, 0);
            if (time <= 0)
                GameScreen.out("Warning: wait(" + time + ") does nothing. Use wait(1) in loops.");
            waitFrames = time;
        } catch (ClassCastException e) {
            report("Integer value expected (wait).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (wait).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_24(ByteCode params, int pmask) {
        try {
            // Float form of wait: waitFrames receives a fractional count such as 1.5, and a
            // variable holding an Integer is reported instead of converted.
            float time = (Float) getWithMask(params.getFloatValue(0, 4), pmask, 0);
            if (time <= 0)
                GameScreen.out("Warning: wait(" + time + ") does nothing. Use wait(1) in loops.");
            waitFrames = time;
        } catch (ClassCastException e) {
            report("Float value expected (waitf).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (waitf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_40(ByteCode params, int pmask) {
        // The parameter is a size in bytes at 4 per slot, so 12 allocates 3 slots. With two
        // arguments a and b that gives [a, b, null] and stackVarsLength 3, making IDs 0, 4 and 8
        // address them; with 4 arguments and 12 bytes the check fails and the sub ends. The stack
        // is replaced outright, so temporaries pushed before this instruction are discarded.
        if (arguments.length <= params.getIntegerValue(0, 4) / 4) {
            stack = new ArrayList<>();
            for (int i = 0; i < params.getIntegerValue(0, 4) / 4; i++) // arguments first, the rest empty
                stack.add((i < arguments.length) ? arguments[i] : null);
            stackVarsLength = stack.size();
            BulletTrain.log("ALLOCATED: " + stack);
        } else {
            report("FATAL ERROR: Stack overflow with " + arguments.length + " arguments.");
            instruction_10(null, 0);
        }
    }

    @Override
    protected void instruction_42(ByteCode params, int pmask) { // pushi
        try {
            // Only masks 0 and 1 are accepted since pushi has one parameter: 0 pushes the literal
            // integer, 1 pushes the current value of that variable ID, whatever its type.
            if (pmask > 1) throw new UnsupportedOperationException("Multiple values in push instruction.");
            int value = params.getIntegerValue(0, 4);
            stack.add((pmask == 1) ? getFromMemory(value) : value);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (pushi).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_43(ByteCode params, int pmask) { // seti
        try {
            // Pops first, then validates. The destination is an integer ID and must be a variable,
            // mask 1. Storing goes through pushToMemory, so a negative temporary ID appends the
            // value back onto the stack instead of writing a slot.
            Object value = stackPop();
            try {
                if (!(value instanceof Integer)) throw new ClassCastException("Popped non-int in SETI.");
                if (pmask == 0) throw new UnsupportedOperationException("Trying to set a literal value.");
                else if (pmask == 1) pushToMemory(params.getIntegerValue(0, 4), value);
                else throw new UnsupportedOperationException("Multiple values in set instruction.");
            } catch (ClassCastException e) { // put the value back on the stack when it isn't an int
                stack.add(value);
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        } catch (EmptyStackException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_44(ByteCode params, int pmask) { // pushf
        try {
            if (pmask > 1) throw new UnsupportedOperationException("Multiple values in push instruction.");
            // Unlike pushi, this resolves through getWithMask, so with mask 1 the float parameter
            // serves as the variable ID.
            float value = params.getFloatValue(0, 4);
            stack.add(getWithMask(value, pmask, 0));
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (pushf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_45(ByteCode params, int pmask) { // setf
        try {
            Object value = stackPop();
            try {
                if (!(value instanceof Float)) throw new ClassCastException("Popped non-float in SETF.");
                if (pmask == 0) throw new UnsupportedOperationException("Trying to set a literal value.");
                else if (pmask == 1) {
                    BulletTrain.log("PUSHF: " + value + " into " + (int) params.getFloatValue(0, 4));
                    // Float instructions carry variable IDs as floats, so the ID is cast back to
                    // int here: 4.0 addresses slot 1.
                    pushToMemory((int) params.getFloatValue(0, 4), value);
                }
                else throw new UnsupportedOperationException("Multiple values in set instruction.");
            } catch (ClassCastException e) {
                stack.add(value);
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        } catch (EmptyStackException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_50(ByteCode params, int pmask) { // add interpreted for mixed data types
        try {
            // The top value is a and the one beneath it b. The (int) cast on a Number succeeds
            // only for an Integer, so any Float operand throws and the fallback adds the two with
            // the int promoted to float: 2 and 1.5 give Float 3.5, and a mixed result stays a
            // Float on the stack.
            Number a = (Number) stackPop();
            Number b = (Number) stackPop();
            try {
                stack.add((int) a + (int) b);
            } catch (ClassCastException e) {
                report("Values on stack not integers during integer operation (add).");
                stack.add((a instanceof Integer ? (int) a : (float) a) +
                        (b instanceof Integer ? (int) b : (float) b));
            }
        } catch (ClassCastException e) {
            report("Values on stack not numbers during operation (addi).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_51(ByteCode params, int pmask) { // addf
        try {
            // Float counterpart of addi. Its fallback's conditional operands also promote to
            // float, so even two Integers come out as a Float: 2 and 3 give 5.0.
            Number a = (Number) stackPop();
            Number b = (Number) stackPop();
            try {
                stack.add((float) a + (float) b);
            } catch (ClassCastException e) {
                report("Values on stack not floats during float operation (add).");
                stack.add((a instanceof Float ? (float) a : (int) a) +
                        (b instanceof Float ? (float) b : (int) b));
            }
        } catch (ClassCastException e) {
            report("Values on stack not numbers during operation (addf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_52(ByteCode params, int pmask) { // subi
        try {
            // The top of the stack is the subtrahend: pushing 7 and then 2 leaves 7 - 2 = 5. Pop
            // order matters here and in subf, divi, divf and modi, unlike add and mul.
            Number b = (Number) stackPop();
            Number a = (Number) stackPop();
            try {
                stack.add((int) a - (int) b);
            } catch (ClassCastException e) {
                report("Values on stack not integers during integer operation (sub).");
                stack.add((a instanceof Integer ? (int) a : (float) a) -
                        (b instanceof Integer ? (int) b : (float) b));
            }
        } catch (ClassCastException e) {
            report("Values on stack not numbers during operation (subi).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_53(ByteCode params, int pmask) { // subf
        try {
            // Same order as subi: pushing 1.5 and then 0.5 leaves 1.0.
            Number b = (Number) stackPop();
            Number a = (Number) stackPop();
            try {
                stack.add((float) a - (float) b);
            } catch (ClassCastException e) {
                report("Values on stack not floats during float operation (sub).");
                stack.add((a instanceof Float ? (float) a : (int) a) -
                        (b instanceof Float ? (float) b : (int) b));
            }
        } catch (ClassCastException e) {
            report("Values on stack not numbers during operation (subf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_54(ByteCode params, int pmask) { // muli
        try {
            // Multiplication commutes, so pop order is irrelevant; the int product wraps on
            // overflow, e.g. 65536 * 65536 gives 0.
            Number a = (Number) stackPop();
            Number b = (Number) stackPop();
            try {
                stack.add((int) a * (int) b);
            } catch (ClassCastException e) {
                report("Values on stack not integers during integer operation (muli).");
                stack.add((a instanceof Integer ? (int) a : (float) a) *
                        (b instanceof Integer ? (int) b : (float) b));
            }
        } catch (ClassCastException e) {
            report("Values on stack not numbers during operation (muli).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_55(ByteCode params, int pmask) { // mulf
        try {
            // In the fallback the report names each operand that was an Integer, e.g. " 3" for
            // Integer 3, and the product is still pushed as a float.
            Number a = (Number) stackPop();
            BulletTrain.log("MULF: " + a);
            Number b = (Number) stackPop();
            BulletTrain.log("MULF: " + b);
            try {
                BulletTrain.log("MULF: " + a + " * " + b);
                stack.add((float) a * (float) b);
            } catch (ClassCastException e) {
                report("Value(s)"
                        + (a instanceof Integer ? " " + (int) a : "")
                        + (b instanceof Integer ? " " + (int) b : "") + " on stack not floats during float operation (mulf).");
                stack.add((a instanceof Float ? (float) a : (int) a) *
                        (b instanceof Float ? (float) b : (int) b));
            }
        } catch (ClassCastException e) {
            report("Values on stack not numbers during operation (mulf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_56(ByteCode params, int pmask) { // divi
        try {
            // Pushing 7 and then 2 gives 7 / 2 = 3, since integer division truncates toward zero;
            // -7 and then 2 gives -3. An Integer divisor of 0 throws ArithmeticException, which
            // the catch blocks here do not handle.
            Number b = (Number) stackPop();
            Number a = (Number) stackPop();
            try {
                stack.add((int) a / (int) b);
            } catch (ClassCastException e) {
                report("Values on stack not integers during integer operation (divi).");
                stack.add((a instanceof Integer ? (int) a : (float) a) /
                        (b instanceof Integer ? (int) b : (float) b));
            }
        } catch (ClassCastException e) {
            report("Values on stack not numbers during operation (divi).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_57(ByteCode params, int pmask) { // divf
        try {
            // Float division by zero gives Infinity or NaN instead of an exception: 1.0 / 0.0
            // pushes Infinity.
            Number b = (Number) stackPop();
            Number a = (Number) stackPop();
            try {
                stack.add((float) a / (float) b);
            } catch (ClassCastException e) {
                report("Values on stack not floats during float operation (divf).");
                stack.add((a instanceof Float ? (float) a : (int) a) /
                        (b instanceof Float ? (float) b : (int) b));
            }
        } catch (ClassCastException e) {
            report("Values on stack not numbers during operation (divf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_58(ByteCode params, int pmask) { // modi
        try {
            // Both operands must be Integers. The remainder takes the sign of the deeper value:
            // pushing -7 and then 3 gives -1, and 7 and then -3 gives 1.
            int b = (int) stackPop();
            int a = (int) stackPop();
            stack.add(a % b);
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (mod).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_59(ByteCode params, int pmask) { // eqi
        try {
            // Comparison results are Integer 1 or 0, so they feed jmpEq, jmpNeq, noti, or and and
            // directly.
            stack.add((int) stackPop() == (int) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (eq).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_60(ByteCode params, int pmask) { // eqf
        try {
            // Both values must be Floats and are compared exactly, with no tolerance; the result
            // is an Integer, not a Float.
            stack.add(((float) stackPop() == (float) stackPop()) ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not floats during float operation (eq).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_61(ByteCode params, int pmask) { // neqi
        try {
            stack.add((int) stackPop() != (int) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (neqi).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_62(ByteCode params, int pmask) { // neqf
        try {
            stack.add(((float) stackPop() != (float) stackPop()) ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not floats during float operation (neqf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_63(ByteCode params, int pmask) { // lessi
        try {
            // Java evaluates the left pop first, so the left operand is the top value: pushing 2
            // and then 5 compares 5 > 2 and pushes 1, which reads as 2 < 5. The following
            // comparisons flip their operators the same way, so each reads deeper value against
            // top value.
            stack.add((int) stackPop() > (int) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (lessi).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_64(ByteCode params, int pmask) { // lessf
        try {
            // Same operand order as lessi, for two Floats.
            stack.add((float) stackPop() > (float) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not floats during float operation (lessf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_65(ByteCode params, int pmask) { // leqi
        try {
            // Reads as deeper <= top: pushing 5 and then 5 gives 1, pushing 6 and then 5 gives 0.
            stack.add((int) stackPop() >= (int) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (leqi).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_66(ByteCode params, int pmask) { // leqf
        try {
            stack.add((float) stackPop() >= (float) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not floats during float operation (leqf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_67(ByteCode params, int pmask) { // greateri
        try {
            // Reads as deeper > top: pushing 5 and then 2 compares 2 < 5 and pushes 1.
            stack.add((int) stackPop() < (int) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (greateri).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_68(ByteCode params, int pmask) { // greaterf
        try {
            stack.add((float) stackPop() < (float) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not floats during float operation (greaterf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_69(ByteCode params, int pmask) { // geqi
        try {
            // Reads as deeper >= top: pushing 4 and then 4, or 4 and then 3, gives 1.
            stack.add((int) stackPop() <= (int) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (geqi).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_70(ByteCode params, int pmask) { // geqf
        try {
            stack.add((float) stackPop() <= (float) stackPop() ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not floats during float operation (geqf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_71(ByteCode params, int pmask) { // noti
        try {
            // Turns 0 into 1 and any other Integer, such as -3, into 0.
            stack.add((int) stackPop() == 0 ? 1 : 0);
        } catch (ClassCastException e) {
            report("Value on stack not int during int operation (noti).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_72(ByteCode params, int pmask) { // notf
        try {
            // Unlike the other logic results this pushes Float 1.0 or 0.0; jmpEq and jmpNeq still
            // accept it through intValue, but the integer instructions reject it.
            stack.add((float) stackPop() == 0 ? 1.0F : 0.0F);
        } catch (ClassCastException e) {
            report("Value on stack not float during float operation (notf).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_73(ByteCode params, int pmask) { // or interpreted for logic use
        try {
            // The non-short-circuit | makes both pops happen every time; with || a true top value
            // would leave the second operand on the stack. Any Number is accepted and truncated by
            // intValue, so Float 0.7 counts as false.
            stack.add((((Number) stackPop()).intValue() != 0 | ((Number) stackPop()).intValue() != 0) ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not numbers during numeric operation (or).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_74(ByteCode params, int pmask) { // and interpreted for logic use
        try {
            // Popping into locals before testing makes both operands leave the stack, for the same
            // reason or uses |.
            boolean b = ((Number) stackPop()).intValue() != 0;
            boolean a = ((Number) stackPop()).intValue() != 0;
            stack.add((b && a) ? 1 : 0);
        } catch (ClassCastException e) {
            report("Values on stack not numbers during numeric operation (and).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_75(ByteCode params, int pmask) { // xor
        try {
            // Bitwise on Integers: 6 ^ 3 = 5.
            stack.add((int) stackPop() ^ (int) stackPop());
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (xor).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_76(ByteCode params, int pmask) { // bit_or
        try {
            // Bitwise on Integers: 6 | 3 = 7.
            stack.add((int) stackPop() | (int) stackPop());
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (bit_or).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_77(ByteCode params, int pmask) { // bit_and
        try {
            // Bitwise on Integers: 6 & 3 = 2.
            stack.add((int) stackPop() & (int) stackPop());
        } catch (ClassCastException e) {
            report("Values on stack not integers during integer operation (bit_and).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_78(ByteCode params, int pmask) { // deci
        try {
            if (pmask == 0) throw new UnsupportedOperationException("Trying to get a literal value (deci).");
            else if (pmask == 1) {
                // Post-decrement: the old value goes on the stack and the variable drops by one,
                // so a counter at 3 pushes 3 and becomes 2, letting a loop test the count before
                // it falls. The variable is read twice and must hold an Integer; a literal mask or
                // more than one bit is rejected.
                int id = params.getIntegerValue(0, 4);
                stack.add(getFromMemory(id));
                pushToMemory(id, (int) getFromMemory(id) - 1);
            }
            else throw new UnsupportedOperationException("Multiple values in get instruction (deci).");
        } catch (ClassCastException e) {
            report("Variable not integer during integer operation (dec).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (deci).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_79(ByteCode params, int pmask) { // sin
        // Takes radians from a Float on the stack; an Integer operand throws ClassCastException
        // from this method.
        stack.add((float) Math.sin((float) stackPop()));
    }

    @Override
    protected void instruction_80(ByteCode params, int pmask) { // cos
        // Same operand rule as sin.
        stack.add((float) Math.cos((float) stackPop()));
    }

    @Override
    protected void instruction_81(ByteCode params, int pmask) { // mathCirclePos
        try {
            // A remainder of 3 modulo 4 means bits 0 and 1 are set, because the first two
            // parameters are the destination IDs for x and y, stored as floats. Angle and radius
            // come from bits 2 and 3: angle 0 with radius 5 writes 5 and 0, angle π/2 writes about
            // 0 and 5.
            if (pmask % 4 != 3) throw new UnsupportedOperationException("Trying to set literal values (mathCirclePos).");
            float ang = (float) getWithMask(params.getFloatValue(8, 4), pmask, 2);
            float radius = (float) getWithMask(params.getFloatValue(12, 4), pmask, 3);
            pushToMemory((int) params.getFloatValue(0, 4), (float) (Math.cos(ang) * radius));
            pushToMemory((int) params.getFloatValue(4, 4), (float) (Math.sin(ang) * radius));
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (mathCirclePos).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_82(ByteCode params, int pmask) { // validrad
        try {
            if (pmask == 0) throw new UnsupportedOperationException("Trying to get a literal value (validrad).");
            else if (pmask == 1) {
                float value = (float) getFromMemory((int)params.getFloatValue(0, 4));
                // Wraps the stored angle into [-π, π] by adding or subtracting 2π until it fits:
                // 4.0 becomes about -2.283 and -7.0 about -0.717. NaN fails both tests and is
                // written back unchanged.
                while (value < -Math.PI || value > Math.PI)
                    value = (float) (value + 2 * Math.PI * ((value < 0) ? 1 : -1));
                pushToMemory((int) params.getFloatValue(0, 4), value);
            }
            else throw new UnsupportedOperationException("Multiple values in get instruction (validrad).");
        } catch (ClassCastException e) {
            report("Value not float during float operation (validRad).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (validRad).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_83(ByteCode params, int pmask) { // negi
        // In int arithmetic Integer.MIN_VALUE negates to itself.
        stack.add(-(int) stackPop());
    }

    @Override
    protected void instruction_84(ByteCode params, int pmask) { // negf
        stack.add(-(float) stackPop());
    }

    @Override
    protected void instruction_85(ByteCode params, int pmask) { // squareSum
        try {
            // Bit 0 must be set because parameter 0 is the destination ID; x and y come from bits
            // 1 and 2, so 3 and 4 store 25.0.
            if (pmask % 2 != 1) throw new UnsupportedOperationException("Trying to get a literal value (squareSumRoot).");
            pushToMemory((int) params.getFloatValue(0, 4), (float) (Math.pow((float) getWithMask(params.getFloatValue(4, 4), pmask, 1), 2) +
                    Math.pow((float) getWithMask(params.getFloatValue(8, 4), pmask, 2), 2)));
        } catch (ClassCastException e) {
            report("Value not float during float operation (squareSum).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (squareSum).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_86(ByteCode params, int pmask) { // squareSumRoot
        try {
            if (pmask % 2 != 1) throw new UnsupportedOperationException("Trying to get a literal value (squareSumRoot).");
            // Same layout as squareSum with a square root: 3 and 4 store 5.0, the length of that
            // vector.
            pushToMemory((int) params.getFloatValue(0, 4), (float) Math.sqrt(Math.pow((float) getWithMask(params.getFloatValue(4, 4), pmask, 1), 2) +
                    Math.pow((float) getWithMask(params.getFloatValue(8, 4), pmask, 2), 2)));
        } catch (ClassCastException e) {
            report("Value not float during float operation (squareSumRoot).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (squareSumRoot).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_87(ByteCode params, int pmask) { // mathAngle
        try {
            if (pmask % 2 != 1) throw new UnsupportedOperationException("Trying to set a literal value (mathAngle).");
            // After the destination come x1, y1, x2 and y2 at offsets 4 to 16 with mask bits 1 to
            // 4, and the stored value is atan of the slope from (x1, y1) to (x2, y2). No quadrant
            // correction is applied, so results stay within [-π/2, π/2]: deltas (1, 1) and (-1,
            // -1) both give π/4, and equal x values give ±π/2 from the infinite slope.
            pushToMemory((int) params.getFloatValue(0, 4), (float) Math.atan(
                    ((float) getWithMask(params.getFloatValue(16, 4), pmask, 4) - (float) getWithMask(params.getFloatValue(8, 4), pmask, 2)) /
                            ((float) getWithMask(params.getFloatValue(12, 4), pmask, 3) - (float) getWithMask(params.getFloatValue(4, 4), pmask, 1))));
        } catch (ClassCastException e) {
            report("Value not float during float operation (mathAngle).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (mathAngle).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_88(ByteCode params, int pmask) { // stackSqrt
        // A negative Float pushes NaN.
        stack.add((float) Math.sqrt((float) stackPop()));
    }

    @Override
    protected void instruction_89(ByteCode params, int pmask) { // linearFunc
        try {
            if (pmask % 2 != 1) throw new UnsupportedOperationException("Trying to set a literal value (linearFunc).");
            // Stores the product of the two operands, e.g. 2.5 and 4 give 10.0; both must resolve
            // to Floats.
            pushToMemory((int) params.getFloatValue(0, 4), (float) getWithMask(params.getFloatValue(4, 4), pmask, 1) *
                    (float) getWithMask(params.getFloatValue(8, 4), pmask, 2));
        } catch (ClassCastException e) {
            report("Value not float during float operation (linearFunc).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (linearFunc).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_90(ByteCode params, int pmask) { // pointRotate
        try {
            // Rotates (x, y) by rad with the standard rotation formulas and writes both results to
            // destination IDs, hence the same bits 0 and 1 test as mathCirclePos; (1, 0) rotated
            // by π/2 gives about (0, 1).
            if (pmask % 4 != 3) throw new UnsupportedOperationException("Trying to set literal values (mathCirclePos).");
            float x = (float) getWithMask(params.getFloatValue(8, 4), pmask, 2);
            float y = (float) getWithMask(params.getFloatValue(12, 4), pmask, 3);
            float rad = (float) getWithMask(params.getFloatValue(16, 4), pmask, 4);
            pushToMemory((int) params.getFloatValue(0, 4), (float) (x * Math.cos(rad) - y * Math.sin(rad)));
            pushToMemory((int) params.getFloatValue(4, 4), (float) (x * Math.sin(rad) + y * Math.cos(rad)));
        } catch (ClassCastException e) {
            report("Value not float during float operation (pointRotate).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (pointRotate).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_600(ByteCode params, int pmask) {
        try {
            // Here the whole mask is tested rather than one bit: any nonzero mask treats the
            // parameter as a variable ID.
            int etId = (pmask == 0) ? params.getIntegerValue(0, 4) :
                    (int) getFromMemory(params.getIntegerValue(0, 4));
            getEnemy().enemyBulletManagers.get(etId).reset();
        } catch (ClassCastException e) {
            report("Integer value expected (etNew).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etNew).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_601(ByteCode params, int pmask) {
        try {
            // Fires count1 * count2 bullets in one call, all from one spawn point: count2 layers
            // of count1 bullets each. The manager ID is literal when the mask is 0 and a variable
            // ID otherwise.
            BulletManager et = getEnemy().enemyBulletManagers.get(
                    (pmask == 0) ? params.getIntegerValue(0, 4) :
                    getFromMemory(params.getIntegerValue(0, 4)));
            Player clientPlayer = getEnemy().enemyWorldRef.getClientPlayer();
            // Speed is interpolated per layer from speed1 at the first layer to speed2 at the
            // last; divCount is the number of gaps, kept at least 1 so a single layer does not
            // divide by zero. Example: count2 3, speed1 2 and speed2 4 give divCount 2 and speeds
            // 2, 3 and 4; with count2 1 the only layer uses speed1.
            float divCount = Math.max(1, et.count2 - 1);
            // In relative mode the spawn point is the enemy position plus the offset plus a polar
            // offset of offsetRad along offsetAng; in absolute mode it is the offset alone.
            // Example: enemy at (100, 50), offset (0, 10), offsetRad 20 and offsetAng 0 give (120,
            // 60).
            float x = et.offsetX + (et.abs ? 0 : getEnemy().getX() + (float) Math.cos(et.offsetAng) * et.offsetRad);
            float y = et.offsetY + (et.abs ? 0 : getEnemy().getY() + (float) Math.sin(et.offsetAng) * et.offsetRad);
            float rot; float a;
            switch (et.aimMode) {
                case 0: // NWay aimed
                    // a is the number of gaps in a layer, kept at least 1. The term (count1 - 1) *
                    // angle2 * (o / a - 0.5) spreads the layer evenly around the base direction,
                    // angle2 apart: count1 3 with angle2 0.2 gives offsets -0.2, 0 and 0.2, and
                    // count1 1 gives a single bullet at offset 0.
                    a = Math.max(1, et.count1 - 1);
                    // rot points from the spawn point, not from the enemy, to the player, with π
                    // added when the spawn point is right of the player; angle1 is then subtracted
                    // from it.
                    rot = (float) (Math.atan(
                            (clientPlayer.getCenterY() - y) /
                                    (clientPlayer.getCenterX() - x)));
                    if (x > clientPlayer.getCenterX()) rot += Math.PI;
                    for (int i = 0; i < et.count2; i++)
                        for (float o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    (et.speed2 * (i / divCount)) + (et.speed1 * (1 - i / divCount)),
                                    rot - et.angle1 + ((et.count1 - 1) * et.angle2 * ((o / a) - 0.5F)));
                    break;
                case 1: // NWay
                    // Same spread as the aimed case, centred on -angle1 instead of the player
                    // direction.
                    a = Math.max(1, et.count1 - 1);
                    for (int i = 0; i < et.count2; i++)
                        for (float o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    (et.speed2 * (i / divCount)) + (et.speed1 * (1 - i / divCount)),
                                    -et.angle1 + ((et.count1 - 1) * et.angle2 * ((o / a) - 0.5F)));
                    break;
                case 2: // Circular aimed
                    // Rings: a is the even spacing 2π / count1, so count1 4 places bullets π/2
                    // apart starting at the aimed base, and each later layer i is turned by
                    // -angle2 * i. With count1 0, a becomes infinite but the inner loop never
                    // runs, so nothing is fired.
                    a = 2 * (float) Math.PI / et.count1;
                    rot = (float) Math.atan(
                            (clientPlayer.getCenterY() - y) /
                                    (clientPlayer.getCenterX() - x));
                    if (x > clientPlayer.getCenterX()) rot += Math.PI;
                    for (int i = 0; i < et.count2; i++)
                        for (float o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    (et.speed2 * (i / divCount)) + (et.speed1 * (1 - i / divCount)),
                                    rot - et.angle1 - et.angle2 * i + o * a);
                    break;
                case 3: // Circular
                    // Unaimed ring starting at -angle1, with the same per-layer turn.
                    a = 2 * (float) Math.PI / et.count1;
                    for (int i = 0; i < et.count2; i++)
                        for (float o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    (et.speed2 * (i / divCount)) + (et.speed1 * (1 - i / divCount)),
                                    -et.angle1 - et.angle2 * i + o * a);
                    break;
                case 4: // Circle half-offset aimed
                    // Adds a / 2 so the ring straddles the aimed base: count1 4 puts bullets at
                    // π/4, 3π/4, 5π/4 and 7π/4 from it, leaving the base direction itself empty.
                    a = 2 * (float) Math.PI / et.count1;
                    rot = (float) Math.atan(
                            (clientPlayer.getCenterY() - y) /
                                    (clientPlayer.getCenterX() - x));
                    if (x > clientPlayer.getCenterX()) rot += Math.PI;
                    for (int i = 0; i < et.count2; i++)
                        for (int o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    (et.speed2 * (i / divCount)) + (et.speed1 * (1 - i / divCount)),
                                    rot - et.angle1 - et.angle2 * i + o * a + a / 2);
                    break;
                case 5: // Circle half-offset
                    // Unaimed half-offset ring starting half a gap after -angle1.
                    a = 2 * (float) Math.PI / et.count1;
                    for (int i = 0; i < et.count2; i++)
                        for (int o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    (et.speed2 * (i / divCount)) + (et.speed1 * (1 - i / divCount)),
                                    -et.angle1 - et.angle2 * i + o * a + a / 2);
                    break;
                case 6: // Random angle
                    // Each bullet draws its own u in [0, 1) and gets (angle2 - angle1) * (1 - 2u),
                    // which is centred on 0 rather than on angle1: angle1 0.5 and angle2 0.2 give
                    // angles between -0.3 and 0.3. Speed still follows the per-layer
                    // interpolation.
                    for (int i = 0; i < et.count2; i++)
                        for (float o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    (et.speed2 * (i / divCount)) + (et.speed1 * (1 - i / divCount)),
                                    et.angle2 - et.angle1 + ((float) Math.random() * 2 * (et.angle1 - et.angle2)));
                    break;
                case 7: // Random speed
                    // Angles follow the unaimed ring layout, while speed ignores the layer
                    // interpolation and is speed1 plus u * speed2: speed1 2 and speed2 1 give
                    // speeds in [2, 3).
                    a = 2 * (float) Math.PI / et.count1;
                    for (int i = 0; i < et.count2; i++)
                        for (float o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    et.speed1 + (float) Math.random() * et.speed2,
                                    -et.angle1 - et.angle2 * i + o * a);
                    break;
                case 8: // Random angle and speed
                    // Combines the random angle of mode 6 with the random speed of mode 7; count1
                    // and count2 only set how many bullets fire.
                    for (int i = 0; i < et.count2; i++)
                        for (float o = 0; o < et.count1; o++)
                            ((ShmupStage) getStage()).addBullet(this, et.transforms, 0, clientPlayer, et.type, et.color, x, y, et.dist,
                                    et.speed1 + (float) Math.random() * et.speed2,
                                    et.angle2 - et.angle1 + ((float) Math.random() * 2 * (et.angle1 - et.angle2)));
                    break;
                default:
                    // Aim modes outside 0 to 8 fire nothing and only report.
                    report("Currently unsupported aim mode: " + et.aimMode);
                    break;
            }
        } catch (ClassCastException e) {
            report("Integer value expected (etOn).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etOn).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_602(ByteCode params, int pmask) {
        try {
            // Type and color are stored without range checks; the manager ID is resolved through
            // mask bit 0 separately for each assignment.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).type =
                    (int)getWithMask(params.getIntegerValue(4), pmask, 1);
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).color =
                    (int)getWithMask(params.getIntegerValue(8), pmask, 2);
        } catch (ClassCastException e) {
            report("Value not int during int instruction (etSprite).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etSprite).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_603(ByteCode params, int pmask) {
        try {
            // Switches the manager to relative mode, so etOn adds the enemy position and the polar
            // offset to (offsetX, offsetY); etOffsetAbs is the absolute counterpart.
            BulletManager bm = getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0));
            bm.abs = false;
            bm.offsetX = (float)getWithMask(params.getFloatValue(4), pmask, 1);
            bm.offsetY = (float)getWithMask(params.getFloatValue(8), pmask, 2);
        } catch (ClassCastException e) {
            report("Value not float during float instruction (etOffset).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etOffset).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_604(ByteCode params, int pmask) {
        try {
            // angle1 is subtracted from the base direction in every aim mode; angle2 is the
            // spacing in the n-way modes, the per-layer turn in the ring modes and part of the
            // range in the random-angle modes.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).angle1 =
                    (float)getWithMask(params.getFloatValue(4), pmask, 1);
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).angle2 =
                    (float)getWithMask(params.getFloatValue(8), pmask, 2);
        } catch (ClassCastException e) {
            report("Value not float during float instruction (etAngle).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etAngle).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_605(ByteCode params, int pmask) {
        try {
            // speed1 and speed2 are the first- and last-layer speeds in etOn, or the base speed
            // and the random extra in aim modes 7 and 8.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed1 =
                    (float)getWithMask(params.getFloatValue(4), pmask, 1);
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed2 =
                    (float)getWithMask(params.getFloatValue(8), pmask, 2);
        } catch (ClassCastException e) {
            report("Value not float during float instruction (etSpeed).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etSpeed).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_606(ByteCode params, int pmask) {
        try {
            // count1 is the number of bullets per layer and count2 the number of layers; either at
            // 0 makes etOn fire nothing.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count1 =
                    (int)getWithMask(params.getIntegerValue(4), pmask, 1);
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count2 =
                    (int)getWithMask(params.getIntegerValue(8), pmask, 2);
        } catch (ClassCastException e) {
            report("Value not int during int instruction (etCount).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etCount).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_607(ByteCode params, int pmask) {
        try {
            // Stored without checks; etOn handles 0 to 8 and reports any other value when it
            // fires.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).aimMode =
                    (int)getWithMask(params.getIntegerValue(4), pmask, 1);
        } catch (ClassCastException e) {
            report("Value not int during int instruction (etAim).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etAim).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_608(ByteCode params, int pmask) {
        try {
            // Both sound IDs are integers resolved through mask bits 1 and 2.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).sound1 =
                    (int)getWithMask(params.getIntegerValue(4), pmask, 1);
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).sound2 =
                    (int)getWithMask(params.getIntegerValue(8), pmask, 2);
        } catch (ClassCastException e) {
            report("Value not int during int instruction (etSound).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etSound).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_609(ByteCode params, int pmask) {
        try {
            // Writes transform slot n, taken from offset 4, directly and leaves nextTransform
            // alone, so it can overwrite an entry etEx appended. The stored array has seven
            // entries: four Integers from offsets 8 to 20, two Floats from 24 and 28, and a
            // trailing Integer 0. The slot index must lie within the manager's transforms array.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).transforms[
                    (int) getWithMask(params.getIntegerValue(4), pmask, 1)] = new Number[] {
                            (int) getWithMask(params.getIntegerValue(8), pmask, 2),
                            (int) getWithMask(params.getIntegerValue(12), pmask, 3),
                            (int) getWithMask(params.getIntegerValue(16), pmask, 4),
                            (int) getWithMask(params.getIntegerValue(20), pmask, 5),
                            (float) getWithMask(params.getFloatValue(24), pmask, 6),
                            (float) getWithMask(params.getFloatValue(28), pmask, 7),
                            0
                    };
        } catch (ClassCastException e) {
            report("Unexpected value during instruction (etExSet).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etExSet).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_610(ByteCode params, int pmask) {
        try {
            // Long form of etExSet: eleven entries, six Integers from offsets 8 to 28, four Floats
            // from 32 to 44 and the trailing 0, with mask bits 2 to 11.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).transforms[
                    (int) getWithMask(params.getIntegerValue(4), pmask, 1)] = new Number[] {
                            (int) getWithMask(params.getIntegerValue(8), pmask, 2),
                            (int) getWithMask(params.getIntegerValue(12), pmask, 3),
                            (int) getWithMask(params.getIntegerValue(16), pmask, 4),
                            (int) getWithMask(params.getIntegerValue(20), pmask, 5),
                            (int) getWithMask(params.getIntegerValue(24), pmask, 6),
                            (int) getWithMask(params.getIntegerValue(28), pmask, 7),
                            (float) getWithMask(params.getFloatValue(32), pmask, 8),
                            (float) getWithMask(params.getFloatValue(36), pmask, 9),
                            (float) getWithMask(params.getFloatValue(40), pmask, 10),
                            (float) getWithMask(params.getFloatValue(44), pmask, 11),
                            0
                    };
        } catch (ClassCastException e) {
            report("Unexpected value during instruction (etExSet2).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etExSet2).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_611(ByteCode params, int pmask) {
        try {
            BulletManager bm = getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0));
            // Appends at nextTransform and then advances it, so successive calls fill slots 0, 1,
            // 2 in order; each parameter sits 4 bytes earlier than in etExSet because no slot
            // index is given. A cast failure while building the array skips both the store and the
            // increment.
            bm.transforms[bm.nextTransform] = new Number[] {
                    (int) getWithMask(params.getIntegerValue(4), pmask, 1),
                    (int) getWithMask(params.getIntegerValue(8), pmask, 2),
                    (int) getWithMask(params.getIntegerValue(12), pmask, 3),
                    (int) getWithMask(params.getIntegerValue(16), pmask, 4),
                    (float) getWithMask(params.getFloatValue(20), pmask, 5),
                    (float) getWithMask(params.getFloatValue(24), pmask, 6),
                    0
            };
            bm.nextTransform++;
        } catch (ClassCastException e) {
            report("Unexpected value during instruction (etEx).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etEx).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_612(ByteCode params, int pmask) {
        try {
            BulletManager bm = getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0));
            // Appending form of etExSet2, with the same eleven-entry shape and parameters 4 bytes
            // earlier.
            bm.transforms[bm.nextTransform] = new Number[] {
                    (int) getWithMask(params.getIntegerValue(4), pmask, 1),
                    (int) getWithMask(params.getIntegerValue(8), pmask, 2),
                    (int) getWithMask(params.getIntegerValue(12), pmask, 3),
                    (int) getWithMask(params.getIntegerValue(16), pmask, 4),
                    (int) getWithMask(params.getIntegerValue(20), pmask, 5),
                    (int) getWithMask(params.getIntegerValue(24), pmask, 6),
                    (float) getWithMask(params.getFloatValue(28), pmask, 7),
                    (float) getWithMask(params.getFloatValue(32), pmask, 8),
                    (float) getWithMask(params.getFloatValue(36), pmask, 9),
                    (float) getWithMask(params.getFloatValue(40), pmask, 10),
                    0
            };
            bm.nextTransform++;
        } catch (ClassCastException e) {
            report("Unexpected value during instruction (etEx2).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etEx2).");
            e.printStackTrace();
        }
    }

    /**
     * Takes no parameters; which bullets are cleared is up to ShmupStage.clearEnemyBullets.
     */
    @Override
    protected void instruction_613(ByteCode params, int pmask) {
        ((ShmupStage)getStage()).clearEnemyBullets();
    }

    @Override
    protected void instruction_614(ByteCode params, int pmask) {
        try {
            // Copies from the manager at parameter 1 into the one at parameter 0. Arrays.copyOf
            // duplicates only the outer array: the destination gets its own slot array holding the
            // same row arrays, so writing a new row into a slot of one manager does not change the
            // other.
            Number[][] fromTransforms = getEnemy().enemyBulletManagers.get(
                    getWithMask(params.getIntegerValue(4), pmask, 1)).transforms;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).transforms =
                    Arrays.copyOf(fromTransforms, fromTransforms.length);
            // Fields not copied below, such as abs, offsetAng, offsetRad and nextTransform, keep
            // the destination's values, so copying from an absolute-mode manager does not make the
            // destination absolute.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).type =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).type;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).color =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).color;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).dist =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).dist;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).aimMode =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).aimMode;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).offsetX =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).offsetX;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).offsetY =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).offsetY;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).angle1 =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).angle1;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).angle2 =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).angle2;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed1 =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).speed1;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed2 =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).speed2;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count1 =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).count1;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count2 =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).count2;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).sound1 =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).sound1;
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).sound2 =
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(4), pmask, 1)).sound2;
        } catch (ClassCastException e) {
            report("Value not int during int instruction (etCopy).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etCopy).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_623(ByteCode params, int pmask) {
        try {
            if (pmask % 2 != 1) throw new UnsupportedOperationException("Trying to set a literal value (angleToPlayer).");
            Player clientPlayer = getEnemy().enemyWorldRef.getClientPlayer();
            // Parameters are the destination ID, then x and y of the origin. The stored value is
            // atan of the slope to the player's centre without the π correction or the negation ID
            // -9989 applies, so it stays within [-π/2, π/2].
            pushToMemory((int) params.getFloatValue(0, 4),
                    (float) Math.atan((clientPlayer.getCenterY() - (float) getWithMask(params.getFloatValue(8, 4), pmask, 2)) /
                            (clientPlayer.getCenterX() - (float) getWithMask(params.getFloatValue(4, 4), pmask, 1))));
        } catch (ClassCastException e) {
            report("Value not float during float operation (angleToPlayer).");
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (angleToPlayer).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_624(ByteCode params, int pmask) {
        try {
            // Picks the pair for the current difficulty: speed1 from offsets 4, 8, 12, 16 and
            // speed2 from 20, 24, 28, 32, with mask bits 1 to 8 in the same order. Example:
            // difficulty 2 takes speed1 from offset 12 with bit 3 and speed2 from offset 28 with
            // bit 7.
            switch (getDiff()) {
                case 0:
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed1 =
                            (float)getWithMask(params.getFloatValue(4), pmask, 1);
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed2 =
                            (float)getWithMask(params.getFloatValue(20), pmask, 5);
                    break;
                case 1:
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed1 =
                            (float)getWithMask(params.getFloatValue(8), pmask, 2);
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed2 =
                            (float)getWithMask(params.getFloatValue(24), pmask, 6);
                    break;
                case 2:
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed1 =
                            (float)getWithMask(params.getFloatValue(12), pmask, 3);
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed2 =
                            (float)getWithMask(params.getFloatValue(28), pmask, 7);
                    break;
                case 3:
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed1 =
                            (float)getWithMask(params.getFloatValue(16), pmask, 4);
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).speed2 =
                            (float)getWithMask(params.getFloatValue(32), pmask, 8);
                    break;
                default:
                    break;
            }
        } catch (ClassCastException e) {
            report("Value not float during float instruction (etSpeedD).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etSpeedD).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_625(ByteCode params, int pmask) {
        try {
            // Same layout as etSpeedD with Integer counts: difficulty 1 takes count1 from offset 8
            // and count2 from offset 24.
            switch (getDiff()) {
                case 0:
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count1 =
                            (int)getWithMask(params.getIntegerValue(4), pmask, 1);
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count2 =
                            (int)getWithMask(params.getIntegerValue(20), pmask, 5);
                    break;
                case 1:
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count1 =
                            (int)getWithMask(params.getIntegerValue(8), pmask, 2);
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count2 =
                            (int)getWithMask(params.getIntegerValue(24), pmask, 6);
                    break;
                case 2:
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count1 =
                            (int)getWithMask(params.getIntegerValue(12), pmask, 3);
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count2 =
                            (int)getWithMask(params.getIntegerValue(28), pmask, 7);
                    break;
                case 3:
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count1 =
                            (int)getWithMask(params.getIntegerValue(16), pmask, 4);
                    getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).count2 =
                            (int)getWithMask(params.getIntegerValue(32), pmask, 8);
                    break;
                default:
                    break;
            }
        } catch (ClassCastException e) {
            report("Value not int during int instruction (etCountD).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etCountD).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_626(ByteCode params, int pmask) {
        try {
            // The angle is negated on entry, as ID -9989 negates its result; etOn uses cos and sin
            // of the stored value only in relative mode.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).offsetAng =
                    -(float)getWithMask(params.getFloatValue(4), pmask, 1);
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).offsetRad =
                    (float)getWithMask(params.getFloatValue(8), pmask, 2);
        } catch (ClassCastException e) {
            report("Value not int during int instruction (etOffsetRad).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etOffsetRad).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_627(ByteCode params, int pmask) {
        try {
            // dist is passed unchanged to addBullet for every bullet etOn fires, and etCopy copies
            // it.
            getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0)).dist =
                    (float)getWithMask(params.getFloatValue(4), pmask, 1);
        } catch (ClassCastException e) {
            report("Value not int during int instruction (etDist).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etDist).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_628(ByteCode params, int pmask) {
        try {
            BulletManager bm = getEnemy().enemyBulletManagers.get(getWithMask(params.getIntegerValue(0), pmask, 0));
            // In absolute mode etOn spawns at (offsetX, offsetY) itself, ignoring the enemy
            // position and the polar offset; etOffset switches back.
            bm.abs = true;
            bm.offsetX = (float)getWithMask(params.getFloatValue(4), pmask, 1);
            bm.offsetY = (float)getWithMask(params.getFloatValue(8), pmask, 2);
        } catch (ClassCastException e) {
            report("Unexpected value during instruction (etExSet).");
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (etOffsetAbs).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_535(ByteCode params, int pmask) {
        try {
            // Writes one of four values, chosen by difficulty, into the variable named by
            // parameter 0, which must be a variable ID, bit 0. Difficulty n takes the value at
            // offset 4 + 4n with mask bit n + 1, so difficulty 3 reads offset 16 with bit 4. The
            // value is stored as resolved, with no check that it is an Integer.
            if (pmask % 2 != 1) throw new UnsupportedOperationException("Trying to set a literal value (diffI).");
            switch (getDiff()) {
                case 0:
                    pushToMemory(params.getIntegerValue(0),
                            getWithMask(params.getIntegerValue(4), pmask, 1));
                    break;
                case 1:
                    pushToMemory(params.getIntegerValue(0),
                            getWithMask(params.getIntegerValue(8), pmask, 2));
                    break;
                case 2:
                    pushToMemory(params.getIntegerValue(0),
                            getWithMask(params.getIntegerValue(12), pmask, 3));
                    break;
                case 3:
                    pushToMemory(params.getIntegerValue(0),
                            getWithMask(params.getIntegerValue(16), pmask, 4));
                    break;
                default:
                    break;
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (diffI).");
            e.printStackTrace();
        }
    }

    @Override
    protected void instruction_536(ByteCode params, int pmask) {
        try {
            // Float form of diffI: the destination ID is read as a float and cast to int, and the
            // four candidates are float parameters.
            if (pmask % 2 != 1) throw new UnsupportedOperationException("Trying to set a literal value (diffF).");
            switch (getDiff()) {
                case 0:
                    pushToMemory((int) params.getFloatValue(0),
                            getWithMask(params.getFloatValue(4), pmask, 1));
                    break;
                case 1:
                    pushToMemory((int) params.getFloatValue(0),
                            getWithMask(params.getFloatValue(8), pmask, 2));
                    break;
                case 2:
                    pushToMemory((int) params.getFloatValue(0),
                            getWithMask(params.getFloatValue(12), pmask, 3));
                    break;
                case 3:
                    pushToMemory((int) params.getFloatValue(0),
                            getWithMask(params.getFloatValue(16), pmask, 4));
                    break;
                default:
                    break;
            }
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (NoSuchElementException e) {
            report("Memory access with invalid ID (diffF).");
            e.printStackTrace();
        }
    }

    @Override
    protected String getInstructionName(int id) {
        if (instructionNames.containsKey(id))
            return instructionNames.get(id);
        return super.getInstructionName(id);
    }

    /**
     * Double-brace initialisation creates an anonymous HashMap subclass whose initialiser fills
     * the table once, when the class is loaded; the map is static, so a put elsewhere would rename
     * an opcode for every VM.
     */
    protected static HashMap<Integer, String> instructionNames = new HashMap<Integer, String>() {{
        put(0, "nop");
        put(1, "delete");
        // These names match the labels used in this class's report messages, e.g. call for opcode
        // 11 and jmp for opcode 12.
        put(10, "ret"); put(11, "call"); put(12, "jmp"); put(13, "jmpEq"); put(14, "jmpNeq");
        put(15, "callAsync"); put(16, "callAsyncId"); put(17, "killAsync"); put(18, "ins_18");
        put(19, "ins_19"); put(20, "ins_20"); put(21, "killAllAsync");
        put(22, "debug22");
        put(23, "wait"); put(24, "waitf");
        put(30, "unknown30");
        put(40, "stackAlloc");
        // Opcodes 42 to 45 push and set integer and float values; 50 to 90 are the stack
        // arithmetic, comparison, logic and math instructions.
        put(42, "pushi"); put(43, "seti"); put(44, "pushf"); put(45, "setf");
        put(50, "addi"); put(51, "addf"); put(52, "subi"); put(53, "subf");
        put(54, "muli"); put(55, "mulf"); put(56, "divi"); put(57, "divf"); put(58, "modi");
        put(59, "eqi"); put(60, "eqf"); put(61, "neqi"); put(62, "neqf");
        put(63, "lessi"); put(64, "lessf"); put(65, "leqi"); put(66, "leqf");
        put(67, "greateri"); put(68, "greaterf"); put(69, "geqi"); put(70, "geqf");
        put(71, "noti"); put(72, "notf"); put(73, "or"); put(74, "and");
        put(75, "xor"); put(76, "bit_or"); put(77, "bit_and");
        put(78, "deci");
        put(79, "stackSin"); put(80, "stackCos"); put(81, "mathCirclePos"); put(82, "validRad");
        put(83, "negi"); put(84, "negf");
        put(85, "squareSum"); put(86, "squareSumRoot"); put(87, "mathAngle");
        put(88, "stackSqrt"); put(89, "linearFunc"); put(90, "pointRotate");
        put(91, "floatTime");
        put(92, "math92");
        put(93, "math93");
        put(300, "enmCreate"); put(301, "enmCreateA");
        put(302, "anmSelect");
        put(303, "anmSetSprite");
        put(304, "enmCreateM"); put(305, "enmCreateAM");
        put(306, "anmSetMain");
        put(307, "anmPlay");
        put(308, "anmPlayAbs");
        put(309, "enmCreateF"); put(310, "enmCreateAF");
        put(311, "enmCreateMF"); put(312, "enmCreateAMF");
        put(313, "anmSelectedPlay");
        put(314, "anmPlayHigh");
        put(315, "anmPlayRotate");
        put(316, "anm316");
        put(317, "anmSwitch");
        put(318, "anmReset");
        put(319, "anmRotate");
        put(320, "anmMove");
        put(321, "enmMapleEnemy");
        put(322, "enm322");
        put(323, "enm323");
        put(324, "enm324");
        put(325, "anmColor");
        put(326, "anmColorTime");
        put(327, "anmAlpha");
        put(328, "anmAlphaTime");
        put(329, "anmScale");
        put(330, "anmScaleTime");
        put(331, "anm331");
        put(332, "anm332");
        put(333, "anm333");
        put(334, "anm334");
        put(335, "anmScale2");
        put(400, "movePos"); put(401, "movePosTime");
        put(402, "movePosRel"); put(403, "movePosRelTime");
        put(404, "moveVel"); put(405, "moveVelTime");
        put(406, "moveVelRel"); put(407, "moveVelRelTime");
        put(408, "moveCircle"); put(409, "moveCircleTime");
        put(410, "moveCircleRel"); put(411, "moveCircleRelTime");
        put(412, "moveRand"); put(413, "moveRandRel");
        put(414, "moveBoss"); put(415, "moveBossRel");
        put(416, "movePos3d"); put(417, "movePos3dRel");
        put(418, "moveAdd"); put(419, "move419");
        put(420, "moveEllipse"); put(421, "moveEllipseTime");
        put(422, "moveEllipseRel"); put(423, "moveEllipseRelTime");
        put(424, "moveSetMirror");
        put(425, "moveBezier"); put(426, "moveBezierRel");
        put(427, "moveReset");
        put(428, "moveVelNM"); put(429, "moveVelNMTime");
        put(430, "moveVelNMRel"); put(431, "moveVelNMRelTime");
        put(432, "moveEnm"); put(433, "moveEnmRel");
        put(434, "moveCurve"); put(435, "moveCurveRel");
        put(436, "moveAddTime"); put(437, "moveAddRelTime");
        put(438, "moveCurveAdd"); put(439, "moveCurveAddRel");
        put(500, "setHurtbox");
        put(501, "setHitbox");
        put(502, "flagSet");
        put(503, "flagClear");
        put(504, "moveLimit");
        put(505, "moveLimitReset");
        put(506, "dropClear");
        put(507, "dropExtra");
        put(508, "dropArea");
        put(509, "dropItems");
        put(510, "dropMain");
        put(511, "lifeSet");
        put(512, "setBoss");
        put(513, "timerReset");
        put(514, "setNext");
        put(515, "setInvuln");
        put(516, "playSound");
        put(517, "setScreenShake");
        put(518, "dialogRead");
        put(519, "dialogWait");
        put(520, "unknown520");
        put(521, "setTimeout");
        put(522, "spellEx");
        put(523, "spellEnd");
        put(524, "setChapter");
        put(525, "enmKillAll");
        put(526, "etProtectRange");
        put(527, "lifeMarker");
        put(528, "spellUnused");
        put(529, "rankF3"); put(530, "rankF5"); put(531, "rankF2");
        put(532, "rankI3"); put(533, "rankI5"); put(534, "rankI2");
        // diffI and diffF are the difficulty-selected stores handled by instruction_535 and
        // instruction_536.
        put(535, "diffI");
        put(536, "diffF");
        put(537, "spell"); put(538, "spell2"); put(539, "spell3");
        put(540, "stars");
        put(541, "unknown541");
        put(542, "spellTimeout");
        put(543, "unknown543");
        put(544, "unknown544");
        put(545, "reset");
        put(546, "bombShield");
        put(547, "gameSpeed");
        put(548, "diffWait");
        put(549, "unknown549");
        put(550, "unknown550");
        put(551, "unknown551");
        put(552, "zIndex");
        put(553, "hitSound");
        put(554, "stageLogo");
        put(555, "enmAlive");
        put(556, "setDeath");
        put(557, "unknown557");
        put(558, "flagMirror");
        put(559, "unknown559");
        put(560, "unknown560");
        put(561, "die");
        put(562, "unknown562");
        // Opcodes 600 to 628 configure and fire bullet managers; the names match the report labels
        // of the instruction_6xx methods, e.g. etOn for 601.
        put(600, "etNew");
        put(601, "etOn");
        put(602, "etSprite");
        put(603, "etOffset");
        put(604, "etAngle");
        put(605, "etSpeed");
        put(606, "etCount");
        put(607, "etAim");
        put(608, "etSound");
        put(609, "etExSet");
        put(610, "etExSet2");
        put(611, "etEx");
        put(612, "etEx2");
        put(613, "etClearAll");
        put(614, "etCopy");
        put(615, "etCancel");
        put(616, "etClear");
        put(617, "etSpeedR3");
        put(618, "etSpeedR5");
        put(619, "etSpeedR2");
        put(620, "etCountR3");
        put(621, "etCountR5");
        put(622, "etCountR2");
        put(623, "angleToPlayer");
        put(624, "etSpeedD");
        put(625, "etCountD");
        put(626, "etOffsetRad");
        put(627, "etDist");
        put(628, "etOffsetAbs");
        put(629, "fog");
        put(630, "callSTD");
        put(631, "lifeHide");
        put(632, "funcSet");
        put(633, "flagExtDmg");
        put(634, "unknown634");
        put(635, "etCancel2");
        put(636, "etClear2");
        put(637, "funcCall");
        put(638, "scoreAdd");
        put(639, "funcSet2");
        put(640, "etExSub");
        put(700, "laserNew");
        put(701, "laserTiming");
        put(702, "laserOn");
        put(703, "laserStOn");
        put(704, "laserOffset");
        put(705, "laserTrajectory");
        put(706, "laserStLength");
        put(707, "laserStWidth");
        put(708, "laserStAngle");
        put(709, "laserStRotation");
        put(710, "laserStEnd");
        put(711, "laserCuOn");
        put(712, "hitboxRect");
        put(713, "unknown713");
        put(714, "unknown714");
        put(800, "enmCall");
        put(801, "enmPos");
        put(802, "unknown802");
        put(900, "debug900");
        put(1000, "spec0");
        put(1001, "spec1");
        put(1002, "spec2");
        put(1003, "spec3");
    }};
}
