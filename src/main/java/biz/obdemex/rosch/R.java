package biz.obdemex.rosch;

public final class R {
    public static final class array {
        public static final int settings_logging_log_level_labels=0x7f070001;
        public static final int settings_logging_log_level_values=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int grid_item_click_background=0x7f050001;
        public static final int white_semi_transparent=0x7f050000;
    }
    public static final class drawable {
        public static final int available=0x7f020000;
        public static final int bild_rojo=0x7f020001;
        public static final int cancel=0x7f020002;
        public static final int clear_search=0x7f020003;
        public static final int detail_background=0x7f020004;
        public static final int grid=0x7f020005;
        public static final int grid_click=0x7f020006;
        public static final int grid_item=0x7f020007;
        public static final int grid_normal=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int info=0x7f02000a;
        public static final int list=0x7f02000b;
        public static final int list_click=0x7f02000c;
        public static final int list_normal=0x7f02000d;
        public static final int logo_bullets=0x7f02000e;
        public static final int logo_info=0x7f02000f;
        public static final int logo_info_obdemex=0x7f020010;
        public static final int no_book=0x7f020011;
        public static final int no_person=0x7f020012;
        public static final int refresh=0x7f020013;
        public static final int refresh_click=0x7f020014;
        public static final int refresh_normal=0x7f020015;
        public static final int regal=0x7f020016;
        public static final int regal_click=0x7f020017;
        public static final int regal_normal=0x7f020018;
        public static final int restore=0x7f020019;
        public static final int rosch=0x7f02001a;
        public static final int rosch_click=0x7f02001b;
        public static final int rosch_normal=0x7f02001c;
        public static final int rounded_white_no_border=0x7f02001d;
        public static final int search=0x7f02001e;
        public static final int search_click=0x7f02001f;
        public static final int search_normal=0x7f020020;
        public static final int shopping_cart=0x7f020021;
        public static final int shopping_cart_click=0x7f020022;
        public static final int shopping_cart_normal=0x7f020023;
        public static final int splash=0x7f020024;
    }
    public static final class id {
        public static final int billing_not_supported=0x7f090024;
        public static final int btn_cancel_right=0x7f090015;
        public static final int btn_clear_search=0x7f09000c;
        public static final int btn_grid=0x7f090011;
        public static final int btn_info=0x7f09000b;
        public static final int btn_list=0x7f090012;
        public static final int btn_purchase=0x7f090020;
        public static final int btn_refresh=0x7f090014;
        public static final int btn_restore=0x7f090023;
        public static final int btn_rosch=0x7f090013;
        public static final int btn_search=0x7f090016;
        public static final int footer=0x7f09000e;
        public static final int general_info=0x7f090026;
        public static final int grid=0x7f09000f;
        public static final int header=0x7f090001;
        public static final int info=0x7f090003;
        public static final int iv_available=0x7f09001b;
        public static final int iv_person=0x7f09001c;
        public static final int iv_rojo=0x7f090006;
        public static final int iv_story=0x7f090010;
        public static final int layout_root=0x7f090000;
        public static final int offer=0x7f090008;
        public static final int purchase=0x7f09001e;
        public static final int restore=0x7f090021;
        public static final int rosch=0x7f090009;
        public static final int rosch_info_scroll_view=0x7f090005;
        public static final int rosch_info_webview=0x7f090002;
        public static final int tv_billing_not_supported_info=0x7f090025;
        public static final int tv_clear_search=0x7f09000d;
        public static final int tv_free=0x7f09001a;
        public static final int tv_info=0x7f090007;
        public static final int tv_name=0x7f090004;
        public static final int tv_narrator=0x7f090018;
        public static final int tv_published_at=0x7f090019;
        public static final int tv_purchase_info=0x7f09001f;
        public static final int tv_restore_info=0x7f090022;
        public static final int tv_story_counter=0x7f09000a;
        public static final int tv_text=0x7f09001d;
        public static final int tv_title=0x7f090017;
    }
    public static final class layout {
        public static final int general_info=0x7f030000;
        public static final int info_list=0x7f030001;
        public static final int info_list_item=0x7f030002;
        public static final int rosch_info=0x7f030003;
        public static final int splash=0x7f030004;
        public static final int stories_footer=0x7f030005;
        public static final int stories_grid=0x7f030006;
        public static final int stories_grid_item=0x7f030007;
        public static final int stories_header=0x7f030008;
        public static final int stories_list=0x7f030009;
        public static final int stories_list_item=0x7f03000a;
        public static final int story_detail=0x7f03000b;
    }
    public static final class menu {
        public static final int main_menu=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int billing_not_supported_message=0x7f06000f;
        public static final int billing_not_supported_title=0x7f06000e;
        public static final int billing_service_name=0x7f06000b;
        public static final int buy=0x7f060009;
        public static final int cannot_connect_message=0x7f06000d;
        public static final int cannot_connect_title=0x7f06000c;
        public static final int clear_search=0x7f060003;
        public static final int disclaimer_accept=0x7f060005;
        public static final int disclaimer_info=0x7f060007;
        public static final int disclaimer_ok=0x7f060008;
        public static final int disclaimer_refuse=0x7f060006;
        public static final int disclaimer_title=0x7f060004;
        public static final int general_info=0x7f06002a;
        public static final int general_info_menu_title=0x7f06002b;
        public static final int image_view_content_description=0x7f060001;
        public static final int lbl_settings=0x7f060021;
        public static final int restore=0x7f06000a;
        public static final int ri_economic_coaching=0x7f06001b;
        public static final int ri_etb_contact=0x7f060020;
        public static final int ri_info_text=0x7f060019;
        public static final int ri_mediation=0x7f06001c;
        public static final int ri_nlp=0x7f06001e;
        public static final int ri_relax=0x7f06001d;
        public static final int ri_ro_contact=0x7f06001f;
        public static final int ri_team_organistation_coaching=0x7f06001a;
        public static final int sd_billing_not_supported=0x7f060018;
        public static final int sd_published_at=0x7f060014;
        public static final int sd_purchase_info=0x7f060016;
        public static final int sd_restore_info=0x7f060017;
        public static final int sd_retrieve_purchased_story=0x7f060015;
        public static final int search_hint=0x7f060002;
        public static final int settings_category_title_logging=0x7f060024;
        public static final int settings_language_dialog_title=0x7f060022;
        public static final int settings_language_title=0x7f060023;
        public static final int settings_logging_file_logging=0x7f060027;
        public static final int settings_logging_file_logging_disabled=0x7f060029;
        public static final int settings_logging_file_logging_enabled=0x7f060028;
        public static final int settings_logging_log_level=0x7f060025;
        public static final int settings_logging_log_level_dialog_title=0x7f060026;
        public static final int sl_empty=0x7f060010;
        public static final int sl_free=0x7f060013;
        public static final int sl_refreshing_stories=0x7f060011;
        public static final int sl_story_counter=0x7f060012;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
        public static final int settings=0x7f040001;
    }
}
