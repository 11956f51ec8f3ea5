/*
 * Starts up the game and then routes every event the game produces. It registers fonts, sets up
 * the shared GameManager, reads the saved progress, builds three menu carousels and loads the
 * music. Screens, menus, the GameManager and the levels all report back through handle. That
 * method switches screens, soft-key labels and music, and it starts levels through GameView tasks,
 * which loadLevel then maps to adventure, skate or shooter screens. Saved progress is two bytes in
 * the "dordarix" record: byte 0 is the highest unlocked chapter and byte 1 is a music flag where 0
 * means on.
 */
package dordarix;

import dordarix.minigames.shooter.ShooterScene;
import dordarix.minigames.skate.SkateGame;
import zensatec.framework.Carousel;
import zensatec.framework.CarouselItem;
import zensatec.framework.GameManager;
import zensatec.framework.GameMidlet;
import zensatec.framework.GameView;
import zensatec.framework.Widget;
import zensatec.framework.adventure.AdventureScreen;
import zensatec.gui.BorderFrame;
import zensatec.image.RegionSheet;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.sound.SoundManager;
import zensatec.util.BitmapFont;
import zensatec.util.Callback;
import zensatec.util.RecordStoreUtil;
import zensatec.util.ResourceCache;

import javax.microedition.lcdui.Canvas;

/**
 * Main game class. Handles initialization, menu navigation, level loading.
 */
public class DordaRix extends GameMidlet implements GameConstants, Callback {

    /** Menu carousels (main, pause, levels). */
    private Carousel[] menus;

    /** Highest unlocked chapter. */
    private byte unlockedLevel;

    /** Current active level index. */
    private byte currentLevel;

    /** Saved soft key labels when opening the pause menu. */
    private String[] savedSoftKeyLabels;

    /** Background music sound id. */
    private int musicId;

    /** Music state. */
    private boolean musicOn;

    /** Main game screen. */
    private GameManager screenHost;

    /** Credits overlay. */
    private CreditsScreen creditsScreen;

    // ---- Initialization ----

    /**
     * Loads saved data and builds menus.
     */
    protected final void initialize() {
        // The order matters. Fonts come first because the loading screen and menus look them up by
        // name. The loading screen creates screenHost, which buildIntro needs. Settings must be
        // read before the menus and music, because both use musicOn and unlockedLevel.
        registerFonts();
        buildLoadingScreen();
        buildIntro();
        loadSettings();
        buildMenus();
        startMusic();
    }

    /**
     * Reads saved state from record store.
     */
    private void loadSettings() {
        // With no saved record, unlockedLevel stays 0, so only the first chapter is offered, and
        // music defaults to on. A saved record is expected to hold at least two bytes.
        final byte[] data = RecordStoreUtil.readBytes("dordarix");

        if (data != null) {
            unlockedLevel = data[0];
            musicOn = data[1] == 0;
        } else {
            musicOn = true;
        }
    }

    /**
     * Loads bitmap fonts.
     */
    private static void registerFonts() {
        BitmapFont.load("fw", "font_w");
        BitmapFont.load("def", "font_b");
        BitmapFont.load("fy", "font_y");
    }

    /**
     * Creates loading indicator screen.
     */
    private void buildLoadingScreen() {
        final BorderFrame background = new BorderFrame();
        final Drawable[] backgrounds = new Drawable[8];
        // Only slot 5 of the eight frame pieces is filled; the other slots stay null and the solid
        // orange fill is used.
        backgrounds[5] = ((RegionSheet) ResourceManager
                .get(2, "gui_bnk")).getRegion("butt_1");
        background.setPieces(backgrounds);
        background.setSolidFill(0xFF6600);

        final int w = GameView.screenWidth();
        final int h = GameView.screenHeight();
        // w and h equal the screen size, so x and y both work out to 0 and the host covers the
        // whole screen.
        final int x = (GameView.screenWidth() - w) / 2;
        final int y = (GameView.screenHeight() - h) / 2;

        screenHost = GameManager.getInstance();
        // Registering this as listener is what routes GameManager soft-key events into handle.
        screenHost.setListener(this);
        screenHost.setFont(BitmapFont.get("fy"));
        screenHost.setBounds(x, y, w, h);
        screenHost.setBorder(background, 0xFF6600);
        screenHost.showLoading("back", 0xFFFFFF, 0xFF0000,
                "ATTENDERE", BitmapFont.get("fw"));
        GameView.setManager(screenHost);
        // Indexed by GameManager.LEFT and RIGHT; it starts with null entries until showPauseMenu
        // fills them.
        savedSoftKeyLabels = new String[2];
    }

