/*
 * Collects constant short and int arrays in one interface so other classes can read them as Tables
 * fields; interface fields are implicitly public, static and final, which fixes each array
 * reference but not its elements, so a write to an element changes it for every reader.
 */
package unnamed;

public interface Tables
{
    /**
     * Holds 68 values, the longest table here; any index into it must stay below that.
     */
    public static final short[] codeValues =
    {
        0, 1, 1, 1, 2, 1, 3, 4, 4, 4, 5, 6, 6, 1, 7, 4, 8, 4, 9, 4, 10, 4, 11, 4, 12,
        4, 13, 4, 14, 4, 15, 8, 16, 8, 17, 24, 18, 8, 19, 8, 20, 8, 22, 8, 21, 1, 23,
        8, 24, 8, 25, 8, 26, 8, 27, 8, 28, 8, 29, 8, 30, 20, 31, 20, 32, 20, 41, 100
    };

    public static final short[] offsetsA =
    {
        -5, 0, -5, 0
    };

    public static final int[] sizes =
    {
        260, 180, 1, 1, 260, 140, 1, -1
    };

    public static final short[] rectsA =
    {
        1, 274, 20, 160, 1, 280
    };

    public static final short[] heightsA =
    {
        (short)17, (short)30, (short)17, (short)30, (short)17, (short)30
    };

    public static final short[] paddings =
    {
        (short)8, (short)24, (short)8, (short)24, (short)8, (short)24
    };

    /**
     * Its 11 entries ascend, as do the 13 of indexesD.
     */
    public static final short[] indexesA =
    {
        1, 10, 19, 28, 29, 30, 31, 32, 33, 34, 35
    };

    public static final short[] offsetsB =
    {
        0, -6, 0, -6, 0, -6
    };

    public static final short[] spacings =
    {
        0, 15, 16, 21, 30, 39
    };

    /**
     * Entries descend from 30 to 0.
     */
    public static final short[] weights =
    {
        (short)30, (short)10, (short)5, (short)2, (short)1, (short)0
    };

    public static final int[] dimensions =
    {
        190, 244, 26, 190
    };

    public static final short[] indexesB =
    {
        11, 12, 13, 15, 17, 33
    };

    public static final short[] indexesC =
    {
        10, 14, 16, 18, 32
    };

    public static final short[] indexesD =
    {
        1, 9, 10, 18, 19, 27, 28, 29, 30, 31, 32, 33, 34
    };

}
