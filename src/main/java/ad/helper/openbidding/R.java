package ad.helper.openbidding;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static final int black = 0x7f060036;
        public static final int purple_200 = 0x7f060160;
        public static final int purple_500 = 0x7f060161;
        public static final int purple_700 = 0x7f060162;
        public static final int teal_200 = 0x7f060170;
        public static final int teal_700 = 0x7f060171;
        public static final int white = 0x7f0601c3;
    }

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher_background = 0x7f0801aa;
        public static final int ic_launcher_foreground = 0x7f0801ab;
    }

    public static final class layout {
        private layout() {}
        public static final int flutter_banner_widget = 0x7f0c0048;
    }

    public static final class id {
        private id() {}
        public static final int flutterBannerWidgetLayout = 0x7f090125;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_round = 0x7f0e0001;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f110214;
    }
}
