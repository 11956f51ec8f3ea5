/*
 * Holds a named, ordered list of Locations, appended by GameLoader and registered under kind 0.
 */
package zensatec.framework.adventure.engine;

import zensatec.util.ObjectList;

/**
 * A Module.
 */
public final class Module extends Element {
  private ObjectList locations = new ObjectList();
  protected Module(String name) {
    super(name);
    kind = 0;
  }
  protected final int addLocation(Location location) {
    locations.add(location);
    return locations.size();
  }
}
