/*
 * Shows CarouselItem children as a vertical list with one highlighted item, placing at most
 * visibleCount items at a time and adding up and down arrow images when not all of them fit.
 * addItem gives each item the shared frames, fonts and alignment and runs the layout again.
 * handleKey either moves the selection through select, which swaps the highlighting and reports to
 * the owner, or activates the focused item. layoutChildren slides the window of shown items so
 * that it contains the selection.
 */
package zensatec.framework;

import zensatec.gui.BorderFrame;
import zensatec.gui.Container;
import zensatec.gui.ImageWidget;
import zensatec.image.RegionSheet;
import zensatec.image.RegionSprite;
import zensatec.resource.ResourceManager;
import zensatec.util.BitmapFont;
import zensatec.util.Callback;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Carousel extends Container 
{

    /**
     * Receives code 0 after every select call, and code 1 together with the item when the focused
     * item is activated.
     */
    private Callback owner;

    /**
     * Each direction can come from either the game action or its keypad digit, and handleKey
     * compares the key code against both.
     */
    private int upKey = Canvas.UP;
    private int upDigitKey = Canvas.KEY_NUM2;
    private int downKey = Canvas.DOWN;
    private int downDigitKey = Canvas.KEY_NUM8;
    

    // Indice assoluto dell'elemento attualmente focalizzato.
    private int selected;

    /**
     * Upper bound on how many items are shown at once; when it is at least the child count, every
     * item is shown and no arrows are created.
     */
    private int visibleCount;

    // Indice assoluto del primo elemento disegnato nella pagina corrente.
    private int firstVisible;

    /**
     * When true, moving past either end jumps to the other end; when false, such a move leaves the
     * selection as it is.
     */
    private boolean wrap;

    /**
     * Up and down arrow images, loaded the first time they are needed and reused after that; index
     * 0 is up and index 1 is down.
     */
    private ImageWidget[] arrows;

    private BorderFrame normalFrame;
    private BorderFrame focusedFrame;
    private BitmapFont normalFont;
    private BitmapFont focusedFont;
    private int align;

    // Crea un carousel e salva gli asset/stili usati poi dalle CarouselItem.
    public Carousel(int orientation, Callback owner, int visibleCount, boolean wrap,
                    BorderFrame normalFrame, BorderFrame focusedFrame, BitmapFont normalFont,
                    BitmapFont focusedFont, int align) 
    {

        this.owner = owner;
        this.visibleCount = visibleCount;
        this.wrap = wrap;
        this.normalFrame = normalFrame;
        this.focusedFrame = focusedFrame;
        this.normalFont = normalFont;
        this.focusedFont = focusedFont;
        this.align = align;

    } // carousel


    /**
     * Padding comes from the normal frame's left edge. Adding an item does not focus it; select must
     * be called for that.
     */
    public final void addItem(CarouselItem item) {
        item.initLayout(this.normalFrame, this.focusedFrame, this.normalFont, this.focusedFont,
                this.align, this.normalFrame.getLeft());
        this.addChild(item);
        this.layoutChildren();
    } // addItem



    // Instrada il tasto al contenuto selezionato oppure alla navigazione del carousel.
    public final boolean handleKey(int keyCode) 
    {
        boolean consumed = false;
        // Nothing is handled while the selection is negative, which select sets when there are no
        // children; keys other than navigation and fire go to the focused child, and its result is
        // returned.
        if (this.selected >= 0) {
            if (keyCode == this.upKey || keyCode == this.upDigitKey) {
                this.select(this.selected - 1);
                consumed = true;
            } else if (keyCode == this.downKey || keyCode == this.downDigitKey) {
                this.select(this.selected + 1);
                consumed = true;
            } else if (keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                this.activateSelected();
                consumed = true;
            } else {
                consumed = this.children[this.selected].handleKey(keyCode);
            }
        }
        return consumed;
    } // handleKey

    // Richiede al contenuto selezionato di aggiornare il proprio testo/stato.
    private void activateSelected() {
        CarouselItem item = (CarouselItem) this.children[this.selected];
        // The item moves to its next label before the owner is told, so the owner already sees the
        // new label index.
        item.nextLabel();
        this.owner.handle(this, 1, item);
    } // activateSelected

    // Seleziona un indice, con wrapping opzionale, e notifica il cambio all'owner.
    public final void select(int index) {
        int count = this.children.length;
        if (count == 0) {
            this.selected = -1;
            return;
        }
        if (this.wrap) {
            if (index < 0) {
                // Lifts a negative index into range before taking the remainder: with 5 items, -1
                // becomes (-1 + (0 + 1) * 5) % 5 = 4, and -6 becomes (-6 + (1 + 1) * 5) % 5 = 4.
                index = (index + (index / -count + 1) * count) % count;
            } else {
                index %= count;
            }
        } else if (index < 0 || index >= count) {
            // Without wrapping, an out-of-range index marks the move as rejected, so the current
            // selection and its highlighting stay unchanged.
            index = -1;
        }
        if (index != -1) {
            // The bounds check skips removing the highlight when the old index no longer names a
            // child.
            if (this.selected >= 0 && this.selected < count) {
                ((CarouselItem) this.children[this.selected]).setHighlighted(false);
            }
            this.selected = index;
            ((CarouselItem) this.children[this.selected]).setHighlighted(true);
        }
        // The owner is notified with code 0 even when the move was rejected.
        this.dirty = true;
        this.owner.handle(this, 0, null);
    } // select

    protected final void layoutChildren() {
        int childCount = this.children.length;
        if (childCount == 0) {
            return;
        }
        int visible = Math.min(childCount, this.visibleCount);
        // Keeps the selection inside the window. With 3 visible, firstVisible 0 and selection 4,
        // the second branch sets firstVisible to 4 - 3 + 1 = 2, so items 2, 3 and 4 are shown. A
        // selection at or before the window start becomes the new start.
        if (this.selected <= this.firstVisible) {
            this.firstVisible = this.selected;
        } else if (this.selected >= this.firstVisible + visible - 1) {
            this.firstVisible = this.selected - visible + 1;
        }
        // Adding childCount before taking the remainder keeps the start in 0..childCount-1 for any
        // start down to -childCount.
        this.firstVisible = (this.firstVisible + childCount) % childCount;
        int maxWidth = 0;
        // Every item, shown or not, gets the widest label width found across all items, so the
        // column keeps the same width when it pages.
        for (int i = 0; i < childCount; i++) {
            CarouselItem item = (CarouselItem) this.children[i];
            int width = item.getMaxWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        // The gap above, between and below items is half the height of the first child; y ends up
        // as the total inner height.
        int spacing = this.children[0].getHeight() >> 1;
        int y = spacing;
        for (int i = 0; i < childCount; i++) {
            // Walks from the window start and wraps past the last child; every item after the
            // first visible ones is hidden.
            CarouselItem item = (CarouselItem) this.children[(this.firstVisible + i) % childCount];
            if (i >= visible) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
                item.setPosition(0, y);
                y += item.getHeight() + spacing;
                item.setWidth(maxWidth);
            }
        }
        this.setInnerSize(maxWidth, y);
        if (this.visibleCount < childCount) {
            if (this.arrows == null) {
                RegionSheet atlas = (RegionSheet) ResourceManager.get(2, "gui_bnk");
                RegionSprite up = atlas.getRegion("up");
                RegionSprite down = atlas.getRegion("down");
                this.arrows = new ImageWidget[]{new ImageWidget(up), new ImageWidget(down)};
            }
            // Both arrows are centred horizontally over the inner area, one at the top edge and
            // one at the bottom edge.
            this.arrows[0].alignTo(this.marginLeft + this.innerWidth / 2, 0, 1, 3);
            this.arrows[1].alignTo(this.marginLeft + this.innerWidth / 2, this.height, 1, 5);
            // The up arrow shows only when items come before the window, and the down arrow only
            // when items come after it.
            this.arrows[0].setVisible(this.firstVisible > 0);
            this.arrows[1].setVisible(this.firstVisible + this.visibleCount < childCount);
        }
    } // layoutChildren


    protected final void paintChildren(Graphics g) {
        super.paintChildren(g);
        // Arrows are painted after the items so they lie on top of them; the same visibleCount
        // test as in layoutChildren guards them.
        if (this.visibleCount < this.children.length) {
            if (this.arrows[0].isVisible()) {
                this.arrows[0].paint(g);
            }
            if (this.arrows[1].isVisible()) {
                this.arrows[1].paint(g);
            }
        }
    } // paintChildren
}
