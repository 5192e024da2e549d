package com.evtarix.azync;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427328;
        public static final int activity_vertical_margin = 2131427329;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837670;

        public drawable() {
        }
    }

    public static final class id {
        public static final int action_settings = 2131362237;

        public id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2130903049;

        public layout() {
        }
    }

    public static final class menu {
        public static final int main = 2131623937;

        public menu() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131165186;
        public static final int app_name = 2131165193;
        public static final int hello_world = 2131165492;
        public static final int new_and_old_password_error = 2131165520;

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
