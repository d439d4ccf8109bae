package io.ralvino.webcachedimageview;

public final class R {
	public static final class attr {
		public static int cache_mode = 0x7f010062;
		public static int memoryPercentToUse = 0x7f010063;
	}
	public static final class id {
		public static int disk = 0x7f0a0010;
		public static int memory = 0x7f0a0011;
		public static int no_cache = 0x7f0a0012;
	}
	public static final class styleable {
		public static final int[] WebCachedImageView = {
			0x7f010062, 0x7f010063
		};
		public static int WebCachedImageView_cache_mode = 0;
		public static int WebCachedImageView_memoryPercentToUse = 1;
	}
}
