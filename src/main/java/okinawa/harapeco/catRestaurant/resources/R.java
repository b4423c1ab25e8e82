package okinawa.harapeco.catRestaurant.resources;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f090001;
    }

    public static final class integer {
        private integer() {}
        public static final int google_play_services_version = 0x7f060001;
    }
}
