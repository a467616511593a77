package com.easemob.redpacketui;

/** Stand-in for the red-packet UI kit's resource class: its resources are merged into the app's, with the app's ids. */
public final class R {

	public static final class id {
		public static final int list = com.belvirix.Agriculture.R.id.list;
		public static final int name = com.belvirix.Agriculture.R.id.name;
		public static final int time = com.belvirix.Agriculture.R.id.time;
	}
}
