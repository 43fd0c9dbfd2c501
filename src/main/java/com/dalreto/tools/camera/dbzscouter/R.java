package com.dalreto.tools.camera.dbzscouter;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f05005b;
        public static int purple_500 = 0x7f05005c;
        public static int purple_700 = 0x7f05005d;
        public static int teal_200 = 0x7f05006a;
        public static int teal_700 = 0x7f05006b;
        public static int white = 0x7f050070;

        private color() {}
    }

    public static final class drawable {
        public static int btn_camera = 0x7f070051;
        public static int btn_gauge = 0x7f070056;
        public static int btn_rate = 0x7f07005b;
        public static int btn_share = 0x7f07005c;
        public static int button_camera_disabled = 0x7f07005d;
        public static int button_camera_hit = 0x7f07005e;
        public static int button_camera_normal = 0x7f07005f;
        public static int button_share_disabled = 0x7f070060;
        public static int button_share_hit = 0x7f070061;
        public static int button_share_normal = 0x7f070062;
        public static int buttton_gauge_anim_1 = 0x7f070063;
        public static int buttton_gauge_anim_2 = 0x7f070064;
        public static int buttton_gauge_anim_3 = 0x7f070065;
        public static int buttton_gauge_anim_4 = 0x7f070066;
        public static int buttton_gauge_anim_5 = 0x7f070067;
        public static int buttton_gauge_anim_6 = 0x7f070068;
        public static int buttton_gauge_disabled = 0x7f070069;
        public static int buttton_gauge_hit = 0x7f07006a;
        public static int buttton_gauge_normal = 0x7f07006b;
        public static int buttton_rate_disabled = 0x7f07006c;
        public static int buttton_rate_hit = 0x7f07006d;
        public static int buttton_rate_normal = 0x7f07006e;
        public static int gauge_anim = 0x7f070082;
        public static int triange_right = 0x7f07009b;
        public static int triangle_center = 0x7f07009c;
        public static int triangle_left = 0x7f07009d;

        private drawable() {}
    }

    public static final class id {
        public static int btnCapture = 0x7f080064;
        public static int btnGauge = 0x7f080065;
        public static int btnOk = 0x7f080066;
        public static int btnPrevRate = 0x7f080067;
        public static int btnRate = 0x7f080068;
        public static int btnShare = 0x7f080069;
        public static int chkShow = 0x7f080075;
        public static int imgGauge = 0x7f0800c5;
        public static int imgPreview = 0x7f0800c6;
        public static int scroll = 0x7f080107;
        public static int txtPolicy = 0x7f080154;
        public static int viewFinder = 0x7f08015a;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int dialog_privacy = 0x7f0b0021;
        public static int preview = 0x7f0b002a;
        public static int scouter = 0x7f0b002b;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;

        private mipmap() {}
    }

    public static final class raw {
        public static int bgm_gauge = 0x7f0d0000;
        public static int sfx_click = 0x7f0d0001;
        public static int sfx_gauge_end = 0x7f0d0002;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int cancel = 0x7f0e0024;
        public static int capture = 0x7f0e0025;
        public static int do_not_show_this_again = 0x7f0e003f;
        public static int gauge = 0x7f0e0045;
        public static int gauge_sign = 0x7f0e0046;
        public static int image_preview = 0x7f0e0047;
        public static int ok = 0x7f0e005a;
        public static int ok_privacy = 0x7f0e005b;
        public static int rate = 0x7f0e005f;
        public static int share = 0x7f0e0069;
        public static int shareImage = 0x7f0e006a;
        public static int yes = 0x7f0e0070;

        private string() {}
    }

    public static final class style {
        public static int Theme_Scouter = 0x7f0f010e;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
        public static int filepaths = 0x7f110002;

        private xml() {}
    }
}
