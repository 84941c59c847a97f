package jp.gr.javaconf.mtech.SpaceEraserFree;

public final class R {
    public static final class anim {
        public static final int act_fadeout=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int deepskyblue=0x7f050002;
        public static final int pink=0x7f050001;
    }
    public static final class drawable {
        public static final int android_icon3d=0x7f020000;
        public static final int black_white_gradient=0x7f020001;
        public static final int btn_zoom_down_disabled=0x7f020002;
        public static final int btn_zoom_down_disabled_=0x7f020003;
        public static final int btn_zoom_down_disabled_focused=0x7f020004;
        public static final int btn_zoom_down_normal=0x7f020005;
        public static final int btn_zoom_down_normal_=0x7f020006;
        public static final int btn_zoom_down_pressed=0x7f020007;
        public static final int btn_zoom_down_selected=0x7f020008;
        public static final int btn_zoom_up_disabled=0x7f020009;
        public static final int btn_zoom_up_disabled_=0x7f02000a;
        public static final int btn_zoom_up_disabled_focused=0x7f02000b;
        public static final int btn_zoom_up_normal=0x7f02000c;
        public static final int btn_zoom_up_normal_=0x7f02000d;
        public static final int btn_zoom_up_pressed=0x7f02000e;
        public static final int btn_zoom_up_selected=0x7f02000f;
        public static final int btnzd=0x7f020010;
        public static final int btnzu=0x7f020011;
        public static final int divider=0x7f020012;
        public static final int ic_menu_del=0x7f020013;
        public static final int ic_menu_del1=0x7f020014;
        public static final int ic_menu_del2=0x7f020015;
        public static final int ic_menu_edit=0x7f020016;
        public static final int ic_menu_edit1_=0x7f020017;
        public static final int ic_menu_edit2_=0x7f020018;
        public static final int ic_menu_enter=0x7f020019;
        public static final int ic_menu_gallery=0x7f02001a;
        public static final int ic_menu_hand=0x7f02001b;
        public static final int ic_menu_hand1=0x7f02001c;
        public static final int ic_menu_save=0x7f02001d;
        public static final int ic_menu_share=0x7f02001e;
        public static final int icon=0x7f02001f;
        public static final int nextview_top3d=0x7f020020;
        public static final int top_main0free=0x7f020021;
        public static final int washi4=0x7f020022;
        public static final int washi5_x72=0x7f020023;
    }
    public static final class id {
        public static final int ImageView=0x7f080000;
        public static final int NextSurfaceView=0x7f080001;
        public static final int imageButton1=0x7f080002;
        public static final int imageButton2=0x7f080003;
        public static final int imageButton3=0x7f080004;
        public static final int imageButton4=0x7f080005;
        public static final int imageButtonZoomdown=0x7f080006;
        public static final int imageButtonZoomup=0x7f080007;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int next=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int app_name_nonspace=0x7f060001;
        public static final int main_msg=0x7f060002;
        public static final int menu_finish=0x7f060007;
        public static final int menu_galley=0x7f060006;
        public static final int menu_main=0x7f060004;
        public static final int menu_next=0x7f060005;
        public static final int menu_save=0x7f060008;
        public static final int menu_share=0x7f060009;
        public static final int next_msg=0x7f060003;
    }
    public static final class style {
        public static final int btnzd=0x7f070000;
        public static final int btnzu=0x7f070001;
    }
}
