/*
 * Runs the game loop on its own thread for one shared view. Key events become queued codes that
 * the loop hands to the current GameManager before stepping and painting it. Key callbacks pack
 * each press or release into an int and append it under a lock. On each pass the loop swaps the
 * two queue arrays and replays the events, then advances time in fixed 50 ms steps. The first step
 * builds the drawing context and calls the midlet's initialize. The same run method also serves
 * non-loop threads, and static helpers expose the screen size and a stack of saved clip
 * rectangles.
 */
package zensatec.framework;

import dordarix.DordaRix;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import zensatec.math.Rectangle;
import zensatec.util.WorkerThread;

/**
 * Container e sistema principale di input e rendering del gioco.
 * <br/><br/>
 * Riceve gli eventi di input, accoda i comandi per il GameManager e, a ogni tick,
 * esegue update e paint sull'istanza GameManager impostata.
 * <br/><br/>
 * Gestisce un clip stack e un semplice sistema asincrono di caricamento dati.
 */
public final class GameView extends GameCanvas implements Runnable, CommandListener {

    // Paint data
    private int width = -1;
    private int height = -1;

    /**
     * The loop thread; the loop keeps running only while this field still refers to it.
     */
    private Thread thread;
    private long lastTime;
    /**
     * Milliseconds gathered toward the next 50 ms step; after each step it is reduced below 50.
     */
    private int tickAccumulator;
    private Graphics graphics;

    // Input event queue
    private static final byte[] lock = new byte[0];
    /**
     * Two buffers: key callbacks write into pendingQueue and the loop reads eventQueue, and the
     * two are swapped under lock on each pass.
     */
    private int[] eventQueue;
    private int[] pendingQueue;
    /**
     * Number of entries in eventQueue taken by the last swap.
     */
    private int processCount;
    private int queueSize;

    private GameManager manager;
    private static GameView instance;

    // Clip context stack
    private Stack clipStack = new Stack();
    /**
     * Rectangles popped from clipStack are kept here and reused by pushClip instead of allocating
     * new ones.
     */
    private Stack spareClips = new Stack();

    private GameMidlet game;

    private GameView() {
        super(false);
        this.setFullScreenMode(true);
        // Queue iniziale: capacità = 10 eventi
        this.eventQueue = new int[10];
        this.pendingQueue = new int[10];
        this.processCount = 0;
    }
    /**
     * Creates the view once and binds it to the given midlet again on every call.
     */
    protected static GameView getInstance(GameMidlet game) {
        if (instance == null)
            instance = new GameView();
        instance.game = game;
        return instance;
    }

    /**
     * Clearing the field makes the game loop exit at its next check. showNotify then starts a new
     * loop thread, and a loop whose thread is no longer the field's exits too.
     */
    protected final void hideNotify() {
        this.thread = null;
    }

