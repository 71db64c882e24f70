// A small working replacement for the animated list: a plain ListView (items appear without effects).
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {
	public JazzyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
