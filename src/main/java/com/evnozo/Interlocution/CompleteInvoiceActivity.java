/*
 * Lets the user choose whether and how an order is invoiced, and returns the result as an
 * InvoiceItem in the "data" extra. An optional consignee and an existing item arrive through the
 * intent, and the invoice options are loaded asynchronously by productId and unitId. The
 * invoiceType field drives the screen. Types 1 and 2 are normal invoices, with an optional
 * delivery address and a person or company header. Type 3 shows a fixed notice instead of those
 * fields. getInvoiceType, getTaxRate and getHintText map the screen state to a config item, and
 * until the config loads they fall back to 0 and an empty hint. Leaving without saving compares
 * the current selection with a clone of the incoming item and asks for confirmation when they
 * differ.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.entity.Consignee;
import com.evnozo.Interlocution.entity.InvoiceConfig;
import com.evnozo.Interlocution.entity.InvoiceItem;
import com.evnozo.Interlocution.utils.ActionSheet;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CompleteInvoiceActivity extends BaseActivity {

    ToggleButton invoiceToggle;
    TextView invoiceTypeView;
    RadioGroup invoiceRadioGroup;
    TextView onlyNormalView;
    RelativeLayout inputCompanyLayout;
    LinearLayout invoiceLayout;
    EditText headerInput;
    RelativeLayout chooseAddressLayout;
    TextView senderNameView;
    TextView senderInfoView;
    /**
     * Stays null until loadInvoiceConfig succeeds with at least one item.
     */
    InvoiceConfig invoiceConfig;
    InvoiceItem currentItem;
    TextView hintView;
    /**
     * A clone of the incoming item, kept unchanged so exitWithConfirm can tell whether the user
     * edited anything.
     */
    InvoiceItem originalItem;
    private Consignee consignee;
    private Consignee selectedConsignee;
    private RadioButton personRadio;
    private RadioButton companyRadio;
    String pageName = "CompleteInvoiceActivity";
    /**
     * Values 1 and 2 count as a normal invoice and 3 as the other kind. It defaults to 1 until the
     * config or the incoming item sets it.
     */
    private int invoiceType = 1;
    /**
     * Below API 17 this is treated as dp with 20 added; otherwise it is applied directly as
     * pixels.
     */
    private int radioPadding = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completeinvoice_layout);
        setTitle("填写发票");
        consignee = (Consignee)getIntent().getSerializableExtra("consignee");
        currentItem = (InvoiceItem)getIntent().getSerializableExtra("item");
        if (currentItem!=null) {
            try {
                originalItem = (InvoiceItem) currentItem.clone();
            }catch (CloneNotSupportedException e){
                e.printStackTrace();
            }
        }

        invoiceToggle = findViewById(R.id.enableToggle);
        invoiceTypeView = findViewById(R.id.invoiceType);
        invoiceRadioGroup = findViewById(R.id.radiogroup);
        onlyNormalView = findViewById(R.id.onlyNormal);
        hintView = findViewById(R.id.hintTv);
        inputCompanyLayout = findViewById(R.id.inputCompanyLayout);
        headerInput = findViewById(R.id.input);
        chooseAddressLayout = findViewById(R.id.chooseAddress);
        senderNameView = findViewById(R.id.senderName);
        senderInfoView = findViewById(R.id.senderInfo);
        invoiceLayout = findViewById(R.id.invoiceLayout);
        personRadio = findViewById(R.id.person);
        companyRadio = findViewById(R.id.company);

        // The listener is registered before setChecked below, so the initial state also sets the
        // visibility whenever that call changes the toggle.
        invoiceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invoiceLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
                hintView.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
        invoiceToggle.setChecked(currentItem!=null);
        invoiceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioGroup.getCheckedRadioButtonId()==R.id.person){
                    inputCompanyLayout.setVisibility(View.GONE);
                }else{
                    inputCompanyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        chooseAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CompleteInvoiceActivity.this, PickConsigneeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("pickConsignee", true);
                intent.putExtra("global", true);
                intent.putExtra("withoutFare", true);
                // Request code 0 is what onActivityResult checks before taking the picked
                // consignee.
                startActivityForResult(intent, 0);
            }
        });

        invoiceTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is allowed only when the config offers the kind that is not currently
                // selected.
                if (!canUseSpecialInvoice()){
                    return;
                }
                // A normal type switches to 3 and 3 switches back to 1. refreshView(false) leaves
                // the header text and radio choice untouched.
                invoiceType = isNormalInvoice()?3:1;
                refreshView(false);
            }
        });
        loadInvoiceConfig(getIntent().getStringExtra("productId"), getIntent().getStringExtra("unitId"));
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    /**
     * Maps the screen state to the type used to find a config item. Type 3 stays 3. A normal type
     * becomes 2 when the address row is visible and 1 otherwise; for example, invoiceType 1 with
     * the address shown gives 2.
     */
    private int getInvoiceType(){
        if (invoiceType==3){
            return 3;
        }
        if (isNormalInvoice()){
            return chooseAddressLayout.getVisibility() == View.VISIBLE?2:1;
        }else {
            return 3;
        }
    }

    /**
     * With the toggle off, the result is RESULT_OK with no data. Otherwise a new item is built and
     * validation failures return early without finishing.
     */
    private void confirmSelection() {
        if (!invoiceToggle.isChecked()){
            setResult(RESULT_OK);
        }else{
            InvoiceItem currentItem = new InvoiceItem();
            // The raw invoiceType field is stored here, while the delivery type is recorded
            // separately as 2 when the address row is shown and 1 when it is hidden.
            currentItem.setType(invoiceType);
            currentItem.setDeliveryType(chooseAddressLayout.getVisibility() == View.VISIBLE?2:1);
            if (isNormalInvoice()&&chooseAddressLayout.getVisibility() == View.VISIBLE) {
                currentItem.setConsignee(selectedConsignee);
                if (currentItem.getConsignee()==null){
                    showToast("请选择寄送地址");
                    return;
                }
            }
            currentItem.setTaxRate(getTaxRate());
            // A header is collected and required only for company invoices of a normal type; type
            // 3 never carries one.
            if (invoiceRadioGroup.getCheckedRadioButtonId()==R.id.company&&currentItem.getType()!=3){
                String header = headerInput.getText().toString();
                currentItem.setHeader(header);
                if (StringUtils.isEmpty(header)){
                    showToast("抬头为空");
                    return;
                }
            }
            Intent result = new Intent();
            result.putExtra("data", currentItem);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Builds the same item as confirmSelection without validation, for comparison.
     */
    private InvoiceItem buildSelectedItem() {
        // Returns null when the toggle is off, which exitWithConfirm treats as equal to a null
        // original.
        if (!invoiceToggle.isChecked()){
            return null;
        }
        InvoiceItem currentItem = new InvoiceItem();
        currentItem.setType(invoiceType);
        currentItem.setDeliveryType(chooseAddressLayout.getVisibility() == View.VISIBLE ? 2 : 1);
        if (isNormalInvoice() && chooseAddressLayout.getVisibility() == View.VISIBLE) {
            currentItem.setConsignee(selectedConsignee);
        }
        currentItem.setTaxRate(getTaxRate());
        if (invoiceRadioGroup.getCheckedRadioButtonId() == R.id.company && currentItem.getType() != 3) {
            String header = headerInput.getText().toString();
            currentItem.setHeader(header);
        }
        return currentItem;
    }

    public void onBackPressed() {
        exitWithConfirm();
    }

    private void exitWithConfirm() {
        InvoiceItem selectedItem = buildSelectedItem();
        // Nothing counts as changed when both sides are null or the rebuilt item equals the
        // original. Either way, and also after the user confirms in the dialog, the original item
        // is returned and the edits are dropped.
        if ((originalItem == null && selectedItem == null)
                || (selectedItem != null && selectedItem.equals(originalItem))) {
            Intent result = new Intent();
            result.putExtra("data", originalItem);
            setResult(RESULT_OK, result);
            finish();
        } else {
            DialogUtils.showChoiceDialog(this, "发票信息未保存是否返回？", "返回", new ActionSheet.DialogClickListener() {
                @Override
                public void onClick(int whichItem) {
                    Intent result = new Intent();
                    result.putExtra("data", originalItem);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }, "取消", null);
        }
    }

    private boolean isNormalInvoice(){
        return invoiceType==1||invoiceType==2;
    }


    /**
     * Returns the rate of the first config item whose type equals getInvoiceType(), or 0 when the
     * config is missing or no item matches.
     */
    private double getTaxRate(){
        int invoiceType = getInvoiceType();
        if (invoiceConfig == null) {
            return 0;
        }
        for (InvoiceItem item : invoiceConfig.getItems()) {
            if (item.getType()==invoiceType){
                return item.getTaxRate();
            }
        }
        return 0;
    }

    private void loadInvoiceConfig(String productId, String unitId){
        ApiClient.getInvoiceConfig(productId, unitId, new ApiCallback<InvoiceConfig>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int i, InvoiceConfig invoiceConfig) {
                dismissLoading();
                // An empty or missing config leaves invoiceConfig null, so the screen keeps its
                // defaults.
                if (invoiceConfig==null||invoiceConfig.getItems()==null||invoiceConfig.getItems().size() ==0){
                    showToast("异常，请重试");
                    return;
                }
                CompleteInvoiceActivity.this.invoiceConfig = invoiceConfig;
                InvoiceItem invoiceItem = invoiceConfig.getItems().get(0);
                // An incoming item's type takes precedence over the first config item's type.
                if (currentItem != null) {
                    invoiceType = currentItem.getType();
                } else {
                    invoiceType = invoiceItem.getType();
                }
                // reset is true here so the header text and person or company choice are restored
                // from the incoming item.
                refreshView(true);
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    private void refreshView(boolean reset){
        invoiceTypeView.setCompoundDrawables(null, null, null, null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            personRadio.setPadding(DensityUtils.dp2px(getApplicationContext(), radioPadding+20), 0, 0, 0);
            companyRadio.setPadding(DensityUtils.dp2px(getApplicationContext(), radioPadding+20), 0, 0, 0);
        }else{
            personRadio.setPadding(radioPadding, 0, 0, 0);
            companyRadio.setPadding(radioPadding, 0, 0, 0);
        }
        if (isNormalInvoice()){
            invoiceTypeView.setText("普通发票");
            invoiceRadioGroup.setVisibility(View.VISIBLE);
            onlyNormalView.setVisibility(View.GONE);
            // Mode 1 hides the address row. Mode 2 shows it and picks the passed-in consignee for
            // a new item, or the item's own consignee for an existing one.
            int invoiceMode = resolveInvoiceMode();
            if (invoiceMode == 1) {
                chooseAddressLayout.setVisibility(View.GONE);
            } else if (invoiceMode == 2) {
                chooseAddressLayout.setVisibility(View.VISIBLE);
                if (currentItem == null) {
                    selectedConsignee = consignee;
                } else {
                    selectedConsignee = currentItem.getConsignee();
                }
                refreshConsignee();
            }
            // This runs before the radios are restored below; any selection change made there then
            // reaches the radio group listener, which updates this layout again.
            inputCompanyLayout.setVisibility(companyRadio.isChecked()?View.VISIBLE:View.GONE);
            if (currentItem !=null && reset) {
                headerInput.setText(currentItem.getHeader());
                if (StringUtils.isNotEmpty(currentItem.getHeader())) {
                    companyRadio.setChecked(true);
                    personRadio.setChecked(false);
                } else {
                    companyRadio.setChecked(false);
                    personRadio.setChecked(true);
                }
            }
        }else if (invoiceType==3){
            invoiceTypeView.setText("电子发票");
            invoiceRadioGroup.setVisibility(View.GONE);
            onlyNormalView.setVisibility(View.VISIBLE);
            inputCompanyLayout.setVisibility(View.GONE);
            chooseAddressLayout.setVisibility(View.GONE);
        }
        // The hint is set last because getInvoiceType depends on the address row's visibility,
        // which the branches above have just changed.
        hintView.setText(getHintText());
    }

    private String getHintText() {
        if (invoiceConfig!=null&&invoiceConfig.getItems()!=null){
            int invoiceType = getInvoiceType();
            for (InvoiceItem item : invoiceConfig.getItems()) {
                if (item.getType()==invoiceType){
                    return item.getHint();
                }
            }
        }
        return "";
    }

    private void refreshConsignee(){
        if (selectedConsignee!=null){
            // The full address is rebuilt from its four parts joined by spaces and written back
            // into the consignee object before it is displayed.
            selectedConsignee.setFullAddress(selectedConsignee.getProvince() + " " + selectedConsignee.getCity() + " " + selectedConsignee.getDistrict() + " " + selectedConsignee.getStreet());
            senderNameView.setText(selectedConsignee.getName());
            senderInfoView.setText(selectedConsignee.getFullAddress());
        }else {
            senderNameView.setText("点击选择");
            senderInfoView.setText("点击选择");
        }
    }
    /**
     * With no config the result is 2. For an existing item it depends on whether that item has a
     * consignee. For a new item it is 1 when the config offers type 1, so config types [2, 3] give
     * 2.
     */
    private int resolveInvoiceMode() {
        if (invoiceConfig==null||invoiceConfig.getItems()==null){
            return 2;
        }
        if (currentItem != null) {
            return currentItem.getConsignee() == null ? 1 : 2;
        }
        ArrayList<Integer> types = collectInvoiceTypes();
        if (types.contains(1)) {
            return 1;
        }
        return 2;
    }

    private ArrayList<Integer> collectInvoiceTypes() {
        ArrayList<Integer> types = new ArrayList<>();
        // With no config an empty list is returned, which makes canUseSpecialInvoice return false.
        if (invoiceConfig == null) {
            return types;
        }
        for (InvoiceItem item : invoiceConfig.getItems()) {
            types.add(item.getType());

        }
        return types;
    }

    /**
     * Returns true when a normal type is selected and the config has type 3, or type 3 is selected
     * and the config has type 1 or 2. For example, types [1, 3] with invoiceType 1 return true.
     */
    private boolean canUseSpecialInvoice() {
        ArrayList<Integer> types = collectInvoiceTypes();
        if (types == null || types.size() == 0) {
            return false;
        }
        if (isNormalInvoice() && types.contains(3)) {
            return true;
        }
        return invoiceType == 3 && (types.contains(1) || types.contains(2));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Only a successful pick replaces the selection; cancelling the picker keeps the
            // current consignee.
            selectedConsignee = (Consignee)data.getSerializableExtra("entity");
            refreshConsignee();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button goes through the same unsaved-changes check as the back key,
            // and true is returned for every menu item.
            exitWithConfirm();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
}
