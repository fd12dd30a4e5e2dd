/*
 * Runs a timed, difficulty-filtered script of numbered instructions as an on-screen enemy actor,
 * draws it with a health ring, and applies damage to it. Each frame, act turns elapsed time into a
 * frame count, then runs every instruction whose time has been reached. It dispatches each one by
 * id through the private enum to a per-id method that subclasses override, and afterwards pops
 * that instruction's pop count off the operand stack. Subclasses supply the difficulty, memory
 * access and bullet-type data; the base methods only log. A root interpreter holds the world,
 * local variables and sixteen bullet managers, while a child built from a caller copies the
 * caller's script file, position and world. The static global-variable map and random generator
 * are shared by every instance.
 */
package com.pelneto.bullettrain.Enemy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.ECL.ByteCode;
import com.pelneto.bullettrain.ECL.ECLParser;
import com.pelneto.bullettrain.ECL.Instruction;
import com.pelneto.bullettrain.Screens.GameScreen;
import com.pelneto.bullettrain.Util.ShmupStage;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Instruction behaviour comes from subclasses, which override the instruction_N methods and the
 * abstract difficulty, memory and bullet-type hooks. draw casts getStage() to ShmupStage, so the
 * actor must sit on such a stage.
 */
public abstract class Interpreter extends Actor
{
	/**
	 * The current subroutine's instructions, fetched from the parser by name in both constructors.
	 * act reads them in array order through instructionIndex and stops at the end of the array.
	 */
	protected Instruction[] instructions;
	//Store the instruction we are working with. If
	//we have set something to jump to, this variables
	//matters.
	protected int instructionIndex = 0;

	//How much time must pass until we can execute the
	//next instruction.
	float waitFrames = 0f;

	/**
	 * A frame counter compared against each instruction's time. act adds exactly one per call
	 * while no wait is pending, whatever delta is, so frames spent waiting are not counted. An
	 * instruction at time 30 that follows a 10-frame wait therefore runs about 10 frames later
	 * than frame 30 of play.
	 */
	float totalTime = 0f;

	//How much time it has run since it spawned.
	float totalRealTime;

	/**
	 * Difficulty levels, which act uses as bit positions in an instruction's rmask. EASY tests bit
	 * 0 (value 1), NORMAL value 2, HARD value 4 and LUNATIC bit 3 (value 8).
	 */
	public static final int EASY = 0;
	public static final int NORMAL = 1;
	public static final int HARD = 2;
	public static final int LUNATIC = 3;

	//Counter for the "infinite" loop detection.
	float loopCount = 0;

	/**
	 * When false, act still advances totalRealTime and may replace the random generator, but it
	 * runs no instructions. The run loop also checks this flag, so a handler that clears it stops
	 * execution within the same frame.
	 */
	boolean active = true;

	/**
	 * Child interpreters keyed by integer. Only the world-taking constructor creates this map; the
	 * caller-based constructor leaves it null.
	 */
	HashMap<Integer, Interpreter> enemyAsyncSubs;
	/**
	 * Operand stack. act pops popCnt entries from it after each executed instruction. It is not
	 * created in this class, so it must be assigned before stackPop is first called.
	 */
	ArrayList<Object> stack;

	/**
	 * Count of entries at the bottom of the stack that stackPop refuses to remove. stack.size()
	 * must stay above it for a pop to succeed.
	 */
	int stackVarsLength = 0;

	/**
	 * Values passed to a called sub. It stays empty for a root interpreter and is replaced by args
	 * in the caller-based constructor.
	 */
	Number[] arguments = {};

	/**
	 * Both constructors set this to 10000. draw and damage measure health against it.
	 */
	final int max_health;
	int health;
	/**
	 * Null for a root enemy. getEnemy follows this link upward until it reaches the root.
	 */
	Interpreter caller;
	ECLParser file;
	/**
	 * A static map shared by every interpreter. The world constructor puts its GameScreen at key
	 * 0, so a map must already be assigned here before the first such constructor runs, and each
	 * new root enemy overwrites key 0.
	 */
	static HashMap<Integer, Object> globalVars;
	/**
	 * Per-enemy variable store, created only by the world-taking constructor.
	 */
	HashMap<Integer, Object> enemyLocalVars;
	/**
	 * Bullet managers keyed 0 to 15, filled by the world-taking constructor; the caller-based
	 * constructor leaves this null. A key outside 0 to 15 gets null from the map.
	 */
	HashMap<Integer, BulletManager> enemyBulletManagers;

