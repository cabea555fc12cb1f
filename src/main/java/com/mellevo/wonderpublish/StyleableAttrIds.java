/*
 * Holds fixed integer id arrays as public constants, one per styleable declaration, plus two
 * fields that point at the WSTextView and ErrorMessage arrays in R.styleable. Nothing here
 * computes anything. The class is final and has only static fields, so every value is set when the
 * class is initialized, and callers index straight into the arrays. Each numbered array is in
 * strictly ascending order with no repeats, and an entry's meaning comes only from its position,
 * since no named index constants sit beside them. The fields are final references to arrays whose
 * elements can still be written, so any element a caller changes is seen by every other reader.
 */
package com.mellevo.wonderpublish;

// Attribute resource id arrays for the styleable declarations.
public final class StyleableAttrIds {

    /**
     * Six entries, so the valid indexes are 0 to 5; index 3, for example, gives 0x7f0401db. As in
     * every array here the values rise strictly, so a new id goes between the neighbours it falls
     * between, and every later index shifts up by one.
     */
    public static final int[] attrIds001 = new int[] {
        0x7f04015a, 0x7f04015b, 0x7f0401d8, 0x7f0401db,
        0x7f04021b, 0x7f04021c,
    };

    /**
     * Zero-length array. It is still a distinct, non-null object, but any indexed read such as
     * attrIds002[0] throws ArrayIndexOutOfBoundsException, so code must check the length before
     * reading. The other empty arrays below behave the same way.
     */
    public static final int[] attrIds002 = new int[] {
    };

    /**
     * Its single value is also the first entry of attrIds039 and attrIds061. It sits at index 0 in
     * all three only because it is the smallest value in each.
     */
    public static final int[] attrIds003 = new int[] {
        0x010100b3,
    };

    /**
     * The same value also appears in attrIds027 at index 0, in attrIds035 at index 3 and in
     * attrIds037 at index 11, so one id can sit at a different position in each array that holds
     * it.
     */
    public static final int[] attrIds004 = new int[] {
        0x0101013f,
    };

    public static final int[] attrIds005 = new int[] {
    };

    public static final int[] attrIds006 = new int[] {
        0x7f04003b, 0x7f04003c, 0x7f040096, 0x7f040139,
        0x7f0402a2, 0x7f0402f5,
    };

    public static final int[] attrIds007 = new int[] {
        0x7f0400fb, 0x7f04015c,
    };

    public static final int[] attrIds008 = new int[] {
    };

    /**
     * Identical in content and order to attrIds099, but the two are separate array objects. A
     * change written into one does not show in the other, and a reference comparison between them
     * is false.
     */
    public static final int[] attrIds009 = new int[] {
        0x0101011c, 0x01010194, 0x01010195, 0x01010196,
        0x0101030c, 0x0101030d,
    };

    public static final int[] attrIds010 = new int[] {
        0x010100d0, 0x01010199,
    };

    /**
     * Starts with 0x01010199, which is also the last entry of attrIds010 and the only entry of
     * attrIds100.
     */
    public static final int[] attrIds011 = new int[] {
        0x01010199, 0x01010449, 0x0101044a, 0x0101044b,
    };

    public static final int[] attrIds012 = new int[] {
        0x010100d4, 0x0101048f, 0x01010540, 0x7f0400f0,
        0x7f0400fc, 0x7f0401af,
    };

    public static final int[] attrIds013 = new int[] {
        0x7f040295, 0x7f040296, 0x7f040297, 0x7f040298,
    };

    public static final int[] attrIds014 = new int[] {
        0x7f0401ad, 0x7f0401ae,
    };

    public static final int[] attrIds015 = new int[] {
        0x01010119, 0x7f040292, 0x7f0402e9, 0x7f0402ea,
    };

    public static final int[] attrIds016 = new int[] {
        0x01010142, 0x7f0402e4, 0x7f0402e5, 0x7f0402e6,
    };

    public static final int[] attrIds017 = new int[] {
        0x01010034, 0x0101016d, 0x0101016e, 0x0101016f,
        0x01010170, 0x01010392, 0x01010393,
    };

    public static final int[] attrIds018 = new int[] {
    };

