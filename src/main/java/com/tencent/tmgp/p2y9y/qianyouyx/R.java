package com.tencent.tmgp.p2y9y.qianyouyx;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165274;
        public static final int pgame_privacy_border = 2131165306;
        public static final int pgame_privacy_btn = 2131165307;

        private drawable() {
        }
    }

    public static final class id {
        public static final int pgame_chat_message = 2131230939;
        public static final int pgame_chat_ok = 2131230940;
        public static final int pgame_chat_title = 2131230941;
        public static final int pgame_pri_agree = 2131230942;
        public static final int pgame_pri_disagree = 2131230943;
        public static final int pgame_pri_message = 2131230944;
        public static final int pgame_pri_title = 2131230945;

        private id() {
        }
    }

    public static final class layout {
        public static final int pgame_chat_show = 2131427375;
        public static final int pgame_privacy_show = 2131427376;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558428;
        public static final int com_game_channel = 2131558431;
        public static final int com_game_chat_id = 2131558432;
        public static final int com_game_name = 2131558433;
        public static final int com_game_pvc = 2131558434;
        public static final int com_game_token = 2131558435;
        public static final int com_game_version = 2131558436;
        public static final int com_pakage_num = 2131558437;
        public static final int domain_host = 2131558438;
        public static final int pgame_sdk_error_default = 2131558443;
        public static final int qy_game_id = 2131558444;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623941;
        public static final int AppTheme = 2131623942;
        public static final int pgame_privacy_style = 2131624290;

        private style() {
        }
    }
}
