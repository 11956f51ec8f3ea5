/*
 * A TextBlock entry of a Carousel that can cycle through several labels, showing one at a time,
 * and switches between a normal and a focused frame and font. Carousel calls initLayout once when
 * the item is added; that call stores the styles and measures the widest label. Later, Carousel
 * calls setHighlighted when focus changes and nextLabel when the item is activated.
 */
package zensatec.framework;

import zensatec.gui.BorderFrame;
import zensatec.gui.TextBlock;
import zensatec.util.BitmapFont;

/**
 * Elemento di un carousel con supporto opzionale al testo variabile ciclico.
 */
public final class CarouselItem  extends TextBlock 
{

    public int id = 0;
 

    private BorderFrame normalFrame;
    private BorderFrame focusedFrame;
    private BitmapFont normalFont;
    private BitmapFont focusedFont;
    private String[] labels;
    private int labelIndex;
    private int maxWidth;

 
    public CarouselItem(int id, String label) {
        this(id, new String[]{label}, 0);
    }

    /**
     * index must lie within labels, because initLayout reads labels[index] directly.
     */
    public CarouselItem(int id, String[] labels, int index) {
        this.id = id;
        this.labels = labels;
        this.labelIndex = index;
    }

    protected final void initLayout(BorderFrame normalFrame, BorderFrame focusedFrame,
                                    BitmapFont normalFont, BitmapFont focusedFont,
                                    int align, int padding) {
        this.normalFrame = normalFrame;
        this.focusedFrame = focusedFrame;
        this.normalFont = normalFont;
        this.focusedFont = focusedFont;

        // The normal style and the margins are applied before measuring, so widths are taken with
        // the unfocused font and with the padding.
        this.setHighlighted(false);
        this.setMargins(padding, padding, padding, padding);
        this.maxWidth = this.computeMaxWidth();
        // Measuring leaves the last label as the text, so the current label has to be set again
        // afterwards.
        this.setText(this.labels[this.labelIndex]);
        this.setAlign(align, 4);
    }

    public final void setWidth(int width) {
        this.setLayoutMode(3);
        super.setWidth(width);
    }

    public final void setHighlighted(boolean focused) {
        if (focused) {
            this.setBorder(this.focusedFrame);
            this.setFont(this.focusedFont);
        } else {
            this.setBorder(this.normalFrame);
            this.setFont(this.normalFont);
        }
    }
    public final void nextLabel() {
        // Wraps around: with 3 labels, index 2 goes back to 0.
        this.labelIndex = (this.labelIndex + 1) % this.labels.length;
        this.setText(this.labels[this.labelIndex]);
    }

    public final int getLabelIndex() {
        return this.labelIndex;
    }

    public final int getMaxWidth() {
        return this.maxWidth;
    }

    /**
     * Measures each label by setting it as the text and reading the width that results.
     */
    private int computeMaxWidth() {
        int width = 0;
        for (int i = 0; i < this.labels.length; i++) {
            this.setText(this.labels[i]);
            int itemWidth = this.getWidth();
            if (itemWidth > width) {
                width = itemWidth;
            }
        }
        return width;
    }
}
