/*
 * Drives one Animation over time and exposes it as a Drawable. advance turns elapsed milliseconds
 * into thousandths of a frame and visits each newly reached frame once through reach. reach fires
 * _event tracks to the listener and applies at most one _jump per frame by moving time back. At
 * the end of a pass the player either wraps for another loop or stops on the last frame and fires
 * AnimationEnded. A generation counter, bumped by load, play and dispose, stops advance and reach
 * as soon as a listener callback restarts or unloads the player.
 */
package zensatec.animation;

import zensatec.animation.wrapper.Element;
import zensatec.animation.wrapper.EventWrapper;
import zensatec.animation.wrapper.JumpWrapper;
import zensatec.resource.Drawable;
import zensatec.resource.ResourceManager;
import zensatec.util.ObjectList;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Riproduce un'Animation. Il tempo avanza con advance() alla frequenza dell'animazione; le tracce
 * _event vengono notificate al listener e le tracce _jump fanno tornare indietro il tempo.
 */
public final class AnimationPlayer implements Drawable {
    /** Nome dell'evento di fine animazione */
    private static final String ANIMATION_ENDED = "AnimationEnded";

    /** Player che hanno un'animazione caricata, per disposeAll() */
    private static final ObjectList players = new ObjectList();

    /** Animazione caricata (null se nessuna) */
    private Animation animation;

    /** Destinatario degli eventi */
    private EventListener listener;

    /** Tempo corrente in millesimi di frame (1000 = frame 1) */
    private int time;

    /** Ultimo frame di cui sono state gestite le tracce _event e _jump */
    private int lastFrame;

    /** true mentre l'animazione scorre */
    private boolean playing;

    /** Cicli richiesti (negativo: infiniti) */
    private int loops;

    /** Cicli completati */
    private int loopsDone;

    /** Salti gia' eseguiti nel ciclo corrente, per traccia _jump */
    private final Hashtable jumps = new Hashtable();

    /** Cambia a ogni load, play e dispose: un listener che li chiama interrompe advance() */
    private int generation;

    private boolean flipH;
    private boolean flipV;

    /**
     * Carica un'animazione e si posiziona sul frame 0, fermo
     * 
     * @param name
     *            nome dell'animazione
     */
    public final void load(final String name) {
        dispose();
        // The result is cast directly, so the name must refer to an Animation. A null result
        // leaves the player empty and unregistered.
        animation = (Animation) ResourceManager.get(3, name);
        if (animation != null) {
            synchronized (players) {
                players.add(this);
            }
        }
    }

    /**
     * Fa partire l'animazione dal frame 0
     * 
     * @param loops
     *            numero di cicli, -1 per ripetere all'infinito
     */
    public final void play(final int loops) {
        this.loops = loops;
        rewind();
        // Without a loaded animation, play only records loops and rewinds, and advance stays idle.
        // Passing 0 or 1 both give a single pass, because the pass count is checked after a pass
        // completes.
        playing = animation != null;
    }

    /**
     * Imposta il destinatario degli eventi
     * 
     * @param listener
     *            il listener (null per nessuno)
     */
    public final void setListener(final EventListener listener) {
        this.listener = listener;
    }

    /**
     * Specchia il disegno
     * 
     * @param flipH
     *            specchia orizzontalmente
     * @param flipV
     *            specchia verticalmente
     */
    public final void setFlip(final boolean flipH, final boolean flipV) {
        this.flipH = flipH;
        this.flipV = flipV;
    }

    /**
     * Fa avanzare il tempo
     * 
     * @param ms
     *            millisecondi trascorsi
     */
    public final void advance(final int ms) {
        final Animation anim = animation;
        // Negative steps are ignored, so time only moves back through loops and jumps.
        if (anim == null || !playing || ms < 0) {
            return;
        }
        final int gen = generation;
        // Milliseconds times frames per second gives thousandths of a frame; for example 100 ms at
        // 12 fps adds 1200, which is 1.2 frames.
        time += ms * anim.frameRate;
        while (true) {
            final int current = time / 1000;
            // Every frame passed through is reached in order, so no track is skipped by a long
            // step.
            if (lastFrame < current && lastFrame + 1 < anim.frameCount) {
                // Right after a rewind lastFrame is -1, so the first advance, even by 0 ms,
                // reaches frame 0 and fires its events.
                reach(anim, ++lastFrame);
                // A listener that called load, play or dispose has changed the generation. The
                // loop stops so the new state is not overwritten.
                if (gen != generation) {
                    return;
                }
                continue;
            }
            if (current < anim.frameCount) {
                return;
            }
            // End of a pass: either start the next one or stop on the last frame.
            loopsDone++;
            // Example: 10 frames at 10 fps, looping, advance(1500) from the start sets time 15000
            // and reaches frames 0 to 9. It then subtracts 10000 and reaches frames 0 to 5 in the
            // next pass. An animation with no frames always takes the stop branch.
            if ((loops < 0 || loopsDone < loops) && anim.frameCount > 0) {
                time -= anim.frameCount * 1000;
                lastFrame = -1;
                // Jump counts are kept per pass, so each _jump track may use its full count again.
                jumps.clear();
            } else {
                playing = false;
                // Time is pinned to the start of the last frame, or 0 for an empty animation, so
                // draw keeps showing that frame.
                lastFrame = anim.frameCount > 0 ? anim.frameCount - 1 : 0;
                time = lastFrame * 1000;
                // The event is fired only after the state is final, with layer -1.
                fire(anim, ANIMATION_ENDED, -1, lastFrame);
                return;
            }
        }
    }

