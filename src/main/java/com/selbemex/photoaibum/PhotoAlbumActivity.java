/*
 * Lists the device's images grouped into albums, opens a chosen album in PhotoActivity, and hands
 * the picked paths back to its own caller. initData reads isSingle, attaches the adapter and
 * starts a background task; queryAibums runs off the UI thread, and onPostExecute moves its result
 * into the shared aibums list that both the adapter and the item click handler read. A tap starts
 * PhotoActivity for a result, and a non-empty imagePathes result is forwarded unchanged before
 * this screen finishes.
 */
package com.selbemex.photoaibum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.photoaibum.entities.PhotoAibum;
import com.selbemex.photoaibum.entities.PhotoItem;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.view.base.AbsListViewBaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册列表：按目录列出媒体库中的图片，选中相册后在PhotoActivity里选图，
 * 选好的图片路径以imagePathes返回
 */
public class PhotoAlbumActivity extends AbsListViewBaseActivity {
	/**
	 * Request code for PhotoActivity; onActivityResult forwards only results that carry it.
	 */
	private final int REQUEST_CODE_PHOTO = 0;
	/**
	 * Read by the adapter and the click handler; it is changed only on the UI thread in
	 * onPostExecute.
	 */
	private ArrayList<PhotoAibum> aibums = new ArrayList<PhotoAibum>();
	private AibumAdapter mAdapter;
	private boolean isSingle;
	private AsyncTask<Void, Void, ArrayList<PhotoAibum>> loadTask;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_photoalbum_list);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_top_common_title)).setText("相册");
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.lv_photoalbum);
	}

	@Override
	protected void initData() {
		// Not used here except to pass it on to PhotoActivity.
		isSingle = getIntent().getBooleanExtra("isSingle", false);
		mAdapter = new AibumAdapter();
		((ListView) listView).setAdapter(mAdapter);
		loadTask = new AsyncTask<Void, Void, ArrayList<PhotoAibum>>() {
			@Override
			protected ArrayList<PhotoAibum> doInBackground(Void... params) {
				return queryAibums();
			}

			@Override
			protected void onPostExecute(ArrayList<PhotoAibum> result) {
				// Clear and then add, so the list holds exactly the query result.
				aibums.clear();
				aibums.addAll(result);
				mAdapter.notifyDataSetChanged();
				// The empty hint shows when no image had a path or when the query failed.
				findViewById(R.id.tv_photoalbum_empty).setVisibility(aibums.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
		loadTask.execute();
	}

	/**
	 * 从媒体库读取图片，按所在目录分组，新图在前
	 */
	private ArrayList<PhotoAibum> queryAibums() {
		// Insertion order is kept and the query sorts newest first, so albums come out ordered by
		// their newest image.
		LinkedHashMap<String, PhotoAibum> map = new LinkedHashMap<String, PhotoAibum>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				// Albums are keyed by display name alone, so folders that share a name merge into
				// one album; a null name goes under a fixed fallback name.
				String name = cursor.getString(1) == null ? "其他" : cursor.getString(1);
				PhotoAibum aibum = map.get(name);
				if (aibum == null) {
					aibum = new PhotoAibum(name);
					map.put(name, aibum);
				}
				// An album is created only when it gets an image, so every album has at least one
				// item, which the cover lookup in getView relies on.
				aibum.getBitList().add(new PhotoItem(path));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<PhotoAibum>(map.values());
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoAibum aibum = aibums.get(position);
				Intent intent = new Intent(context, PhotoActivity.class);
				// The whole album, with its item list, travels as a Serializable extra.
				intent.putExtra("aibum", aibum);
				intent.putExtra("aibumName", aibum.getName());
				intent.putExtra("isSingle", isSingle);
				startActivityForResult(intent, REQUEST_CODE_PHOTO);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_image_left) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选好图片后把PhotoActivity的结果原样返回，一张没选时留在相册列表
		if (requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null
				&& data.getStringArrayListExtra("imagePathes") != null
				&& !data.getStringArrayListExtra("imagePathes").isEmpty()) {
			// Passing the same intent keeps imagePathes intact for this screen's caller.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no views are
			// touched after the activity is gone.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	private class AibumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return aibums.size();
		}

		@Override
		public Object getItem(int position) {
			return aibums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflate only when there is no recycled row to reuse.
				convertView = View.inflate(context, R.layout.crafter_photoalbum_item, null);
			}
			PhotoAibum aibum = aibums.get(position);
			ImageView cover = (ImageView) convertView.findViewById(R.id.iv_photoalbum_cover);
			// The cover is item 0, the newest image in the album.
			ImageLoaderUtil.displayImage(context, "file://" + aibum.getBitList().get(0).getPath(), cover,
					ImageLoaderUtil.getPhotoAlbumOption(), 0);
			((TextView) convertView.findViewById(R.id.tv_photoalbum_name)).setText(aibum.getName());
			((TextView) convertView.findViewById(R.id.tv_photoalbum_count)).setText(aibum.getBitList().size() + "张");
			return convertView;
		}
	}
}