    public static final int[] attrIds019 = new int[] {
    };

    public static final int[] attrIds020 = new int[] {
        0x7f040264,
    };

    public static final int[] attrIds021 = new int[] {
        0x7f04003e, 0x7f040104, 0x7f040105, 0x7f040106,
        0x7f040107, 0x7f04013f,
    };

    public static final int[] attrIds022 = new int[] {
    };

    public static final int[] attrIds023 = new int[] {
        0x7f040046, 0x7f040047, 0x7f040049, 0x7f04004a,
    };

    public static final int[] attrIds024 = new int[] {
        0x7f040219, 0x7f04021a,
    };

    public static final int[] attrIds025 = new int[] {
        0x7f04002a,
    };

    public static final int[] attrIds026 = new int[] {
        0x7f040258, 0x7f04027b,
    };

    /**
     * Thirteen entries. Indexes 0 and 1 hold the two smallest values, index 2 is 0x7f040069, and
     * the last index, 12, is 0x7f0400c5.
     */
    public static final int[] attrIds027 = new int[] {
        0x0101013f, 0x01010140, 0x7f040069, 0x7f04006a,
        0x7f04006b, 0x7f04006c, 0x7f04006d, 0x7f04006e,
        0x7f0400c1, 0x7f0400c2, 0x7f0400c3, 0x7f0400c4,
        0x7f0400c5,
    };

    public static final int[] attrIds028 = new int[] {
    };

    public static final int[] attrIds029 = new int[] {
        0x7f040072, 0x7f040081, 0x7f040082, 0x7f040083,
        0x7f040289, 0x7f04028a,
    };

    public static final int[] attrIds030 = new int[] {
        0x7f04008b, 0x7f04008c, 0x7f04008d, 0x7f04008e,
    };

    public static final int[] attrIds031 = new int[] {
    };

    public static final int[] attrIds032 = new int[] {
        0x7f040175, 0x7f040176,
    };

    public static final int[] attrIds033 = new int[] {
        0x010101a5, 0x0101031f, 0x7f04002b,
    };

    public static final int[] attrIds034 = new int[] {
        0x01010107, 0x7f040060, 0x7f040067, 0x7f040068,
    };

    /**
     * Sixty entries, indexes 0 to 59. It shares with attrIds037 the run from 0x7f040177 to
     * 0x7f0401a8, which skips 0x7f0401a0. The same id lands at different indexes, though:
     * 0x7f040177 is index 10 here but index 31 in attrIds037, because attrIds037 has more small
     * values in front of it. This array also holds 0x7f0400b7 and 0x7f0401ab, which attrIds037
     * lacks.
     */
    public static final int[] attrIds035 = new int[] {
        0x010100c4, 0x0101011f, 0x01010120, 0x0101013f,
        0x01010140, 0x7f040042, 0x7f040043, 0x7f040070,
        0x7f0400b7, 0x7f0400b8, 0x7f040177, 0x7f040178,
        0x7f040179, 0x7f04017a, 0x7f04017b, 0x7f04017c,
        0x7f04017d, 0x7f04017e, 0x7f04017f, 0x7f040180,
        0x7f040181, 0x7f040182, 0x7f040183, 0x7f040184,
        0x7f040185, 0x7f040186, 0x7f040187, 0x7f040188,
        0x7f040189, 0x7f04018a, 0x7f04018b, 0x7f04018c,
        0x7f04018d, 0x7f04018e, 0x7f04018f, 0x7f040190,
        0x7f040191, 0x7f040192, 0x7f040193, 0x7f040194,
        0x7f040195, 0x7f040196, 0x7f040197, 0x7f040198,
        0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019c,
        0x7f04019d, 0x7f04019e, 0x7f04019f, 0x7f0401a1,
        0x7f0401a2, 0x7f0401a3, 0x7f0401a4, 0x7f0401a5,
        0x7f0401a6, 0x7f0401a7, 0x7f0401a8, 0x7f0401ab,
    };

    public static final int[] attrIds036 = new int[] {
        0x7f0400b9, 0x7f0400f1,
    };

