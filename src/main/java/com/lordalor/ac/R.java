package com.lordalor.ac;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int b=0x7f020000;
        public static final int b0=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int bg0=0x7f020003;
        public static final int bg1=0x7f020004;
        public static final int cl=0x7f020005;
        public static final int icon=0x7f020006;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello=0x7f050001;
        public static final int mon_settings=0x7f050002;
        public static final int mon_settings_summary=0x7f050004;
        public static final int mon_settings_title=0x7f050003;
    }
    public static final class array {
        public static final int bg0num=0x7f040002;
        public static final int bg1num=0x7f040003;
        public static final int bs0num=0x7f040006;
        public static final int bs1num=0x7f040007;
        public static final int cl0num=0x7f04000a;
        public static final int cl1num=0x7f04000b;
        public static final int mon_bsbg=0x7f040004;
        public static final int mon_bsnum=0x7f040005;
        public static final int mon_clbg=0x7f040008;
        public static final int mon_clnum=0x7f040009;
        public static final int mon_settingsbg=0x7f040000;
        public static final int mon_settingsnum=0x7f040001;
        public static final int mon_ttbg=0x7f04000c;
        public static final int mon_ttnum=0x7f04000d;
        public static final int tt0num=0x7f04000e;
        public static final int tt1num=0x7f04000f;
    }
    public static final class xml {
        public static final int livewallpaper=0x7f030000;
        public static final int mon_settings=0x7f030001;
    }
}
