/*
 * Fetches the festival list once on create, showing the loading indicator until the request ends,
 * and displays it through FestivalAdapter. Rows are recycled with a view holder stored as the view
 * tag. Each row shows an icon, name, date text and count, and tapping a row starts an activity for
 * that item's link.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.FestivalListResponse;
import com.evnozo.Interlocution.entity.FestivalItem;

import java.util.ArrayList;

public class FestivalActivity extends BaseFragmentActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.festival_layout);
		setTitle("节日节气");
		listView = findViewById(R.id.listView);
		loadFestivals();
	}

	private void loadFestivals() {
		ApiClient.getFestivalList(new ApiCallback<FestivalListResponse>() {

			@Override
			public void onSuccess(int statusCode, FestivalListResponse response) {
				dismissLoading();
				// A response that arrives after the screen has started finishing is dropped, so no
				// adapter is set on a closing activity.
				if (isFinishing()) {
					return;
				}
				if (response != null) {
					// A null or empty list leaves the ListView without an adapter, so the list
					// stays blank.
					if (response.getFestivals() == null || response.getFestivals().size() <= 0) {
						return;
					}
					listView.setAdapter(new FestivalAdapter(response.getFestivals()));
				}
			}

			@Override
			public void onError(ApiException exception) {
				dismissLoading();
			}

			@Override
			public void onStart() {
				showLoading();
			}
		});
	}

	class FestivalAdapter extends BaseAdapter {
		private ArrayList<FestivalItem> items = new ArrayList<FestivalItem>();

		FestivalAdapter(ArrayList<FestivalItem> items) {
			// The list is used as passed, replacing the initializer's empty list.
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FestivalViewHolder holder;
			View view;
			// New rows get a holder stored in the tag, and recycled rows read it back, which skips
			// the findViewById calls.
			if (convertView == null) {
				holder = new FestivalViewHolder();
				view = View.inflate(FestivalActivity.this, R.layout.news_birth_future, null);
				// The avatar id comes from the R class of the com.netease.nim.uikit package, not
				// from this app's R class.
				holder.icon = view.findViewById(com.netease.nim.uikit.R.id.avatar);
				holder.nameView = view.findViewById(R.id.desc);
				holder.dateView = view.findViewById(R.id.date);
				holder.countView = view.findViewById(R.id.count);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (FestivalViewHolder) convertView.getTag();
			}
			final FestivalItem item = items.get(position);
			Glide.with(FestivalActivity.this).load(item.getIcon()).placeholder(R.drawable.default_avator)
					.into(holder.icon);
			holder.nameView.setText(item.getName());
			holder.dateView.setText(item.getDateText());
			holder.countView.setText(String.valueOf(item.getCount()));
			// The listener is set on every call because a recycled row may now show a different
			// item.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception, such as a null link or no activity able to handle the Intent,
					// is caught and ignored, so the tap does nothing.
					try {
						Intent intent = new Intent();
						intent.setData(
								Uri.parse(item.getLink()));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			return view;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, because getView builds rows from items directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	class FestivalViewHolder {
		TextView nameView;
		TextView dateView;
		TextView countView;
		ImageView icon;
	}
}
