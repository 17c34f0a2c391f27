/*
 * Swaps paired codes: 1 and 2, 3 and 4, 5 and 6 map to each other, 7 maps to itself, and any other
 * value gives 0.
 */
package unnamed;

public final class FlipTable {

    public static int flip(int direction) {
        switch (direction) {
        case 1:
            return 2;
        case 2:
            return 1;
        case 3:
            return 4;
        case 4:
            return 3;
        case 5:
            return 6;
        case 6:
            return 5;
        case 7:
            return 7;
        default:
            return 0;
        }
    }
}
