package zensatec.resource;

/**
 * Interfaccia per le risorse caricate da ResourceManager
 */
public interface Resource {
}
