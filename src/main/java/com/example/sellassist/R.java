package com.example.sellassist;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int slide_in_bottom = 2130772016;
        public static int slide_out_bottom = 2130772017;
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int bottom_nav_item_color = 2131034146;
        public static int checkbox_color = 2131034159;
        public static int circle_color = 2131034160;
        public static int color1 = 2131034161;
        public static int color2 = 2131034162;
        public static int color3 = 2131034163;
        public static int color4 = 2131034164;
        public static int custom_blue = 2131034176;
        public static int custom_red = 2131034177;
        public static int default_item_color = 2131034178;
        public static int green = 2131034225;
        public static int grey = 2131034226;
        public static int incoming_sms = 2131034229;
        public static int light_grey = 2131034230;
        public static int outgoing_sms = 2131034857;
        public static int phone_border = 2131034858;
        public static int purple_200 = 2131034867;
        public static int purple_500 = 2131034868;
        public static int purple_700 = 2131034869;
        public static int selected_item_color = 2131034876;
        public static int sms_text = 2131034877;
        public static int teal_200 = 2131034884;
        public static int teal_700 = 2131034885;
        public static int text_color = 2131034886;
        public static int white = 2131034889;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int animated_background = 2131165303;
        public static int arrow_r = 2131165304;
        public static int arrow_right = 2131165305;
        public static int back = 2131165308;
        public static int blue_circ = 2131165309;
        public static int call_clock = 2131165318;
        public static int check_checked = 2131165319;
        public static int check_unchecked = 2131165320;
        public static int checkbox_checked = 2131165321;
        public static int checkbox_selector = 2131165322;
        public static int checkbox_unchecked = 2131165323;
        public static int clock = 2131165324;
        public static int cross = 2131165344;
        public static int cursor = 2131165345;
        public static int custom_button = 2131165346;
        public static int d_mic = 2131165347;
        public static int delete = 2131165348;
        public static int edit_text_background = 2131165354;
        public static int edit_text_border = 2131165355;
        public static int go_back = 2131165356;
        public static int green_phone = 2131165359;
        public static int help = 2131165360;
        public static int hist_sms = 2131165361;
        public static int history_call = 2131165362;
        public static int history_no_call = 2131165363;
        public static int ic_dashboard_black_24dp = 2131165367;
        public static int ic_home_black_24dp = 2131165368;
        public static int ic_launcher_background = 2131165370;
        public static int ic_launcher_foreground = 2131165371;
        public static int ic_notifications_black_24dp = 2131165379;
        public static int ikonka = 2131165381;
        public static int in_answer = 2131165382;
        public static int in_no_answer = 2131165383;
        public static int ingoing_sms = 2131165384;
        public static int key = 2131165385;
        public static int key_call = 2131165386;
        public static int key_del = 2131165387;
        public static int keyboard = 2131165388;
        public static int konto = 2131165389;
        public static int logo_big = 2131165390;
        public static int menu_background = 2131165413;
        public static int mess_bar = 2131165414;
        public static int mess_setting = 2131165415;
        public static int mic = 2131165416;
        public static int mic_mute = 2131165417;
        public static int new_back = 2131165456;
        public static int other_plus = 2131165469;
        public static int out_answer = 2131165470;
        public static int out_no_answer = 2131165471;
        public static int outgoing_sms = 2131165472;
        public static int pen = 2131165473;
        public static int phone_cancel = 2131165474;
        public static int phone_delete = 2131165475;
        public static int phone_retrieve = 2131165476;
        public static int phone_retrieve_2 = 2131165477;
        public static int plus = 2131165478;
        public static int postfix_border = 2131165479;
        public static int raw_keyboard = 2131165480;
        public static int rounded_border = 2131165481;
        public static int rounded_button = 2131165482;
        public static int rounded_dialog = 2131165483;
        public static int search = 2131165484;
        public static int send_sms = 2131165485;
        public static int set_mess = 2131165486;
        public static int settings = 2131165487;
        public static int sms = 2131165488;
        public static int sms_back = 2131165489;
        public static int sms_circle = 2131165490;
        public static int sms_dialog_bg = 2131165491;
        public static int sms_icon = 2131165492;
        public static int sms_send = 2131165493;
        public static int speaker_ = 2131165494;
        public static int speaker_black = 2131165495;
        public static int speaker_circle = 2131165496;
        public static int szablony = 2131165497;
        public static int three_dots = 2131165499;
        public static int tick_green = 2131165500;
        public static int tick_white = 2131165501;
        public static int traingle = 2131165504;
        public static int white_phone = 2131165505;
        public static int white_settings = 2131165506;
    }

    public static final class id {
        private id() {
        }

        public static int accept_call = 2131230735;
        public static int accept_call2 = 2131230736;
        public static int accept_frame = 2131230737;
        public static int action_blacklist = 2131230781;
        public static int action_call = 2131230782;
        public static int action_cancel = 2131230783;
        public static int action_custom_icon = 2131230786;
        public static int action_delete = 2131230787;
        public static int action_settings = 2131230795;
        public static int actionbar = 2131230797;
        public static int add_frame = 2131230801;
        public static int add_user_btn = 2131230802;
        public static int address = 2131230803;
        public static int address_brick = 2131230804;
        public static int address_main = 2131230805;
        public static int alternative_navigation = 2131230812;
        public static int answer_element = 2131230817;
        public static int api_brick = 2131230820;
        public static int api_key = 2131230821;
        public static int api_settings = 2131230822;
        public static int api_title = 2131230823;
        public static int arrow = 2131230825;
        public static int arrow2 = 2131230826;
        public static int back = 2131230833;
        public static int blue_circ = 2131230840;
        public static int blue_circ2 = 2131230841;
        public static int btn_0 = 2131230847;
        public static int btn_1 = 2131230848;
        public static int btn_2 = 2131230849;
        public static int btn_3 = 2131230850;
        public static int btn_4 = 2131230851;
        public static int btn_5 = 2131230852;
        public static int btn_6 = 2131230853;
        public static int btn_7 = 2131230854;
        public static int btn_8 = 2131230855;
        public static int btn_9 = 2131230856;
        public static int btn_add = 2131230857;
        public static int btn_brick = 2131230858;
        public static int btn_end_call = 2131230859;
        public static int btn_hash = 2131230860;
        public static int btn_hist = 2131230861;
        public static int btn_reject_sms = 2131230862;
        public static int btn_save_sms = 2131230863;
        public static int btn_star = 2131230864;
        public static int btn_stop_calling = 2131230865;
        public static int c_date = 2131230867;
        public static int c_id = 2131230868;
        public static int c_info = 2131230869;
        public static int c_info_2 = 2131230870;
        public static int c_status = 2131230871;
        public static int c_title = 2131230872;
        public static int c_title2 = 2131230873;
        public static int call_text = 2131230876;
        public static int caller_info = 2131230877;
        public static int caller_name = 2131230878;
        public static int caller_number = 2131230879;
        public static int cancel_sms = 2131230881;
        public static int chat_toolbar_include = 2131230891;
        public static int check_all = 2131230892;
        public static int checkbox = 2131230893;
        public static int chip_group = 2131230895;
        public static int con_tasks_container = 2131230905;
        public static int container = 2131230908;
        public static int content = 2131230909;
        public static int custom_title = 2131230920;
        public static int d_date = 2131230922;
        public static int d_info = 2131230923;
        public static int d_status = 2131230924;
        public static int data_order = 2131230926;
        public static int date = 2131230927;
        public static int decline_call = 2131230931;
        public static int decline_call2 = 2131230932;
        public static int decline_frame = 2131230933;
        public static int delete = 2131230936;
        public static int delete_btn = 2131230937;
        public static int disc = 2131230952;
        public static int disc_head = 2131230953;
        public static int disc_status = 2131230954;
        public static int disc_text = 2131230955;
        public static int disc_title = 2131230956;
        public static int divider = 2131230958;
        public static int divider0 = 2131230959;
        public static int dot = 2131230960;
        public static int dot2 = 2131230961;
        public static int duration = 2131230971;
        public static int edit_text = 2131230978;
        public static int exe = 2131230985;
        public static int exe1 = 2131230986;
        public static int exe2 = 2131230987;
        public static int given_code = 2131231010;
        public static int guideline = 2131231017;
        public static int guideline2 = 2131231018;
        public static int guideline3 = 2131231019;
        public static int header = 2131231020;
        public static int help_brick = 2131231022;
        public static int help_btn = 2131231023;
        public static int icons = 2131231032;
        public static int id = 2131231033;
        public static int image = 2131231037;
        public static int image2 = 2131231038;
        public static int image_view = 2131231039;
        public static int keyboard = 2131231050;
        public static int keyboard_action = 2131231051;
        public static int keyboard_grid = 2131231052;
        public static int logo = 2131231065;
        public static int menu_item_text = 2131231093;
        public static int mess_settings = 2131231094;
        public static int message_container = 2131231096;
        public static int message_container_out = 2131231097;
        public static int mic = 2131231098;
        public static int mobile_navigation = 2131231101;
        public static int nav_host_fragment_activity_main = 2131231134;
        public static int nav_view = 2131231136;
        public static int navigation_dashboard = 2131231143;
        public static int navigation_home = 2131231145;
        public static int navigation_sms = 2131231146;
        public static int no_connection = 2131231152;
        public static int number = 2131231159;
        public static int order_data = 2131231177;
        public static int order_date = 2131231178;
        public static int order_id = 2131231179;
        public static int order_info = 2131231180;
        public static int order_info_2 = 2131231181;
        public static int order_status = 2131231182;
        public static int order_title = 2131231183;
        public static int other_info = 2131231184;
        public static int own_sms = 2131231188;
        public static int phone_brick = 2131231200;
        public static int phone_call = 2131231201;
        public static int phone_delete = 2131231202;
        public static int phone_number = 2131231203;
        public static int phone_receive = 2131231204;
        public static int premade_sms1 = 2131231208;
        public static int premade_sms2 = 2131231209;
        public static int premade_sms3 = 2131231210;
        public static int premade_sms4 = 2131231211;
        public static int premade_sms5 = 2131231212;
        public static int r_date = 2131231216;
        public static int r_id = 2131231217;
        public static int r_info = 2131231218;
        public static int r_info_2 = 2131231219;
        public static int r_status = 2131231220;
        public static int r_title = 2131231221;
        public static int r_title2 = 2131231222;
        public static int recyclerView = 2131231226;
        public static int reject_sms_frame = 2131231227;
        public static int scroll_element = 2131231246;
        public static int scroll_view = 2131231247;
        public static int search_frame = 2131231254;
        public static int search_history = 2131231256;
        public static int send_sms_btn = 2131231264;
        public static int separator1 = 2131231265;
        public static int ship_status = 2131231268;
        public static int sms = 2131231279;
        public static int sms_frame = 2131231280;
        public static int sms_history_frag = 2131231281;
        public static int sms_title = 2131231282;
        public static int speaker = 2131231289;
        public static int speaker_divider = 2131231290;
        public static int stat_table = 2131231306;
        public static int status = 2131231309;
        public static int table_sms = 2131231316;
        public static int text_view = 2131231340;
        public static int time = 2131231347;
        public static int time_call = 2131231348;
        public static int title = 2131231349;
        public static int title_exe1 = 2131231351;
        public static int title_exe2 = 2131231352;
        public static int toolbar = 2131231355;
        public static int toolbar_bottom_layout = 2131231356;
        public static int toolbar_container = 2131231357;
        public static int toolbar_container_all = 2131231358;
        public static int toolbar_title = 2131231359;
        public static int toolbar_title_layout = 2131231360;
        public static int triangle = 2131231371;
        public static int tv_suffix = 2131231372;
        public static int white_phone = 2131231388;
        public static int x = 2131231396;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_api = 2131427356;
        public static int activity_call = 2131427357;
        public static int activity_calling = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_messages = 2131427360;
        public static int activity_ringing = 2131427361;
        public static int activity_settings = 2131427362;
        public static int activity_sms_add = 2131427363;
        public static int activity_sms_history = 2131427364;
        public static int activity_talk = 2131427365;
        public static int chat_toolbar = 2131427366;
        public static int custom_menu_item = 2131427368;
        public static int cutom_call_item = 2131427369;
        public static int edit_sms_sheetlayout = 2131427385;
        public static int fragment_home = 2131427386;
        public static int fragment_keyboard = 2131427387;
        public static int fragment_sms_history = 2131427388;
        public static int incoming_chat_layout = 2131427389;
        public static int input_text = 2131427390;
        public static int layout_call_history = 2131427391;
        public static int layout_sms_add = 2131427392;
        public static int layout_sms_history = 2131427393;
        public static int menu_item_layout = 2131427413;
        public static int outgoing_chat_layout = 2131427452;
        public static int reject_sms_layout = 2131427453;
        public static int sms_sheetlayout = 2131427457;
        public static int statistics_dialog = 2131427458;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_nav_menu = 2131558400;
        public static int call_menu = 2131558401;
        public static int chat_menu = 2131558402;
        public static int new_sms_menu = 2131558403;
        public static int settings_menu = 2131558404;
        public static int sms_history_menu = 2131558405;
        public static int toolbar_menu = 2131558406;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int alternative_navigation = 2131689472;
        public static int mobile_navigation = 2131689473;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131886108;
        public static int gcm_defaultSenderId = 2131886145;
        public static int google_api_key = 2131886146;
        public static int google_app_id = 2131886147;
        public static int google_crash_reporting_api_key = 2131886148;
        public static int google_storage_bucket = 2131886149;
        public static int project_id = 2131886260;
        public static int title_home = 2131886268;
        public static int title_klawiatura = 2131886269;
        public static int title_sms = 2131886270;
    }

    public static final class style {
        private style() {
        }

        public static int CustomCheckbox = 2131951906;
        public static int DialogAnimation = 2131951907;
        public static int Theme_PhoneDialer = 2131952243;
        public static int ToolbarTitleText = 2131952358;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int file_paths = 2132082690;
    }
}
