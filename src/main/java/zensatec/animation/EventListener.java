package zensatec.animation;

/**
 * Riceve gli eventi di un AnimationPlayer
 */
public interface EventListener {
    /**
     * Notifica un evento dell'animazione
     * 
     * @param animationName
     *            nome dell'animazione
     * @param eventName
     *            nome dell'evento (il nome della traccia _event, oppure "AnimationEnded")
     * @param layer
     *            indice del livello della traccia _event, -1 per "AnimationEnded"
     * @param frame
     *            frame in cui si e' verificato l'evento
     */
    public void onEvent(String animationName, String eventName, int layer, int frame);
}
