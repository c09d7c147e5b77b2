package tv.ralrorix.usbaudio;

public final class R {

    public static final class color {
        public static final int colorAccent = 2131100259;
        public static final int colorPrimary = 2131100265;
        public static final int colorPrimaryDark = 2131100266;
    }

    public static final class dimen {
        public static final int fab_margin = 2131165382;
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131230935;
        public static final int ic_launcher_foreground = 2131230936;
    }

    public static final class id {
        public static final int action_settings = 2131296281;
    }

    public static final class menu {
        public static final int menu_main = 2131558400;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623995;
        public static final int ic_launcher_round = 2131623996;
    }

    public static final class string {
        public static final int action_settings = 2131755085;
        public static final int app_name = 2131755098;
    }

    public static final class style {
        public static final int AppTheme = 2131820553;
        public static final int AppTheme_AppBarOverlay = 2131820554;
        public static final int AppTheme_NoActionBar = 2131820555;
        public static final int AppTheme_PopupOverlay = 2131820556;
    }
}