	/**
	 * A generator shared by all instances. act replaces it with a new Random on every call made
	 * while the whole-second part of that interpreter's totalRealTime is even, for example at 0.5
	 * s or 2.3 s but not at 1.7 s.
	 */
	static Random rand;

	/**
	 * The screen used to freeze play on runaway loops and to end the boss. Children copy the
	 * caller's reference.
	 */
	GameScreen enemyWorldRef;

	/**
	 * Builds a root enemy at (x, y) that runs the named sub of file. It starts at full health,
	 * gets its own variable, sub and bullet-manager maps, and registers world as global variable
	 * 0.
	 */
	public Interpreter(ECLParser file, String sub, GameScreen world, float x, float y)
	{
		max_health = 10000;
		health = max_health;

		this.file = file;

		instructions = file.getSub(sub);
		setX(x);
		setY(y);
		// A fixed 25 by 25 size. getBoundingRectangle and the square drawn in draw are both
		// centered on (x, y) using it.
		setSize(25, 25);

		globalVars.put(0, world);

		enemyWorldRef = world;
		enemyLocalVars = new HashMap<Integer, Object>();
		enemyAsyncSubs = new HashMap<Integer, Interpreter>();
		enemyBulletManagers = new HashMap<Integer, BulletManager>();

		totalRealTime = 0;

		for(int i = 0; i<16; i++)
		{
			enemyBulletManagers.put(i, new BulletManager());
		}
	}

	/**
	 * Builds a sub-interpreter for caller that runs sub with args. It uses the same script file,
	 * starting position and world, and its health resets to 10000. The local-variable, async-sub
	 * and bullet-manager maps are not created here.
	 */
	public Interpreter(Interpreter caller, String sub, Number[] args)
	{
		max_health = 10000;
		this.health = max_health;
		this.caller = caller;
		this.file = caller.file;

		// The position is copied once, at construction; later moves of the caller are not
		// reflected here.
		setX(caller.getX());
		setY(caller.getY());

		setSize(25, 25);

		enemyWorldRef = caller.enemyWorldRef;

		instructions = file.getSub(sub);
		// Stores the array reference as given; the caller's array is not copied.
		arguments = args;
	}

	//Prints an error message to the console.
	protected void report(String error)
	{
		//Remove possible garbage with html code.
		// "<" and ">" got removed.
		error = error.replace("<", "").replace(">", "");

		//Display error and return.
		GameScreen.out("<span class=\"error\">" + error + "</span>");
	}

	/**
	 * Sets the difficulty level. act shifts 1 left by whatever getDiff returns, so the levels EASY
	 * to LUNATIC map to rmask bits 0 to 3.
	 */
	public abstract void setDiff(int mode);

