/*
 * Carries the two values that AnimationPlayer.reach reads for a _jump track. The counts of jumps
 * already taken are kept by the player, per track and per pass, not here.
 */
package zensatec.animation.wrapper;

/**
 * Traccia _jump: quando viene raggiunta riporta il tempo indietro di jumpFrames frame, per
 * loopCount volte (negativo: sempre)
 */
public final class JumpWrapper extends Element {
    /** Numero di salti */
    private final int loopCount;

    /** Frame di cui tornare indietro */
    private final int jumpFrames;

    /**
     * @param loopCount
     *            numero di salti
     * @param jumpFrames
     *            frame di cui tornare indietro
     */
    public JumpWrapper(final int loopCount, final int jumpFrames) {
        this.loopCount = loopCount;
        this.jumpFrames = jumpFrames;
    }

    public final int getLoopCount() {
        return loopCount;
    }

    public final int getJumpFrames() {
        return jumpFrames;
    }
}