    /**
     * Builds all menu carousels.
     */
    private void buildMenus() {
        final BorderFrame bg = new BorderFrame();
        final Drawable[] pieces = new Drawable[8];
        final RegionSheet bnk = (RegionSheet) ResourceManager.get(2,
                "gui_bnk");

        for (int i = 0; i < pieces.length; i++) {
            // The frame pieces come from the regions "butt_0" through "butt_7" in the "gui_bnk"
            // sheet.
            pieces[i] = bnk.getRegion("butt_" + i);
        }

        bg.setPieces(pieces);
        bg.setSolidFill(0xFF6600);

        final BitmapFont mainFont = BitmapFont.get("fw");
        final BitmapFont activeFont = BitmapFont.get("fy");

        final Carousel mainMenu = new Carousel(0, this, 5, false,
                bg, bg, mainFont, activeFont, 1);
        final Carousel pauseMenu = new Carousel(1, this, 5,
                false, bg, bg, mainFont, activeFont, 1);
        final Carousel chapterMenu = new Carousel(2, this, 5,
                false, bg, bg, mainFont, activeFont, 0);

        menus = new Carousel[3];
        menus[0] = mainMenu;
        menus[1] = pauseMenu;
        menus[2] = chapterMenu;

        // The same item object is added to both the main and the pause menu, so a change made in
        // one menu shows in the other. Label index 0 means music on, matching musicOn.
        final CarouselItem musicToggle = new CarouselItem(
                1, new String[] { "MUSICA ON",
                        "MUSICA OFF" }, musicOn ? 0 : 1);

        mainMenu.addItem(new CarouselItem(0, "GIOCA"));
        mainMenu.addItem(musicToggle);
        mainMenu.addItem(new CarouselItem(5, "AIUTO"));
        mainMenu.addItem(new CarouselItem(2, "INFORMAZIONI"));
        mainMenu.addItem(new CarouselItem(3, "ESCI"));

        pauseMenu.addItem(new CarouselItem(4, "CONTINUA"));
        pauseMenu.addItem(musicToggle);
        pauseMenu.addItem(new CarouselItem(6,
                "MENU PRINCIPALE"));

        // Runs only after menus[2] has been assigned, since refreshLevelMenu fills that carousel.
        refreshLevelMenu();
    }

    /**
     * Starts background music.
     */
    private void startMusic() {
        final SoundManager sm = SoundManager.getInstance();
        // This only loads the tune; playback starts when handle receives the splash-screen event.
        // If music is off, the SoundManager is disabled so that later play calls stay silent.
        musicId = sm.loadSound("sound/music.mid", "audio/midi");
        if (!musicOn) {
            sm.disable();
        }
    }

    /**
     * Shows intro splash screen.
     */
    private void buildIntro() {
        final Drawable[] logos = new Drawable[logoNames.length];
        for (int i = 0; i < logos.length; i++) {
            logos[i] = (Drawable) ResourceManager.get(1, logoNames[i]);
        }
        // Each logo is shown for up to 2000 ms on white; when the last one ends, handle receives
        // the splash event.
        showScreen(new SplashScreen(logos, 0xFFFFFF, 2000, this));
    }

    // ---- Input handling ----