	/**
	 * Runs once per frame. It counts down any pending wait, then executes instructions in order
	 * until one is scheduled for a later frame, a wait is set, the script ends or the actor is
	 * deactivated. Several instructions whose time has been reached can run in the same frame.
	 */
	@Override
	public void act(float delta)
	{
		// The test uses the time from before this frame's delta is added below.
		if((int)totalRealTime % 2 == 0)
			rand = new Random();

		// Measured in seconds, and it advances even while the actor is inactive.
		totalRealTime += delta;

		if(active)
		{
			// Runs any scene2d actions attached to the actor, but only while it is active.
			super.act(delta);
			//Only run commands if the wait-for timer hits 0.
			if(waitFrames <= 0)
			{
				//Increase the running time ONLY if we are not
				//waiting for any time.
				totalTime++;
			}
			else
			{
				// delta is in seconds, so multiplying by 60 counts frames at 60 per second. With
				// waitFrames at 30 and delta at 1/60, the wait ends on the 30th call. The value
				// can drop below zero, and the loop below then runs on that same call.
				waitFrames -= delta * 60;
			}

			// Reset every frame, so the runaway guard counts jumps within a single frame only.
			// Nothing in this method increases it.
			loopCount = 0;

			// A handler that sets waitFrames above zero, or clears active, ends this frame's run
			// once its pops and the index step are done.
			while(instructionIndex < instructions.length && waitFrames <= 0 && active)
			{
				Instruction currentInstruction = instructions[instructionIndex];

				// Once loopCount exceeds 10, the world is frozen with a message and the loop exits
				// before the current instruction runs.
				if(loopCount > 10)
				{
					enemyWorldRef.freeze("Infinite loop detected (10 jumps in one frame)");
					break;
				}

				// Instructions must be sorted by time. The first one whose time is above totalTime
				// stops the loop, so a later entry with an earlier time waits behind it. Example:
				// with totalTime 5 and times [0, 10, 3], only the entry at 0 runs and the loop
				// halts at 10.
				if(totalTime >= currentInstruction.time)
				{
					//If this instrucion has passed the difficulty
					//check, then run it.
					if((currentInstruction.rmask & (1<<getDiff())) != 0)
					{
						BulletTrain.log("---------");
						BulletTrain.log(getInstructionName(currentInstruction.id) + " (POP: " + currentInstruction.popCnt + ")");

						try
						{
							// Enum.valueOf throws IllegalArgumentException when no constant has
							// that name; there is no constant for id 2, so "ins_2" lands in the
							// catch below. An IllegalArgumentException thrown inside a handler is
							// reported the same way, as an unsupported instruction.
							Instructions.valueOf("ins_" + currentInstruction.id).call(this, currentInstruction);
						}
						catch(IllegalArgumentException iae)
						{
							//No handler exists for this instruction id.
							BulletTrain.log("Unknown instruction: " + currentInstruction.id, 2);
							GameScreen.out("<span class=\"warning\">Currently unsupported instruction:</span> " + getInstructionName(currentInstruction.id));
						}
						catch(Exception e)
						{
							// Any other handler failure is printed, and execution continues with
							// the pops and the next instruction.
							e.printStackTrace();
						}

						// Pops happen after every executed instruction, whether its handler
						// succeeded or failed. An EmptyStackException from stackPop is not caught
						// here, so it propagates out of act.
						for(int i = 0; i<currentInstruction.popCnt; i++)
						{
							stackPop();
						}
					}

					// The index advances after the handler returns. A handler that assigns
					// instructionIndex directly will therefore see it incremented once more before
					// the next instruction is read.
					instructionIndex++;
				}
				else break;
			}

		}
	}

	/**
	 * Draws the 25 by 25 square around the actor's position, two outline rings, and an arc whose
	 * sweep and tint follow the remaining health.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// getCenterX and getCenterY subtract half the size, giving the lower-left corner. With x =
		// 100 and width 25 the square starts at 87.5 and is centered on x.
		batch.draw(BulletTrain.square, getCenterX(), getCenterY(), getWidth(), getHeight());

		// ShapeRenderer cannot draw while the batch is open. The batch is ended here and begun
		// again at the end, because the stage expects it open when draw returns.
		batch.end();
		// Uses the stage camera so the rings line up with the batch drawing. This needs the actor
		// to be on a stage.
		ShmupStage.shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		ShmupStage.shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		ShmupStage.shapeRenderer.setColor(Color.WHITE);
		// Two rings of radius 50 and 40 around (x, y), each drawn with 100 segments.
		ShmupStage.shapeRenderer.circle(getX(), getY(), 50, 100);
		ShmupStage.shapeRenderer.circle(getX(), getY(), 40, 100);
		ShmupStage.shapeRenderer.end();

		float opacity = 0.4f;
		// The float cast avoids integer division, which would give 0 for any health below the
		// maximum. Example: 2500 / 10000.0 = 0.25.
		float healthPercentage = health/(float)max_health;

		// Red stays at 1 while green and blue follow health, never dropping below 0.2. At 0.25
		// health the color is (1, 0.25, 0.25, 0.4); at 0.1 it is (1, 0.2, 0.2, 0.4). The arc sweep
		// is 360 times that share, so 0.25 gives 90 degrees.
		Color c = new Color(1, Math.max(0.2f, healthPercentage), Math.max(0.2f, healthPercentage), opacity);
		((ShmupStage)getStage()).drawThickArc(getX(), getY(), 45, 90, 360f * healthPercentage, 6, c);


		batch.begin();
	}

	/**
	 * Subtracts dmg with no clamping. killBoss fires only once health is strictly below zero:
	 * health 10 hit for 10 leaves 0 with no kill. Every later hit while health is negative calls
	 * killBoss again.
	 */
	public void damage(int dmg)
	{
		health -= dmg;

		if(health < 0)
			enemyWorldRef.killBoss();
	}

