package com.evnozo.Interlocution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.entity.CardItem;
import com.evnozo.Interlocution.entity.ShareContent;
import com.evnozo.Interlocution.sns.SnsClientFactory;
import com.evnozo.Interlocution.sns.SnsException;
import com.evnozo.Interlocution.sns.SnsHandler;
import com.evnozo.Interlocution.sns.callback.SnsCallback;
import com.evnozo.Interlocution.sns.callback.SnsResult;
import com.evnozo.Interlocution.utils.ActionSheet;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.GroupJoinState;
import com.evnozo.Interlocution.utils.ShareDispatcher;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.ThemeUtils;
import com.evnozo.analytics.EventTracker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CardShareActivity extends BaseActivity {
	private SnsHandler snsHandler;
	private ShareDispatcher shareDispatcher;
	private String picPath;
	private String cardLink;
	private CardItem cardItem;
	private String shareText;
	private String onlineVoiceUrl;
	private ShareContent shareContent;
	private FinishReceiver finishReceiver;
	private final String finishAction = "com.card.finish";
	String pageName = "CardShareActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before the content view is inflated, or the layout ignores
		// it.
		setTheme(ThemeUtils.getThemeId(this.getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_share_layout);
		Intent intent = getIntent();
		shareDispatcher = new ShareDispatcher();
		picPath = intent.getStringExtra("pic");
		cardLink = intent.getStringExtra("card");
		cardItem  = (CardItem)intent.getSerializableExtra("item");
		shareText = intent.getStringExtra("text");
		onlineVoiceUrl = intent.getStringExtra("onlineVoice");

		// If the picture file is missing, onCreate stops here: no share content, click listeners
		// or finish receiver are set up, so the buttons do nothing.
		File f = new File(picPath);
		if(!f.exists()){
			showToast("未知错误，请重试");
			return;
		}
		String picUrl = intent.getStringExtra("picUrl");
		shareContent = new ShareContent();
		shareContent.setTitle(cardItem.getName());
		shareContent.setShareText("给你制作了一张贺卡，还录了声音，快来看看吧 " + cardLink);
		// cardLink is both the share link and the tail of the share text and description.
		shareContent.setUrl(cardLink);
		shareContent.setImageUrl(picUrl);
		shareContent.setDescription("给你制作了一张贺卡，还录了声音，快来看看吧 " + cardLink);
		shareContent.setImagePath(picPath);

		ImageView image = findViewById(R.id.pic);
		try{
			// Any exception while decoding is swallowed, which leaves the preview empty instead of
			// closing the screen.
			image.setImageBitmap(BitmapFactory.decodeFile(picPath));
		}catch(Exception e){

		}

		
		this.findViewById(R.id.card_share_friend).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				recordSharePlatform("weixin");
				EventTracker.trackEvent(getApplicationContext(), "birth_card_share", cardItem.getId() + "", "weixin");
				shareCard(false);
			}
		});
		
		
		this.findViewById(R.id.card_share_friends).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				recordSharePlatform("friends");
				EventTracker.trackEvent(getApplicationContext(), "birth_card_share", cardItem.getId() + "", "friends");
				shareCard(true);
			}
		});

		this.findViewById(R.id.card_share_sina).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if(!ApiClient.isNetworkAvailable(CardShareActivity.this.getApplicationContext())){
					Toast toast = Toast.makeText(getApplicationContext(), "没有网络，再好的东西也分享不出去啊。", Toast.LENGTH_SHORT);
					toast.show();
					VdsAgent.showToast(toast);
					return ;
				}
				shareDispatcher.shareToWeibo(shareContent, CardShareActivity.this);
			}
		});

		// 点击[QQ] 分享到QQ
		this.findViewById(R.id.card_share_qq).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				recordSharePlatform("qq");
				// The QQ platform is recorded before the network check, but the event is tracked
				// only once the network is available.
				if(!ApiClient.isNetworkAvailable(CardShareActivity.this.getApplicationContext())){
					Toast toast = Toast.makeText(getApplicationContext(), "没有网络，再好的东西也分享不出去啊。", Toast.LENGTH_SHORT);
					toast.show();
					VdsAgent.showToast(toast);
					return ;
				}
				EventTracker.trackEvent(getApplicationContext(), "birth_card_share", cardItem.getId() + "", "qq");
				shareDispatcher.shareToQQ(shareContent, CardShareActivity.this);
			}
		});

		// 点击[Msg] 直接调用系统发短信的窗口
		this.findViewById(R.id.card_share_msg).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				recordSharePlatform("sms");
				EventTracker.trackEvent(getApplicationContext(), "birth_card_share", cardItem.getId() + "", "sms");
				// "smsto:" with no number opens the SMS composer with the body filled in and the
				// recipient left to the user.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "我用塔罗牌情感问答给你制作了一张贺卡，还录了声音，快来看看吧。:" + cardLink);
				startActivity(it);
			}
		});
		this.findViewById(R.id.card_share_renren).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				recordSharePlatform("renren");
				if(!isNetworkAvailable()){
					showToast("请检查网络设置");
					return ;
				}
				EventTracker.trackEvent(getApplicationContext(), "birth_card_share", cardItem.getId() + "", "renren");
				// The handler is kept in a field so onActivityResult can forward the authorization
				// result to it.
				snsHandler = SnsClientFactory.create(CardShareActivity.this.getApplicationContext(), 2);
				// Only when not yet authorized is authorize run first; sendCard then runs from
				// onSuccess, and error or cancel only closes the progress.
				if(snsHandler.isAuthorized() == true){
					sendCard();
				}else{
					snsHandler.authorize(CardShareActivity.this, new SnsCallback<SnsResult>() {

						@Override
						public void onStart() {
							showLoading("正在加载...");
						}

						@Override
						public void onError(SnsException e) {
							dismissLoading();
							Toast toast = Toast.makeText(getApplicationContext(), "授权失败：" + e.getMessage(), Toast.LENGTH_SHORT);
							toast.show();
							VdsAgent.showToast(toast);
						}

						@Override
						public void onSuccess(SnsResult obj) {
							dismissLoading();
							sendCard();
						}

						@Override
						public void onCancel() {
							dismissLoading();
						}
					});
				}

			}
		});
		this.findViewById(R.id.card_down).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				saveCardToGallery();
			}
		});

		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter(finishAction));
	}


	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		// The share dispatcher gets intents delivered to this running instance, so replies from
		// share targets reach it.
		super.onNewIntent(intent);
		if (shareDispatcher != null) {
			shareDispatcher.handleIntent(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Wrapped because onCreate can return before the receiver is registered, and
			// unregistering then throws.
			unregisterReceiver(finishReceiver);
		}catch(Exception e){

		}

	}

	public void recordSharePlatform(String platform) {
	}

	public void saveCardToGallery(){
		Bitmap bitmap = BitmapFactory.decodeFile(picPath);
		// The title is the current time in milliseconds. The returned content URI string is shown;
		// null means the save failed.
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, System.currentTimeMillis() + "", "塔罗牌情感问答生成的贺卡");
		showToast(path == null ? "贺卡保存失败" : "贺卡成功保存到了" + path);

		// Below KitKat a media-mounted broadcast triggers a rescan. From KitKat on, apps may not
		// send it, so the DCIM folder is scanned instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  
			final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);  
			intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory() + path));  
			this.sendBroadcast(intent);  
		} else {  
			final File sdCalendarPicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);  
			MediaScannerConnection.scanFile(CardShareActivity.this, new String[] { sdCalendarPicDir.getPath() }, null, null);  
		}  
	}


	/**
	 * Closes this screen when a "com.card.finish" broadcast arrives; it lives from onCreate to
	 * onDestroy.
	 */
	class FinishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			VdsAgent.onBroadcastReceiver(this, context, intent);
			if(intent != null && intent.getAction().equals(finishAction)){
				finish();
			}
		}

	}

	/**
	 * Uses snsHandler, which is only assigned by the renren button, so call it after that handler
	 * exists.
	 */
	public void sendCard(){
		snsHandler.sharePhoto(shareText, picPath, new SnsCallback<SnsResult>() {

			@Override
			public void onStart() {
				showLoading("正在发送贺卡");
			}

			@Override
			public void onError(SnsException e) {
				dismissLoading();
				showToast("贺卡发送出现了点问题，请重试");
			}

			@Override
			public void onSuccess(SnsResult obj) {
				dismissLoading();
				showToast("恭喜，发送成功");
			}

			@Override
			public void onCancel() {
				dismissLoading();
				showToast("取消发送");
			}

		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(snsHandler != null){
			// snsHandler stays null until the renren button is used; other shares never route
			// results here.
			snsHandler.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Stops with a toast when offline. Without a voice URL the user picks an image card or a web
	 * card linking cardLink; with one, the voice card is sent directly.
	 */
	public void shareCard(final boolean timeline){
		if(!ApiClient.isNetworkAvailable(CardShareActivity.this.getApplicationContext())){
			Toast toast = Toast.makeText(getApplicationContext(), "没有网络，再好的东西也分享不出去啊。", Toast.LENGTH_SHORT);
			toast.show();
			VdsAgent.showToast(toast);
			return ;
		}
		if(StringUtils.isEmpty(onlineVoiceUrl)){
			DialogUtils.showTwoChoiceDialog(this, "", "请选择您分享的类型","图片贺卡",new ActionSheet.DialogClickListener() {

				@Override
				public void onClick(int position) {
					GroupJoinState.create(CardShareActivity.this, timeline).shareImage(picPath, shareText, cardItem.getName() + "-贺卡");
				}
			},"电子贺卡",new ActionSheet.DialogClickListener() {

				@Override
				public void onClick(int position) {
					GroupJoinState.create(CardShareActivity.this, timeline).shareWebPage(cardLink, picPath, shareText, cardItem.getName() + "-贺卡");
				}
			},null);
		}else{
			GroupJoinState.create(CardShareActivity.this, timeline).shareVoiceCard(cardItem.getName() + "-录音贺卡", shareText, picPath, cardLink);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause must stay paired for the page timing to balance.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
}
