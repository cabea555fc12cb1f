/*
 * Holds fixed tables of integer attribute ids as public int arrays, plus named int constants that
 * give slot positions in those arrays, so code can read one attribute's entry by name instead of
 * by bare position. Nothing is computed: every value is a literal, and the class has no methods.
 * An index constant pairs with the array whose name its own name begins with. Many ids recur in
 * several arrays at different positions, so a constant is meaningful only with its own array.
 * Every array lists its ids in strictly ascending order with no repeats, so a position follows
 * from that sorted order.
 */
package app.ui.attrs;

/** Attribute id arrays, with constants giving positions within those arrays. */
public final class StyleableIds {
    /**
     * The index constants are interleaved across sets rather than grouped, so find a set's
     * constants by name prefix, not by location. Each is a compile-time constant, so Java copies
     * its value into any class that reads it; a change here takes effect elsewhere only after
     * those classes are recompiled.
     */
    public static final int attrSetFourLowIndex1 = 1;
    public static final int attrSetTwentyeightIndex18 = 18;
    public static final int attrSetFourLowIndex2 = 2;
    /**
     * attrSetThreeMoreIndex0 through 2 cover slots 0, 1 and 2 of the three-entry attrSetThreeMore,
     * so each of its ids has a name.
     */
    public static final int attrSetThreeMoreIndex0 = 0;
    /**
     * The attrSetThreeSecondIndex series does the same for attrSetThreeSecond, where index 1
     * selects 2130968816, the id that attrSetPrimary holds at position 12.
     */
    public static final int attrSetThreeSecondIndex0 = 0;
    public static final int attrSetTwentyeightIndex19 = 19;
    public static final int attrSetFourLowIndex3 = 3;
    public static final int attrSetThreeMoreIndex1 = 1;
    public static final int attrSetThreeSecondIndex1 = 1;
    public static final int attrSetTwentyeightIndex20 = 20;
    public static final int attrSetThreeMoreIndex2 = 2;
    public static final int attrSetThreeSecondIndex2 = 2;
    public static final int attrSetTwentyeightIndex21 = 21;
    public static final int attrSetTwentyeightIndex22 = 22;
    public static final int attrSetTwentyeightIndex23 = 23;
    public static final int attrSetTwentyeightIndex24 = 24;
    public static final int attrSetTwentyeightIndex25 = 25;
    /**
     * The attrSetSixteenIndex, attrSetTwoAndroidIndex and attrSetTwentySixIndex series each count
     * up by one from 0 here; the first two stop at 15, matching their 16-entry arrays, and the
     * third runs on to 24 for the 25-entry attrSetTwentySix.
     */
    public static final int attrSetSixteenIndex0 = 0;
    public static final int attrSetTwoAndroidIndex0 = 0;
    public static final int attrSetTwentySixIndex0 = 0;
    public static final int attrSetTwentyeightIndex26 = 26;
    public static final int attrSetSixteenIndex1 = 1;
    public static final int attrSetTwoAndroidIndex1 = 1;
    public static final int attrSetTwentySixIndex1 = 1;
    public static final int attrSetTwentyeightIndex27 = 27;
    public static final int attrSetSixteenIndex2 = 2;
    public static final int attrSetTwoAndroidIndex2 = 2;
    public static final int attrSetTwentySixIndex2 = 2;
    public static final int attrSetSixteenIndex3 = 3;
    public static final int attrSetTwoAndroidIndex3 = 3;
    public static final int attrSetTwentySixIndex3 = 3;
    /**
     * attrSetThreeThirdIndex0 to 2 span all of attrSetThreeThird; index 0 picks its single
     * eight-digit id, which sorts ahead of the two ten-digit ones.
     */
    public static final int attrSetThreeThirdIndex0 = 0;
    public static final int attrSetSixteenIndex4 = 4;
    public static final int attrSetTwoAndroidIndex4 = 4;
    public static final int attrSetTwentySixIndex4 = 4;
    public static final int attrSetThreeThirdIndex1 = 1;
    public static final int attrSetSixteenIndex5 = 5;
    public static final int attrSetTwoAndroidIndex5 = 5;
    public static final int attrSetTwentySixIndex5 = 5;
    public static final int attrSetThreeThirdIndex2 = 2;
    public static final int attrSetSixteenIndex6 = 6;
    public static final int attrSetTwoAndroidIndex6 = 6;
    public static final int attrSetTwentySixIndex6 = 6;
    public static final int attrSetSixteenIndex7 = 7;
    public static final int attrSetTwoAndroidIndex7 = 7;
    public static final int attrSetTwentySixIndex7 = 7;
    public static final int attrSetSixteenIndex8 = 8;
    public static final int attrSetTwoAndroidIndex8 = 8;
    public static final int attrSetTwentySixIndex8 = 8;
    public static final int attrSetSixteenIndex9 = 9;
    public static final int attrSetTwoAndroidIndex9 = 9;
    public static final int attrSetTwentySixIndex9 = 9;
    public static final int attrSetSixteenIndex10 = 10;
    public static final int attrSetTwoAndroidIndex10 = 10;
    public static final int attrSetTwentySixIndex10 = 10;
    public static final int attrSetSixteenIndex11 = 11;
    public static final int attrSetTwoAndroidIndex11 = 11;
    public static final int attrSetTwentySixIndex11 = 11;
    public static final int attrSetSixteenIndex12 = 12;
    public static final int attrSetTwoAndroidIndex12 = 12;
    public static final int attrSetTwentySixIndex12 = 12;
    public static final int attrSetSixteenIndex13 = 13;
    public static final int attrSetTwoAndroidIndex13 = 13;
    public static final int attrSetTwentySixIndex13 = 13;
    public static final int attrSetSixteenIndex14 = 14;
    public static final int attrSetTwoAndroidIndex14 = 14;
    public static final int attrSetTwentySixIndex14 = 14;
    public static final int attrSetSixteenIndex15 = 15;
    public static final int attrSetTwoAndroidIndex15 = 15;
    public static final int attrSetTwentySixIndex15 = 15;
    public static final int attrSetTwentySixIndex16 = 16;
    public static final int attrSetTwoLowIndex0 = 0;
    public static final int attrSetTwentySixIndex17 = 17;
    public static final int attrSetTwoLowIndex1 = 1;
    public static final int attrSetTwentySixIndex18 = 18;
    public static final int attrSetTwentySixIndex19 = 19;
    public static final int attrSetTwentySixIndex20 = 20;
    public static final int attrSetTwentySixIndex21 = 21;
    /**
     * attrSetTwelveIndex0 to 11 address every slot of the twelve-entry attrSetTwelve, whose first
     * three entries are eight-digit ids.
     */
    public static final int attrSetTwelveIndex0 = 0;
    public static final int attrSetTwentySixIndex22 = 22;
    public static final int attrSetTwelveIndex1 = 1;
    public static final int attrSetTwentySixIndex23 = 23;
    public static final int attrSetTwelveIndex2 = 2;
    public static final int attrSetTwentySixIndex24 = 24;
    /**
     * attrSetSixIndex0 to 5 span the six entries of attrSetSix; index 3 lands on the first
     * ten-digit id, 2130968816, after the three eight-digit ones.
     */
    public static final int attrSetSixIndex0 = 0;
    public static final int attrSetTwelveIndex3 = 3;
    public static final int attrSetSixIndex1 = 1;
    /**
     * attrSetNineteenIndex names positions 0 to 5 here and 26 to 32 further down; attrSetNineteen
     * has 33 entries, so 32 is its last slot.
     */
    public static final int attrSetNineteenIndex0 = 0;
    public static final int attrSetTwelveIndex4 = 4;
    public static final int attrSetSixIndex2 = 2;
    public static final int attrSetNineteenIndex1 = 1;
    public static final int attrSetTwelveIndex5 = 5;
    /**
     * attrSetTwentyeightIndex values climb from 0 here up to 27 near the top of the class, and 27
     * names the last of the 28 entries in attrSetTwentyeight.
     */
    public static final int attrSetTwentyeightIndex0 = 0;
    public static final int attrSetSixIndex3 = 3;
    public static final int attrSetNineteenIndex2 = 2;
    public static final int attrSetTwelveIndex6 = 6;
    public static final int attrSetTwentyeightIndex1 = 1;
    public static final int attrSetSixIndex4 = 4;
    public static final int attrSetNineteenIndex3 = 3;
    public static final int attrSetTwelveIndex7 = 7;
    public static final int attrSetTwentyeightIndex2 = 2;
    public static final int attrSetSixIndex5 = 5;
    public static final int attrSetNineteenIndex4 = 4;
    public static final int attrSetTwelveIndex8 = 8;
    public static final int attrSetTwentyeightIndex3 = 3;
    public static final int attrSetNineteenIndex5 = 5;
    public static final int attrSetTwelveIndex9 = 9;
    public static final int attrSetTwentyeightIndex4 = 4;
    /**
     * Index 26 selects 2130968893 in attrSetNineteen, the first id after the 22-long run from
     * 2130968840 to 2130968861 that fills positions 4 to 25.
     */
    public static final int attrSetNineteenIndex26 = 26;
    public static final int attrSetTwelveIndex10 = 10;
    public static final int attrSetTwentyeightIndex5 = 5;
    public static final int attrSetTwoItemsIndex0 = 0;
    public static final int attrSetNineteenIndex27 = 27;
    public static final int attrSetTwelveIndex11 = 11;
    public static final int attrSetTwentyeightIndex6 = 6;
    public static final int attrSetTwoItemsIndex1 = 1;
    public static final int attrSetNineteenIndex28 = 28;
    public static final int attrSetTwentyeightIndex7 = 7;
    public static final int attrSetNineteenIndex29 = 29;
    public static final int attrSetTwentyeightIndex8 = 8;
    public static final int attrSetNineteenIndex30 = 30;
    public static final int attrSetTwentyeightIndex9 = 9;
    public static final int attrSetNineteenIndex31 = 31;
    public static final int attrSetTwentyeightIndex11 = 11;
    public static final int attrSetNineteenIndex32 = 32;
    public static final int attrSetTwentyeightIndex12 = 12;
    /**
     * attrSetOneMoreIndex0, attrSetOneIndex0 and attrSetOneLowIndex0 each name slot 0 of a
     * one-entry array, the only valid position in it.
     */
    public static final int attrSetOneMoreIndex0 = 0;
    public static final int attrSetTwentyeightIndex13 = 13;
    public static final int attrSetOneIndex0 = 0;
    public static final int attrSetTwentyeightIndex14 = 14;
    public static final int attrSetOneLowIndex0 = 0;
    public static final int attrSetTwentyeightIndex15 = 15;
    public static final int attrSetTwentyeightIndex16 = 16;
    /**
     * attrSetFourLowIndex0 completes the 0 to 3 series for the four-entry attrSetFourLow; the
     * other three appear at the top of the class.
     */
    public static final int attrSetFourLowIndex0 = 0;
    public static final int attrSetTwentyeightIndex17 = 17;
    /**
     * Holds 29 ids, all ten-digit. A position in it is counted from its sorted order; for example,
     * 2130968816 sits at position 12, after twelve smaller ids.
     */
    public static final int[] attrSetPrimary = {2130968635, 2130968636, 2130968637, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968785, 2130968792, 2130968793, 2130968816, 2130968889, 2130968894, 2130968902, 2130968903, 2130968909, 2130968921, 2130968934, 2130969025, 2130969120, 2130969168, 2130969172, 2130969173, 2130969247, 2130969250, 2130969323, 2130969333};
    /**
     * attrSetAndroidOne and attrSetAndroidTwo each wrap a single eight-digit id, so position 0 is
     * their only slot; 16843071 here is also the first entry of attrSetThirteen.
     */
    public static final int[] attrSetAndroidOne = {16842931};
    public static final int[] attrSetAndroidTwo = {16843071};
    /**
     * Shares five of its six ids with attrSetPrimary, though at other positions past the start:
     * 2130969333 is slot 5 here and slot 28 there.
     */
    public static final int[] attrSetSecondary = {2130968635, 2130968636, 2130968726, 2130968889, 2130969250, 2130969333};
    public static final int[] attrSetPair = {2130968827, 2130968924};
    /**
     * Mixes eight-digit and ten-digit ids; the ascending order puts 16842994 at position 0, and
     * positions 1 to 7 hold ten-digit ids.
     */
    public static final int[] attrSetEight = {16842994, 2130968674, 2130968675, 2130969014, 2130969015, 2130969117, 2130969219, 2130969224};
    public static final int[] attrSetSix = {16842964, 16843919, 16844096, 2130968816, 2130968828, 2130969007};
    public static final int[] attrSetFour = {2130969237, 2130969238, 2130969239, 2130969240};
    public static final int[] attrSetTwoItems = {2130969005, 2130969006};
    public static final int[] attrSetFourAndroid = {16843033, 2130969234, 2130969321, 2130969322};
    public static final int[] attrSetFourMixed = {16843074, 2130969316, 2130969317, 2130969318};
    public static final int[] attrSetSevenAndroid = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] attrSetLarge = {16842804, 2130968628, 2130968629, 2130968630, 2130968631, 2130968632, 2130968799, 2130968800, 2130968801, 2130968802, 2130968804, 2130968805, 2130968806, 2130968807, 2130968869, 2130968874, 2130968883, 2130968943, 2130969008, 2130969283, 2130969309};
    /**
     * The longest table; a position in it is found by counting from its start, where 2130968576 is
     * at position 2, after the two eight-digit ids.
     */
    public static final int[] attrSetHuge = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968611, 2130968614, 2130968615, 2130968616, 2130968617, 2130968627, 2130968652, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968677, 2130968678, 2130968689, 2130968694, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968745, 2130968775, 2130968788, 2130968789, 2130968790, 2130968794, 2130968796, 2130968809, 2130968810, 2130968813, 2130968814, 2130968815, 2130968902, 2130968920, 2130969010, 2130969011, 2130969012, 2130969013, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969156, 2130969157, 2130969158, 2130969167, 2130969169, 2130969177, 2130969178, 2130969179, 2130969180, 2130969205, 2130969206, 2130969207, 2130969208, 2130969231, 2130969232, 2130969255, 2130969294, 2130969295, 2130969296, 2130969297, 2130969299, 2130969300, 2130969301, 2130969302, 2130969305, 2130969306, 2130969335, 2130969336, 2130969337, 2130969338, 2130969352, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363};
    public static final int[] attrSetSixMixed = {2130968638, 2130968836, 2130968837, 2130968838, 2130968839, 2130968895};
    public static final int[] attrSetTen = {2130968816, 2130968928, 2130968930, 2130968932, 2130968933, 2130968937, 2130968938, 2130968939, 2130968942, 2130969073};
    /**
     * Read with attrSetFourLowIndex0 to 3; index 2 selects 2130968649, because 2130968648 is not
     * in this array but sits alone in attrSetOneLow.
     */
    public static final int[] attrSetFourLow = {2130968646, 2130968647, 2130968649, 2130968650};
    public static final int[] attrSetSingle = {2130968618};
    public static final int[] attrSetThirteen = {16843071, 16843072, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773};
    /**
     * Holds 34 ids: five eight-digit ones followed by 29 ten-digit ones.
     */
    public static final int[] attrSetTwentyNine = {16842804, 16842923, 16843039, 16843087, 16843237, 2130968691, 2130968692, 2130968693, 2130968695, 2130968696, 2130968697, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968709, 2130968710, 2130968711, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968893, 2130968910, 2130968914, 2130969192, 2130969216, 2130969307, 2130969310};
    public static final int[] attrSetSixSecondary = {2130968690, 2130968705, 2130968706, 2130968707, 2130969225, 2130969226};
    /**
     * Read with attrSetSixteenIndex0 to 15; index 13 selects 2130969323, which attrSetPrimary
     * holds at position 27.
     */
    public static final int[] attrSetSixteen = {2130968729, 2130968730, 2130968774, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130969195, 2130969197, 2130969242, 2130969323, 2130969324, 2130969334};
    public static final int[] attrSetTwoLow = {2130968949, 2130968950};
    public static final int[] attrSetThreeAndroid = {16843173, 16843551, 2130968619};
    public static final int[] attrSetFourMore = {16843015, 2130968672, 2130968679, 2130968680};
    public static final int[] attrSetTwoMore = {2130968941, 2130969241};
    public static final int[] attrSetSevenMore = {16842931, 2130968946, 2130968947, 2130968948, 2130968992, 2130969001, 2130969002};
    public static final int[] attrSetTwoThird = {2130968655, 2130968656};
    public static final int[] attrSetEightMore = {2130968625, 2130968626, 2130968640, 2130968731, 2130968803, 2130968886, 2130969230, 2130969312};
    /**
     * Its last entry, 2130969346, is selected by attrSetNineteenIndex32, and index 3 selects
     * 2130968816.
     */
    public static final int[] attrSetNineteen = {2130968638, 2130968639, 2130968651, 2130968816, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968893, 2130968904, 2130969050, 2130969171, 2130969192, 2130969216, 2130969346};
    public static final int[] attrSetOne = {2130968645};
    public static final int[] attrSetTwoFourth = {2130968935, 2130969009};
    public static final int[] attrSetSevenFifth = {2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881};
    public static final int[] attrSetTenMore = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968873, 2130968882, 2130968883, 2130968884, 2130969344};
    /**
     * Opens with two eight-digit ids, so attrSetThreeMoreIndex2 is the only one of its constants
     * that lands on a ten-digit id.
     */
    public static final int[] attrSetThreeMore = {16843017, 16843264, 2130968885};
    public static final int[] attrSetNineMore = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968793, 2130968795, 2130969072, 2130969214};
    public static final int[] attrSetFourAndroidTwo = {16842931, 16842996, 16842997, 16843137};
    public static final int[] attrSetSixteenMore = {16843436, 16843437};
    /**
     * Has 16 entries indexed by attrSetTwoAndroidIndex0 to 15: positions 0 to 3 hold eight-digit
     * ids, so index 4 is the first ten-digit one, 2130968638. Index 15 is 2130969244, also the
     * second entry of attrSetTwoSmall.
     */
    public static final int[] attrSetTwoAndroid = {16843191, 16843192, 16843193, 16843194, 2130968638, 2130968639, 2130968778, 2130968909, 2130968911, 2130968912, 2130968913, 2130968915, 2130968916, 2130969192, 2130969243, 2130969244};
    public static final int[] attrSetTwoSmall = {2130969243, 2130969244};
    /**
     * Holds 32 ten-digit ids and begins with the same two as attrSetTwoThird.
     */
    public static final int[] attrSetThirtyTwo = {2130968655, 2130968656, 2130968698, 2130968708, 2130968712, 2130968732, 2130968733, 2130968739, 2130968740, 2130968742, 2130968815, 2130968872, 2130969044, 2130969045, 2130969121, 2130969196, 2130969227, 2130969279, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969298, 2130969303, 2130969304, 2130969308};
    public static final int[] attrSetSixAndroid = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Has 23 entries, of which the first 13 are eight-digit ids.
     */
    public static final int[] attrSetTwentyThree = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968610, 2130968620, 2130968762, 2130968915, 2130968916, 2130969149, 2130969212, 2130969339};
    public static final int[] attrSetNineAndroid = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969170, 2130969245};
    /**
     * attrSetTwelveIndex11 selects the last entry, 2130969073, which is also the last entry of
     * attrSetTen.
     */
    public static final int[] attrSetTwelve = {16842964, 16842973, 16843039, 2130968816, 2130968888, 2130968928, 2130968929, 2130968931, 2130968933, 2130968936, 2130968939, 2130969073};
    public static final int[] attrSetThreeSmall = {16843126, 16843465, 2130969150};
    public static final int[] attrSetOneSmall = {2130969236};
    public static final int[] attrSetTwoMixed = {2130969151, 2130969154};
    public static final int[] attrSetTwelveMore = {16842948, 16842987, 16842993, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968945, 2130969190, 2130969229, 2130969235};
    public static final int[] attrSetOneMore = {2130968925};
    public static final int[] attrSetOneLow = {2130968648};
    public static final int[] attrSetSeventeen = {16842970, 16843039, 16843296, 16843364, 2130968719, 2130968758, 2130968786, 2130968887, 2130968917, 2130968944, 2130969174, 2130969175, 2130969203, 2130969204, 2130969246, 2130969251, 2130969353};
    public static final int[] attrSetTwoSecond = {2130969227, 2130969228};
    /**
     * Read with attrSetThreeSecondIndex0 to 2; index 0 is its one eight-digit id, 16843039.
     */
    public static final int[] attrSetThreeSecond = {16843039, 2130968816, 2130969046};
    public static final int[] attrSetFiveAndroid = {16842930, 16843126, 16843131, 16843362, 2130969168};
    /**
     * Holds 14 entries: three eight-digit ids, then eleven ten-digit ones.
     */
    public static final int[] attrSetFourteen = {16843044, 16843045, 16843074, 2130969217, 2130969233, 2130969253, 2130969254, 2130969256, 2130969313, 2130969314, 2130969315, 2130969341, 2130969342, 2130969343};
    public static final int[] attrSetThreeAndroidTwo = {16842754, 16842994, 16843087};
    /**
     * Read with attrSetTwentySixIndex0 to 24. Positions 0 to 21 hold a run of 22 consecutive ids;
     * the run then skips 2130969279, so index 22 selects 2130969280.
     */
    public static final int[] attrSetTwentySix = {2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969280, 2130969281, 2130969282};
    public static final int[] attrSetSixteenAndroid = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968874, 2130968883, 2130969283, 2130969309};
    /**
     * Opens with two eight-digit ids, so attrSetTwentyeightIndex2 picks 2130968657, the start of a
     * nine-long run to 2130968665; index 27 picks the last entry, 2130969163.
     */
    public static final int[] attrSetTwentyeight = {16842906, 16843088, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968779, 2130968780, 2130968781, 2130968782, 2130968825, 2130968826, 2130968890, 2130968891, 2130968892, 2130968899, 2130968900, 2130968901, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163};
    public static final int[] attrSetThreeThird = {16842804, 2130968819, 2130968820};
    /**
     * Holds 30 entries: two eight-digit ids, then 28 ten-digit ones.
     */
    public static final int[] attrSetThirtyOne = {16842927, 16843072, 2130968673, 2130968727, 2130968728, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130969025, 2130969026, 2130969047, 2130969073, 2130969118, 2130969119, 2130969168, 2130969247, 2130969248, 2130969249, 2130969323, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332};
    public static final int[] attrSetFiveFourth = {16842752, 16842970, 2130969152, 2130969153, 2130969311};
    public static final int[] attrSetThreeFourth = {16842964, 2130968638, 2130968639};
    /**
     * Holds three eight-digit ids and no ten-digit ones; 16842994 also appears in attrSetEight and
     * attrSetThreeAndroidTwo.
     */
    public static final int[] attrSetThreeLast = {16842960, 16842994, 16842995};
}