	/**
	 * The current difficulty level, which act uses as a bit position in rmask.
	 */
	protected abstract int getDiff();

	/**
	 * Writes value into variable var; it is the write side of getFromMemory, and subclasses define
	 * the storage.
	 */
	protected abstract void pushToMemory(int var, Object value);

	/**
	 * Subtracts half the width from x, giving the left edge of a box centered on x. draw and
	 * getBoundingRectangle use the same offset.
	 */
	public float getCenterX()
	{
		return getX() - getWidth()/2;
	}

	/**
	 * Same offset on the vertical axis: subtracts half the height from y, giving the bottom edge.
	 */
	public float getCenterY()
	{
		return getY() - getHeight()/2;
	}

	/**
	 * Seconds accumulated by act since construction, including time spent inactive.
	 */
	public float getTotalRealTime()
	{
		return totalRealTime;
	}

	/**
	 * Returns a new Rectangle on every call, matching the drawn square. At (100, 100) it is (87.5,
	 * 87.5, 25, 25).
	 */
	public Rectangle getBoundingRectangle()
	{
		return new Rectangle(getX() - getWidth()/2, getY() - getHeight()/2, getWidth(), getHeight());
	}

	//Returns the instruction name, usually for debugging only.
	protected String getInstructionName(int id)
	{
		// The base version returns the id as digits, so 42 becomes "42". act uses it in logs and
		// in the unsupported-instruction message, and a subclass can override it to give readable
		// names.
		return String.valueOf(id);
	}

	/**
	 * Reads variable var. getWithMask calls it for every parameter whose mask bit is set.
	 */
	protected abstract Object getFromMemory(int var);

	/** Enemy management methods **/

	/**
	 * Gets the enemy instruction was called from.
	 * @return Current enemy subroutine.
	 */
	protected Interpreter getEnemy()
	{
		// Walks the caller links until one is null, so a child of a child resolves to the enemy
		// built with the world constructor.
		if(caller != null)
			return caller.getEnemy();

		return this;
	}

	/**
	 * Get a Object with the data stored in BulletTypeA or BulletTypeB.
	 * @param typeId ID of the bullet
	 * @return Labeled array storing it all
	 */
	protected abstract Object[] getBulletTypeData(int typeId);

	/**
	 * Get the value depending of a parameter mask.
	 * If the parameter's mask bit is set, the value is
	 * read from memory instead.
	 * @param value The value to work with
	 * @param pmask Parameter mask value
	 * @param paramIndex Index in the parameter mask
	 * @return Processed value with the right value
	 */
	protected Object getWithMask(Number value, int pmask, int paramIndex) throws NoSuchElementException
	{
		// Example: with pmask 0b101, paramIndex 2 tests value 4, which is set, so the value is
		// read from memory; paramIndex 1 tests 2, which is clear, so the literal is returned. On
		// the memory path getFromMemory runs twice, once for the log line and once for the result.
		if((pmask & (1 << paramIndex)) != 0)
		{
			BulletTrain.log("MEMORY[" + value + "] = " + getFromMemory(value.intValue()));
			return getFromMemory(value.intValue());
		}
		else
		{
			BulletTrain.log("STACK[" + value + "] = " + value);
			// The literal comes back as the same Number object, not a copy.
			return value;
		}
	}

	protected Object stackPop() throws EmptyStackException
	{
		// Example: at size 5 with stackVarsLength 3 the pop is allowed and removes index 4; at
		// size 3 it throws. An empty stack with a zero boundary also throws.
		if(stack.size() <= stackVarsLength)
			throw new EmptyStackException();

		// Removes the last element, which is the top of the stack.
		return stack.remove(stack.size()-1);
	}

	/** Dummy instructions working like complaining handlers. **/

