package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.adapter.CareListAdapter;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.CareListResponse;

/**
 * Shows the care list. Menu item 2 opens AddCareFriendActivity with request code 1, and an OK
 * result reloads the list.
 */
public class CareListActivity extends BaseActivity {
	@BindView(R.id.recyclerview)
	RecyclerView recyclerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carelist_layout);
		// Binding must follow setContentView, since recyclerView is looked up in the inflated
		// layout.
		ButterKnife.bind(this);
		LinearLayoutManager lm = new LinearLayoutManager(this);
		lm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(lm);
		loadCareList();
	}

	private void loadCareList(){
		ApiClient.getCareList(new ApiCallback<CareListResponse>(){

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(int statusCode, CareListResponse response) {
				dismissLoading();
				// The response can arrive after the screen started finishing; the loading view is
				// dismissed first, then views are left alone.
				if(isFinishing())return ;
				// A null list keeps whatever adapter was set before.
				if(response.getList() != null){
					recyclerView.setAdapter(new CareListAdapter(CareListActivity.this, response.getList()));
				}
			}

			@Override
			public void onError(ApiException e) {
				dismissLoading();
				showToast(e.getMessage());
			}

		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 0, "保存").setIcon(R.drawable.plus).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		if(item.getItemId() == 2){
			Intent intent = new Intent(CareListActivity.this, AddCareFriendActivity.class);
			startActivityForResult(intent, 1);
		}
		// Still passed to super, so other items such as home are handled as usual.
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == RESULT_OK){
			loadCareList();
		}
	}


	
}
