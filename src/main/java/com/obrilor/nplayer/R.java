package com.obrilor.nplayer;

public final class R {

	public static final class drawable {
		public static final int ic_launcher=2130837809;
		public static final int transparent=2130838272;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin=2131361812;
		public static final int activity_vertical_margin=2131361813;
		public static final int player_height=2131362153;
	}

	public static final class color {
		public static final int answer_text_color=2131296278;
		public static final int black=2131296287;
		public static final int gray_text=2131296324;
		public static final int line_color=2131296329;
		public static final int scrollbar_thumb_vertical_color=2131296397;
		public static final int textcolor_item_black=2131296423;
		public static final int title_nomal=2131296430;
		public static final int title_select=2131296431;
		public static final int transparent=2131296434;
		public static final int white=2131296443;
	}

	public static final class string {
		public static final int action_settings=2131558422;
		public static final int app_name=2131558452;
		public static final int hello_world=2131558616;
		public static final int menu_settings=2131558667;
		public static final int title_activity_main=2131558947;
	}

	public static final class style {
		public static final int AppTheme=2131623937;
	}
}