    /**
     * Central event router for menus, transitions, and levels.
     */
    public final void handle(Object source, int category, Object payload) {
        // The splash ends by opening the credits cover with music at volume 60, then ignores keys
        // for 600 ms.
        if (source instanceof SplashScreen) {
            // The credits screen is created only here; returnToMainMenu and the info and help menu
            // items rely on it existing.
            creditsScreen = new CreditsScreen(this);
            showScreen(creditsScreen);
            playMusic(true, true, 60);
            creditsScreen.showCover();
            screenHost.setKeyDelay(600);
            return;
        }

        if (source instanceof CreditsScreen) {
            if (category == 0) {
                // Category 0 comes from CreditsScreen's FIRE. Soft keys come back and the content
                // area shrinks to leave room for them.
                screenHost.setShowSoftKeys(true);
                screenHost.setBounds(0, 0, GameView.screenWidth(),
                        GameView.screenHeight()
                                - screenHost.getSoftKeyBarHeight());
                returnToMainMenu();
            }
            return;
        }

        if (source instanceof Carousel) {
            // Only category 1 from a carousel is acted on; item ids 0 to 6 are menu actions and 7
            // and up are chapters.
            if (category != 1) {
                return;
            }
            final CarouselItem item = (CarouselItem) payload;

            switch (item.id) {
            case 0: // GIOCA
                // The chapter list opens as a dialog; INDIETRO on the left key returns to the main
                // menu through the GameManager branch below, and OK on the right key selects the
                // highlighted chapter.
                screenHost.showDialog(menus[2], false);
                screenHost.setSoftKeyLabel("INDIETRO",
                        GameManager.LEFT);
                screenHost.setSoftKeyLabel("OK",
                        GameManager.RIGHT);
                return;

            case 1: // music toggle
                final int selection = item.getLabelIndex();
                if (selection == 0) {
                    SoundManager.getInstance().enable();
                    musicOn = true;
                    // Re-enabling resumes the loaded tune without restarting it and leaves the
                    // volume unchanged.
                    playMusic(false, false, -1);
                } else {
                    SoundManager.getInstance().disable();
                    musicOn = false;
                }
                // Writes the same two-byte layout that loadSettings reads, keeping the current
                // unlockedLevel.
                RecordStoreUtil.writeBytes(new byte[] { unlockedLevel,
                        musicOn ? (byte) 0 : (byte) 1 }, "dordarix");
                return;

            case 2: // INFORMAZIONI
                screenHost.closeDialog();
                screenHost.setSoftKeyLabel("INDIETRO",
                        GameManager.LEFT);
                // The right soft key is switched off while info text is shown; the left INDIETRO
                // key leads back to the main menu.
                screenHost.setSoftKeyEnabled(false, GameManager.RIGHT);
                creditsScreen.showInfo("credits");
                return;

            case 5: // AIUTO
                screenHost.closeDialog();
                screenHost.setSoftKeyLabel("INDIETRO",
                        GameManager.LEFT);
                screenHost.setSoftKeyEnabled(false, GameManager.RIGHT);
                creditsScreen.showInfo("help");
                return;

            case 6: // MENU PRINCIPALE
                returnToMainMenu();
                return;

            case 3: // ESCI
                dimMusic();
                exit();
                return;

            case 4: // CONTINUA
                closePauseMenu();
                return;

            // chapter entries are numbered from 7
            case 7:
                // Chapter item id minus 6 gives the level id, so ids 7 to 12 start levels 1 to 6.
                enterLevel(1);
                return;

            case 8:
                enterLevel(2);
                return;

            case 9:
                enterLevel(3);
                return;

            case 10:
                enterLevel(4);
                return;

            case 11:
                enterLevel(5);
                return;

            case 12:
                enterLevel(6);
                return;
            }
            return;
        }

        if (source instanceof GameManager) {
            final Widget screen = screenHost.getScreen();

            if (category == GameManager.RIGHT) {
                final String rightLabel = screenHost
                        .getSoftKeyLabel(GameManager.RIGHT);
                // A right label other than "OK" (such as "MENU" during a level) opens the pause
                // menu, except on the splash and credits screens. With "OK", the right key acts as
                // FIRE on the open dialog and so picks its highlighted item.
                if (!rightLabel.equals("OK")) {
                    if (!(screen instanceof SplashScreen)
                            && !(screen instanceof CreditsScreen)) {
                        showPauseMenu();
                    }
                } else {
                    final Carousel dialog = screenHost.getDialog();
                    if (dialog != null) {
                        dialog.handleKey(Canvas.FIRE);
                    }
                }
            } else if (category == GameManager.LEFT) {
                final String leftLabel = screenHost
                        .getSoftKeyLabel(GameManager.LEFT);
                // The left key acts only while labelled INDIETRO; the pause menu disables it.
                if (leftLabel.equals("INDIETRO")) {
                    returnToMainMenu();
                }
            }
            return;
        }

        if (source instanceof SkateGame) {
            if (category == 0) {
                unlockNextLevel();
                // Category 0 means the skate level was completed: level 2 leads on to 3 and level
                // 4 to 5. Category 1 replays the same level.
                enterLevel(currentLevel == 2 ? 3 : 5);
            } else if (category == 1) {
                enterLevel(currentLevel);
            }
            return;
        }

        if (source instanceof AdventureScreen) {
            if (category == 0) {
                unlockNextLevel();
                // A completed adventure chains 1 to 2, 3 to 4 and 5 to 6; any other current level
                // is left as is.
                switch (currentLevel) {
                case 1:
                    enterLevel(2);
                    break;
                case 3:
                    enterLevel(4);
                    break;
                case 5:
                    enterLevel(6);
                    break;
                default:
                    return;
                }
            }
            return;
        }

        if (source instanceof ShooterScene) {
            if (category == 0) {
                // Completing the shooter (level 6) shows the end credits; category 1 replays level
                // 6.
                showEndCredits();
            } else if (category == 1) {
                enterLevel(6);
            }
        }
    }