    protected final void showNotify() {
        // Starts a loop only when none is running; a new thread also resets lastTime, so the
        // hidden period does not count as elapsed time.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.lastTime = System.currentTimeMillis();
            this.thread.start();
        }
        if (this.manager != null)
            this.manager.resetKeys();
    }

   
    public final void run() {
        // Worker thread asincrono per il caricamento dati
        if (Thread.currentThread() != this.thread) {
            // Any other thread that enters run is cast to WorkerThread; it loads its slot through
            // its owner and ends, and any failure is discarded.
            WorkerThread asyncThread = (WorkerThread) Thread.currentThread();
            try {
                asyncThread.getOwner().loadLevel(asyncThread.getSlot());
                return;
            } catch (Throwable ignored) {
                return;
            }
        }

        while (this.thread == Thread.currentThread()) {
            try {
                GameManager manager = this.manager;

                // Processa eventi tastiera: swap queue + consumo senza nuova allocazione
                if (manager != null) {
                    // Swapping under lock lets key callbacks keep appending to the other array
                    // while these events are replayed without copying.
                    synchronized (lock) {
                        this.processCount = this.queueSize;
                        this.queueSize = 0;

                        int[] temp = this.pendingQueue;
                        this.pendingQueue = this.eventQueue;
                        this.eventQueue = temp;
                    }

                    for (int i = 0; i < this.processCount; i++) {
                        // The low two bits hold the type, 0 for press and 1 for release. The
                        // arithmetic shift restores the key code with its sign, so -998, packed as
                        // -3992, decodes back to -998.
                        switch (this.eventQueue[i] & 3) {
                            case 0:
                                manager.keyPressed(this.eventQueue[i] >> 2);
                                break;
                            case 1:
                                manager.keyReleased(this.eventQueue[i] >> 2);
                                break;
                        }
                    }
                }

                // Time step fisso di 50 ms
                long now = System.currentTimeMillis();
                int delta = (int) (now - this.lastTime);
                this.lastTime = now;
                // Capping the gap at 200 ms limits how much time is caught up after a stall.
                if (delta > 200) delta = 200;
                this.tickAccumulator += delta;

                if (this.tickAccumulator >= 50) {
                    // Only one update runs per pass, however large the total: 180 ms gives one 50
                    // ms step and keeps 30 ms.
                    this.tickAccumulator = this.tickAccumulator % 50;
                    if (manager != null)
                        manager.update(50);
                    // Graphics is fetched only on the first step, and that step also triggers the
                    // midlet's one-time initialize.
                    if (this.graphics == null)
                        this.init(this.getGraphics());
                    if (manager != null) {
                        paintScreen(manager, this.graphics);
                        this.flushGraphics();
                    }
                }

                // Sleeps for the rest of the 50 ms period measured from now, but never less than
                // 10 ms.
                int sleep = 50 - (int) (System.currentTimeMillis() - now);
                if (sleep < 10) sleep = 10;
                Thread.sleep(sleep);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Waits 100 ms before reading the screen size, then sets a full-screen clip as the starting
     * clip for pushClip and popClip.
     */
    private void init(Graphics g) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        this.graphics = g;
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.graphics.setClip(0, 0, this.width, this.height);

        game.initialize();
        System.gc();
    }

    private static void paintScreen(GameManager manager, Graphics g) {
        manager.paint(g);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        queueEvent(0, translateKey(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        queueEvent(1, translateKey(keyCode));
    }
    private int translateKey(int keyCode) {
        // Digit, star and pound keys keep their raw codes, as do -998 and -997, which the later
        // cases produce.
        if (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR
                || (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9))
            return keyCode;

        if (keyCode == -998 || keyCode == -997)
            return keyCode;

        // GAME_A, raw code -6 and key names SOFT1 or containing SX map to -998. GAME_B, -7 and
        // SOFT2 or names containing DX map to -997. Any other nonzero game action returns that
        // action constant.
        int action = this.getGameAction(keyCode);
        if (action == Canvas.GAME_A)
            return -998;
        if (action == Canvas.GAME_B)
            return -997;
        if (action != 0)
            return action;

        if (keyCode == -6) return -998;
        if (keyCode == -7) return -997;

        // Reached only for keys with no game action; any key still unmatched keeps its raw code.
        String name = this.getKeyName(keyCode);
        if (name.equals("SOFT1") || name.indexOf("SX") != -1)
            return -998;
        if (name.equals("SOFT2") || name.indexOf("DX") != -1)
            return -997;
        return keyCode;
    }

    // Non usato dal framework corrente: i controlli sono gestiti via tastiera.
    protected final void pointerPressed(int x, int y) {
    }
    protected final void pointerReleased(int x, int y) {
    }
    protected final void pointerDragged(int x, int y) {
    }

    private void queueEvent(int type, int keyCode) {
        synchronized (lock) {
            // The type takes the low two bits and the key code takes the rest.
            int packed = keyCode << 2 | type & 3;
            // A full pending array is doubled, from 10 to 20 and so on, so no event is dropped.
            if (this.queueSize == this.pendingQueue.length) {
                int[] temp = new int[this.pendingQueue.length << 1];
                System.arraycopy(this.pendingQueue, 0, temp, 0, this.queueSize);
                this.pendingQueue = temp;
            }
            this.pendingQueue[this.queueSize++] = packed;
        }
    }

    public final void commandAction(Command cmd, Displayable d) {
    }
    /**
     * getInstance must have run first; the loop picks up the new manager on its next pass.
     */
    public static void setManager(GameManager manager) {
        instance.manager = manager;
    }

    public static void startTask(int asyncKey, Object callback, DordaRix game) {
        new WorkerThread(instance, game, asyncKey, callback).start();
    }

    /**
     * Both stay -1 until the first game step has run init.
     */
    public static int screenWidth() {
        return instance.width;
    }
    public static int screenHeight() {
        return instance.height;
    }

    // Clip context push/pop.
    public static void pushClip() {
        // Saves the current clip so that a later popClip restores it; it needs the graphics set up
        // by init.
        Rectangle rect = instance.spareClips.size() > 0
                ? (Rectangle) instance.spareClips.pop()
                : new Rectangle();
        Graphics g = instance.graphics;
        rect.setBounds(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        instance.clipStack.push(rect);
    }

    public static void popClip() {
        // Popping an empty stack does nothing.
        if (instance.clipStack.size() > 0) {
            Rectangle restore = (Rectangle) instance.clipStack.pop();
            instance.graphics.setClip(restore.x, restore.y, restore.width, restore.height);
            instance.spareClips.push(restore);
        }
    }
}
