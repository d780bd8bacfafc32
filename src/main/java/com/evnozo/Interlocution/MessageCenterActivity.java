/*
 * Shows one screen that merges server messages with up to three built-in entries (consult, forum,
 * chat), one row per message type, newest-first paging driven by pull-to-refresh and scrolling.
 * fetchMessages requests items newer than newestTime and adds the built-in entries; onScroll
 * requests items older than oldestTime. Both feed mergeMessages, which replaces entries by type in
 * messageMap, rebuilds and sorts the messages list that MessageAdapter renders, and updates the
 * two time bounds. Tapping a row clears its unread count and opens a chat screen or a link; a
 * successful return from a link refetches.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.MessageListResponse;
import com.evnozo.Interlocution.entity.MessageItem;
import com.evnozo.Interlocution.entity.MessageTag;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.ThemeUtils;
import com.evnozo.Interlocution.utils.TimeUtils;
import com.evnozo.Interlocution.view.PullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * \u6d88\u606f\u56de\u590d\u548c\u6d88\u606f\u4e2d\u5fc3
 *
 */
public class MessageCenterActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * List with a pull-to-refresh header; its item click positions are one higher than adapter
	 * indexes, hence the position - 1 in onItemClick.
	 */
	private PullRefreshListView listView;
	private MessageAdapter adapter;
	/**
	 * Time bounds taken from the first and last sorted item after each merge; newestTime starts
	 * refreshes and oldestTime bounds the next older page.
	 */
	private long newestTime, oldestTime;
	/**
	 * Keyed by the message type as a string, so a newer item of the same type replaces the older
	 * one instead of adding a second row.
	 */
	private HashMap<String, MessageItem> messageMap;
	/**
	 * Rebuilt from messageMap on each merge; the adapter reads whatever list this field points to
	 * at draw time.
	 */
	private ArrayList<MessageItem> messages;
	private int entryType;
	private int selectedIndex = 0;
	private MessageItem consultMessage;
	private MessageItem forumMessage;
	private 	MessageItem chatMessage;
	/**
	 * Type codes for the three built-in rows; they fall below 10000, which sends them to the arrow
	 * layout in getView when they have no tags.
	 */
	private final int  consultType=1009;
	private final int  forumType=1010;
	private final int chatType=1011;
	String pageName = "MessageCenterActivity";
	private boolean hasMore = true; 	//\u662f\u5426\u80fd\u52a0\u8f7d\u66f4\u591a
	private boolean loading = false;    //\u6b63\u5728\u52a0\u8f7d
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_layout);
		listView = findViewById(R.id.listView);
		//entry: \u5165\u53e3\u7c7b\u578b\uff0c\u51b3\u5b9a\u6807\u9898\u548c\u8bf7\u6c42\u53c2\u6570
		entryType = getIntent().getIntExtra("entry", 0);
		
		if(StringUtils.isNotEmpty(getIntent().getStringExtra("from"))){
			//RemoteNotification\u6253\u70b9\u7edf\u8ba1
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "systemMessage");
			MobclickAgent.onEvent(getApplicationContext(), "RemoteNotification", map);
		}
		updateTitle();
		messageMap = new HashMap<String, MessageItem>();
		messages = new ArrayList<MessageItem>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: tapping the first message row gives position 1 and adapter index 0.
				selectedIndex = position - 1;
				MessageItem item = (MessageItem) adapter.getItem(selectedIndex);
				item.setUnreadCount(0);
				adapter.notifyDataSetChanged();
				
				if(item.getType()== chatType){
					//\u6e05\u9664\u804a\u5929\u63d0\u9192
					MyApplication.getInstance().clearNotice(11);
					startActivity(new Intent(MessageCenterActivity.this, ChatMessageActivity.class));
				}
				else if(item.getType()== forumType){
					//\u793e\u533a\u901a\u77e5\u6570\u91cf\u6e05\u96f6
					PrefUtils.setForumNoticeCount(MessageCenterActivity.this, 0);
					openMessage(item);
				}
				else{
					openMessage(item);
				}
			}
		});
		
		listView.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// An end of 0 together with a start of newestTime asks for items after the newest
				// one already shown.
				fetchMessages(newestTime, 0);
			}
		});
		
		listView.setScrollListener(this);
		if(isNetworkAvailable()){
			listView.startRefresh();
		} else {
			showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
		}
		// Clears two notice ids on entry.
		MyApplication.getInstance().clearNotice(1);
		MyApplication.getInstance().clearNotice(10);	
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		loadUnread();
	}

	private void loadUnread(){
		ApiClient.fetchUnread(null);
	}

	public void fetchMessages(long start, long end) {
		// Page size 15 matches the full-page test in onScroll; entryType is the same value that
		// chose the title.
		ApiClient.getMessages(start, end, 15, entryType, new ApiCallback<MessageListResponse>() {

			@Override
			public void onError(ApiException e) {
				listView.onRefreshComplete();
				showToast(e.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, MessageListResponse messageListResponse) {
				listView.onRefreshComplete();
				ArrayList<MessageItem> list = messageListResponse.getMessages();
				// A null list is replaced so the built-in rows still get added and merged.
				if (list == null)
					list = new ArrayList<MessageItem>();
				addConsultItem(list);
				addForumItem(list);
				addChatItem(list);
				// The list always holds the chat row at this point, so messageMap is never empty
				// after the first success and the index lookups in mergeMessages have an element.
				mergeMessages(list);
			}

			@Override
			public void onStart() {

			}
		});
	}
	
	private void addConsultItem(ArrayList<MessageItem> list ){
		if(consultMessage == null){
			//\u54a8\u8be2\u8bf4\u660e
			consultMessage = new MessageItem();
			consultMessage.setType(consultType);
			consultMessage.setTitle("\u54a8\u8be2\u6d88\u606f");
			consultMessage.setContent("\u5546\u5e97\u54a8\u8be2\u56de\u590d");
			consultMessage.setLink("interlocution://consultgoodsmsg");
			consultMessage.setIcon("http://static.app.example/uploads/icon/msgbox/consult.png");
		}
		// The consult row is only added while the stored flag is set; the object itself is built
		// once and reused.
		if(!PrefUtils.hasConsultMessage(getApplicationContext()))
			return;
		if(!list.contains(consultMessage))
			list.add(consultMessage);
	}

	private void addForumItem(ArrayList<MessageItem> list ){
		if(forumMessage == null){
			forumMessage = new MessageItem();
			forumMessage.setType(forumType);
			forumMessage.setContent("\u60a8\u6709\u65b0\u7684\u793e\u533a\u6d88\u606f");
			forumMessage.setLink("interlocution://systemmsg?intent={\"type\":\"1\"}");
			// Stored forum info is JSON with name and icon; if parsing fails the title and icon
			// stay unset, and without stored info a fixed title is used.
			String forumInfo = PrefUtils.getString(PrefUtils.getForumInfoKey());
			if (!TextUtils.isEmpty(forumInfo)) {
				try {
					JSONObject json = new JSONObject(forumInfo);
					forumMessage.setTitle(json.optString("name"));
					forumMessage.setIcon(json.optString("icon"));
				} catch (Exception e) {
				}
			} else {
				forumMessage.setTitle("\u793e\u533a\u6d88\u606f");
			}
		}
		try {
			// The row is added only when the stored notice array parses and has at least one
			// entry; a parse failure skips it silently. Its unread count is re-read from
			// preferences on every fetch.
			JSONArray jsonArray = new JSONArray(PrefUtils.getForumNotices());
			if(jsonArray.length() > 0) {
				int noticeCount = PrefUtils.getForumNoticeCount(this);
				forumMessage.setUnreadCount(noticeCount);
                list.add(forumMessage);
			}
		} catch (Exception e) {
		}


	}
	private void addChatItem(ArrayList<MessageItem> list ){
		if(chatMessage == null){

			chatMessage = new MessageItem();
			chatMessage.setType(chatType);
			chatMessage.setTitle("\u804a\u5929\u4fe1\u606f");
			// The unread count is read only when the row is first created; later fetches reuse the
			// same object.
			chatMessage.setUnreadCount( MyApplication.getInstance().getNoticeCount(11));
		}
		//\u804a\u5929\u5165\u53e3\u59cb\u7ec8\u52a0\u5165\u5217\u8868
		list.add(chatMessage);
	}
	
	private void mergeMessages(ArrayList<MessageItem> list) {
		for (MessageItem m : list) {
			messageMap.put(String.valueOf(m.getType()), m);
		}
		
		messages = new ArrayList<MessageItem>(messageMap.values());
		// Ordering comes from MessageItem's own compareTo; the first element's time becomes
		// newestTime and the last element's time becomes oldestTime.
		Collections.sort(messages);
		newestTime = messages.get(0).getTime();
		oldestTime = messages.get(messages.size() - 1).getTime();

		adapter.notifyDataSetChanged();
	}
	
	
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder holder;
			// Rows are recycled: the holder is built once per inflated view and kept in its tag.
			if (convertView == null) {
				holder = new MessageViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.msgbox_row, null);
				holder.title = convertView
						.findViewById(R.id.title);
				holder.content = convertView
						.findViewById(R.id.content);
				holder.time = convertView
						.findViewById(R.id.time);
				holder.tagLayout = convertView
						.findViewById(R.id.layout2);
				
				holder.avatar = convertView
						.findViewById(com.netease.nim.uikit.R.id.avatar);
		
				holder.newBadge = convertView.findViewById(R.id.info_new);
				holder.arrow = convertView.findViewById(R.id.info_arrow);
				convertView.setTag(holder);

			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}

			MessageItem message = messages.get(position);

			holder.title.setText(message.getTitle());
			holder.content.setText(message.getContent());
			holder.content.setVisibility(TextUtils.isEmpty(message.getContent()) ? View.GONE : View.VISIBLE);
			// Example: a forum row (type 1010) with null tags shows the arrow and hides tags and
			// time; a row with tags or a type above 10000 shows tags and a formatted time instead.
			if(message.getTags() == null && message.getType() <= 10000) {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.tagLayout.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
			}else{
				holder.arrow.setVisibility(View.GONE);
				holder.tagLayout.setVisibility(View.VISIBLE);
				renderTags(holder.tagLayout, message.getTags());
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(TimeUtils.formatTime(message.getTime()));
			}

			int count = message.getUnreadCount();
			// The consult row gets one extra count while the consult flag is set, so its badge
			// shows even when its unread count is 0.
			if(message.getType() == consultType) {
				if (PrefUtils.hasConsultMessage(MyApplication.getInstance())) {
					count += 1;
				}
			}
			if(count == 0){
				holder.newBadge.setVisibility(View.GONE);
			}else{
				holder.newBadge.setVisibility(View.VISIBLE);
			}
			if(message.getType() == chatType){
				holder.avatar.setImageResource(R.drawable.icon_msg_chat);
			}
			else if(message.getType() == forumType){
				Glide.with(MessageCenterActivity.this).load(message.getIcon()).placeholder(R.drawable.icon_msg_forum).into(holder.avatar);
			}else {
				// A thumbnail query string is appended to server icons only; chat uses a bundled
				// drawable, and forum loads its raw icon.
				String url = message.getIcon() + "?imageView/1/w/140/h/140/q/85/format/jpg";
				Glide.with(MessageCenterActivity.this).load(url).placeholder(R.drawable.default_avator).into(holder.avatar);
			}
			return convertView;
		}
	}
	
	private void openMessage(MessageItem msg){
		msg.setUnreadCount(0);
		// 23446 is the request code that onActivityResult checks before it refetches; rows without
		// a link just have their count cleared.
		if(!TextUtils.isEmpty(msg.getLink()))
			DensityUtils.openLink(23446, this, msg.getLink());
	}

	@Override
	protected void onResume() {		
		super.onResume();
		// Redraws on return so that counts and the consult flag changed elsewhere show up in the
		// badges.
		adapter.notifyDataSetChanged();
		MobclickAgent.onPageStart(pageName);
	}

	private void renderTags(LinearLayout layout, ArrayList<MessageTag> tags) {
		// Cleared first because a recycled row still holds the tag views from its previous item.
		layout.removeAllViews();
		if(tags == null) return;
		for (MessageTag tag : tags) {
			TextView tv = new TextView(this);
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			pm.leftMargin = 5;
			tv.setPadding(3, 0, 3, 0);
			tv.setText(tag.getName());
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			// Forces full alpha. Example: a color of 0x3366CC becomes the opaque 0xFF3366CC.
			tv.setBackgroundColor(tag.getColor() | 0xFF000000);
			layout.addView(tv, pm);
		}
	}
	
	static class MessageViewHolder {
		TextView title, content, time;
		LinearLayout tagLayout;
		ImageView arrow, avatar;
		TextView newBadge;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		// Fires when the row after the last visible one is the final row. Example: first 5,
		// visible 9, total 15 gives 5 + 9 + 1 = 15. The loading flag blocks repeat requests while
		// scroll events keep arriving.
		if (((firstVisibleItem + visibleItemCount + 1) == totalItemCount) && !loading && hasMore) {
			loading = true;
			// A start of 0 with an end of oldestTime asks for the page older than the oldest shown
			// item; built-in rows are not added on this path.
			ApiClient.getMessages(0, oldestTime, 15, entryType, new ApiCallback<MessageListResponse>() {

				@Override
				public void onError(ApiException e) {
					loading = false;
					showToast(e.getMessage());
				}

				@Override
				public void onSuccess(int statusCode, MessageListResponse messageListResponse) {
					loading = false;
					ArrayList<MessageItem> list = messageListResponse.getMessages();
					// An empty or null page stops further paging; otherwise paging continues only
					// while a full page of 15 came back.
					if(list == null || list.size() ==0){
						hasMore = false;
					}else {
						mergeMessages(list);
						hasMore = list.size() == 15;
					}
				}

				@Override
				public void onStart() {

				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from a link opened by openMessage triggers a refetch of newer
		// items.
		if (requestCode == 23446 &&
				resultCode == RESULT_OK) {
			fetchMessages(newestTime, 0);
		}
	}

	private void updateTitle(){
		// Entry 1 and entry 2 have their own titles; any other value, including the default 0,
		// gets the general title.
		if(entryType == 1){
			setTitle("\u804a\u5929\u5217\u8868");
		}else if(entryType == 2){
			setTitle("\u79c1\u4fe1");
		}else{
			setTitle("\u6211\u7684\u6d88\u606f");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
	
	public void goBack() {
		// When notifications are enabled the screen just closes; otherwise the main screen is
		// started in a new task before closing.
		if (MyApplication.getInstance().isNotifyEnabled()) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(MessageCenterActivity.this, MainFrameActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION); 
			startActivity(intent);
			finish();
		}
	}
	

	@Override
	public void onBackPressed() {
		goBack();
	}

	

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
