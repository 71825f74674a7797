package kr.co.braretro.technology.clock;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class xml {
        public static final int clock=0x7f040000;
        public static final int clock_settings=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int clock_settings=0x7f060001;
        public static final int clockwallpaper_settings=0x7f060002;
        public static final int description=0x7f060003;
        public static final int enable_gps=0x7f060004;
        public static final int enable_gps_dialog=0x7f060005;
        public static final int latlng=0x7f060006;
        public static final int not_support_gps=0x7f060007;
        public static final int not_support_network=0x7f060008;
        public static final int unknown=0x7f060009;
        public static final int use_both_providers=0x7f06000a;
        public static final int use_fine_provider=0x7f06000b;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class drawable {
        public static final int alpha_mask=0x7f020000;
        public static final int condition00=0x7f020001;
        public static final int condition01=0x7f020002;
        public static final int condition02=0x7f020003;
        public static final int condition03=0x7f020004;
        public static final int condition04=0x7f020005;
        public static final int condition05=0x7f020006;
        public static final int condition06=0x7f020007;
        public static final int condition07=0x7f020008;
        public static final int condition08=0x7f020009;
        public static final int condition09=0x7f02000a;
        public static final int condition10=0x7f02000b;
        public static final int condition11=0x7f02000c;
        public static final int condition12=0x7f02000d;
        public static final int condition13=0x7f02000e;
        public static final int condition14=0x7f02000f;
        public static final int condition15=0x7f020010;
        public static final int condition16=0x7f020011;
        public static final int condition17=0x7f020012;
        public static final int condition18=0x7f020013;
        public static final int condition19=0x7f020014;
        public static final int condition20=0x7f020015;
        public static final int condition21=0x7f020016;
        public static final int condition22=0x7f020017;
        public static final int condition23=0x7f020018;
        public static final int condition24=0x7f020019;
        public static final int condition25=0x7f02001a;
        public static final int condition26=0x7f02001b;
        public static final int condition27=0x7f02001c;
        public static final int condition28=0x7f02001d;
        public static final int condition29=0x7f02001e;
        public static final int condition30=0x7f02001f;
        public static final int condition31=0x7f020020;
        public static final int condition32=0x7f020021;
        public static final int condition3200=0x7f020022;
        public static final int condition33=0x7f020023;
        public static final int condition34=0x7f020024;
        public static final int condition35=0x7f020025;
        public static final int condition36=0x7f020026;
        public static final int condition37=0x7f020027;
        public static final int condition38=0x7f020028;
        public static final int condition39=0x7f020029;
        public static final int condition40=0x7f02002a;
        public static final int condition41=0x7f02002b;
        public static final int condition42=0x7f02002c;
        public static final int condition43=0x7f02002d;
        public static final int condition44=0x7f02002e;
        public static final int condition45=0x7f02002f;
        public static final int condition46=0x7f020030;
        public static final int condition47=0x7f020031;
        public static final int ic_condition00=0x7f020032;
        public static final int ic_condition01=0x7f020033;
        public static final int ic_condition02=0x7f020034;
        public static final int ic_condition03=0x7f020035;
        public static final int ic_condition04=0x7f020036;
        public static final int ic_condition05=0x7f020037;
        public static final int ic_condition06=0x7f020038;
        public static final int ic_condition07=0x7f020039;
        public static final int ic_condition08=0x7f02003a;
        public static final int ic_condition09=0x7f02003b;
        public static final int ic_condition10=0x7f02003c;
        public static final int ic_condition11=0x7f02003d;
        public static final int ic_condition12=0x7f02003e;
        public static final int ic_condition13=0x7f02003f;
        public static final int ic_condition14=0x7f020040;
        public static final int ic_condition15=0x7f020041;
        public static final int ic_condition16=0x7f020042;
        public static final int ic_condition17=0x7f020043;
        public static final int ic_condition18=0x7f020044;
        public static final int ic_condition19=0x7f020045;
        public static final int ic_condition20=0x7f020046;
        public static final int ic_condition21=0x7f020047;
        public static final int ic_condition22=0x7f020048;
        public static final int ic_condition23=0x7f020049;
        public static final int ic_condition24=0x7f02004a;
        public static final int ic_condition25=0x7f02004b;
        public static final int ic_condition26=0x7f02004c;
        public static final int ic_condition27=0x7f02004d;
        public static final int ic_condition28=0x7f02004e;
        public static final int ic_condition29=0x7f02004f;
        public static final int ic_condition30=0x7f020050;
        public static final int ic_condition31=0x7f020051;
        public static final int ic_condition32=0x7f020052;
        public static final int ic_condition3200=0x7f020053;
        public static final int ic_condition33=0x7f020054;
        public static final int ic_condition34=0x7f020055;
        public static final int ic_condition35=0x7f020056;
        public static final int ic_condition36=0x7f020057;
        public static final int ic_condition37=0x7f020058;
        public static final int ic_condition38=0x7f020059;
        public static final int ic_condition39=0x7f02005a;
        public static final int ic_condition40=0x7f02005b;
        public static final int ic_condition41=0x7f02005c;
        public static final int ic_condition42=0x7f02005d;
        public static final int ic_condition43=0x7f02005e;
        public static final int ic_condition44=0x7f02005f;
        public static final int ic_condition45=0x7f020060;
        public static final int ic_condition46=0x7f020061;
        public static final int ic_condition47=0x7f020062;
        public static final int ic_launcher=0x7f020063;
        public static final int menu_call=0x7f020064;
        public static final int menu_message=0x7f020065;
        public static final int thumb=0x7f020066;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int entries_align=0x7f050000;
        public static final int entries_dateformat=0x7f050001;
        public static final int entries_display=0x7f050002;
        public static final int entries_fontsize=0x7f050003;
        public static final int entries_temperature=0x7f050004;
        public static final int entries_timeformat=0x7f050005;
        public static final int entryValues_align=0x7f050006;
        public static final int entryValues_dateformat=0x7f050007;
        public static final int entryValues_display=0x7f050008;
        public static final int entryValues_fontsize=0x7f050009;
        public static final int entryValues_temperature=0x7f05000a;
        public static final int entryValues_timeformat=0x7f05000b;
    }
}
