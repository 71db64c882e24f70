/*
 * Lets the user pick gallery images up to a limit. initView reads the limit and the already-picked
 * list from the intent and loads every external image from MediaStore, newest first, into all. The
 * grid's checkboxes mirror picked, and taps toggle membership in it. The right button returns
 * picked under "data" with RESULT_OK.
 */
package com.belrovo.kflifeclient.life.neighborhood;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 从相册多选图片:EXTRA_MAX 为最多张数,EXTRA_PICKED 为已选的图片;完成时以 "data" 返回全部已选图片
 */
public class PhotoPickActivity extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	Button back;
	@ViewInject(R.id.right)
	Button right;
	@ViewInject(R.id.photo_grid)
	GridView photo_grid;

	/**
	 * Defaults to 9 when EXTRA_MAX is absent.
	 */
	private int max;
	/**
	 * Matched against the items in all through contains and remove, so preselected entries show as
	 * checked only if they compare equal to the gallery items.
	 */
	private ArrayList<ImageInfo> picked;
	/**
	 * Holds rows in query order; a grid position is an index into this list.
	 */
	private ArrayList<ImageInfo> all = new ArrayList<ImageInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pick);
		ViewUtils.inject(this);
		initView();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		title.setText("选择图片");
		max = getIntent().getIntExtra("EXTRA_MAX", 9);
		picked = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("EXTRA_PICKED");
		if (picked == null) {
			picked = new ArrayList<ImageInfo>();
		}
		// The column order here fixes the cursor indexes below: 0 is the id, 1 the file path, 2
		// the width and 3 the height.
		String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty, but the count and buttons still work.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageInfo info = new ImageInfo(cursor.getString(1));
				info.photoId = cursor.getLong(0);
				info.width = cursor.getInt(2);
				info.height = cursor.getInt(3);
				all.add(info);
			}
			cursor.close();
		}
		photo_grid.setAdapter(adapter);
		photo_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageInfo info = all.get(position);
				// Removal is always allowed, even at the limit; adding is refused once picked
				// holds max entries, so with max 9 and 9 picked a tap shows a toast and changes
				// nothing.
				if (picked.contains(info)) {
					picked.remove(info);
				} else if (picked.size() >= max) {
					utils.t("最多能选择" + max + "张图片");
				} else {
					picked.add(info);
				}
				// Redraws so the checkboxes reflect the change, then updates the count on the
				// right button.
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		showCount();
	}

	private void showCount() {
		right.setText("完成(" + picked.size() + "/" + max + ")");
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		// Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
		case R.id.back:
			finish();
			break;
		case R.id.right:
			Intent data = new Intent();
			data.putExtra("data", picked);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity, before initView hands it to the grid; checkbox state is
	 * recomputed from picked on each bind because rows are recycled.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = BInflater.inflate(R.layout.photo_pick_item, parent, false);
			}
			ImageView photo_image = (ImageView) convertView.findViewById(R.id.photo_image);
			CheckBox photo_check = (CheckBox) convertView.findViewById(R.id.photo_check);
			bBitmapUtils.display(photo_image, all.get(position).path);
			photo_check.setChecked(picked.contains(all.get(position)));
			return convertView;
		}
	};
}
