package zensatec.resource;

/**
 * Interfaccia per le risorse grafiche ed audio
 */
public interface Resource {
}