    /**
     * Opens the pause menu, saving the soft key labels.
     */
    private void showPauseMenu() {
        screenHost.showDialog(menus[1], true);
        // The current labels are saved before they are overwritten, so closePauseMenu can put them
        // back. The left key is disabled so that INDIETRO cannot act while paused.
        savedSoftKeyLabels[GameManager.RIGHT] = screenHost
                .getSoftKeyLabel(GameManager.RIGHT);
        savedSoftKeyLabels[GameManager.LEFT] = screenHost
                .getSoftKeyLabel(GameManager.LEFT);
        screenHost.setSoftKeyLabel("OK", GameManager.RIGHT);
        screenHost.setSoftKeyEnabled(false, GameManager.LEFT);
    }

    /**
     * Closes the pause menu, restoring the soft key labels.
     */
    private void closePauseMenu() {
        screenHost.closeDialog();
        // Restores the labels that showPauseMenu saved; called without a pause menu having opened
        // before, it would set null labels.
        screenHost.setSoftKeyLabel(savedSoftKeyLabels[GameManager.RIGHT],
                GameManager.RIGHT);
        screenHost.setSoftKeyLabel(savedSoftKeyLabels[GameManager.LEFT],
                GameManager.LEFT);
    }

    /**
     * Returns to main menu and resets state.
     */
    private void returnToMainMenu() {
        currentLevel = 0;
        // The current screen may be the credits screen itself; its animation is freed here and
        // reloaded by showBack below.
        screenHost.getScreen().release();

        // Unused cached resources are dropped and a collection is requested before the menu is
        // shown, so memory from the level can be reclaimed.
        ResourceCache.evictUnused();
        System.gc();

        screenHost.setSoftKeyLabel("OK", GameManager.RIGHT);
        screenHost.setSoftKeyLabel(null, GameManager.LEFT);
        showScreen(creditsScreen);
        screenHost.showDialog(menus[0], false);
        dimMusic();
        creditsScreen.showBack();
    }

    /**
     * Shows the scrolling end credits full screen.
     */
    private void showEndCredits() {
        // The end credits use the full screen without soft keys. The CreditsScreen branch of
        // handle brings them back when FIRE is pressed, which the 2000 ms key delay holds off at
        // first.
        screenHost.setShowSoftKeys(false);
        screenHost.setBounds(0, 0, GameView.screenWidth(),
                GameView.screenHeight());
        creditsScreen.showEndCredits();
        showScreen(creditsScreen);
        playMusic(true, true, 60);
        screenHost.setKeyDelay(2000);
    }

