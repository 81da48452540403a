/*
 * Groups attribute ids into named int arrays, one per styleable, and pairs two of those arrays
 * with index constants into them. Every array is built once in the static initializer, which Java
 * runs before any field of the class is read. With Android's obtainStyledAttributes, an array such
 * as ChipView is handed in, and each value is read from the returned TypedArray at the matching
 * index constant. For example, ChipView_label = 6 reads the seventh id in ChipView. Only ChipView
 * and ChipsInput have index constants here.
 */
package com.solrafen.norranex.chips;

/**
 * Being abstract, the class cannot be instantiated directly, and all of its members are static.
 */
public abstract class R$styleable {
    /**
     * The final modifier fixes each reference once the static block has run, but it does not make
     * the array elements constant.
     */
    public static final int[] ActionBar;
    public static final int[] ActionBarLayout;
    public static final int[] ActionMenuItemView;
    public static final int[] ActionMenuView;
    public static final int[] ActionMode;
    public static final int[] ActivityChooserView;
    public static final int[] AlertDialog;
    public static final int[] AppCompatImageView;
    public static final int[] AppCompatSeekBar;
    public static final int[] AppCompatTextHelper;
    public static final int[] AppCompatTextView;
    public static final int[] AppCompatTheme;
    public static final int[] ButtonBarLayout;
    /**
     * The constants below, 0 to 7, map one-to-one onto ChipView's eight ids in array order. For
     * example, ChipView_deletable = 2 reads the third id, 2130968905.
     */
    public static final int[] ChipView;
    public static final int ChipView_avatarIcon = 0;
    public static final int ChipView_backgroundColor = 1;
    public static final int ChipView_deletable = 2;
    public static final int ChipView_deleteIcon = 3;
    public static final int ChipView_deleteIconColor = 4;
    public static final int ChipView_hasAvatarIcon = 5;
    public static final int ChipView_label = 6;
    public static final int ChipView_labelColor = 7;
    /**
     * ChipsInput holds sixteen ids, at indices 0 to 15, but only twelve of them have named
     * constants below. The numbering jumps from 8 to 11 and from 11 to 13, so a constant's value,
     * not its place in this list, fixes which id it reads.
     */
    public static final int[] ChipsInput;
    /**
     * Indices 0 to 8 cover the first nine ids of ChipsInput, 2130968765 through 2130968773, which
     * run consecutively.
     */
    public static final int ChipsInput_chip_backgroundColor = 0;
    public static final int ChipsInput_chip_deletable = 1;
    public static final int ChipsInput_chip_deleteIcon = 2;
    public static final int ChipsInput_chip_deleteIconColor = 3;
    public static final int ChipsInput_chip_detailed_backgroundColor = 4;
    public static final int ChipsInput_chip_detailed_deleteIconColor = 5;
    public static final int ChipsInput_chip_detailed_textColor = 6;
    public static final int ChipsInput_chip_hasAvatarIcon = 7;
    public static final int ChipsInput_chip_labelColor = 8;
    /**
     * Index 11 is the twelfth entry, 2130969068. maxRows = 13 reads 2130969288, and
     * showChipDetailed = 14 reads 2130969442.
     */
    public static final int ChipsInput_hint = 11;
    public static final int ChipsInput_maxRows = 13;
    public static final int ChipsInput_showChipDetailed = 14;
    public static final int[] CircleImageView;
    public static final int[] ColorStateListItem;
    public static final int[] CompoundButton;
    public static final int[] CoordinatorLayout;
    /**
     * Some underscored names are array fields rather than index constants, such as this one and
     * LinearLayoutCompat_Layout; only the int[] type tells them apart from entries like
     * ChipView_label.
     */
    public static final int[] CoordinatorLayout_Layout;
    public static final int[] DrawerArrowToggle;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] LinearLayoutCompat;
    public static final int[] LinearLayoutCompat_Layout;
    public static final int[] ListPopupWindow;
    public static final int[] MenuGroup;
    public static final int[] MenuItem;
    public static final int[] MenuView;
    public static final int[] PopupWindow;
    public static final int[] PopupWindowBackgroundState;
    public static final int[] RecycleListView;
    public static final int[] RecyclerView;
    public static final int[] SearchView;
    public static final int[] Spinner;
    public static final int[] SwitchCompat;
    public static final int[] TextAppearance;
    public static final int[] Toolbar;
    public static final int[] View;
    public static final int[] ViewBackgroundHelper;
    public static final int[] ViewStubCompat;

    static {
        // Entries are positional: index constants count from the first element. Inserting,
        // removing or reordering an id therefore shifts every later index that points into the
        // same array.
        ActionBar = new int[]{2130968649, 2130968656, 2130968657, 2130968850, 2130968851, 2130968852, 2130968853,
                2130968854, 2130968855, 2130968893, 2130968914, 2130968915, 2130968943, 2130969059, 2130969066,
                2130969074, 2130969075, 2130969082, 2130969095, 2130969116, 2130969237, 2130969322, 2130969374,
                2130969383, 2130969384, 2130969527, 2130969530, 2130969622, 2130969633};
        ActionBarLayout = new int[]{16842931};
        ActionMenuItemView = new int[]{16843071};
        // This array is empty, so it has no index 0 and no position can be read from it.
        ActionMenuView = new int[0];
        // The same id can sit at different positions in different arrays. For example, 2130969059
        // is index 13 in ActionBar but index 3 in ActionMode, so an index is only meaningful for
        // its own array.
        ActionMode = new int[]{2130968649, 2130968656, 2130968797, 2130969059, 2130969530, 2130969633};
        ActivityChooserView = new int[]{2130968967, 2130969101};
        AlertDialog = new int[]{16842994, 2130968707, 2130968708, 2130969225, 2130969226, 2130969318, 2130969453,
                2130969456};
        AppCompatImageView = new int[]{16843033, 2130969470, 2130969620, 2130969621};
        AppCompatSeekBar = new int[]{16843074, 2130969616, 2130969617, 2130969618};
        AppCompatTextHelper = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        AppCompatTextView = new int[]{16842804, 2130968642, 2130968643, 2130968644, 2130968645, 2130968646,
                2130968924, 2130968925, 2130968926, 2130968927, 2130968929, 2130968930, 2130968931, 2130968932,
                2130969002, 2130969025, 2130969034, 2130969141, 2130969216, 2130969570, 2130969599};
        AppCompatTheme = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
                2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588,
                2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
                2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
                2130968606, 2130968607, 2130968608, 2130968612, 2130968622, 2130968623, 2130968624, 2130968625,
                2130968641, 2130968679, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968710,
                2130968711, 2130968735, 2130968744, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809,
                2130968810, 2130968811, 2130968820, 2130968821, 2130968828, 2130968865, 2130968911, 2130968912,
                2130968913, 2130968916, 2130968918, 2130968934, 2130968935, 2130968937, 2130968938, 2130968939,
                2130969074, 2130969093, 2130969221, 2130969222, 2130969223, 2130969224, 2130969227, 2130969228,
                2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969350,
                2130969351, 2130969352, 2130969373, 2130969375, 2130969388, 2130969391, 2130969392, 2130969393,
                2130969425, 2130969426, 2130969427, 2130969428, 2130969467, 2130969468, 2130969537, 2130969581,
                2130969583, 2130969584, 2130969585, 2130969587, 2130969588, 2130969589, 2130969590, 2130969594,
                2130969595, 2130969638, 2130969639, 2130969640, 2130969641, 2130969683, 2130969699, 2130969700,
                2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708};
        ButtonBarLayout = new int[]{2130968626};
        // ChipView's eight ids run in ascending order, and the ChipView_ constants follow that
        // order. For example, ChipView_hasAvatarIcon = 5 picks 2130969052.
        ChipView = new int[]{2130968648, 2130968650, 2130968905, 2130968906, 2130968907, 2130969052, 2130969136,
                2130969138};
        // The sixteen ids here run in ascending order. The last slot, index 15 holding 2130969593,
        // has no index constant in this class.
        ChipsInput = new int[]{2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770,
                2130968771, 2130968772, 2130968773, 2130969000, 2130969001, 2130969068, 2130969070, 2130969288,
                2130969442, 2130969593};
        CircleImageView = new int[]{2130968777, 2130968778, 2130968779, 2130968780, 2130968781};
        ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969135};
        CompoundButton = new int[]{16843015, 2130968705, 2130968712, 2130968713};
        CoordinatorLayout = new int[]{2130969134, 2130969491};
        CoordinatorLayout_Layout = new int[]{16842931, 2130969150, 2130969151, 2130969152, 2130969197,
                2130969206, 2130969207};
        DrawerArrowToggle = new int[]{2130968638, 2130968639, 2130968663, 2130968804, 2130968928,
                2130969046, 2130969466, 2130969604};
        FontFamily = new int[]{2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031,
                2130969032};
        // The id 2130969034 appears in FontFamilyFont, AppCompatTextView and TextAppearance, at a
        // different position in each.
        FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969024,
                2130969033, 2130969034, 2130969035, 2130969666};
        LinearLayoutCompat = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968915,
                2130968917, 2130969291, 2130969447};
        LinearLayoutCompat_Layout = new int[]{16842931, 16842996, 16842997, 16843137};
        ListPopupWindow = new int[]{16843436, 16843437};
        MenuGroup = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        MenuItem = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
                16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611,
                2130968630, 2130968849, 2130969088, 2130969089, 2130969331, 2130969441, 2130969643};
        MenuView = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
                2130969379, 2130969525};
        PopupWindow = new int[]{16843126, 16843465, 2130969338};
        PopupWindowBackgroundState = new int[]{2130969478};
        RecycleListView = new int[]{2130969341, 2130969347};
        RecyclerView = new int[]{16842948, 16842987, 16842993, 2130968994, 2130968995, 2130968996,
                2130968997, 2130968998, 2130969149, 2130969399, 2130969465, 2130969471};
        SearchView = new int[]{16842970, 16843039, 16843296, 16843364, 2130968790, 2130968842, 2130968903,
                2130969049, 2130969090, 2130969146, 2130969385, 2130969386, 2130969423, 2130969424, 2130969526,
                2130969534, 2130969685};
        Spinner = new int[]{16842930, 16843126, 16843131, 16843362, 2130969374};
        SwitchCompat = new int[]{16843044, 16843045, 16843074, 2130969452, 2130969469, 2130969535,
                2130969536, 2130969538, 2130969610, 2130969611, 2130969612, 2130969649, 2130969656, 2130969657};
        TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
                16843106, 16843107, 16843108, 16843692, 16844165, 2130969025, 2130969034, 2130969570, 2130969599};
        Toolbar = new int[]{16842927, 16843072, 2130968706, 2130968798, 2130968799, 2130968850, 2130968851,
                2130968852, 2130968853, 2130968854, 2130968855, 2130969237, 2130969238, 2130969282, 2130969292,
                2130969319, 2130969320, 2130969374, 2130969527, 2130969528, 2130969529, 2130969622, 2130969624,
                2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969631, 2130969632};
        View = new int[]{16842752, 16842970, 2130969343, 2130969346, 2130969602};
        ViewBackgroundHelper = new int[]{16842964, 2130968658, 2130968659};
        // ViewStubCompat is the last field assigned. Because the static block finishes before any
        // outside read of this class, every array is filled by the first access.
        ViewStubCompat = new int[]{16842960, 16842994, 16842995};
    }
}