    /**
     * Eighty entries, indexes 0 to 79. The first 27 are the 0x0101 values, and index 27 is
     * 0x7f040042.
     */
    public static final int[] attrIds037 = new int[] {
        0x010100c4, 0x010100d0, 0x010100dc, 0x010100f4,
        0x010100f5, 0x010100f7, 0x010100f8, 0x010100f9,
        0x010100fa, 0x0101011f, 0x01010120, 0x0101013f,
        0x01010140, 0x0101031f, 0x01010320, 0x01010321,
        0x01010322, 0x01010323, 0x01010324, 0x01010325,
        0x01010326, 0x01010327, 0x01010328, 0x010103b5,
        0x010103b6, 0x010103fa, 0x01010440, 0x7f040042,
        0x7f040043, 0x7f040070, 0x7f0400b8, 0x7f040177,
        0x7f040178, 0x7f040179, 0x7f04017a, 0x7f04017b,
        0x7f04017c, 0x7f04017d, 0x7f04017e, 0x7f04017f,
        0x7f040180, 0x7f040181, 0x7f040182, 0x7f040183,
        0x7f040184, 0x7f040185, 0x7f040186, 0x7f040187,
        0x7f040188, 0x7f040189, 0x7f04018a, 0x7f04018b,
        0x7f04018c, 0x7f04018d, 0x7f04018e, 0x7f04018f,
        0x7f040190, 0x7f040191, 0x7f040192, 0x7f040193,
        0x7f040194, 0x7f040195, 0x7f040196, 0x7f040197,
        0x7f040198, 0x7f040199, 0x7f04019a, 0x7f04019b,
        0x7f04019c, 0x7f04019d, 0x7f04019e, 0x7f04019f,
        0x7f0401a1, 0x7f0401a2, 0x7f0401a3, 0x7f0401a4,
        0x7f0401a5, 0x7f0401a6, 0x7f0401a7, 0x7f0401a8,
    };

    public static final int[] attrIds038 = new int[] {
        0x7f04016d, 0x7f040299,
    };

    /**
     * Holds 0x7f0401a0, the one value missing from the shared run in attrIds035 and attrIds037,
     * between 0x7f040174 at index 3 and 0x7f0401a9 at index 5.
     */
    public static final int[] attrIds039 = new int[] {
        0x010100b3, 0x7f040172, 0x7f040173, 0x7f040174,
        0x7f0401a0, 0x7f0401a9, 0x7f0401aa,
    };

    public static final int[] attrIds040 = new int[] {
        0x7f040142, 0x7f04027d, 0x7f04027f, 0x7f040282,
    };

    public static final int[] attrIds041 = new int[] {
    };

    public static final int[] attrIds042 = new int[] {
        0x7f04004f, 0x7f040050,
    };

    public static final int[] attrIds043 = new int[] {
    };

    public static final int[] attrIds044 = new int[] {
        0x7f0400d7, 0x7f040279,
    };

    public static final int[] attrIds045 = new int[] {
        0x7f0400f5, 0x7f0400f6, 0x7f0400f7, 0x7f0400f8,
    };

    public static final int[] attrIds046 = new int[] {
        0x7f04002f, 0x7f040030, 0x7f04008a, 0x7f040124,
        0x7f040265, 0x7f040269,
    };

    public static final int[] attrIds047 = new int[] {
    };

    public static final int[] attrIds048 = new int[] {
        0x7f040045,
    };

    /**
     * One unbroken run from 0x7f0401f2 to 0x7f040218, 39 entries, so the entry at index i equals
     * 0x7f0401f2 + i. For i = 14 that gives 0x7f040200, and the last index, 38, gives 0x7f040218.
     */
    public static final int[] attrIds049 = new int[] {
        0x7f0401f2, 0x7f0401f3, 0x7f0401f4, 0x7f0401f5,
        0x7f0401f6, 0x7f0401f7, 0x7f0401f8, 0x7f0401f9,
        0x7f0401fa, 0x7f0401fb, 0x7f0401fc, 0x7f0401fd,
        0x7f0401fe, 0x7f0401ff, 0x7f040200, 0x7f040201,
        0x7f040202, 0x7f040203, 0x7f040204, 0x7f040205,
        0x7f040206, 0x7f040207, 0x7f040208, 0x7f040209,
        0x7f04020a, 0x7f04020b, 0x7f04020c, 0x7f04020d,
        0x7f04020e, 0x7f04020f, 0x7f040210, 0x7f040211,
        0x7f040212, 0x7f040213, 0x7f040214, 0x7f040215,
        0x7f040216, 0x7f040217, 0x7f040218,
    };