    /**
     * Starts or resumes music playback.
     */
    private void playMusic(boolean restart, boolean setVolume, int volume) {
        SoundManager.getInstance().playSound(musicId, -1, restart);
        // volume is applied only when setVolume is true, so the -1 passed by the music toggle is
        // never used.
        if (setVolume) {
            // The volume is applied only when setVolume is true.
            SoundManager.getInstance().setVolume(musicId, volume);
        }
    }

    /**
     * Turns the music down to volume 10 without stopping playback.
     */
    private void dimMusic() {
        SoundManager.getInstance().setVolume(musicId, 10);
    }

    /**
     * Unlocks next chapter and persists state.
     */
    private void unlockNextLevel() {
        // The count rises by at most one, and only when the finished level is beyond the highest
        // unlocked one. Example: with unlockedLevel 0, finishing level 1 unlocks chapter index 1
        // and the menu lists two entries; replaying level 1 later changes nothing. Only levels 1
        // to 5 call this method, so play can raise the value to at most 5, matching the six
        // chapter titles.
        if (currentLevel > unlockedLevel) {
            unlockedLevel++;
            RecordStoreUtil.writeBytes(new byte[] { unlockedLevel,
                    musicOn ? (byte) 0 : (byte) 1 }, "dordarix");
            refreshLevelMenu();
        }
    }

    /**
     * Rebuilds chapter menu from unlocked level count.
     */
    private void refreshLevelMenu() {
        final Carousel chapterMenu = menus[2];
        chapterMenu.clearChildren();
        // Adds unlockedLevel + 1 entries with ids 7 + i, so item ids line up with the chapter
        // cases in handle.
        for (int i = 0; i <= unlockedLevel; i++) {
            chapterMenu
                    .addItem(new CarouselItem(7 + i, chapterTitles[i]));
        }
    }

    /**
     * Swaps active widget and closes any open dialog.
     */
    private void showScreen(Widget screen) {
        // Any open dialog is closed first, so a menu never stays over the new screen.
        screenHost.closeDialog();
        screenHost.setScreen(screen);
    }

    /**
     * Turns the music down and starts a level task.
     */
    private void enterLevel(int levelId) {
        dimMusic();
        // The level id is handed to GameView.startTask with this as the callback; the music stays
        // dimmed at volume 10 until a level raises it.
        GameView.startTask(levelId, null, this);
    }

    // ---- Level loading (dispatcher) ----

    /**
     * Routes level IDs to chapter-specific loaders.
     */
    public final void loadLevel(int levelId) throws InterruptedException {
        // currentLevel is set before anything else, so the completion branches in handle know
        // which level ended; an unknown id still sets it but shows nothing.
        currentLevel = (byte) levelId;

        switch (currentLevel) {
        case 1:
        case 3:
        case 5:
            String mapName;

            if (currentLevel == 1) {
                mapName = "casa";
            } else if (currentLevel == 3) {
                mapName = "fabbrica";
            } else {
                mapName = "villa";
            }

            showScreen(new AdventureScreen(this, mapName));
            screenHost.setSoftKeyLabel("MENU", GameManager.RIGHT);
            screenHost.setSoftKeyLabel(null, GameManager.LEFT);
            // Adventure maps return early, so their music stays at the dimmed volume instead of
            // being restarted.
            return;

        case 2:
        case 4:
            showScreen(new SkateGame(this,
                    currentLevel == 2 ? 0 : 1));
            break;

        case 6:
            showScreen(new ShooterScene(this));
            break;

        default:
            return;
        }

        screenHost.setSoftKeyLabel("MENU", GameManager.RIGHT);
        screenHost.setSoftKeyLabel(null, GameManager.LEFT);
        // Skate and shooter levels restart the tune at volume 28.
        playMusic(true, true, 28);
    }
}
