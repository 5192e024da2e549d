package com.evtarix.azoisenselib;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837670;

        public drawable() {
        }
    }

    public static final class id {
        public static final int at = 2131362083;
        public static final int device_address = 2131362080;
        public static final int device_name = 2131362079;
        public static final int doing = 2131362084;
        public static final int done = 2131362092;
        public static final int menu_auto = 2131362232;
        public static final int menu_disconnect = 2131362230;
        public static final int menu_refresh = 2131362231;
        public static final int menu_scan = 2131362233;
        public static final int menu_stop = 2131362234;
        public static final int menu_tBle = 2131362235;
        public static final int menu_tserv = 2131362236;
        public static final int mylinearlayout = 2131362048;
        public static final int profile_list_spinner = 2131362082;
        public static final int seekbar_oxygenation = 2131362089;
        public static final int seekbar_pulse_heart_rate = 2131362087;
        public static final int seekbar_temperature = 2131362091;
        public static final int textview_Temperature = 2131362090;
        public static final int textview_oxygenation = 2131362088;
        public static final int textview_pulse_heart_rate = 2131362086;
        public static final int tv_sensorname = 2131362078;
        public static final int with = 2131362085;

        public id() {
        }
    }

    public static final class layout {
        public static final int actionbar_indeterminate_progress = 2130903046;
        public static final int activity_main = 2130903049;
        public static final int detailsactivity = 2130903102;
        public static final int list_view_item = 2130903122;
        public static final int listitem_device = 2130903123;
        public static final int profile_happiness_health = 2130903125;

        public layout() {
        }
    }

    public static final class menu {
        public static final int disconnect = 2131623936;
        public static final int main = 2131623937;

        public menu() {
        }
    }

    public static final class string {
        public static final int already_connected_device = 2131165190;
        public static final int app_name = 2131165193;
        public static final int ble_not_supported = 2131165202;
        public static final int log_type = 2131165505;
        public static final int max_notification_received_registration_failed = 2131165513;
        public static final int sensor_on_off_not_supported = 2131165582;
        public static final int sensor_service_not_found = 2131165583;

        public string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558400;
        public static final int AppTheme = 2131558401;

        public style() {
        }
    }
}
