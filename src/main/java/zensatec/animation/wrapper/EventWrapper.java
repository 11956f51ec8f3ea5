package zensatec.animation.wrapper;

/**
 * Traccia _event: quando viene raggiunta il player notifica l'evento con il nome dell'elemento
 */
public final class EventWrapper extends Element {
}
