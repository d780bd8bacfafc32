/*
 * Shows an order confirmation screen for one service and carries it through to payment. With no
 * order id, onCreate loads the service's coupons and then the payment methods. The pay button then
 * submits an order and pays for it. With an order id, the screen loads the existing order instead
 * and locks the coupon choice. Payment results from the inherited start methods, WalletPayActivity
 * or the onResume status check all arrive in onPaySuccess or onPayFailure. Both reload the order,
 * and a successful one switches to the result layout. orderId, totalPrice, couponId and
 * selectedPayType are shared by every step.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.ChatRequest;
import com.evnozo.Interlocution.api.OrderEntity;
import com.evnozo.Interlocution.api.model.CouponList;
import com.evnozo.Interlocution.entity.Coupon;
import com.evnozo.Interlocution.entity.HomepageItem;
import com.evnozo.Interlocution.entity.MasterService.ServiceItem;
import com.evnozo.Interlocution.utils.ActionSheet.DialogClickListener;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterOrderActivity extends BasePayActivity{
	@BindView(R.id.tv_name)
	TextView      tvName;
	@BindView(R.id.tv_type)
	TextView      tvType;
	@BindView(R.id.tv_price)
	TextView      tvPrice;
	@BindView(R.id.avatar)
	ImageView     avatar;
	@BindView(R.id.tv_cancel)
	TextView      tvCancel;
	@BindView(R.id.line_because)
	View          dateLine;
	@BindView(R.id.tv_order_date)
	TextView      tvOrderDate;
	@BindView(R.id.because_layout)
	LinearLayout  dateLayout;
	@BindView(R.id.line_number)
	View          numberLine;
	@BindView(R.id.number_layout)
	LinearLayout  numberLayout;
	@BindView(R.id.btn_cancel)
	Button        btnCancel;
	@BindView(R.id.tv_orderId)
	TextView      tvOrderId;
	@BindView(R.id.tv_oldprice)
	TextView      tvOldPrice;
	@BindView(R.id.tv_newprice)
	TextView      tvNewPrice;
	@BindView(R.id.tv_all_price)
	TextView      tvAllPrice;
	@BindView(R.id.tv_coupon_price)
	TextView      tvCouponPrice;
	@BindView(R.id.tv_coupon)
	TextView      tvCoupon;
	@BindView(R.id.list_pay)
	MyListView    listPay;
	@BindView(R.id.btn_pay)
	Button        btnPay;
	@BindView(R.id.list_progress)
	RecyclerView  listProgress;
	@BindView(R.id.tv_pay)
	LinearLayout  payLayout;
	@BindView(R.id.order_layout)
	LinearLayout  orderLayout;
	@BindView(R.id.tv_result_price)
	TextView      tvResultPrice;
	@BindView(R.id.tv_result_type)
	TextView      tvResultType;
	@BindView(R.id.tv_result_name)
	TextView      tvResultName;
	@BindView(R.id.tv_result_order_id)
	TextView      tvResultOrderId;
	@BindView(R.id.tv_result_date)
	TextView      tvResultDate;
	@BindView(R.id.btn_consult)
	Button        btnConsult;
	@BindView(R.id.list_exp)
	RecyclerView  listExp;
	@BindView(R.id.result_layout)
	LinearLayout  resultLayout;
	@BindView(R.id.couponLayout)
	LinearLayout  couponLayout;
	/**
	 * Empty until an order exists; it is either passed in or filled by submitOrder, and its
	 * emptiness decides between the new-order and existing-order paths throughout the class.
	 */
	private String        orderId;//订单编号
	private ServiceItem   serviceItem;//服务对象
	private HomepageItem  profile;//专家
	/**
	 * Set only by showOrderResult, so openChat does nothing until a paid order has been shown.
	 */
	private String        masterImId;//专家id
	/**
	 * An empty string means no coupon is applied; submitOrder sends this value as is.
	 */
	private String        couponId      = "";//优惠券
	/**
	 * Amount to pay in fen, the same unit as the service price; formatPrice and the wallet checks
	 * divide it by 100.
	 */
	private double        totalPrice;
	private PayMethodAdapter payAdapter;
	private ProgressAdapter  progressAdapter;
	private String           orderSource   = "master_order";
	/**
	 * Set only before the payType 9 payment, so onResume re-checks the order status once after
	 * returning from it.
	 */
	private boolean          needRefresh   = false;
	/**
	 * Starts at 12, so the pay button takes the startAlipay branch until the user taps another row
	 * in the payment list.
	 */
	private int              selectedPayType = 12;
	/**
	 * Coupon list from the server; it is passed to the coupon chooser and replaced by the list
	 * that chooser returns.
	 */
	private CouponList       coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_order);
		ButterKnife.bind(this);
		setTitle("确认订单");
		// Must run before initViews, because the visibility of the date, number and cancel rows
		// depends on whether orderId is already known.
		parseIntent();
		initViews();
		if(TextUtils.isEmpty(orderId)){
			loadCoupons();
		}else{
			loadOrderDetail(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh){
			needRefresh=false;
			// Guard kept because the flag can outlive the order id only if no order was ever
			// created.
			if(TextUtils.isEmpty(orderId)) return;
			ApiClient.getOrderDetail(orderId, 0,
				new ApiCallback<OrderEntity>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int category, OrderEntity orderEntity) {
						if (isFinishing()) return;
						// Any status above 4 counts as paid here; every other result, including a
						// null entity, is reported as a failure so the order detail is reloaded.
						if (orderEntity != null && orderEntity.getStatus() > 4) {
							onPaySuccess();
						} else {
							onPayFailure();
						}
					}

					@Override
					public void onError(ApiException e) {
						if (isFinishing()) return;
						showToast(e.getMessage());
						onPayFailure();
					}
				});
		}
	}

	/**
	 * 解析activity传过来的数据，初始化
	 */
	private void parseIntent() {
		// The "r" extra overrides the default source only when it is non-empty; route params
		// checked below can override it again.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("r"))) {
			orderSource = getIntent().getStringExtra("r");
		}
		orderId = getIntent().getStringExtra("orderId");
		serviceItem = (ServiceItem) getIntent().getSerializableExtra("serviceItem");
		profile = (HomepageItem) getIntent().getSerializableExtra("profileEntity");
		JSONObject params = getRouteParams();
		if (params != null) {
			if (!TextUtils.isEmpty(params.optString("r"))) {
				orderSource = params.optString("r");
			}
			// When route params exist, orderId comes from them even if the intent carried one, and
			// optString yields an empty string when the key is absent.
			orderId = params.optString("orderId");
		}

	}
	/**
	 * 初始化界面
	 */
	private void initViews() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listProgress.setLayoutManager(linearLayoutManager);
		// Starts at step index 1, so the first two of the four progress steps are highlighted.
		progressAdapter = new ProgressAdapter(1);
		listProgress.setAdapter(progressAdapter);
		if(TextUtils.isEmpty(orderId)){
			dateLine.setVisibility(View.GONE);
			numberLine.setVisibility(View.GONE);
			dateLayout.setVisibility(View.GONE);
			numberLayout.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}else{
			dateLine.setVisibility(View.VISIBLE);
			numberLine.setVisibility(View.VISIBLE);
			dateLayout.setVisibility(View.VISIBLE);
			numberLayout.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			// For an existing order the coupon row loses its trailing drawable and padding, since
			// the coupon can no longer be changed.
			tvCoupon.setCompoundDrawables(null,null,null,null);
			tvCoupon.setCompoundDrawablePadding(0);
		}
		if (profile != null) {
			tvName.setText(profile.getName());
			Glide.with(this)
				.load(profile.getAvatar())
				.dontAnimate()
				.placeholder(R.drawable.default_img_square)
				.into(avatar);
		}
		if (serviceItem != null) {
			tvType.setText(serviceItem.getName());
			tvPrice.setText("￥" + formatPrice(serviceItem.getPrice()));
			tvOldPrice.setText("￥" + formatPrice(serviceItem.getPrice()));
		}


		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The first tap on a new order submits it; once submitOrder stores an order id,
				// later taps go straight to payOrder.
				if (TextUtils.isEmpty(orderId)) {
					submitOrder();
				} else {
					payOrder();
				}

			}
		});
		//取消订单
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				DialogUtils.showDialog(MasterOrderActivity.this, "提示",
					"\n 确认要取消订单吗？\n", "取消", null, "确定",
					new DialogClickListener() {

						@Override
						public void onClick(int index) {
							cancelOrder();
						}
					});
			}
		});
		btnConsult.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				openChat();
			}
		});

	}

	/**
	 * Passing null clears the coupon and restores the full service price; otherwise the coupon
	 * amount is subtracted. For example, a 9900 fen price with a 1000 fen coupon gives totalPrice
	 * 8900, shown as formatDouble(89.0), and a discount of 1000 fen.
	 */
	private void applyCoupon(Coupon couponEntity) {
		if(serviceItem==null) return;
		if(couponEntity==null){
			// The usable-coupon count falls back to 0 when the list or its usable subset has not
			// been loaded, which also turns the text grey.
			int usable = coupon == null || coupon.getUsableCoupons() == null ? 0 : coupon.getUsableCoupons().size();
			tvCoupon.setText(usable + "张可用");
			tvCoupon.setTextColor(getResources().getColor(usable == 0 ? R.color.grey_main : R.color.red));
			couponId = "";
			totalPrice = serviceItem.getPrice();
		}else{
			tvCoupon.setText(couponEntity.getTitle()
				+ " -￥"
				+ formatPrice(couponEntity.getAmount()));
			tvCoupon.setTextColor(getResources().getColor(R.color.red));
			couponId = String.valueOf(couponEntity.getId());
			totalPrice = serviceItem.getPrice() - couponEntity.getAmount();
		}

		updatePriceViews();
	}

	private void updatePriceViews(){
		if(serviceItem==null) return;
		tvNewPrice.setText("￥"  + formatPrice(totalPrice));
		tvAllPrice.setText("应付金额:￥" + formatPrice(totalPrice));
		tvCouponPrice.setText("已优惠:￥"
				+ formatPrice(serviceItem.getPrice() - totalPrice));
		// Redrawing the payment list matters because each wallet row compares its balance against
		// the new totalPrice.
		if(payAdapter!=null){
			payAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * 加载优惠券
	 */
	private void loadCoupons() {
		if(serviceItem==null) return;
		ApiClient.getServiceCoupons(String.valueOf(serviceItem.getId()), new ApiCallback<CouponList>() {
			
			@Override
			public void onStart() {
				showLoading();
			}
			
			@Override
			public void onSuccess(int category, CouponList response) {
				dismissLoading();
				// Loading is dismissed before the early return, so a null response leaves the
				// spinner closed but skips loading the payment methods.
				if (isFinishing() || response == null) return;
				coupon = response;	
				if(response.getUsableCoupons()!=null&&response.getUsableCoupons().size()>0){
					// The first usable coupon is preselected and marked selected, so the chooser
					// opens with it already checked.
					Coupon defaultCoupon = response.getUsableCoupons().get(0);
					defaultCoupon.setSelected(true);
					applyCoupon(defaultCoupon);
				}else{
					applyCoupon(null);
					tvCoupon.setText("0张可用");
					tvCoupon.setTextColor(getResources().getColor(R.color.grey_main));
				}
				// The coupon row becomes clickable only after coupons load, and it ignores taps
				// once an order id exists; request code 2 is handled in onActivityResult.
				couponLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						if(!TextUtils.isEmpty(orderId))return;
						Intent toChooseCoupons = new Intent();
						toChooseCoupons.setClass(MasterOrderActivity.this, ChooseMasterCouponsActivity.class);
						toChooseCoupons.putExtra("coupon", coupon);
						startActivityForResult(toChooseCoupons, 2);
					}
				});
				loadPayMethods();
				
			}

			@Override
			public void onError(ApiException exception) {
				showToast(exception.getMessage());
				dismissLoading();
				// A coupon load failure still continues with no coupon at full price and goes on
				// to load the payment methods.
				applyCoupon(null);
				loadPayMethods();
			}
		});
	}
	/**
	 * 
	 * 加载支付方式
	 */
	private void loadPayMethods() {
		// Called after coupons load for a new order, and after each order detail load that does
		// not have status 5.
		ApiClient.getPayTypes("divination",new ApiCallback<ApiResponse>() {
			
			@Override
			public void onStart() {
				showLoading();
			}
			
			@Override
			public void onSuccess(int category, ApiResponse response) {
				dismissLoading();
				if (isFinishing() || response == null) return;
				// The adapter is built only on the first successful load; later successes reattach
				// the same adapter and keep its original items.
				if (payAdapter == null) 
					payAdapter = new PayMethodAdapter(response.getData().optJSONArray("items"));
				listPay.setAdapter(payAdapter);
				
			}

			@Override
			public void onError(ApiException exception) {
				dismissLoading();
				showToast(exception.getMessage());
				// A failure offers a retry dialog whose positive button calls this method again.
				showPayRetryDialog();

			}
		});
	}

	private void showPayRetryDialog() {
		DialogUtils.showDialogPositiveFirst(MasterOrderActivity.this, "提示",
				"加载支付方式失败，请重试?", "重试", new DialogClickListener() {
					
					@Override
					public void onClick(int index) {
						loadPayMethods();
					}
				}, "取消", null);
	}
	/*
	 * 提交订单
	 */
	private void submitOrder() {
		if (serviceItem == null) return;
			// The current couponId goes with the request, so the server receives whatever coupon
			// was last applied.
			ApiClient.submitMasterOrder(orderSource, String.valueOf(serviceItem.getId()),
					couponId, new ApiCallback<ApiResponse>() {

						@Override
						public void onStart() {
							showLoading();

						}

						@Override
						public void onSuccess(int category, ApiResponse response) {
							dismissLoading();
							if (isFinishing() || response == null) return;
							orderId = response.getString("order_id");
							if (TextUtils.isEmpty(orderId)) {
								showToast("提交订单失败");
								return;
							}
							// Payment starts right after a successful submit, using the pay type
							// selected at that moment.
							payOrder();
						}

						@Override
						public void onError(ApiException exception) {
							dismissLoading();
							showToast("提交订单失败");

						}
					});
	}
	/**
	 * 支付
	 */
	private void payOrder() {
		if(TextUtils.isEmpty(orderId)) return;
		// Any pay type other than 9, 12 or 28 does nothing.
		switch(selectedPayType){
			case 9:{
				needRefresh = true;
				startWechatH5Pay(orderId);
			}break;
			case 12:{
				startAlipay(orderId);
			}break;
			case 28:{
				startWalletPay();
			}break;
		}
	}

	/**
	 * 余额支付
	 */
	public void startWalletPay() {
		Intent intent = new Intent(this,WalletPayActivity.class);
		intent.putExtra("orderId", orderId);
		// The wallet screen receives the amount in yuan, for example 8900 fen becomes 89.0; its
		// result comes back under request code 3.
		double price=totalPrice/100.0;
		intent.putExtra("payValue", price);
		startActivityForResult(intent,3);
	}

	/**
	 * 格式化价格
	 */
	private String formatPrice(double fen) {
		// Takes a fen amount and formats its yuan value, for example 9900 becomes
		// DensityUtils.formatDouble(99.0).
		return DensityUtils.formatDouble(fen / 100.0);
	}

	@Override
	public void onPaySuccess() {
		loadOrderDetail(true);
	}

	@Override
	public void onPayFailure() {
		loadOrderDetail(false);
	}

	/**
	 * isResult chooses between the post-payment result layout (true) and the editable order detail
	 * (false).
	 */
	private void loadOrderDetail(final boolean isResult) {
		if(TextUtils.isEmpty(orderId)) return;
		ApiClient.getMasterOrder(orderId, new ApiCallback<ChatRequest>() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(int category, ChatRequest response) {
				dismissLoading();
				if (isFinishing() || response == null) return;
				// Status 5 hides the payment list and pay bar and shows tvCancel; no payment
				// methods are reloaded in that case.
				if (response.getStatus() == 5) {
					listPay.setVisibility(View.GONE);
					payLayout.setVisibility(View.GONE);
					tvCancel.setVisibility(View.VISIBLE);
				} else {
					if (isResult) {
						showOrderResult(response);
					} else {
						showOrderDetail(response);
					}
					loadPayMethods();
				}
			}

			@Override
			public void onError(ApiException exception) {
				showToast(exception.getMessage());
				dismissLoading();
			}
		});

	}

	private void showOrderResult(ChatRequest response) {
		if (progressAdapter != null) {
			// Index 2 highlights the first three steps and the connector between the second and
			// third.
			progressAdapter.setCurrentState(2);
		}
		masterImId = response.getImId();
		payLayout.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		// The result screen uses the server's pay price and time rather than the locally computed
		// totalPrice.
		tvResultPrice.setText("￥" + formatPrice(response.getPayPrice()));
		tvResultType.setText(response.getServiceName());
		tvResultName.setText(response.getName());
		tvResultOrderId.setText(orderId);
		tvResultDate.setText(response.getCreateTime());
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listExp.setLayoutManager(mLayoutManager);
		listExp.setAdapter(new TextDescAdapter(response.getDescriptions()));
	}

	/**
	 * @param response
	 * 显示订单信息
	 */
	private void showOrderDetail(ChatRequest response) {
		numberLine.setVisibility(View.VISIBLE);
		dateLine.setVisibility(View.VISIBLE);
		numberLayout.setVisibility(View.VISIBLE);
		dateLayout.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		tvCoupon.setCompoundDrawables(null,null,null,null);
		tvCoupon.setCompoundDrawablePadding(0);
		// Removing the listener stops the coupon chooser from opening for an existing order.
		couponLayout.setOnClickListener(null);
		tvName.setText(response.getName());
		tvType.setText(response.getServiceName());
		Glide.with(this)
			.load(response.getAvatar())
			.dontAnimate()
			.placeholder(R.drawable.default_img_square)
			.into(avatar);
		tvOrderId.setText(orderId);
		tvOrderDate.setText(response.getCreateTime());
		// totalPrice is replaced by the server's pay price, so wallet balance checks and payValue
		// use the order's real amount.
		totalPrice = response.getPayPrice();
		if(response.getCouponAmount()>0){
			tvCoupon.setText(response.getCouponName() + " -￥"
					+ formatPrice(response.getCouponAmount()));
		}else{
			tvCoupon.setText("无可用优惠券");
		}
		
		tvPrice.setText("￥" + formatPrice(response.getOriginalPrice()));
		tvOldPrice.setText("￥" + formatPrice(response.getOriginalPrice()));
		tvNewPrice.setText("￥" + formatPrice(response.getPayPrice()));
		tvAllPrice.setText("应付金额:￥" + formatPrice(response.getPayPrice()));
		// The discount shown is the original price minus the pay price, both in fen, before
		// formatting.
		tvCouponPrice.setText("已优惠:￥" + formatPrice(response.getOriginalPrice() - response.getPayPrice()));

	}

	private void openChat() {
		if(TextUtils.isEmpty(masterImId)||TextUtils.isEmpty(orderId)) return;
		IMChatActivity.start(this, masterImId, orderId);
		// The screen closes after opening the chat, so going back does not return to this order.
		finish();
	}

	/*
	 * 取消订单
	 */
	private void cancelOrder() {
		if(TextUtils.isEmpty(orderId)) return;
		ApiClient.cancelMasterOrder(orderId, new ApiCallback<ApiResponse>() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(int category, ApiResponse response) {
				dismissLoading();
				if (isFinishing() || response == null) return;
				// Only the string status "0" counts as cancelled; any other status shows the
				// server's message and keeps the screen open.
				if ("0".equals(response.getString("status"))) {
					showToast("取消订单成功");
					finish();
				} else {
					showToast(response.getString("msg"));
				}

			}

			@Override
			public void onError(ApiException exception) {
				dismissLoading();
				showToast(exception.getMessage());
			}
		});

	}

	/**
	 * 支付方式adapter
	 */

	class PayMethodAdapter extends BaseAdapter {
		/**
		 * Starts as an empty array, so a null constructor argument gives a list with no rows
		 * instead of failing in getCount.
		 */
		private JSONArray items = new JSONArray();

		public PayMethodAdapter(JSONArray json) {
			if (json != null) items = json;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			return items.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call without reusing convertView, so each refresh
			// rebuilds all row views.
			View itemView = getLayoutInflater().inflate(
					R.layout.pay_item_fragment, null);
			final JSONObject item = items.optJSONObject(position);
			TextView title = itemView.findViewById(R.id.title);
			TextView subTitle = itemView.findViewById(R.id.subTitle);
			ImageView img = itemView.findViewById(R.id.img);
			final ImageView check = itemView.findViewById(R.id.check);
			ImageView line = itemView.findViewById(R.id.line_long);
			LinearLayout icons = itemView.findViewById(R.id.icons);

			RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
			imgParams.leftMargin = 0;
			img.setLayoutParams(imgParams);
			line.setVisibility(View.VISIBLE);
			title.setText(item.optString("name"));
			// The check mark shows on each row whose payType equals selectedPayType.
			if (selectedPayType==item.optInt("payType")) {
				check.setVisibility(View.VISIBLE);
				check.setImageResource(R.drawable.icon_choose_enable);
			} else {
				check.setVisibility(View.GONE);
			}

			if (item.optInt("payType") == 28) {
				// The balance is in fen and compared in yuan, for example amount 5000 gives 50.0
				// against a total of 89.0, so the insufficient-balance label is shown.
				double price=item.optDouble("amount")/100.0;
				if (price >= totalPrice / 100.0) {
					subTitle.setText("余额：¥" + price);
				} else {
					subTitle.setText("余额不足：¥" + price);
				}
			} else {
				subTitle.setText("");
			}
			Glide.with(MasterOrderActivity.this)
				.load(item.optString("icon"))
				.centerCrop().into(img);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Tapping a row only changes the selection and redraws the list; payment waits
					// for the pay button.
					selectedPayType = item.optInt("payType");
					notifyDataSetChanged();
				}
			});
			return itemView;
		}

	}

	/**
	 * 进度条
	 */
	class ProgressAdapter extends RecyclerView.Adapter<ProgressViewHolder> {
		/**
		 * Index of the last highlighted step; step labels at or before it are drawn red.
		 */
		private int current;
		private ArrayList<String> state=new ArrayList<>();

		ProgressAdapter(int current) {
			this.current = current;
			state.clear();
			state.add("选择项目");
			state.add("确认订单");
			state.add("完成支付");
			state.add("进行咨询");
		}

		public void setCurrentState(int currentState) {
			current = currentState;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return state.size();
		}

		@Override
		public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ProgressViewHolder(View.inflate(
					MasterOrderActivity.this, R.layout.item_progress_state, null));
		}

		@Override
		public void onBindViewHolder(ProgressViewHolder holder, int position) {
			holder.tvState.setText(state.get(position));
			if(position<=current){
				holder.tvState.setTextColor(getResources().getColor(R.color.red));
				holder.dotState.setBackgroundResource(R.drawable.circle_red_dot);
				holder.lineLeft.setBackgroundColor(getResources().getColor(R.color.red));
			}else{
				holder.tvState.setTextColor(getResources().getColor(R.color.grey_main));
				holder.dotState.setBackgroundResource(R.drawable.circle_grey_dot);
				holder.lineLeft.setBackgroundColor(getResources().getColor(R.color.linearlayout_border));
			}
			// The right connector is red only before the current step, so with current 1 only step
			// 0's right line is red, linking the two red dots.
			holder.lineRight.setBackgroundColor(getResources().getColor(position<current?R.color.red:R.color.linearlayout_border));
		}

	}

	class ProgressViewHolder extends RecyclerView.ViewHolder {
		TextView tvState;
		View dotState;
		View lineLeft;
		View lineRight;
		LinearLayout progressLayout;

		ProgressViewHolder(View convertView) {
			super(convertView);
			tvState = convertView
					.findViewById(R.id.tv_state);
			dotState = convertView.findViewById(R.id.dot_state);
			lineLeft = convertView.findViewById(R.id.line_left);
			lineRight = convertView
					.findViewById(R.id.line_right);
			progressLayout = convertView
					.findViewById(R.id.progressLayout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressLayout
					.getLayoutParams();
			// Each step cell gets a quarter of the screen width so the four labels fill one row.
			layoutParams.width = DensityUtils.getScreenWidth(MasterOrderActivity.this) / 4;
			progressLayout.setLayoutParams(layoutParams);
		}

	}

	class TextDescAdapter extends RecyclerView.Adapter<TextDescViewHolder> {

		private ArrayList<String> items=new ArrayList<>();

		TextDescAdapter(ArrayList<String> data) {
			// The field is replaced by the given list instead of copying into it, so later changes
			// to that list show up in this adapter.
			items = data;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public TextDescViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			return new TextDescViewHolder(View.inflate(
					MasterOrderActivity.this, R.layout.item_text_desc, null));
		}

		@Override
		public void onBindViewHolder(TextDescViewHolder holder, int position) {
			holder.tvDesc.setText(items.get(position));
			
			
		}

	}

	class TextDescViewHolder extends RecyclerView.ViewHolder {
		TextView tvDesc;

		TextDescViewHolder(View convertView) {
			super(convertView);
			tvDesc=convertView.findViewById(R.id.tv_desc);
			
		}

	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// The toolbar home button goes through the same exit confirmation as the back key instead
		// of closing at once.
		if (item.getItemId() == android.R.id.home) {
			confirmExit();
			VdsAgent.handleClickResult(new Boolean(true));
			return true;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and the activity closes only through the dialog's
		// listener.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			confirmExit();
			return true;
			}
		return super.onKeyDown(keyCode, event);
	}

	private void confirmExit() {
		DialogUtils.showDialog(this, "提示",
				"\n 确定要放弃咨询吗？\n", "取消", null, "确定",
				new DialogClickListener() {

					@Override
					public void onClick(int index) {
						finish();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything other than RESULT_OK, including a cancelled coupon chooser or wallet screen, is
		// ignored.
		if(resultCode!=RESULT_OK) return;
		switch (requestCode) {
		case 2:
			if(data==null) return;
			coupon = (CouponList) data.getSerializableExtra("coupon");
			if(coupon==null) return;
			if (coupon.isUseCoupon()) {
				// The first coupon marked selected is applied; if coupons are in use but none is
				// marked, no coupon change is made.
				for (Coupon item :  coupon.getCoupons()) {
					if (item.isSelected()) {
						applyCoupon(item);
						return;
					}
				}
			} else {
				applyCoupon(null);
			}
			break;
		case 3:
			// The wallet screen reports a boolean payResult; a missing value counts as failure and
			// reloads the order detail.
			boolean payResult=data.getBooleanExtra("payResult",false);
			if (payResult){
				onPaySuccess();
			}else{
				onPayFailure();
			}
			break;
		default:
			break;
		}
	}
}
