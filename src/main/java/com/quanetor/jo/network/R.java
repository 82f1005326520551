package com.quanetor.jo.network;

public final class R {
	public static final class color {
		public static final int barDarkColor=0x7f060023;
		public static final int barLightColor=0x7f060025;
		public static final int barMeduimColor=0x7f060024;
		public static final int black=0x7f06000c;
		public static final int blue=0x7f060012;
		public static final int dark=0x7f060018;
		public static final int darkorrange=0x7f06001b;
		public static final int gray1=0x7f060015;
		public static final int journal_entry_listitem_text_color=0x7f060010;
		public static final int lightgray=0x7f060016;
		public static final int lightgray02=0x7f060017;
		public static final int lightgreen=0x7f060019;
		public static final int listViewBg=0x7f06001f;
		public static final int navy=0x7f060013;
		public static final int note_text_disabled=0x7f060011;
		public static final int orrange=0x7f06001a;
		public static final int reaction_color_selected=0x7f06000e;
		public static final int sendDarkColor=0x7f060022;
		public static final int sendLightColor=0x7f060020;
		public static final int sendMeduimColor=0x7f060021;
		public static final int sky=0x7f060014;
		public static final int static_text_color=0x7f06000f;
		public static final int symptom_color_selected=0x7f06000d;
		public static final int textColor=0x7f06001c;
		public static final int textFieldColor=0x7f06001d;
		public static final int textShadow=0x7f06001e;
		public static final int transparent=0x7f060026;
		public static final int white=0x7f06000b;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f05001d;
		public static final int activity_vertical_margin=0x7f05001e;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f02006f;
	}
	public static final class id {
		public static final int action_settings=0x7f0c00a0;
	}
	public static final class menu {
		public static final int main=0x7f0b0000;
	}
	public static final class string {
		public static final int action_settings=0x7f07001f;
		public static final int app_name=0x7f07001d;
		public static final int hello_world=0x7f07001e;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f080005;	
		public static final int AppTheme=0x7f080006;
		public static final int CustomAlertDialogStyle=0x7f080008;	
		public static final int ProgressTheme=0x7f080007;
	}
}
