package com.brarevex.android.mogoopharmacy;

public final class R {
    public static final class attr {
        public static final int typeface=0x7f010000;
        public static final int typefaceButton=0x7f010002;
        public static final int typefaceEdit=0x7f010001;
    }
    public static final class array {
        public static final int syncConfig=0x7f050000;
        public static final int syncConfigValues=0x7f050001;
    }
    public static final class color {
        public static final int appBgColor=0x7f040000;
        public static final int appSubHeaderBgColor=0x7f040001;
        public static final int appTitleColor=0x7f040002;
        public static final int appTitleShadowColor=0x7f040003;
        public static final int arrowTextColor=0x7f04000f;
        public static final int arrowTextShadowColor=0x7f040010;
        public static final int buttonBg=0x7f04000c;
        public static final int buttonCancelBg=0x7f04000e;
        public static final int buttonCancelPressedBg=0x7f04000d;
        public static final int buttonPressedBg=0x7f04000b;
        public static final int buttonTextColor=0x7f04000a;
        public static final int editTextColor=0x7f040006;
        public static final int labelBackgroundColor=0x7f040008;
        public static final int labelTextColor=0x7f040007;
        public static final int linkHoverTextColor=0x7f04001b;
        public static final int linkTextColor=0x7f04001a;
        public static final int listRowBgDefault=0x7f040013;
        public static final int listRowBgDefaultBottom=0x7f040014;
        public static final int listRowBgPressed=0x7f040017;
        public static final int listRowBgPressedBottom=0x7f040018;
        public static final int listRowBgSelected=0x7f040015;
        public static final int listRowBgSelectedBottom=0x7f040016;
        public static final int listRowDivider=0x7f040019;
        public static final int listTextColor=0x7f040011;
        public static final int listTextShadowColor=0x7f040012;
        public static final int preloaderTextColor=0x7f040004;
        public static final int searchHintColor=0x7f040005;
        public static final int textPhoneColor=0x7f040009;
    }
    public static final class drawable {
        public static final int app_bg=0x7f020000;
        public static final int app_bg_color=0x7f020001;
        public static final int app_bg_default=0x7f020002;
        public static final int balloon_overlay_bg_selector=0x7f020003;
        public static final int balloon_overlay_close=0x7f020004;
        public static final int balloon_overlay_focused=0x7f020005;
        public static final int balloon_overlay_unfocused=0x7f020006;
        public static final int button_cancel_default=0x7f020007;
        public static final int button_cancel_selected=0x7f020008;
        public static final int button_cancel_selector=0x7f020009;
        public static final int button_default=0x7f02000a;
        public static final int button_phone_default=0x7f02000b;
        public static final int button_phone_selected=0x7f02000c;
        public static final int button_phone_selector=0x7f02000d;
        public static final int button_selected=0x7f02000e;
        public static final int button_selector=0x7f02000f;
        public static final int header_bg=0x7f020010;
        public static final int header_bg_default=0x7f020011;
        public static final int header_button=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int inputtext_default=0x7f020014;
        public static final int inputtext_selected=0x7f020015;
        public static final int inputtext_selector=0x7f020016;
        public static final int list_selector=0x7f020017;
        public static final int marker=0x7f020018;
        public static final int marker_local=0x7f020019;
        public static final int page_button=0x7f02001a;
        public static final int page_button_cancel=0x7f02001b;
        public static final int progress_bar=0x7f02001c;
        public static final int searchtext_default=0x7f02001d;
        public static final int searchtext_selected=0x7f02001e;
        public static final int searchtext_selector=0x7f02001f;
    }
    public static final class id {
        public static final int adView=0x7f09000c;
        public static final int addEntryButton=0x7f09000a;
        public static final int address=0x7f09001a;
        public static final int backButton=0x7f09000b;
        public static final int balloon_inner_layout=0x7f09002f;
        public static final int balloon_item_snippet=0x7f090031;
        public static final int balloon_item_title=0x7f090030;
        public static final int balloon_main_layout=0x7f09002e;
        public static final int cancelLocButton=0x7f090020;
        public static final int cities_list_row=0x7f09002c;
        public static final int click=0x7f090029;
        public static final int close_img_button=0x7f090032;
        public static final int confirmLocButton=0x7f090021;
        public static final int correctEntry=0x7f09001f;
        public static final int debugText=0x7f09002a;
        public static final int detail=0x7f090022;
        public static final int drag=0x7f090025;
        public static final int dragImageXX=0x7f090023;
        public static final int e_distance=0x7f090019;
        public static final int e_name=0x7f090018;
        public static final int editText=0x7f090014;
        public static final int entries_list_row=0x7f090017;
        public static final int entryAddress=0x7f090006;
        public static final int entryLat=0x7f090008;
        public static final int entryLong=0x7f090009;
        public static final int entryName=0x7f090004;
        public static final int entryPhone=0x7f090007;
        public static final int features=0x7f090028;
        public static final int gmapLink=0x7f090005;
        public static final int icon=0x7f090026;
        public static final int info=0x7f090027;
        public static final int itemAddEntry=0x7f090033;
        public static final int itemAroundMe=0x7f090034;
        public static final int itemHelp=0x7f090036;
        public static final int itemLocalities=0x7f090035;
        public static final int l_name=0x7f09002d;
        public static final int listEntries=0x7f090016;
        public static final int listLocalities=0x7f09002b;
        public static final int localitiesEdit=0x7f090002;
        public static final int localitiesSpinner=0x7f090003;
        public static final int mapView=0x7f090024;
        public static final int messageText=0x7f090013;
        public static final int pageTitle=0x7f090001;
        public static final int phone1=0x7f09001b;
        public static final int phone2=0x7f09001c;
        public static final int progressBar=0x7f090010;
        public static final int progressBarText=0x7f090012;
        public static final int progressbar_default=0x7f090011;
        public static final int rating=0x7f09001d;
        public static final int rootLayout=0x7f090000;
        public static final int textCount=0x7f090015;
        public static final int titleAdd=0x7f09000f;
        public static final int titleQ=0x7f09000e;
        public static final int titleText=0x7f09000d;
        public static final int votes=0x7f09001e;
    }
    public static final class layout {
        public static final int add_entry=0x7f030000;
        public static final int adview=0x7f030001;
        public static final int app_header=0x7f030002;
        public static final int appinit_progressbar=0x7f030003;
        public static final int entries_list=0x7f030004;
        public static final int entries_list_footer=0x7f030005;
        public static final int entries_list_row=0x7f030006;
        public static final int entry=0x7f030007;
        public static final int gmap=0x7f030008;
        public static final int help=0x7f030009;
        public static final int localities_list=0x7f03000a;
        public static final int localities_list_row=0x7f03000b;
        public static final int map_popup=0x7f03000c;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class string {
        public static final int add_buttontext=0x7f060007;
        public static final int add_category_name_label=0x7f060018;
        public static final int add_category_title=0x7f060017;
        public static final int add_entry_category_label=0x7f06001d;
        public static final int add_entry_locality_label=0x7f06001c;
        public static final int add_entry_name_label=0x7f06001b;
        public static final int add_entry_title=0x7f06001a;
        public static final int add_locality_name_label=0x7f060006;
        public static final int add_locality_title=0x7f060005;
        public static final int add_locator_buttontext=0x7f060020;
        public static final int app_name=0x7f060035;
        public static final int app_name_version=0x7f060037;
        public static final int app_title=0x7f060036;
        public static final int around_me=0x7f06000b;
        public static final int back_buttontext=0x7f06000a;
        public static final int cancel_buttontext=0x7f060009;
        public static final int clickText=0x7f06003c;
        public static final int confirm_locator_buttontext=0x7f060022;
        public static final int details_address=0x7f060026;
        public static final int details_category=0x7f060024;
        public static final int details_lat=0x7f060029;
        public static final int details_locality=0x7f060025;
        public static final int details_long=0x7f06002a;
        public static final int details_phone=0x7f060027;
        public static final int details_votes=0x7f060028;
        public static final int develByText=0x7f060039;
        public static final int distance=0x7f06000e;
        public static final int drag_drop_correct_marker=0x7f060013;
        public static final int drag_drop_set_marker=0x7f060014;
        public static final int edit_entry_button=0x7f06001f;
        public static final int edit_entry_title=0x7f06001e;
        public static final int edit_locator_buttontext=0x7f060021;
        public static final int featuresText=0x7f06003b;
        public static final int frm_msg_category_add_error_1=0x7f06002f;
        public static final int frm_msg_category_add_error_2=0x7f060030;
        public static final int frm_msg_category_add_succes=0x7f06002e;
        public static final int frm_msg_entry_add_error_1=0x7f060032;
        public static final int frm_msg_entry_add_error_2=0x7f060033;
        public static final int frm_msg_entry_add_error_3=0x7f060034;
        public static final int frm_msg_entry_add_succes=0x7f060031;
        public static final int frm_msg_locality_add_error_1=0x7f06002c;
        public static final int frm_msg_locality_add_error_2=0x7f06002d;
        public static final int frm_msg_locality_add_succes=0x7f06002b;
        public static final int get_db_update=0x7f06000f;
        public static final int get_location_update=0x7f060010;
        public static final int gmap_key=0x7f060002;
        public static final int gmap_key_devel=0x7f060001;
        public static final int gmap_key_live=0x7f060000;
        public static final int help=0x7f06000d;
        public static final int helpTitle=0x7f060038;
        public static final int infoText=0x7f06003a;
        public static final int localities=0x7f06000c;
        public static final int no_gps_signal=0x7f060012;
        public static final int no_location_update=0x7f060011;
        public static final int save_buttontext=0x7f060008;
        public static final int search_category_buttontext=0x7f060016;
        public static final int search_entry_buttontext=0x7f060019;
        public static final int search_locality_buttontext=0x7f060004;
        public static final int search_locality_edittext=0x7f060003;
        public static final int settings_summary_syncConfig=0x7f06003e;
        public static final int settings_title_syncConfig=0x7f06003d;
        public static final int show_map_text=0x7f060023;
        public static final int welcome=0x7f060015;
    }
    public static final class style {
        public static final int appTitleAddStyle=0x7f070001;
        public static final int appTitleStyle=0x7f070000;
        public static final int buttonStyle=0x7f07000f;
        public static final int detailsText=0x7f07000a;
        public static final int editTextStyle=0x7f070010;
        public static final int linkText=0x7f07000b;
        public static final int loadTextStyle=0x7f070009;
        public static final int messageTextStyle=0x7f070002;
        public static final int rowText2Style=0x7f070008;
        public static final int rowTextStyle=0x7f070007;
        public static final int searchTextStyle=0x7f070011;
        public static final int subHeaderTextStyle=0x7f070003;
        public static final int subHeaderTitleStyle=0x7f070004;
        public static final int subHeaderTitleStylePharmaAddress=0x7f070006;
        public static final int subHeaderTitleStylePharmaName=0x7f070005;
        public static final int textLabel=0x7f07000c;
        public static final int textLabel1=0x7f07000e;
        public static final int textPhone=0x7f07000d;
    }
    public static final class styleable {
        public static final int[] TypefacedButton=new int[]{
            0x7f010002
        };
        public static final int[] TypefacedEditText=new int[]{
            0x7f010001
        };
        public static final int[] TypefacedTextView=new int[]{
            0x7f010000
        };
        public static final int TypefacedButton_typefaceButton=0;
        public static final int TypefacedEditText_typefaceEdit=0;
        public static final int TypefacedTextView_typeface=0;
    }
}
