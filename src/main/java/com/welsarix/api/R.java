package com.welsarix.api;

public final class R {

	private R() {
	}

	/**
	 * 自动生成的资源类
	 */
	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher_background = 0x7f0700af;
	}
}
