package zensatec.resource.loader;

import zensatec.resource.Resource;

/**
 * Interfaccia comune per i loader di risorse
 */
public interface ResourceLoader {
    /**
     * Carica una risorsa
     * @param name nome della risorsa
     * @return un'istanza della risorsa
     */
    public Resource load(final String name) throws Throwable;
}
