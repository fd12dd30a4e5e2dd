/*
 * Builds and runs the level-select menu: a fixed stage holds the logo, page arrows and exit
 * button, four option pages hold numbered stage buttons read from each pattern folder, and an
 * overlay built on each click picks a shot type and starting bullet time before starting a
 * GameScreen. show must run first; it loads textures and preferences, builds every page, then
 * wires one InputMultiplexer whose processors switchPage, openSelectionMenu and closeSelectionMenu
 * swap in and out. currentPage indexes the parallel pageNames, pageDesc and pageFolders arrays and
 * the pages array, and is saved to the "Menu" preferences on each page change. render draws a
 * scrolling tinted grid, then the fixed stage, the current page and, while inSelectionStage is
 * set, the overlay on top.
 */
package com.pelneto.bullettrain.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.pelneto.bullettrain.BulletTrain;
import com.pelneto.bullettrain.Menu.BoxActor;
import com.pelneto.bullettrain.Menu.BoxLines.BoxImageTextLine;
import com.pelneto.bullettrain.Menu.BoxLines.BoxSeparatorLine;
import com.pelneto.bullettrain.Menu.BoxLines.BoxShotSelectorLine;
import com.pelneto.bullettrain.Menu.BoxLines.BoxSliderLine;
import com.pelneto.bullettrain.Menu.BoxLines.BoxTextLine;
import com.pelneto.bullettrain.Menu.ButtonOption;
import com.pelneto.bullettrain.Menu.OptionActor;
import com.pelneto.bullettrain.Menu.OptionsStage;
import com.pelneto.bullettrain.Menu.ShotOption;

import java.util.ArrayList;

public class MenuScreen extends BaseScreen
{
    //gfx
    public TextureRegion noMedalIcon;
    /**
     * Medal icons are loaded in show before the pages are built, because initializePage hands them
     * to stage buttons and the overlay reuses them.
     */
    public TextureRegion bronzeIcon;
    public TextureRegion silverIcon;
    public TextureRegion goldIcon;
    /**
     * Tiled with repeat wrap so render can scroll it; backgroundGridOffset counts frames since
     * show and drives both the scroll and the tint pulse.
     */
    private Texture backgroundGrid;
    private int backgroundGridOffset = 0;

    //options
    private Stage stage;
    /**
     * One OptionsStage per entry in pageFolders, all built in show; only pages[currentPage] is
     * drawn and receives input.
     */
    private OptionsStage[] pages;
    /**
     * Parsed stage_data.json of whichever folder was parsed last; its keys are the part of an ECL
     * file name between the first and second dash, and each entry holds bronze, silver and gold
     * score goals.
     */
    private JsonValue pageStageData;
    /**
     * Rebuilt on every openSelectionMenu and disposed before the next build; its options must be
     * added in the order loadStage reads them back.
     */
    private OptionsStage selectionStage;
    /**
     * Only decides whether render draws the overlay.
     */
    private boolean inSelectionStage = false;
    /**
     * Kept across overlay rebuilds, so the option from the previous overlay is unconfirmed when
     * the new overlay confirms its saved shot.
     */
    private ShotOption selectedShot;

    //page data
    private final String[] pageNames = {"TUTORIAL", "REACTION TIME", "ATTENTION", "SPATIAL REASONING"};
    private final String[] pageDesc = {"WELCOME TO THE TRAINING SIMULATION", "BE READY FOR ANYTHING", "NEVER LET YOUR GUARD DOWN", "ACCOUNT FOR ALL OBSTACLES"};
    /**
     * Names both the folder under Patterns and the Preferences file for each page; its index lines
     * up with pageNames and pageDesc.
     */
    private final String[] pageFolders = {"Tutorial", "ReactionTime", "Attention", "SpatialReasoning"};

    //input
    private InputMultiplexer inputMultiplexer;