	protected void instruction_1(ByteCode params, int pmask)
	{
		// A default handler that only logs the parameter length and mask; subclasses override the
		// ids they actually support. Every instruction_N stub below behaves the same way.
		BulletTrain.log("Calling ins_1 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_10(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_10 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_11(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_11 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_12(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_12 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_13(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_13 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_14(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_14 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_15(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_15 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_16(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_16 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_17(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_17 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_21(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_21 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_23(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_23 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_24(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_24 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	/**
	 * Ids jump from 24 to 40 here, and 41 has no stub or enum constant, so a 41 in a script takes
	 * the unsupported path in act.
	 */
	protected void instruction_40(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_40 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_42(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_42 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_43(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_43 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_44(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_44 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_45(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_45 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_50(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_50 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_51(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_51 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_52(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_52 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_53(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_53 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_54(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_54 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_55(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_55 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_56(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_56 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_57(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_57 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_58(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_58 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_59(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_59 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_60(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_60 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_61(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_61 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_62(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_62 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_63(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_63 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_64(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_64 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_65(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_65 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_66(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_66 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_67(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_67 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_68(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_68 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_69(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_69 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_70(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_70 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_71(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_71 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_72(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_72 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_73(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_73 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_74(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_74 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_75(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_75 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_76(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_76 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_77(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_77 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_78(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_78 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_79(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_79 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_80(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_80 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_81(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_81 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_82(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_82 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_83(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_83 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_84(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_84 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_85(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_85 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_86(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_86 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_87(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_87 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_88(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_88 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_89(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_89 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_90(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_90 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	/**
	 * After 90 the ids continue at 535 and 536, then 600 to 614 and 623 to 628. Each has a
	 * matching constant in the enum below.
	 */
	protected void instruction_535(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_535 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_536(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_536 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_600(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_600 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_601(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_601 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_602(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_602 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_603(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_603 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_604(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_604 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_605(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_605 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_606(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_606 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_607(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_607 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_608(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_608 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_609(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_609 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_610(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_610 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_611(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_611 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_612(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_612 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_613(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_613 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_614(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_614 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_623(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_623 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_624(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_624 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_625(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_625 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_626(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_626 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_627(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_627 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	protected void instruction_628(ByteCode params, int pmask)
	{
		BulletTrain.log("Calling ins_628 with " + params.length() + " bytes of params, with mask " + pmask + ".");

	}

	/**
	 * Maps the name "ins_" plus an id to a handler. act looks constants up by that exact name, so
	 * a new opcode needs both a constant named this way and a method for it to call. Gaps such as
	 * ids 2 to 9 fall through to the unsupported path.
	 */
	private enum Instructions
	{
		/**
		 * This constant has no instruction_N method, so subclasses cannot override it. It only
		 * logs at level 1, and act still pops the instruction's popCnt entries afterwards.
		 */
		ins_0
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				BulletTrain.log("NOP call!", 1);
			}
		},

		ins_1
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				// Each constant passes the Instruction object itself as the ByteCode params, with
				// its own pmask as the mask, so handlers read their operands from that object.
				i.instruction_1(params, params.pmask);
			}
		},
		ins_10
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_10(params, params.pmask);
			}
		},
		ins_11
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_11(params, params.pmask);
			}
		},
		ins_12
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_12(params, params.pmask);
			}
		},
		ins_13
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_13(params, params.pmask);
			}
		},
		ins_14
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_14(params, params.pmask);
			}
		},
		ins_15
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_15(params, params.pmask);
			}
		},
		ins_16
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_16(params, params.pmask);
			}
		},
		ins_17
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_17(params, params.pmask);
			}
		},
		ins_21
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_21(params, params.pmask);
			}
		},
		ins_23
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_23(params, params.pmask);
			}
		},
		ins_24
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_24(params, params.pmask);
			}
		},
		ins_40
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_40(params, params.pmask);
			}
		},
		ins_42
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_42(params, params.pmask);
			}
		},
		ins_43
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_43(params, params.pmask);
			}
		},
		ins_44
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_44(params, params.pmask);
			}
		},
		ins_45
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_45(params, params.pmask);
			}
		},
		ins_50
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_50(params, params.pmask);
			}
		},
		ins_51
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_51(params, params.pmask);
			}
		},
		ins_52
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_52(params, params.pmask);
			}
		},
		ins_53
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_53(params, params.pmask);
			}
		},
		ins_54
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_54(params, params.pmask);
			}
		},
		ins_55
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_55(params, params.pmask);
			}
		},
		ins_56
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_56(params, params.pmask);
			}
		},
		ins_57
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_57(params, params.pmask);
			}
		},
		ins_58
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_58(params, params.pmask);
			}
		},
		ins_59
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_59(params, params.pmask);
			}
		},
		ins_60
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_60(params, params.pmask);
			}
		},
		ins_61
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_61(params, params.pmask);
			}
		},
		ins_62
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_62(params, params.pmask);
			}
		},
		ins_63
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_63(params, params.pmask);
			}
		},
		ins_64
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_64(params, params.pmask);
			}
		},
		ins_65
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_65(params, params.pmask);
			}
		},
		ins_66
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_66(params, params.pmask);
			}
		},
		ins_67
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_67(params, params.pmask);
			}
		},
		ins_68
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_68(params, params.pmask);
			}
		},
		ins_69
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_69(params, params.pmask);
			}
		},
		ins_70
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_70(params, params.pmask);
			}
		},
		ins_71
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_71(params, params.pmask);
			}
		},
		ins_72
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_72(params, params.pmask);
			}
		},
		ins_73
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_73(params, params.pmask);
			}
		},
		ins_74
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_74(params, params.pmask);
			}
		},
		ins_75
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_75(params, params.pmask);
			}
		},
		ins_76
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_76(params, params.pmask);
			}
		},
		ins_77
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_77(params, params.pmask);
			}
		},
		ins_78
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_78(params, params.pmask);
			}
		},
		ins_79
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_79(params, params.pmask);
			}
		},
		ins_80
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_80(params, params.pmask);
			}
		},
		ins_81
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_81(params, params.pmask);
			}
		},
		ins_82
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_82(params, params.pmask);
			}
		},
		ins_83
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_83(params, params.pmask);
			}
		},
		ins_84
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_84(params, params.pmask);
			}
		},
		ins_85
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_85(params, params.pmask);
			}
		},
		ins_86
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_86(params, params.pmask);
			}
		},
		ins_87
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_87(params, params.pmask);
			}
		},
		ins_88
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_88(params, params.pmask);
			}
		},
		ins_89
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_89(params, params.pmask);
			}
		},
		ins_90
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_90(params, params.pmask);
			}
		},
		/**
		 * Constant order does not matter here, because act looks constants up by name only and
		 * never by ordinal.
		 */
		ins_535
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_535(params, params.pmask);
			}
		},
		ins_536
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_536(params, params.pmask);
			}
		},
		ins_600
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_600(params, params.pmask);
			}
		},
		ins_601
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_601(params, params.pmask);
			}
		},
		ins_602
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_602(params, params.pmask);
			}
		},
		ins_603
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_603(params, params.pmask);
			}
		},
		ins_604
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_604(params, params.pmask);
			}
		},
		ins_605
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_605(params, params.pmask);
			}
		},
		ins_606
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_606(params, params.pmask);
			}
		},
		ins_607
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_607(params, params.pmask);
			}
		},
		ins_608
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_608(params, params.pmask);
			}
		},
		ins_609
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_609(params, params.pmask);
			}
		},
		ins_610
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_610(params, params.pmask);
			}
		},
		ins_611
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_611(params, params.pmask);
			}
		},
		ins_612
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_612(params, params.pmask);
			}
		},
		ins_613
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_613(params, params.pmask);
			}
		},
		ins_614
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_614(params, params.pmask);
			}
		},
		ins_623
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_623(params, params.pmask);
			}
		},
		ins_624
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_624(params, params.pmask);
			}
		},
		ins_625
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_625(params, params.pmask);
			}
		},
		ins_626
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_626(params, params.pmask);
			}
		},
		ins_627
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_627(params, params.pmask);
			}
		},
		ins_628
		{
			@Override
			public void call(Interpreter i, Instruction params)
			{
				i.instruction_628(params, params.pmask);
			}
		};

		/**
		 * i is the interpreter that is executing the instruction, so a handler's effects land on
		 * that interpreter, whether it is a root enemy or a child.
		 */
		public abstract void call(Interpreter i, Instruction params);
	}
}