    public static final int[] attrIds050 = new int[] {
        0x7f040167, 0x7f0401b1,
    };

    public static final int[] attrIds051 = new int[] {
        0x7f04012b, 0x7f04012c, 0x7f04012d, 0x7f04012e,
        0x7f04012f, 0x7f040130, 0x7f040131,
    };

    public static final int[] attrIds052 = new int[] {
    };

    public static final int[] attrIds053 = new int[] {
        0x01010109, 0x01010200, 0x7f040135,
    };

    public static final int[] attrIds054 = new int[] {
        0x01010003, 0x010100d0, 0x010100d1,
    };

    /**
     * Same as attrIds054 with its middle entry 0x010100d0 removed. So index 1 is 0x010100d0 in
     * attrIds054 but 0x010100d1 here.
     */
    public static final int[] attrIds055 = new int[] {
        0x01010003, 0x010100d1,
    };

    public static final int[] attrIds056 = new int[] {
    };

    public static final int[] attrIds057 = new int[] {
        0x010101a5, 0x01010514,
    };

    public static final int[] attrIds058 = new int[] {
        0x7f04002e, 0x7f0400d0, 0x7f0400dd, 0x7f0400de,
        0x7f040243,
    };

    public static final int[] attrIds059 = new int[] {
        0x010100c4,
    };

    public static final int[] attrIds060 = new int[] {
    };

    public static final int[] attrIds061 = new int[] {
        0x010100b3, 0x010100f4, 0x010100f5, 0x01010181,
    };

    public static final int[] attrIds062 = new int[] {
        0x010102ac, 0x010102ad,
    };

    public static final int[] attrIds063 = new int[] {
        0x7f040089, 0x7f040156, 0x7f040157,
    };

    public static final int[] attrIds064 = new int[] {
        0x7f04014c,
    };

    /**
     * Contiguous from 0x7f0401c4 to 0x7f0401d3, 16 entries, so index i is 0x7f0401c4 + i; index 15
     * gives 0x7f0401d3.
     */
    public static final int[] attrIds065 = new int[] {
        0x7f0401c4, 0x7f0401c5, 0x7f0401c6, 0x7f0401c7,
        0x7f0401c8, 0x7f0401c9, 0x7f0401ca, 0x7f0401cb,
        0x7f0401cc, 0x7f0401cd, 0x7f0401ce, 0x7f0401cf,
        0x7f0401d0, 0x7f0401d1, 0x7f0401d2, 0x7f0401d3,
    };

    public static final int[] attrIds066 = new int[] {
    };

    /**
     * Contiguous from 0x7f0401dd to 0x7f0401ef, 19 entries, so index 18 is 0x7f0401ef.
     */
    public static final int[] attrIds067 = new int[] {
        0x7f0401dd, 0x7f0401de, 0x7f0401df, 0x7f0401e0,
        0x7f0401e1, 0x7f0401e2, 0x7f0401e3, 0x7f0401e4,
        0x7f0401e5, 0x7f0401e6, 0x7f0401e7, 0x7f0401e8,
        0x7f0401e9, 0x7f0401ea, 0x7f0401eb, 0x7f0401ec,
        0x7f0401ed, 0x7f0401ee, 0x7f0401ef,
    };

    public static final int[] attrIds068 = new int[] {
        0x7f04029b, 0x7f04029c,
    };

    public static final int[] attrIds069 = new int[] {
    };

    public static final int[] attrIds070 = new int[] {
        0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
        0x010101df, 0x010101e0,
    };

    public static final int[] attrIds071 = new int[] {
    };

    public static final int[] attrIds072 = new int[] {
    };

    public static final int[] attrIds073 = new int[] {
        0x7f0401d9, 0x7f0401dc,
    };

    public static final int[] attrIds074 = new int[] {
    };

