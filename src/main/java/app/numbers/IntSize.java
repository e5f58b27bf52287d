package app.numbers;

/**
 * Size of an int in decimal digits, as TextHelper.sumWithDigit adds to it; the sign is not counted.
 */
public class IntSize {

    public static int of(int value) {
        // Widened to long so that Math.abs of Integer.MIN_VALUE stays positive: -2147483648 gives
        // 10, 0 gives 1, and 99 gives 2.
        long abs = Math.abs((long) value);
        int digits = 1;
        while (abs >= 10) {
            abs /= 10;
            digits++;
        }
        return digits;
    }
}
