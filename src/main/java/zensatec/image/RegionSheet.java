/*
 * Holds one sheet image and the regions cut from it, kept both by index and by name, so sprites
 * can be looked up by name and all draw from the shared image.
 */
package zensatec.image;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import zensatec.resource.Resource;

public final class RegionSheet implements Resource {

  public RegionSheet (ImageSprite sprite, int numRegions) {
    sheet = sprite;
    width = sprite.getWidth();
    height = sprite.getHeight();
    regions = new RegionSprite[numRegions];
    regionsByName = new Hashtable();
  }

  /**
   * index must be below the count given to the constructor. The name must be non-null because
   * Hashtable rejects null keys, and a repeated name replaces the earlier region in name lookups.
   */
  public final void putRegion (RegionSprite region, int index) {
    regions[index] = region;
    regionsByName.put(region.getName(), region);
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final Image getImage() {
    return sheet.getImage();
  }

  /**
   * Returns null for an unknown name.
   */
  public final RegionSprite getRegion (String name) {
    return (RegionSprite)regionsByName.get(name);
  }

  private ImageSprite sheet;
  private RegionSprite[] regions;
  private Hashtable regionsByName;
  private int width;
  private int height;

}