    /**
     * Gestisce le tracce _event e _jump che iniziano in un frame appena raggiunto
     */
    private void reach(final Animation anim, final int frame) {
        final int gen = generation;
        Track jump = null;
        for (int l = 0; l < anim.getLayerCount(); l++) {
            final LayerList layer = anim.getLayer(l);
            for (int t = 0; t < layer.size(); t++) {
                final Track track = layer.get(t);
                // Only tracks that start exactly on this frame trigger, so a long track fires once
                // each time its start frame is reached.
                if (track.getStartFrame() != frame) {
                    continue;
                }
                final Element element = track.getElement();
                // Events fire in layer order, then track order, and all of them fire before a jump
                // of the same frame is applied.
                if (element instanceof EventWrapper) {
                    fire(anim, element.getEventName(), l, frame);
                    if (gen != generation) {
                        return;
                    }
                } else if (jump == null && element instanceof JumpWrapper) {
                    final JumpWrapper w = (JumpWrapper) element;
                    // Counts are keyed by the Track object, so two tracks sharing one JumpWrapper
                    // keep separate counts.
                    final Integer done = (Integer) jumps.get(track);
                    final int count = done != null ? done.intValue() : 0;
                    // A jump is taken while its count for this pass is below loopCount, or always
                    // when loopCount is negative. A jumpFrames of 0 or less never jumps. Later
                    // _jump tracks on the same frame are neither taken nor counted.
                    if (w.getJumpFrames() > 0 && (w.getLoopCount() < 0 || count < w.getLoopCount())) {
                        jumps.put(track, new Integer(count + 1));
                        jump = track;
                    }
                }
            }
        }
        if (jump != null) {
            // The time goes back keeping the fraction of frame already elapsed; the target frame
            // is then reached again.
            int target = frame - ((JumpWrapper) jump.getElement()).getJumpFrames();
            if (target < 0) {
                target = 0;
            }
            // Example: frame 20, jumpFrames 5 and time 23400 give target 15 and time 18400. The
            // whole excess of the step is kept, so frames 15 to 18 are reached again with their
            // events.
            time = target * 1000 + (time - frame * 1000);
            // Setting lastFrame one before the target makes advance's loop reach the target next.
            lastFrame = target - 1;
        }
    }

    private void fire(final Animation anim, final String eventName, final int layer, final int frame) {
        // Without a listener, events are dropped. The name passed is the animation's own name.
        if (listener != null) {
            listener.onEvent(anim.getName(), eventName, layer, frame);
        }
    }

    /**
     * Libera l'animazione: non viene disegnato nulla fino al prossimo load()
     */
    public final void dispose() {
        // Only a player holding an animation is registered, so only then is it removed.
        if (animation != null) {
            synchronized (players) {
                players.remove(this);
            }
        }
        animation = null;
        playing = false;
        // rewind also bumps the generation, which stops an advance that is in progress.
        rewind();
    }

    /**
     * Libera le animazioni di tutti i player
     */
    public static void disposeAll() {
        synchronized (players) {
            // The loop runs from the end because each dispose removes its player from the list.
            // Java monitors are reentrant, so dispose can lock players again.
            for (int i = players.size() - 1; i >= 0; i--) {
                ((AnimationPlayer) players.get(i)).dispose();
            }
        }
    }

    /** Torna al frame 0 */
    private void rewind() {
        time = 0;
        lastFrame = -1;
        loopsDone = 0;
        jumps.clear();
        // Every rewind invalidates the callbacks in flight; see the generation checks in advance.
        generation++;
    }

    public final int getWidth() {
        return animation != null ? animation.width : 0;
    }

    public final int getHeight() {
        return animation != null ? animation.height : 0;
    }

    /**
     * The animation is placed by its top-left corner.
     */
    public final int getAnchorX() {
        return 0;
    }

    public final int getAnchorY() {
        return 0;
    }

    public final void draw(final Graphics g, final int x, final int y) {
        if (animation != null) {
            // Paints at the time reached by the last advance, using the flags from setFlip.
            animation.paint(g, x, y, time, flipH, flipV);
        }
    }
}
