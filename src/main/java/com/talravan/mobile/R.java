package com.talravan.mobile;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 2130837508;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_overlay_add = 2130968583;
        public static int ic_overlay_clear_queue = 2130968584;
        public static int ic_overlay_close = 2130968585;
        public static int ic_overlay_collapse = 2130968586;
        public static int ic_overlay_connect = 2130968587;
        public static int ic_overlay_connect_off = 2130968588;
        public static int ic_overlay_connect_on = 2130968589;
        public static int ic_overlay_disconnect = 2130968590;
        public static int ic_overlay_exit = 2130968591;
        public static int ic_overlay_expand = 2130968592;
        public static int ic_overlay_gift_sound_off = 2130968593;
        public static int ic_overlay_gift_sound_on = 2130968594;
        public static int ic_overlay_hide = 2130968595;
        public static int ic_overlay_host_crystal = 2130968596;
        public static int ic_overlay_host_diamond = 2130968597;
        public static int ic_overlay_host_trophy = 2130968598;
        public static int ic_overlay_link = 2130968599;
        public static int ic_overlay_minus = 2130968600;
        public static int ic_overlay_move_drag = 2130968601;
        public static int ic_overlay_music_off = 2130968602;
        public static int ic_overlay_music_on = 2130968603;
        public static int ic_overlay_overlay_lock = 2130968604;
        public static int ic_overlay_overlay_unlock = 2130968605;
        public static int ic_overlay_panel_collapse = 2130968606;
        public static int ic_overlay_panel_expand = 2130968607;
        public static int ic_overlay_pause = 2130968608;
        public static int ic_overlay_play = 2130968609;
        public static int ic_overlay_power = 2130968610;
        public static int ic_overlay_queue_clear = 2130968611;
        public static int ic_overlay_queue_next = 2130968612;
        public static int ic_overlay_queue_pause = 2130968613;
        public static int ic_overlay_queue_play = 2130968614;
        public static int ic_overlay_reset = 2130968615;
        public static int ic_overlay_settings = 2130968616;
        public static int ic_overlay_show = 2130968617;
        public static int ic_overlay_skip = 2130968618;
        public static int ic_overlay_timer_pause = 2130968619;
        public static int ic_overlay_timer_start = 2130968620;
        public static int ic_overlay_tts_off = 2130968621;
        public static int ic_overlay_tts_on = 2130968622;
        public static int ic_overlay_tts_pause = 2130968623;
        public static int ic_overlay_tts_stop = 2130968624;
        public static int ic_overlay_unlink = 2130968625;
        public static int ic_overlay_volume_off = 2130968626;
        public static int ic_overlay_volume_up = 2130968627;
        public static int talravan_app_icon = 2130968641;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131361792;
    }
}
