package com.pelrovel.gaotie.resources;

public final class R {

	private R() {}

	public static final class drawable{

        private drawable() {}

        public static final int ic_jump=2131034118;
        public static final int ic_launcher=2131034119;
        public static final int shape_feed_creative_bt=2131034120;
        public static final int webview_tb_back=2131034218;
        public static final int webview_toolbar=2131034219;
    }
    public static final class id{

        private id() {}

        public static final int feed_large_img_btn=2131099659;
        public static final int feed_large_img_description=2131099660;
        public static final int feed_large_img_title=2131099661;
        public static final int feed_large_imgview=2131099662;
        public static final int gdt_feed_large_img_btn=2131099663;
        public static final int gdt_feed_large_img_description=2131099664;
        public static final int gdt_feed_large_img_title=2131099665;
        public static final int gdt_feed_large_imgview=2131099666;
        public static final int gdt_game_start=2131099667;
        public static final int gdt_native_ad_container=2131099668;
        public static final int gdt_native_ad_linear_container=2131099669;
        public static final int lv_dislike_custom=2131099670;
        public static final int splash_container=2131099671;
        public static final int toolBar=2131099672;
        public static final int tt_game_start=2131099715;


        //webview
        public static final int webView=2131099818;
        public static final int webViewback=2131099819;
        public static final int wd_videoView=2131099817;
        public static final int wd_videoJump=2131099816;
        public static final int wd_surfaceViewForVideo=2131099815;
    }

    public static final class layout{

        private layout() {}

        public static final int activity_splash=2131230720;
        public static final int dlg_dislike_custom=2131230722;
        public static final int feed_ad_custom=2131230723;
        public static final int gdt_feed_ad_custom=2131230724;
        public static final int wd_buildin_webview=2131230773;
        public static final int wd_playvideo=2131230774;
    }

    public static final class string{

        private string() {}

        public static final int app_name=2131361792;
    }

    public static final class style{

        private style() {}

        public static final int AppBaseTheme=2131427328;
        public static final int AppTheme=2131427329;
    }

    public static final class xml{

        private xml() {}

        public static final int file_paths=2131558400;
        public static final int gdt_file_path=2131558401;
        public static final int my_file_path=2131558402;
        public static final int network_security_config=2131558403;
    }
}
