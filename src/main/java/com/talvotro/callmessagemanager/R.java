package com.talvotro.callmessagemanager;

/**
 * Wrapper class for accessing resources referred to in the resource table.
 */
public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 0x7f050021;
        public static final int purple_200 = 0x7f050242;
        public static final int purple_500 = 0x7f050243;
        public static final int purple_700 = 0x7f050244;
        public static final int teal_200 = 0x7f050252;
        public static final int teal_700 = 0x7f050253;
        public static final int white = 0x7f050259;
    }

    public static final class drawable {
        private drawable() {}

        public static final int dial_btn = 0x7f070065;
        public static final int ic_baseline_cancel_24 = 0x7f070066;
        public static final int ic_baseline_mail_24 = 0x7f070067;
        public static final int ic_baseline_settings_24 = 0x7f070068;
        public static final int ic_launcher_background = 0x7f07006b;
        public static final int ic_launcher_foreground = 0x7f07006c;
        public static final int memo_border = 0x7f070086;
        public static final int textview_main = 0x7f0700a0;
        public static final int tv_gray_rect = 0x7f0700a3;
        public static final int tv_green_rect = 0x7f0700a4;
        public static final int tv_red_rect = 0x7f0700a5;
        public static final int tv_solid_rect = 0x7f0700a6;
        public static final int tv_stroke_rect = 0x7f0700a7;
    }

    public static final class id {
        private id() {}

        public static final int append = 0x7f080050;
        public static final int button1 = 0x7f080063;
        public static final int button2 = 0x7f080064;
        public static final int button3 = 0x7f080065;
        public static final int button4 = 0x7f080066;
        public static final int button5 = 0x7f080067;
        public static final int button6 = 0x7f080068;
        public static final int cancel_Button = 0x7f08006c;
        public static final int close = 0x7f080084;
        public static final int datetime = 0x7f080097;
        public static final int delete_all = 0x7f08009c;
        public static final int finish_Button = 0x7f0800cb;
        public static final int id = 0x7f0800e9;
        public static final int idx = 0x7f0800ea;
        public static final int imagemms = 0x7f0800ef;
        public static final int list = 0x7f080105;
        public static final int loginOK = 0x7f080108;
        public static final int loginView = 0x7f080109;
        public static final int login_Button = 0x7f08010a;
        public static final int menu_settings = 0x7f080122;
        public static final int myphone = 0x7f080145;
        public static final int myversion = 0x7f080146;
        public static final int passwd = 0x7f080165;
        public static final int rcvfirst = 0x7f080172;
        public static final int start_Button = 0x7f0801b1;
        public static final int stop_Button = 0x7f0801b5;
        public static final int tcount = 0x7f0801c8;
        public static final int title = 0x7f0801de;
        public static final int topTitle = 0x7f0801e4;
        public static final int tv_addr = 0x7f0801ee;
        public static final int tv_message = 0x7f0801ef;
        public static final int tv_name = 0x7f0801f0;
        public static final int tv_phone = 0x7f0801f1;
        public static final int tv_status = 0x7f0801f2;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
        public static final int boardlist = 0x7f0b001d;
        public static final int boardlistmain = 0x7f0b001e;
        public static final int popupmsg = 0x7f0b0065;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int btn_t = 0x7f0d0000;
        public static final int btn_t_over = 0x7f0d0001;
        public static final int call_in = 0x7f0d0002;
        public static final int call_miss = 0x7f0d0003;
        public static final int call_out = 0x7f0d0004;
        public static final int close = 0x7f0d0005;
        public static final int ic_launcher = 0x7f0d0006;
        public static final int ic_launcher_round = 0x7f0d0007;
        public static final int waiting = 0x7f0d0008;
    }

    public static final class menu {
        private menu() {}

        public static final int menu_setting = 0x7f0c0002;
    }

    public static final class string {
        private string() {}

        public static final int comment = 0x7f0f0026;
        public static final int serverip = 0x7f0f007c;
        public static final int app_name = 0x7f0f001c;
        public static final int app_nickname = 0x7f0f001d;
    }

    public static final class style {
        private style() {}

        public static final int Theme_CallMessageManager = 0x7f10020e;
    }
}
