package com.paypal.example.paypalandroidsdkexample;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f040000;
        public static int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static int buyItBtn=0x7f070001;
        public static int futurePaymentBtn=0x7f070002;
        public static int futurePaymentPurchaseBtn=0x7f070003;
        public static int profileSharingBtn=0x7f070004;
        public static int wrapper=0x7f070000;
    }
    public static final class layout {
        public static int activity_main=0x7f030000;
    }
    public static final class string {
        public static int app_name=0x7f050000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f060000;
    }
}