    //data
    private Preferences menuPrefs;
    /**
     * Overwritten from the stored preference in show, so the static value only carries over until
     * the next show reads it.
     */
    private static int currentPage = 0; //shared across menu screen instances

    public MenuScreen(BulletTrain game)
    {
        super(game);
    }

    @Override
    public void defineViewport()
    {
        // 685 by 800 virtual units; the background draw size and the absolute option positions
        // below assume this size.
        viewport = new FitViewport(685, 800);
    }

    @Override
    public void show()
    {
        // Runs before the pages are built because initializePage centres its labels with this
        // stage's width and height.
        initializeStage();

        //create textures for menu
        noMedalIcon = new TextureRegion(new Texture(Gdx.files.internal("nomedal.png")));
        bronzeIcon = new TextureRegion(new Texture(Gdx.files.internal("bronze.png")));
        silverIcon = new TextureRegion(new Texture(Gdx.files.internal("silver.png")));
        goldIcon = new TextureRegion(new Texture(Gdx.files.internal("gold.png")));

        //initialize background grid
        backgroundGrid = new Texture(Gdx.files.internal("backgrid.png"));
        // Repeat wrap lets the draw in render ask for source offsets beyond the texture edge and
        // still tile.
        backgroundGrid.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        backgroundGridOffset = 0;

        //load menu data
        menuPrefs = Gdx.app.getPreferences("Menu");
        // Stores page 0 on first run so getInteger has a value to return.
        if(!menuPrefs.contains("currentPage"))
        {
            menuPrefs.putInteger("currentPage", 0);
        }
        currentPage = menuPrefs.getInteger("currentPage"); //load last page stored

        //load score goals from the current page's pattern folder
        pageStageData = new JsonReader().parse(Gdx.files.internal("Patterns/" + pageFolders[currentPage] + "/stage_data.json"));

        //load all pages up front
        pages = new OptionsStage[4];
        // Each initializePage call parses its own folder into pageStageData, so after this loop it
        // holds the last folder's goals until switchPage or the overlay parses the current one
        // again.
        for(int i = 0; i < pages.length; i ++)
        {
            initializePage(i);
        }

        //input
        inputMultiplexer = new InputMultiplexer();
        // Processors are tried in insertion order: the fullscreen key handler, then the fixed
        // stage, then the current page; the page goes last so switchPage can remove it and re-add
        // another at the end.
        inputMultiplexer.addProcessor(new InputAdapter()
        {
            @Override
            public boolean keyDown(int keycode)
            {
                // F and F11 are consumed here and never reach the stages.
                switch(keycode)
                {
                    case Input.Keys.F:
                    case Input.Keys.F11:
                        switchFullScreenMode();
                        return true;
                }
                return false;
            }
        });

        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(pages[currentPage]);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    //initialize stage separate from pages
    private void initializeStage()
    {
        // Shares the screen viewport with every page and the overlay, so all of them use the same
        // 685 by 800 coordinates.
        stage = new Stage(viewport);

        //create logo
        Image logo = new Image(new Texture(Gdx.files.internal("logo.png")));
        logo.setPosition(stage.getWidth() / 2 - logo.getWidth() / 2, stage.getHeight() - logo.getHeight() * 2);
        logo.setScale(1.5f);
        makeWobble(logo, 3, 1.5f, true);
        stage.addActor(logo);

        //create left and right arrow on each side
        Image leftArrow = new Image(new Texture(Gdx.files.internal("fat_triangle.png")));
        // Both arrows sit at mid-height 20 units from the edges; they rest at half alpha and go
        // fully opaque while hovered.
        leftArrow.setPosition(20, stage.getHeight() / 2 - leftArrow.getHeight());
        leftArrow.setColor(1, 1, 1, 0.5f);
        makeWobble(leftArrow, 2, 1.5f, false);
        leftArrow.addListener(new InputListener()
        {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
            {
                super.enter(event, x, y, pointer, fromActor);
                leftArrow.setColor(1, 1, 1, 1);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
            {
                super.exit(event, x, y, pointer, toActor);
                leftArrow.setColor(1, 1, 1, 0.5f);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Adding pages.length before the modulo keeps the index non-negative: from page 0
                // this gives (0 - 1 + 4) % 4 = 3.
                switchPage((currentPage - 1 + pages.length) % pages.length);
                leftArrow.setColor(1, 1, 1, 1);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        stage.addActor(leftArrow);

        Image rightArrow = new Image(new Texture(Gdx.files.internal("fat_triangle.png")));
        rightArrow.setPosition(stage.getWidth() - rightArrow.getWidth() - 20, stage.getHeight() / 2 - leftArrow.getHeight());
        rightArrow.setColor(1, 1, 1, 0.5f);
        // Turned 180 degrees so the same triangle texture points the other way.
        rightArrow.rotateBy(180);
        makeWobble(rightArrow, 2, 1.5f, false);
        rightArrow.addListener(new InputListener()
        {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
            {
                super.enter(event, x, y, pointer, fromActor);
                rightArrow.setColor(1, 1, 1, 1);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
            {
                super.exit(event, x, y, pointer, toActor);
                rightArrow.setColor(1, 1, 1, 0.5f);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Wraps from the last page back to the first, e.g. (3 + 1) % 4 = 0.
                switchPage((currentPage + 1) % pages.length);
                rightArrow.setColor(1, 1, 1, 1);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        stage.addActor(rightArrow);

        //create exit option to close game
        ButtonOption exit = new ButtonOption("Exit Game", 1.5f);
        exit.setOnConfirm(BulletTrain::exit);
        exit.setSize(150, 50);
        exit.setPosition(stage.getWidth() / 2 - exit.getWidth() / 2,50);
        makeWobble(exit, 2, 1.5f, true);
        stage.addActor(exit);
    }

    /**
     * Rebuilds the overlay for one clicked stage: a dimming layer, an info box with score goals
     * and the best result, a shot selector, a bullet time slider, and Cancel and Confirm buttons.
     * eclFileName has the form folder/N-name.ecl; for example "Tutorial/3-alpha.ecl" gives
     * dashParts ["3", "alpha.ecl"], so dashParts[0] keys the save entries and dashParts[1] keys
     * stage_data.json.
     */
    private void initializeSelectionStage(String eclFileName)
    {
        //create selection stage based on eclFileName of clicked stage, called on each click
        //dispose previous if it exists
        if(selectionStage != null)
        {
            selectionStage.dispose();
        }
        selectionStage = new OptionsStage(viewport);
        selectionStage.setOnEscape(this::closeSelectionMenu);

        //darken everything
        Image blackScreen = new Image(BulletTrain.square);
        // Covers the whole stage with 75 percent black so the page behind stays faintly visible.
        blackScreen.setSize(stage.getWidth(), stage.getHeight());
        blackScreen.setColor(0, 0, 0, 0.75f);
        selectionStage.addActor(blackScreen);

        //save data and misc data
        String[] dashParts = eclFileName.split("/")[1].split("-");
        // The same Preferences file that initializePage filled for this folder.
        Preferences pageSaves = Gdx.app.getPreferences(pageFolders[currentPage]);
        // Order matters: pb-shot values, ShotOption positions and the currentShot preference all
        // index into this array.
        String[] shotNames = {"Homing", "Forward", "Spread", "Charge"};

        //sequentially add boxes to menu
        BoxActor infoBox = new BoxActor(stage.getWidth() / 2, 450);
        //reload score goals for the current page
        pageStageData = new JsonReader().parse(Gdx.files.internal("Patterns/" + pageFolders[currentPage] + "/stage_data.json"));
        // initializePage stores 0 for every new pattern, so only a recorded run shows the goals,
        // the shot used and the best score.
        if(pageSaves.getInteger(dashParts[0] + "-pb-score") > 0) //if prompted stage has a high score
        {
            int pbScore = pageSaves.getInteger(dashParts[0] + "-pb-score");
            String pbShot = shotNames[pageSaves.getInteger(dashParts[0] + "-pb-shot")];

            //check if stage is in medal pool
            TextureRegion pbMedal = noMedalIcon;
            // Goals read Unknown when stage_data.json has no entry for this stage.
            String bronzeGoalStr = "Unknown";
            String silverGoalStr = "Unknown";
            String goldGoalStr = "Unknown";
            if(pageStageData.has(dashParts[1])) //if the loaded file has the specified data
            {
                int bronzeGoal, silverGoal, goldGoal;
                JsonValue selectionScoreGoals = pageStageData.get(dashParts[1]);
                bronzeGoal = selectionScoreGoals.getInt("bronze");
                silverGoal = selectionScoreGoals.getInt("silver");
                goldGoal = selectionScoreGoals.getInt("gold");

                // The medal is the highest goal reached and a score below bronze keeps
                // noMedalIcon; with goals 1,000, 5,000 and 10,000, a best of 7,500 fails the first
                // test, passes the second and shows silver.
                if(pbScore >= bronzeGoal && pbScore < silverGoal)
                {
                    pbMedal = bronzeIcon;
                }
                else if(pbScore >= silverGoal && pbScore < goldGoal)
                {
                    pbMedal = silverIcon;
                }
                else if(pbScore >= goldGoal)
                {
                    pbMedal = goldIcon;
                }
                bronzeGoalStr = BulletTrain.format("%,d", bronzeGoal);
                silverGoalStr = BulletTrain.format("%,d", silverGoal);
                goldGoalStr = BulletTrain.format("%,d", goldGoal);
            }
            infoBox.addActor(new BoxImageTextLine(bronzeIcon, bronzeGoalStr, Color.BROWN));
            infoBox.addActor(new BoxImageTextLine(silverIcon, silverGoalStr, Color.LIGHT_GRAY));
            infoBox.addActor(new BoxImageTextLine(goldIcon, goldGoalStr, Color.GOLD));
            infoBox.addActor(new BoxTextLine("Score Goals"));
            infoBox.addActor(new BoxSeparatorLine());
            // The icon comes from a PNG named after the shot used for the best run.
            infoBox.addActor(new BoxImageTextLine(Gdx.files.internal(pbShot + ".png"), "Done With: " + pbShot));
            infoBox.addActor(new BoxImageTextLine(pbMedal, "High Score: " + BulletTrain.format("%,d", pbScore)));
        }
        else //no high score yet
        {
            infoBox.addActor(new BoxTextLine("Do your best!"));
            infoBox.addActor(new BoxTextLine("Expect the unexpected."));
        }
        infoBox.addActor(new BoxSeparatorLine());
        // Drops the extension, so alpha.ecl is shown as alpha.
        infoBox.addActor(new BoxTextLine("CODENAME: " + dashParts[1].split("\\.")[0]));
        infoBox.addActor(new BoxTextLine(pageNames[currentPage] + " SIMULATION #" + dashParts[0]));
        selectionStage.addActor(infoBox);

        //add shot type + bullet time box
        ShotOption[] shotOptions = new ShotOption[4];
        BoxTextLine focusShotLine = new BoxTextLine("Focus Shot: ...");
        BoxTextLine unfocusShotLine = new BoxTextLine("Fast Shot: ...");
        String[] shotFocusDescs = {"Straight Needles", "Powerful Laser", "Cyclone", "Sword Slash"};
        String[] shotUnfocusDescs = {"Homing Amulets", "Delayed Missiles", "Wide Fan", "Wisp Shots"};

        for(int i = 0; i < shotOptions.length; i ++) {
            shotOptions[i] = new ShotOption(shotNames[i]);

            //set confirm function for option
            int finalI = i;
            shotOptions[i].setOnConfirm(() ->
            {
                //set current selected shot option and toggle switching
                if (selectedShot != null)
                {
                    // Confirming the already chosen shot a second time moves the selection down
                    // instead of toggling it off.
                    if (selectedShot == shotOptions[finalI]) //second select -> move down
                    {
                        selectionStage.switchSelection(selectedShot.getDownNeighbour());
                        return;
                    }
                    else
                    {
                        selectedShot.setConfirmed(false);
                    }
                }

                //activate new selection
                selectedShot = shotOptions[finalI];
                selectedShot.setConfirmed(true);

                //swap shot info
                focusShotLine.setText("Focus Shot: " + shotFocusDescs[finalI]);
                unfocusShotLine.setText("Unfocus Shot: " + shotUnfocusDescs[finalI]);

                //save shot preference
                menuPrefs.putInteger("currentShot", finalI);
                menuPrefs.flush();
            });

            //set neighbours
            selectionStage.addOption(shotOptions[i], -1, -1, i - 1, -1);
        }

        //apply initial selection
        if(!menuPrefs.contains("currentShot"))
        {
            menuPrefs.putInteger("currentShot", 0);
        }
        // Confirming the saved shot runs the handler above, which marks it, fills in both
        // description lines and writes currentShot back.
        shotOptions[menuPrefs.getInteger("currentShot")].confirm();

        //create actual box and add lines
        BoxActor shottypeBox = new BoxActor(stage.getWidth() / 2, 250);
        shottypeBox.addActor(unfocusShotLine);
        shottypeBox.addActor(focusShotLine);
        shottypeBox.addActor(new BoxShotSelectorLine(shotOptions));
        shottypeBox.addActor(new BoxTextLine("CHOOSE YOUR WEAPON"));
        selectionStage.addActor(shottypeBox);

        //create bullet time box
        BoxSliderLine gimmickSlider = new BoxSliderLine(menuPrefs);
        gimmickSlider.setUpNeighbour(shotOptions[1]);
        gimmickSlider.setUpNeighbour(shotOptions[2]);
        gimmickSlider.setUpNeighbour(shotOptions[3]);
        selectionStage.addOption(gimmickSlider, 0, -1, -1, -1);
        BoxActor gimmickBox = new BoxActor(stage.getWidth() / 2, 150);
        gimmickBox.addActor(gimmickSlider);
        gimmickBox.addActor(new BoxTextLine("Starting Bullet Time"));
        selectionStage.addActor(gimmickBox);

        //create cancel and confirm buttons at the bottom
        ButtonOption cancel = new ButtonOption("Cancel", 1.5f);
        cancel.setOnConfirm(this::closeSelectionMenu);
        cancel.setSize(100, 50);
        cancel.setPosition(217, 50);
        makeWobble(cancel, 2, 1.5f, true);
        // Cancel becomes index 5 and Confirm index 6; both pass 4, the slider, and Confirm also
        // passes 5, Cancel.
        selectionStage.addOption(cancel, 4, -1, -1, -1);

        ButtonOption confirm = new ButtonOption("Confirm", 1.5f);
        // Captures eclFileName so Confirm starts the stage this overlay was opened for.
        confirm.setOnConfirm(() -> loadStage(eclFileName));
        confirm.setSize(100, 50);
        confirm.setPosition(367, 50);
        makeWobble(confirm, 2, 1.5f, true);
        selectionStage.addOption(confirm, 4, -1, 5, -1);
    }

    /**
     * Builds one page: registers any new ECL file in the folder's Preferences, then creates a
     * button for each consecutively numbered pattern starting at 1, then adds the title and
     * description labels. Moving past the first or last option switches to the neighbouring page
     * with the same wrap-around as the arrows.
     */
    private void initializePage(int pageIndex)
    {
        pages[pageIndex] = new OptionsStage(viewport);
        pages[pageIndex].setOnSelectPastLeftmost(() -> switchPage((pageIndex - 1 + pages.length) % pages.length));
        pages[pageIndex].setOnSelectPastRightmost(() -> switchPage((pageIndex + 1) % pages.length));

        //load pattern preferences for this page, create if it doesn't exist
        Preferences pageSaves = Gdx.app.getPreferences(pageFolders[pageIndex]);
        FileHandle dir = Gdx.files.internal("Patterns/" + pageFolders[pageIndex]);
        for(FileHandle file : dir.list()) //iterate through files
        {
            // The entry keyed by the file name marks the file as registered, so later shows never
            // reset its unlocked flag or best score.
            if (file.extension().equals("ecl") && !pageSaves.contains(file.name())) //if file is an ECL and was not previously loaded to a preferences entry
            {
                //split at '-' to check for number before, and confirm number through parsing
                pageSaves.putString(file.name(), "created");
                String[] dashParts = file.name().split("-");
                if (dashParts.length > 0)
                {
                    try
                    {
                        // A name without a leading number fails here and lands in the catch, e.g.
                        // alpha.ecl yields the single part "alpha.ecl".
                        int patternId = Integer.parseInt(dashParts[0]);
                        pageSaves.putString(patternId + "-filename", file.name());
                        // Patterns 1 and 2 start unlocked; a best score of 0 is what the rest of
                        // the menu treats as no run yet.
                        pageSaves.putBoolean(patternId + "-unlocked", patternId <= 2); //unlock first 2 levels by default
                        pageSaves.putInteger(patternId + "-pb-score", 0);
                        pageSaves.putInteger(patternId + "-pb-shot", -1);
                        pageSaves.putInteger(patternId + "-pb-start-bt", -1);
                        pageSaves.flush();
                    }
                    catch (NumberFormatException exc) //this ecl is named incorrectly
                    {
                        System.out.println("WARNING: Skipped improperly named ECL in " + pageFolders[pageIndex] + ": " + file.name());
                    }
                }
                else
                {
                    System.out.println("WARNING: Skipped improperly named ECL in " + pageFolders[pageIndex] + ": " + file.name());
                }
            }
        }

        //iterate through all stages in this page and create option buttons
        int i = 1; //pattern numbering starts at 1
        pageStageData = new JsonReader().parse(Gdx.files.internal("Patterns/" + pageFolders[pageIndex] + "/stage_data.json"));
        // Numbering must be consecutive: if pattern 4 has no entry, patterns 5 and later get no
        // button.
        while(pageSaves.contains(i + "-filename")) //stops at the first missing pattern number
        {
            ButtonOption stageButton = new ButtonOption(String.valueOf(i), 3);
            String stageFileName = pageSaves.getString(i + "-filename");

            //set preferences
            stageButton.setOnConfirm(() -> openSelectionMenu(pageFolders[pageIndex] + "/" + stageFileName)); //open selection menu with stage info
            // Locked patterns still get a button, just not a selectable one.
            stageButton.setSelectable(pageSaves.getBoolean(i + "-unlocked"));

            //check bronze/gold/silver/no medal
            int pbScore = pageSaves.getInteger(i + "-pb-score");
            // Uses the same stage_data.json key as the overlay; without a recorded score or a
            // matching entry the button gets no status icon.
            if(pbScore > 0 && pageStageData.has(stageFileName.split("-")[1])) //if the loaded file has the specified data
            {
                int bronzeGoal, silverGoal, goldGoal;
                JsonValue stageScoreGoals = pageStageData.get(stageFileName.split("-")[1]);
                bronzeGoal = stageScoreGoals.getInt("bronze");
                silverGoal = stageScoreGoals.getInt("silver");
                goldGoal = stageScoreGoals.getInt("gold");

                //modify stage select button to reflect medal achieved
                if(pbScore < bronzeGoal)
                {
                    stageButton.setStatusIcon(noMedalIcon);
                }
                else if(pbScore < silverGoal)
                {
                    stageButton.setStatusIcon(bronzeIcon);
                }
                else if(pbScore < goldGoal)
                {
                    stageButton.setStatusIcon(silverIcon);
                }
                else
                {
                    stageButton.setStatusIcon(goldIcon);
                }
            }

            //add single stage button
            stageButton.setSize(75, 75);
            // Five buttons per row, 100 units apart, each row 100 units lower: button 7 has column
            // 6 % 5 = 1 and row 6 / 5 = 1, so it lands at (200, 200).
            stageButton.setPosition(100 + (((i - 1) % 5) * (stageButton.getWidth() + 25)), 300 - (((i - 1) / 5) * (stageButton.getHeight() + 25)));
            makeWobble(stageButton, 2, 1.5f, false);
            // Button i becomes option index i - 1, so i - 6 is the button one row up (five
            // earlier) and i - 2 the one before it; both go negative on the first row and first
            // button.
            pages[pageIndex].addOption(stageButton, i - 6, -1, i - 2, -1);

            i++;
        }

        //add header info
        Label title = new Label(pageNames[pageIndex], new Label.LabelStyle(BulletTrain.debugFont, Color.WHITE));
        // Dividing by 1.8 instead of 2 lifts the title above the middle; the description uses 1.9
        // so it sits just below it.
        title.setPosition((stage.getWidth() - title.getWidth()) / 2, (stage.getHeight() - title.getHeight()) / 1.8f);
        title.setAlignment(Align.center);
        title.setFontScale(2);
        pages[pageIndex].addActor(title);

        Label desc = new Label(pageDesc[pageIndex], new Label.LabelStyle(BulletTrain.debugFont, Color.WHITE));
        desc.setPosition((stage.getWidth() - desc.getWidth()) / 2, (stage.getHeight() - desc.getHeight()) / 1.9f);
        desc.setAlignment(Align.center);
        desc.setFontScale(1.5f);
        pages[pageIndex].addActor(desc);
    }

    /**
     * Moves input and drawing to another page: clears the old page's selection, swaps its
     * processor in the multiplexer, saves the new index and parses that folder's stage_data.json.
     * Callers already pass wrapped indices; the modulo only keeps the range.
     */
    private void switchPage(int pageIndex)
    {
        //switch out page drawings
        inputMultiplexer.removeProcessor(pages[currentPage]);
        pages[currentPage].resetSelection();
        currentPage = pageIndex % pages.length;
        inputMultiplexer.addProcessor(pages[currentPage]);

        //update preferences
        menuPrefs.putInteger("currentPage", currentPage);
        menuPrefs.flush();

        //page stage data
        pageStageData = new JsonReader().parse(Gdx.files.internal("Patterns/" + pageFolders[currentPage] + "/stage_data.json"));
    }

    /**
     * Hands input to the overlay: removes the fixed stage and the current page from the
     * multiplexer so clicks behind the dimming layer do nothing, then builds and adds the overlay;
     * the fullscreen key handler stays active.
     */
    public void openSelectionMenu(String eclFileName)
    {
        //switch to input screen
        inputMultiplexer.removeProcessor(stage);
        inputMultiplexer.removeProcessor(pages[currentPage]);
        inSelectionStage = true;
        initializeSelectionStage(eclFileName);
        inputMultiplexer.addProcessor(selectionStage);
    }

    //close selection menu
    private void closeSelectionMenu()
    {
        // Re-adds the stage and then the page, the same order show uses.
        inputMultiplexer.removeProcessor(selectionStage);
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(pages[currentPage]);
        inSelectionStage = false;
    }

    //iterate through current selection stage, and load appropriate stage based on selection data
    public void loadStage(String eclFileName)
    {
        // Relies on the overlay's option order: indices 0 to 3 are the ShotOption entries and 4 is
        // the slider, as added in initializeSelectionStage.
        ArrayList<OptionActor> selectionOptions = selectionStage.getOptions();

        //get shot type selection
        int shotTypeSelection = 0;
        // The first confirmed shot wins; if none is confirmed the choice stays 0.
        for(int i = 0; i < 4; i ++)
        {
            if(((ShotOption)selectionOptions.get(i)).getConfirmed())
            {
                shotTypeSelection = i;
                break;
            }
        }

        //get bullet time percent
        int bulletTimePercentSelection = (((BoxSliderLine)selectionOptions.get(4))).getPercent();

        // Passes the full folder/name path, the shot index and the slider percent to the game
        // screen.
        game.setScreen(new GameScreen(game, eclFileName, shotTypeSelection, bulletTimePercentSelection));
    }

    /**
     * Loops a wobble around the actor's centre: rotate by +angle over length seconds, by -2 times
     * angle over twice that, then by +angle over length, so each cycle ends at the starting angle.
     * With scaling, the grow, hold, shrink, hold sequence also spans 4 times length and stays in
     * step; with length 1.5 a cycle lasts 6 seconds.
     */
    private void makeWobble(Actor actor, float angle, float length, boolean scaling)
    {
        // Uses the size at call time, so every caller sets the actor's size before calling.
        actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
        Action angleWobble = Actions.sequence(Actions.rotateBy(angle, length), Actions.rotateBy(-angle*2, length*2), Actions.rotateBy(angle, length));
        actor.addAction(Actions.forever(
            scaling ?
            Actions.parallel(
                angleWobble,
                Actions.sequence(Actions.scaleBy(0.1f, 0.1f, length*1.5f), Actions.delay(length/2), Actions.scaleBy(-0.1f, -0.1f, length*1.5f), Actions.delay(length/2))
            )
            : angleWobble
        ));
    }

    @Override
    public void render(float delta)
    {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0.1f, 1);

        //draw background grid
        stage.getBatch().begin();
        // Advances once per frame rather than by delta, so scroll and pulse speed follow the frame
        // rate.
        backgroundGridOffset ++;
        // Maps sin's range of -1 to 1 onto 0 to 1; at offset 0 the value is 0.5, and one full
        // pulse takes 2π·40, about 251 frames.
        float colorVariation = (float)(Math.sin(backgroundGridOffset / 40.0f) + 1) / 2.0f;
        // Page 0 draws plain white; the other pages hold one channel at full and pulse the other
        // two, giving blue, red and green tints at 25 percent alpha.
        switch(currentPage)
        {
            case 1: //blue
                stage.getBatch().setColor(colorVariation, colorVariation, 1, 0.25f);
                break;
            case 2: //red
                stage.getBatch().setColor(1, colorVariation, colorVariation, 0.25f);
                break;
            case 3: //green
                stage.getBatch().setColor(colorVariation, 1, colorVariation, 0.25f);
                break;
            default: //white
                stage.getBatch().setColor(1, 1, 1, 0.25f);
                break;
        }
        // Source x sways by up to 50 texels either way and source y grows every frame, so the
        // repeating texture drifts and scrolls while filling the 685 by 800 view.
        stage.getBatch().draw(backgroundGrid, 0, 0, (int)(50.0 * Math.sin(backgroundGridOffset / 100.0f)), backgroundGridOffset, 685, 800);
        stage.getBatch().end();

        stage.act(delta);
        stage.draw();

        // Drawn after the fixed stage and before the overlay, so the overlay covers both.
        pages[currentPage].act(delta);
        pages[currentPage].draw();

        if(inSelectionStage)
        {
            selectionStage.act();
            selectionStage.draw();
        }
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void hide()
    {
        // Leaving the screen releases the page stages.
        dispose();
    }

    @Override
    public void dispose()
    {
        for(Stage page : pages)
        {
            page.dispose();
        }
    }
}
