package zensatec.math;

import java.util.Random;

/**
 * Utility per la matematica fixed point
 */
public final class MathUtil {
    /**
     * Generatore numeri casuali
     */
    public static Random random = new Random();

    /**
     * Torna un valore casuale intero
     * 
     * @param range
     *            il massimo
     * @return un valore casuale tra 0 e il numero (escluso)
     */
    public static int randomInt(final int range) {
        // A zero range would divide by zero below, so it yields 0.
        if (range == 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % range;
    }

    /**
     * Torna un numero casuale nel range specificato
     * 
     * @param min
     *            l'estremo minimo del range, compreso
     * @param max
     *            l'estremo superiore del range, escluso
     * @return un valore casuale tra min e max
     */
    public static int randomRange(final int min, final int max) {
        // Example: min 3 and max 7 give a value from 3 to 6.
        return randomInt(max - min) + min;
    }

    /**
     * Converte un valore fixed point in un valore intero
     * 
     * @param value
     *            il valore fixed point
     * @return il valore intero corrispondente
     */
    public static int roundShift(final int value) {
        // Values carry 10 fractional bits. Bits 7-9 are the top three of them, so eighths >= 4 means a
        // fraction of at least one half, and the result rounds up. Example: 1536 (1.5) gives 2,
        // and 1535 gives 1.
        final int eighths = (value >> 7) & 0x07;
        if (eighths < 4) {
            return value >> 10;
        } else {
            return (value >> 10) + 1;
        }
    }
}