    /**
     * Fourteen entries. After index 0 (0x7f040229) the values jump to 0x7f040230, so from index 1
     * on the entry is 0x7f04022f + i; for example, index 13 gives 0x7f04023c.
     */
    public static final int[] attrIds075 = new int[] {
        0x7f040229, 0x7f040230, 0x7f040231, 0x7f040232,
        0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236,
        0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a,
        0x7f04023b, 0x7f04023c,
    };

    /**
     * The same fourteen values in the same order as attrIds075, and attrIds077 to attrIds079
     * repeat them again. Each is its own array object, so a change meant for all five must be made
     * in each one.
     */
    public static final int[] attrIds076 = new int[] {
        0x7f040229, 0x7f040230, 0x7f040231, 0x7f040232,
        0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236,
        0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a,
        0x7f04023b, 0x7f04023c,
    };

    public static final int[] attrIds077 = new int[] {
        0x7f040229, 0x7f040230, 0x7f040231, 0x7f040232,
        0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236,
        0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a,
        0x7f04023b, 0x7f04023c,
    };

    public static final int[] attrIds078 = new int[] {
        0x7f040229, 0x7f040230, 0x7f040231, 0x7f040232,
        0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236,
        0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a,
        0x7f04023b, 0x7f04023c,
    };

    public static final int[] attrIds079 = new int[] {
        0x7f040229, 0x7f040230, 0x7f040231, 0x7f040232,
        0x7f040233, 0x7f040234, 0x7f040235, 0x7f040236,
        0x7f040237, 0x7f040238, 0x7f040239, 0x7f04023a,
        0x7f04023b, 0x7f04023c,
    };

    /**
     * Its one value sits at index 10 in attrIds075 to attrIds079 (0x7f04022f + 10) but at index 0
     * here.
     */
    public static final int[] attrIds080 = new int[] {
        0x7f040239,
    };

    /**
     * Exactly the six values attrIds075 skips, 0x7f04022a through 0x7f04022f. Together with
     * attrIds075 it covers the run from 0x7f040229 to 0x7f04023c once, with no overlap.
     */
    public static final int[] attrIds081 = new int[] {
        0x7f04022a, 0x7f04022b, 0x7f04022c, 0x7f04022d,
        0x7f04022e, 0x7f04022f,
    };

    /**
     * These three values are indexes 7, 8 and 9 in attrIds075 but indexes 0, 1 and 2 here.
     */
    public static final int[] attrIds082 = new int[] {
        0x7f040236, 0x7f040237, 0x7f040238,
    };

    public static final int[] attrIds083 = new int[] {
        0x7f0401ac,
    };

    public static final int[] attrIds084 = new int[] {
    };

    public static final int[] attrIds085 = new int[] {
    };

    public static final int[] attrIds086 = new int[] {
        0x01010176, 0x010102c9, 0x7f04023e,
    };

    public static final int[] attrIds087 = new int[] {
        0x7f040294,
    };

    public static final int[] attrIds088 = new int[] {
        0x7f040149, 0x7f04014a, 0x7f04014b,
    };

    public static final int[] attrIds089 = new int[] {
        0x7f04023f, 0x7f040242,
    };

    public static final int[] attrIds090 = new int[] {
    };

    public static final int[] attrIds091 = new int[] {
        0x7f04015d,
    };

    public static final int[] attrIds092 = new int[] {
        0x7f040048,
    };

    public static final int[] attrIds093 = new int[] {
    };

    public static final int[] attrIds094 = new int[] {
    };

    public static final int[] attrIds095 = new int[] {
        0x7f040064, 0x7f0400a5, 0x7f04026a,
    };

    public static final int[] attrIds096 = new int[] {
        0x7f04028b, 0x7f04028c,
    };

    public static final int[] attrIds097 = new int[] {
        0x0101011f, 0x7f0400f0, 0x7f0401d6,
    };

    public static final int[] attrIds098 = new int[] {
        0x010100b2, 0x01010176, 0x0101017b, 0x01010262,
        0x7f040250,
    };

