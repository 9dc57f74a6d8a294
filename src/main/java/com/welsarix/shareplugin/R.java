package com.welsarix.shareplugin;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int share_plugin_paths = 2131886087;

        private xml() {
        }
    }
}
