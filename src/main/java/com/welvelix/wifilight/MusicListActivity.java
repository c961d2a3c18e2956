/*
 * Shows a list of Music items passed in the "list" extra and lets the user pick one, starting from
 * the "selectPos" extra. A tap stores the position and redraws the list so only that row shows the
 * checked icon. OK returns the position as the "selectPos" result extra, while Back finishes
 * without setting a result.
 */
package com.welvelix.wifilight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelix.wifilight.domain.Music;
import com.welvelix.wifilight.util.LogUtil;

import java.util.List;

public class MusicListActivity extends Activity {

	private ImageView ivBack;
	private TextView tvTitle;
	private ListView listView;
	private Button btnOk;

	private MusicAdapter adapter;

	/**
	 * -1 means nothing is selected, and the adapter then shows no checked row.
	 */
	private int selectPos = -1;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == ivBack) {
				finish();
			} else if (v == btnOk) {
				LogUtil.showMsg("selectPos:" + selectPos);
				// With no selection, no result is set, so the caller gets the default canceled
				// result with no data.
				if (selectPos >= 0) {
					Intent intent=new Intent();
					intent.putExtra("selectPos", selectPos);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only stores the position; notifyDataSetChanged makes getView redraw each row's icon
			// against it.
			selectPos = position;
			adapter.notifyDataSetChanged();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_music_list);
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.list);
		btnOk = (Button) findViewById(R.id.btn_ok);

		ivBack.setImageResource(R.mipmap.back);
		tvTitle.setText(getString(R.string.music));
		List<Music> list = (List<Music>) getIntent().getSerializableExtra(
				"list");
		// An extra that is absent keeps the -1 "no selection" default.
		selectPos = getIntent().getIntExtra("selectPos", -1);
		adapter = new MusicAdapter(this, list);
		listView.setAdapter(adapter);
		ivBack.setOnClickListener(clickListener);
		btnOk.setOnClickListener(clickListener);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private class MusicAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		private List<Music> list;

		public MusicAdapter(Context context, List<Music> list) {
			super();
			this.mContext = context;
			this.inflater = LayoutInflater.from(mContext);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A missing "list" extra gives an empty list instead of failing here.
			return list == null ? 0 : list.size();
		}

		@Override
		public Music getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// ViewHolder is kept in the tag so findViewById runs once per view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_music_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Music music = getItem(position);
			// Numbering starts at 1, so position 0 shows "1.".
			holder.tvNumber.setText((position + 1) + ".");
			holder.tvName.setText(music.name);
			// Every row sets its icon both ways, because a recycled view still holds the icon of
			// the row it last showed.
			if (selectPos == position) {
				holder.ivSelect.setImageResource(R.mipmap.cb_device_check_checked);
			} else {
				holder.ivSelect.setImageResource(R.mipmap.cb_device_check_nor);
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView tvNumber;
			TextView tvName;
			ImageView ivSelect;

			ViewHolder(View convertView) {
				tvNumber = (TextView) convertView.findViewById(R.id.tv_num);
				tvName = (TextView) convertView.findViewById(R.id.tv_music_name);
				ivSelect = (ImageView) convertView.findViewById(R.id.iv_check);
			}
		}

	}

}