    /**
     * Same contents as attrIds009, but a separate array object.
     */
    public static final int[] attrIds099 = new int[] {
        0x0101011c, 0x01010194, 0x01010195, 0x01010196,
        0x0101030c, 0x0101030d,
    };

    public static final int[] attrIds100 = new int[] {
        0x01010199,
    };

    public static final int[] attrIds101 = new int[] {
    };

    public static final int[] attrIds102 = new int[] {
        0x01010002, 0x010100f2, 0x0101014f,
    };

    /**
     * Twenty-five entries. Indexes 0 to 21 run unbroken from 0x7f0402a9 to 0x7f0402be. Then
     * 0x7f0402bf is absent, so the last three entries, 0x7f0402c0 to 0x7f0402c2, sit at indexes 22
     * to 24 and not at 0x7f0402a9 + i.
     */
    public static final int[] attrIds103 = new int[] {
        0x7f0402a9, 0x7f0402aa, 0x7f0402ab, 0x7f0402ac,
        0x7f0402ad, 0x7f0402ae, 0x7f0402af, 0x7f0402b0,
        0x7f0402b1, 0x7f0402b2, 0x7f0402b3, 0x7f0402b4,
        0x7f0402b5, 0x7f0402b6, 0x7f0402b7, 0x7f0402b8,
        0x7f0402b9, 0x7f0402ba, 0x7f0402bb, 0x7f0402bc,
        0x7f0402bd, 0x7f0402be, 0x7f0402c0, 0x7f0402c1,
        0x7f0402c2,
    };

    public static final int[] attrIds104 = new int[] {
    };

    public static final int[] attrIds105 = new int[] {
    };

    public static final int[] attrIds106 = new int[] {
        0x7f0400f2, 0x7f040314,
    };

    public static final int[] attrIds107 = new int[] {
        0x01010034, 0x7f0400f3, 0x7f0400f4,
    };

    public static final int[] attrIds108 = new int[] {
    };

    public static final int[] attrIds109 = new int[] {
        0x7f040307,
    };

    public static final int[] attrIds110 = new int[] {
        0x7f040305, 0x7f040306,
    };

    /**
     * Mixes two small values at indexes 0 and 1 with three larger ones at indexes 2 to 4, still in
     * ascending order.
     */
    public static final int[] attrIds111 = new int[] {
        0x01010000, 0x010100da, 0x7f040240, 0x7f040241,
        0x7f0402df,
    };

    public static final int[] attrIds112 = new int[] {
        0x010100d4, 0x7f04003e, 0x7f04003f,
    };

    public static final int[] attrIds113 = new int[] {
        0x010100c4,
    };

    public static final int[] attrIds114 = new int[] {
        0x010100d0, 0x010100f2, 0x010100f3,
    };

    /**
     * This array and the next two split the twelve values 0x7f0400aa to 0x7f0400b5 among
     * themselves with no overlap. Any one of those values therefore appears in exactly one of the
     * three.
     */
    public static final int[] attrIds115 = new int[] {
        0x7f0400aa, 0x7f0400ac, 0x7f0400ad, 0x7f0400b1,
        0x7f0400b2, 0x7f0400b4,
    };

    /**
     * Holds 0x7f0400ab, 0x7f0400af, 0x7f0400b0 and 0x7f0400b5, the values from that shared range
     * that attrIds115 lacks, apart from the two that attrIds117 holds.
     */
    public static final int[] attrIds116 = new int[] {
        0x7f0400ab, 0x7f0400af, 0x7f0400b0, 0x7f0400b5,
    };

    /**
     * Holds the last two values of the shared range, 0x7f0400ae and 0x7f0400b3. With attrIds115
     * and attrIds116, all twelve values are accounted for.
     */
    public static final int[] attrIds117 = new int[] {
        0x7f0400ae, 0x7f0400b3,
    };

    // Custom font / gradient attributes of WSTextView, WSButton and WSEditText (index 0 gradientText, 1 textFontStyle).
    public static final int[] customFontAttrs = R.styleable.WSTextView;

    // ErrorMessage attributes (index 0 errorBackground, 1 errorIconVisible, 2 errorImage, 3 errorMessage).
    public static final int[] errorMessageAttrs = R.styleable.ErrorMessage;

}
