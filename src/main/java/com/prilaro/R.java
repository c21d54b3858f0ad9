package com.prilaro;

public final class R {

    public static final class drawable {
        public static final int cancel_button = 2130837504;
        public static final int cancel_button_over = 2130837505;
        public static final int custom_seek_bar = 2130837506;
        public static final int custom_thumb_state_default = 2130837507;
        public static final int custom_thumb_state_pressed = 2130837508;
        public static final int custom_thumb_state_selected = 2130837509;
        public static final int event_calendar = 2130837511;
        public static final int facebook_icon = 2130837512;
        public static final int facebook_icon48 = 2130837513;
        public static final int failed_icon = 2130837514;
        public static final int foursquare_icon = 2130837515;
        public static final int foursquare_icon48 = 2130837516;
        public static final int fundo = 2130837517;
        public static final int ico_ok_pressed = 2130837519;
        public static final int ico_ok_unpresse = 2130837520;
        public static final int likeface = 2130837521;
        public static final int logo_nfc_116x85 = 2130837523;
        public static final int logonfc48 = 2130837530;
        public static final int logonfc72 = 2130837531;
        public static final int myborder = 2130837532;
        public static final int nfc_launcher_v2_background_plugin = 2130837538;
        public static final int nfc_launcher_v2_logo_nfc_plugin = 2130837554;
        public static final int ok_button = 2130837582;
        public static final int ok_button_over = 2130837583;
        public static final int pause = 2130837584;
        public static final int play = 2130837585;
        public static final int seek_bar_thumb = 2130837586;
        public static final int send_sms = 2130837587;
        public static final int set_button = 2130837588;
        public static final int set_button_over = 2130837589;
        public static final int set_ringtone = 2130837590;
        public static final int set_wallpaper = 2130837591;
        public static final int success_icon = 2130837592;
        public static final int thumb_transparent = 2130837593;
        public static final int twitter_icon = 2130837595;
        public static final int twitter_icon48 = 2130837596;
        public static final int twitter_img_off = 2130837597;
        public static final int twitter_img_on = 2130837598;
    }

    public static final class id {
        public static final int ButtonTestPlayPause = 2131230741;
        public static final int LinearLayout01 = 2131230727;
        public static final int RelativeLayout1 = 2131230731;
        public static final int SeekBarTestPlay = 2131230742;
        public static final int bluetooth = 2131230768;
        public static final int button1 = 2131230721;
        public static final int buttonCancelRingtone = 2131230744;
        public static final int buttonCancelWallpaper = 2131230747;
        public static final int buttonOkMessage = 2131230739;
        public static final int buttonOkRingtone = 2131230743;
        public static final int buttonOkWallpaper = 2131230746;
        public static final int button_like = 2131230754;
        public static final int button_ok = 2131230732;
        public static final int calendar = 2131230764;
        public static final int calendar_events = 2131230763;
        public static final int call = 2131230760;
        public static final int download_mp3 = 2131230758;
        public static final int download_video = 2131230759;
        public static final int frameLayout1 = 2131230736;
        public static final int frameLayoutDialog = 2131230733;
        public static final int gps = 2131230766;
        public static final int imageView1 = 2131230734;
        public static final int imageViewSetWallpaper = 2131230745;
        public static final int image_social = 2131230725;
        public static final int image_success = 2131230729;
        public static final int launchURL = 2131230757;
        public static final int layout_root = 2131230723;
        public static final int linearLayout = 2131230752;
        public static final int linearLayout1 = 2131230724;
        public static final int my_location = 2131230765;
        public static final int pdf = 2131230767;
        public static final int playAudio = 2131230755;
        public static final int playYoutube = 2131230756;
        public static final int relativeLayout1 = 2131230728;
        public static final int relativeLayout2 = 2131230749;
        public static final int scrollView1 = 2131230735;
        public static final int sms = 2131230761;
        public static final int status_icon = 2131230748;
        public static final int status_progress = 2131230751;
        public static final int status_text = 2131230750;
        public static final int text_description = 2131230730;
        public static final int text_social = 2131230726;
        public static final int textView1 = 2131230737;
        public static final int textViewMessage = 2131230738;
        public static final int textViewRingtone = 2131230740;
        public static final int webView1 = 2131230753;
        public static final int wifi = 2131230762;
    }

    public static final class layout {
        public static final int custom_dialog = 2130903041;
        public static final int dialog_lead = 2130903042;
        public static final int dialog_popup_message = 2130903043;
        public static final int dialog_set_ringtone = 2130903044;
        public static final int dialog_set_wallpapaer = 2130903045;
        public static final int download_progress = 2130903046;
        public static final int main1 = 2130903047;
        public static final int main2 = 2130903048;
        public static final int main3 = 2130903049;
        public static final int main4 = 2130903050;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int bluetooth = 2131099665;
        public static final int calendar = 2131099661;
        public static final int calendar_events = 2131099660;
        public static final int call_number = 2131099657;
        public static final int d_mp3 = 2131099655;
        public static final int d_video = 2131099656;
        public static final int gps = 2131099663;
        public static final int hello = 2131099654;
        public static final int my_location = 2131099662;
        public static final int pdf = 2131099664;
        public static final int send_sms = 2131099658;
        public static final int wifi_config = 2131099659;
    }

    public static final class style {
        public static final int CustomSeekBar = 2131165186;
    }
}
