package com.zhy.library.view;

public final class R {
	public static final class attr {
		/**
		 * bar 高度
		 */
		public static final int progress_reached_bar_height = 0x7f010058;
		/**
		 * bar 颜色
		 */
		public static final int progress_reached_color = 0x7f010057;
		/**
		 * 文字颜色
		 */
		public static final int progress_text_color = 0x7f01005b;
		/**
		 * 文字所占 size % 留给bar 和 text之间的距离
		 */
		public static final int progress_text_offset = 0x7f01005c;
		/**
		 * 文字大小
		 */
		public static final int progress_text_size = 0x7f01005a;
		/**
		 * 文字是否可见
		 */
		public static final int progress_text_visibility = 0x7f01005d;
		/**
		 * 未染色bar高度
		 */
		public static final int progress_unreached_bar_height = 0x7f010059;
		/**
		 * 未染色bar 颜色
		 */
		public static final int progress_unreached_color = 0x7f010056;
		/**
		 * 半径
		 */
		public static final int radius = 0x7f010082;
	}
	
	public static final class drawable {
	
		public static final int kic = 0x7f02010e;
		
		public static final int style_01 = 0x7f020169;
		
		public static final int style_02 = 0x7f02016a;
		
		public static final int style_03 = 0x7f02016b;
		
		public static final int style_04 = 0x7f02016c;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070015;
		
		public static final int activity_vertical_margin = 0x7f070049;
	
	}
	
	public static final class menu {
		public static final int main = 0x7f0e0000;
	}

	public static final class string {
		public static final int action_settings = 0x7f060012;
		public static final int app_name = 0x7f060013;
		public static final int hello_world = 0x7f060016;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080004;
		public static final int AppTheme = 0x7f080081;
	}
	
	public static final class id {
		public static final int action_settings = 0x7f0d038e;
		public static final int invisible = 0x7f0d0032;
		public static final int visible = 0x7f0d0033;
	
	}
	
	public static final class styleable {
		/**
           Attributes that can be used with a HorizontalProgressBarWithNumber.
 Includes the following declarations:
         
          attr progress_unreached_color
          attr progress_reached_color
          attr progress_reached_bar_height
          attr progress_unreached_bar_height
          attr progress_text_size
          attr progress_text_color
          attr progress_text_offset
          attr progress_text_visibility
      
        
*/
public static final int[] HorizontalProgressBarWithNumber = {
	0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059,
	0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d
};
		
public static final int HorizontalProgressBarWithNumber_progress_reached_bar_height = 2;
		
		
		public static final int HorizontalProgressBarWithNumber_progress_reached_color = 1;
		
		public static final int HorizontalProgressBarWithNumber_progress_text_color = 5;
		
		public static final int HorizontalProgressBarWithNumber_progress_text_offset = 6;
		
		public static final int HorizontalProgressBarWithNumber_progress_text_size = 4;
		
		public static final int HorizontalProgressBarWithNumber_progress_text_visibility = 7;
		
		public static final int HorizontalProgressBarWithNumber_progress_unreached_bar_height = 3;
		
		public static final int HorizontalProgressBarWithNumber_progress_unreached_color = 0;
		
		/**
           Attributes that can be used with a RoundProgressBarWidthNumber.
 Includes the following declarations:
         
          attr radius
      
        
*/
public static final int[] RoundProgressBarWidthNumber = {
	0x7f010082
};
		
		
		
		public static final int RoundProgressBarWidthNumber_radius = 0x0000;
		
	}
	
	
}
