package com.allalor.speed;

/**
 * 自动生成的系统文件，请勿修改
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int holo_blue_bright=0x7f040001;
        public static final int transparent=0x7f040000;
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        /**
         * 默认的边框
         */
        public static final int padding_medium=0x7f050001;
        /**
         * 小边框
         */
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int background_dialog_bg=0x7f020001;
        public static final int background_select=0x7f020002;
        public static final int ball=0x7f020003;
        public static final int bg_checking=0x7f020004;
        public static final int bg_connected2=0x7f020005;
        public static final int bg_connecting2=0x7f020006;
        public static final int bg_disconnected2=0x7f020007;
        public static final int bg_disconnecting2=0x7f020008;
        public static final int chongzhi_ing_loading=0x7f020009;
        public static final int chongzhi_ing_wenzi=0x7f02000a;
        public static final int contactbei=0x7f02000b;
        public static final int contactqq=0x7f02000c;
        public static final int contacttou=0x7f02000d;
        public static final int contactweb=0x7f02000e;
        public static final int contactwei=0x7f02000f;
        public static final int contactyou=0x7f020010;
        public static final int daocontact=0x7f020011;
        public static final int daohelp=0x7f020012;
        public static final int daohome=0x7f020013;
        public static final int daopay=0x7f020014;
        public static final int dialog_failure_chahao=0x7f020015;
        public static final int dialog_failure_sbwenzi=0x7f020016;
        public static final int dialog_failure_tishiwenzi=0x7f020017;
        public static final int dialog_ok=0x7f020018;
        public static final int dialog_ok_select=0x7f020019;
        public static final int dialog_ok_selector=0x7f02001a;
        public static final int dialog_success_duihao=0x7f02001b;
        public static final int dialog_success_weizi=0x7f02001c;
        public static final int edit_right=0x7f02001d;
        public static final int exclamation_mark=0x7f02001e;
        public static final int helpcc=0x7f02001f;
        public static final int helpitem=0x7f020020;
        public static final int helpxu=0x7f020021;
        /**
         * 应用程序图标
         */
        public static final int ic_launcher=0x7f020022;
        public static final int line_blue=0x7f020023;
        public static final int logo_inland=0x7f020024;
        public static final int ly=0x7f020025;
        public static final int mi=0x7f020026;
        public static final int new_contacthezuo=0x7f020027;
        public static final int new_erweima=0x7f020028;
        public static final int pay20_item_selector=0x7f020029;
        public static final int pay80_item_selector=0x7f02002a;
        public static final int pay_button=0x7f02002b;
        public static final int pay_button_select=0x7f02002c;
        public static final int pay_card_buttonselector=0x7f02002d;
        public static final int payway2=0x7f02002e;
        public static final int paywhite=0x7f02002f;
        public static final int payyellow=0x7f020030;
        public static final int quarter=0x7f020031;
        public static final int quarter_button_selector=0x7f020032;
        public static final int quarter_select=0x7f020033;
        public static final int selector_button=0x7f020034;
        public static final int tab_logo_0=0x7f020035;
        public static final int taobao_season=0x7f020036;
        public static final int taobao_year=0x7f020037;
        public static final int user_id1=0x7f020038;
        public static final int vpn_connectedn=0x7f020039;
        public static final int vpn_disconnected=0x7f02003a;
        public static final int vpn_disconnectedn=0x7f02003b;
        public static final int wwwbeijing=0x7f02003c;
        public static final int year=0x7f02003d;
        public static final int year_button_selector=0x7f02003e;
        public static final int year_select=0x7f02003f;
        public static final int yijiasu=0x7f020040;
    }
    public static final class id {
        public static final int appeal_prompt_content=0x7f090004;
        public static final int appeal_prompt_email=0x7f090007;
        public static final int appeal_prompt_qq=0x7f090006;
        public static final int appeal_prompt_top=0x7f090005;
        public static final int bottom_view=0x7f09003d;
        public static final int bt1=0x7f090049;
        public static final int bt10=0x7f090053;
        public static final int bt11=0x7f090054;
        public static final int bt13=0x7f090055;
        public static final int bt14=0x7f090051;
        public static final int bt2=0x7f09004a;
        public static final int bt3=0x7f09004b;
        public static final int bt4=0x7f09004c;
        public static final int bt5=0x7f09004d;
        public static final int bt6=0x7f09004e;
        public static final int bt7=0x7f09004f;
        public static final int bt8=0x7f090050;
        public static final int bt9=0x7f090052;
        public static final int btn_ok=0x7f090023;
        public static final int btn_upgrade_cancel=0x7f09002b;
        public static final int btn_upgrade_ok=0x7f09002a;
        public static final int cancel_button=0x7f09002d;
        public static final int contact_btn=0x7f090041;
        public static final int content_view_pager=0x7f09003c;
        public static final int ct=0x7f090028;
        public static final int dialog_ok=0x7f090031;
        public static final int editText1=0x7f090048;
        public static final int et_remain=0x7f090022;
        public static final int et_total=0x7f090020;
        public static final int et_used=0x7f090021;
        public static final int exclamation_layout=0x7f09002c;
        public static final int exclamation_mark=0x7f090000;
        public static final int flag1=0x7f090037;
        public static final int help_btn=0x7f090040;
        public static final int helphome=0x7f090009;
        public static final int helplin=0x7f090008;
        public static final int ii_bottoms=0x7f090035;
        public static final int imageView1=0x7f09000b;
        public static final int imageView2=0x7f09001d;
        public static final int imageView6=0x7f090010;
        public static final int imageView7=0x7f09001a;
        public static final int image_twocode=0x7f090017;
        public static final int inform_cancel_button=0x7f09005c;
        public static final int inform_info_tv=0x7f09005b;
        public static final int inform_pay_button=0x7f090059;
        public static final int inform_pay_cancel_button=0x7f090058;
        public static final int inform_tittle_tv=0x7f09005a;
        public static final int iv_bg=0x7f090038;
        public static final int iv_failure_notice=0x7f090030;
        public static final int iv_icon=0x7f09002e;
        public static final int iv_success_failure=0x7f09002f;
        public static final int l1=0x7f090032;
        public static final int l2=0x7f090033;
        public static final int l3=0x7f090034;
        public static final int menu_settings=0x7f09005d;
        public static final int notice=0x7f09001c;
        public static final int notificationPercent=0x7f090043;
        public static final int notificationProgress=0x7f090044;
        public static final int notificationTitle=0x7f090042;
        public static final int pay=0x7f09000d;
        public static final int pay_btn=0x7f09003f;
        public static final int pay_card_button=0x7f09001b;
        public static final int pay_card_erwei=0x7f09000e;
        public static final int pay_card_out=0x7f090018;
        public static final int prompt=0x7f090039;
        public static final int prompt_appeal_tv=0x7f090002;
        public static final int prompt_button=0x7f090003;
        public static final int prompt_info_tv=0x7f090001;
        public static final int quarter=0x7f090011;
        public static final int r1=0x7f090045;
        public static final int relativeLayout1=0x7f090047;
        public static final int soft_version=0x7f09001f;
        public static final int speed_btn=0x7f09003e;
        public static final int speed_username=0x7f090036;
        public static final int textView1=0x7f09000c;
        public static final int textView3=0x7f09001e;
        public static final int textView4=0x7f09000f;
        public static final int textView5=0x7f090019;
        public static final int time=0x7f09003a;
        public static final int title=0x7f09000a;
        public static final int tv_quarter_jifu=0x7f090012;
        public static final int tv_quarter_price=0x7f090013;
        public static final int tv_question=0x7f09003b;
        public static final int tv_title=0x7f090046;
        public static final int tv_traffic=0x7f090024;
        public static final int tv_upgrade_content=0x7f090029;
        public static final int tv_upgrade_name=0x7f090025;
        public static final int tv_upgrade_size=0x7f090027;
        public static final int tv_upgrade_time=0x7f090026;
        public static final int tv_year_nianfu=0x7f090015;
        public static final int tv_year_price=0x7f090016;
        public static final int user_date_notice=0x7f090056;
        public static final int user_date_notice_content=0x7f090057;
        public static final int year=0x7f090014;
    }
    public static final class layout {
        public static final int access_failure=0x7f030000;
        public static final int activity_helphome=0x7f030001;
        public static final int activity_pay_fragment=0x7f030002;
        public static final int activity_splash=0x7f030003;
        public static final int activity_traffic=0x7f030004;
        public static final int activity_upgrade=0x7f030005;
        public static final int alert_dialog_layout=0x7f030006;
        public static final int chongzhi_success=0x7f030007;
        public static final int fragment_contacts_layout=0x7f030008;
        public static final int fragment_help_layout=0x7f030009;
        public static final int fragment_speed_layout=0x7f03000a;
        public static final int item_question=0x7f03000b;
        public static final int main_fragment_layout=0x7f03000c;
        public static final int notification_item=0x7f03000d;
        public static final int pay=0x7f03000e;
        public static final int rotate=0x7f03000f;
        public static final int user_date_end_inform_layout=0x7f030010;
        public static final int user_inform_layout=0x7f030011;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class string {
        public static final int access_failure_info=0x7f060028;
        public static final int access_failure_info2=0x7f060029;
        public static final int alert_incompatible_tun=0x7f06002f;
        public static final int alert_incompatible_vd=0x7f060030;
        public static final int alert_net_disable=0x7f060051;
        public static final int all_server_failure=0x7f060057;
        /**
         * Application Name
         */
        public static final int app_name=0x7f060000;
        public static final int appeal_prompt=0x7f06002a;
        public static final int appeal_prompt_button=0x7f06002b;
        public static final int appeal_prompt_info=0x7f06002c;
        public static final int appeal_prompt_info_email=0x7f06002e;
        public static final int appeal_prompt_info_qq=0x7f06002d;
        public static final int authing=0x7f06001d;
        public static final int cancel=0x7f06001b;
        public static final int certing=0x7f06001e;
        public static final int connect_vpn=0x7f060011;
        public static final int connecting=0x7f06001f;
        public static final int connection_failure_exit=0x7f060056;
        public static final int contact_us=0x7f06003d;
        public static final int disconnect_vpn=0x7f060012;
        public static final int disconnecting=0x7f060020;
        public static final int error_cert_not_exist=0x7f060024;
        public static final int error_download=0x7f06000e;
        public static final int error_info_auth_failed=0x7f060031;
        public static final int error_info_generic_error=0x7f060035;
        public static final int error_info_lookup_failed=0x7f060033;
        public static final int error_info_peer_auth_failed=0x7f060032;
        public static final int error_info_unreachable=0x7f060034;
        public static final int error_json_parse=0x7f06000c;
        public static final int error_mac_disabled=0x7f06000a;
        public static final int error_net_disabled=0x7f06000b;
        public static final int error_server_disabled=0x7f06000d;
        public static final int expired=0x7f060023;
        public static final int get_serial_number=0x7f06000f;
        public static final int hello_world=0x7f060001;
        public static final int help=0x7f060010;
        public static final int introduction1=0x7f060025;
        public static final int introduction2=0x7f060026;
        public static final int introduction3=0x7f060027;
        public static final int l2tp_ipsec_crt_vpn_description=0x7f060009;
        public static final int l2tp_ipsec_psk_vpn_description=0x7f060008;
        public static final int l2tp_vpn_description=0x7f060007;
        public static final int mail_address=0x7f06003c;
        /**
         * 界面设置
         */
        public static final int menu_settings=0x7f060002;
        public static final int official_website=0x7f06003a;
        public static final int ok=0x7f060014;
        public static final int pay_get_price=0x7f06004a;
        public static final int pay_month=0x7f060049;
        public static final int pay_net_content_1=0x7f060043;
        public static final int pay_net_content_2=0x7f060044;
        public static final int pay_net_tittle=0x7f060042;
        public static final int pay_ok=0x7f060013;
        public static final int pay_season=0x7f060047;
        public static final int pay_taobao_name=0x7f060041;
        public static final int pay_two_dimension_code_content=0x7f060046;
        public static final int pay_two_dimension_code_tittle=0x7f060045;
        public static final int pay_url=0x7f060039;
        public static final int pay_year=0x7f060048;
        public static final int paycancel=0x7f060015;
        public static final int pptp_vpn_description=0x7f060006;
        public static final int progress_dialog_info_content=0x7f060040;
        public static final int progress_dialog_info_tittle=0x7f06003f;
        public static final int prompt_two_dimension_code=0x7f06003e;
        public static final int qq_number=0x7f060038;
        public static final int regist_success=0x7f060022;
        public static final int registing=0x7f060021;
        public static final int request_server_list=0x7f06001c;
        public static final int server_connection_failure=0x7f060052;
        public static final int server_connection_failure_ip=0x7f060053;
        public static final int server_connection_failure_user=0x7f060054;
        public static final int server_get_failure_user=0x7f060055;
        public static final int speed_checking=0x7f06004d;
        public static final int speed_connected=0x7f06004f;
        public static final int speed_connected_to_disconnected=0x7f06004e;
        public static final int speed_connecting=0x7f06004c;
        public static final int speed_disconnected=0x7f060050;
        public static final int speed_disconnecting=0x7f06004b;
        public static final int tel=0x7f060037;
        public static final int upgrade_content=0x7f06001a;
        public static final int upgrade_name=0x7f060017;
        public static final int upgrade_now=0x7f060016;
        public static final int upgrade_size=0x7f060019;
        public static final int upgrade_time=0x7f060018;
        public static final int version=0x7f060036;
        public static final int vpn_notification_hint_disconnected=0x7f060005;
        public static final int vpn_notification_title_connected=0x7f060003;
        public static final int vpn_notification_title_disconnected=0x7f060004;
        public static final int we_chat=0x7f06003b;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int FullScreenDialog=0x7f070001;
    }
}
