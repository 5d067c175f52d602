// Stand-in for the cloud IM/VoIP SDK (not available from a registry): library version.
package com.hisun.phone.core.voice;

public final class Build {
	public static final class LIBVERSION {
		public static final String FULL_VERSION = "stub-1.0";
	}
}
