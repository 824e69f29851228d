package com.velleno.umeng;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int com_facebook_close = 2131165369;
        public static final int umeng_socialize_back_icon = 2131165835;
        public static final int umeng_socialize_btn_bg = 2131165836;
        public static final int umeng_socialize_copy = 2131165837;
        public static final int umeng_socialize_copyurl = 2131165838;
        public static final int umeng_socialize_delete = 2131165839;
        public static final int umeng_socialize_edit_bg = 2131165840;
        public static final int umeng_socialize_facebook = 2131165841;
        public static final int umeng_socialize_fav = 2131165842;
        public static final int umeng_socialize_fbmessage = 2131165843;
        public static final int umeng_socialize_menu_default = 2131165844;
        public static final int umeng_socialize_more = 2131165845;
        public static final int umeng_socialize_qq = 2131165846;
        public static final int umeng_socialize_qzone = 2131165847;
        public static final int umeng_socialize_share_music = 2131165848;
        public static final int umeng_socialize_share_video = 2131165849;
        public static final int umeng_socialize_share_web = 2131165850;
        public static final int umeng_socialize_wechat = 2131165851;
        public static final int umeng_socialize_wxcircle = 2131165852;
    }

    public static final class id {
        private id() {}

        public static final int com_facebook_fragment_container = 2131230914;
        public static final int com_facebook_login_activity_progress_bar = 2131230915;
        public static final int progress_bar_parent = 2131231865;
        public static final int root = 2131231995;
        public static final int socialize_image_view = 2131232052;
        public static final int socialize_text_view = 2131232053;
        public static final int umeng_back = 2131232279;
        public static final int umeng_del = 2131232280;
        public static final int umeng_image_edge = 2131232281;
        public static final int umeng_share_btn = 2131232282;
        public static final int umeng_share_icon = 2131232283;
        public static final int umeng_socialize_follow = 2131232284;
        public static final int umeng_socialize_follow_check = 2131232285;
        public static final int umeng_socialize_share_bottom_area = 2131232286;
        public static final int umeng_socialize_share_edittext = 2131232287;
        public static final int umeng_socialize_share_titlebar = 2131232288;
        public static final int umeng_socialize_share_word_num = 2131232289;
        public static final int umeng_socialize_titlebar = 2131232290;
        public static final int umeng_title = 2131232291;
        public static final int umeng_web_title = 2131232292;
        public static final int webView = 2131232349;
    }

    public static final class layout {
        private layout() {}

        public static final int com_facebook_activity_layout = 2131361890;
        public static final int com_facebook_login_fragment = 2131361891;
        public static final int socialize_share_menu_item = 2131362098;
        public static final int umeng_socialize_oauth_dialog = 2131362113;
        public static final int umeng_socialize_share = 2131362114;
    }

    public static final class style {
        private style() {}

        public static final int Theme_UMDefault = 2131624216;
        public static final int umeng_socialize_popup_dialog = 2131624306;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131558552;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131558632;
        public static final int com_facebook_image_download_unknown_error = 2131558633;
        public static final int com_facebook_internet_permission_error_message = 2131558634;
        public static final int com_facebook_internet_permission_error_title = 2131558635;
        public static final int com_facebook_like_button_liked = 2131558636;
        public static final int com_facebook_like_button_not_liked = 2131558637;
        public static final int com_facebook_loading = 2131558638;
        public static final int com_facebook_loginview_cancel_action = 2131558639;
        public static final int com_facebook_loginview_log_in_button = 2131558640;
        public static final int com_facebook_loginview_log_in_button_long = 2131558641;
        public static final int com_facebook_loginview_log_out_action = 2131558642;
        public static final int com_facebook_loginview_log_out_button = 2131558643;
        public static final int com_facebook_loginview_logged_in_as = 2131558644;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131558645;
        public static final int com_facebook_requesterror_password_changed = 2131558646;
        public static final int com_facebook_requesterror_permissions = 2131558647;
        public static final int com_facebook_requesterror_reconnect = 2131558648;
        public static final int com_facebook_send_button_text = 2131558649;
        public static final int com_facebook_share_button_text = 2131558650;
        public static final int com_facebook_tooltip_default = 2131558651;
        public static final int messenger_send_button_text = 2131559191;
        public static final int umeng_socialize_sharetodouban = 2131559731;
        public static final int umeng_socialize_sharetolinkin = 2131559732;
        public static final int umeng_socialize_sharetorenren = 2131559733;
        public static final int umeng_socialize_sharetosina = 2131559734;
        public static final int umeng_socialize_sharetotencent = 2131559735;
        public static final int umeng_socialize_sharetotwitter = 2131559736;
    }
}
