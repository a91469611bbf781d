package com.dorvonor.issac_globaldht_ndk.context;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f02019d;
    }
    public static final class id {
        public static final int buttonConfupdate = 0x7f0c003d;
        public static final int buttonFeedback = 0x7f0c003b;
        public static final int buttonLoginDynaPwd = 0x7f0c0029;
        public static final int buttonMsgQuery = 0x7f0c003a;
        public static final int buttonSubphoneAlias = 0x7f0c0034;
        public static final int buttonSubphoneCallReminder = 0x7f0c0038;
        public static final int buttonSubphoneCancle = 0x7f0c0032;
        public static final int buttonSubphoneConfir = 0x7f0c0031;
        public static final int buttonSubphoneDynacode = 0x7f0c0030;
        public static final int buttonSubphoneInfoGet = 0x7f0c0033;
        public static final int buttonSubphoneMsgOnOff = 0x7f0c0037;
        public static final int buttonSubphonePool = 0x7f0c002e;
        public static final int buttonSubphoneSwitch = 0x7f0c0035;
        public static final int buttonSubphoneTiming = 0x7f0c0039;
        public static final int buttonSubphoneVirApply = 0x7f0c002f;
        public static final int buttonSubphoneVirOnOff = 0x7f0c0036;
        public static final int buttonUserAutoRegister = 0x7f0c002b;
        public static final int buttonUserInfo = 0x7f0c002d;
        public static final int buttonUserLogin = 0x7f0c002c;
        public static final int buttonUserRegister = 0x7f0c002a;
        public static final int buttonVersion = 0x7f0c003c;
        public static final int menu_settings = 0x7f0c046f;
        public static final int scrollView1 = 0x7f0c0028;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030006;
    }
    public static final class menu {
        public static final int activity_main = 0x7f0d0000;
    }
    public static final class string {
        public static final int app_name = 0x7f090075;
        public static final int hello_world = 0x7f090076;
        public static final int menu_settings = 0x7f090077;
    }
    public static final class style {

        public static final int AppBaseTheme = 0x7f070013;

        public static final int AppTheme = 0x7f070014;
    }
}
