/*
 * Lets the user adjust three beauty sliders, pick one of three style levels and toggle the beauty
 * switch, then saves the choices when the close icon is tapped. setupViews wires every control,
 * then loads the saved state from PrefUtils and applies it to the sliders, tabs and switch. Each
 * change updates a level field and calls the optional listener. saveAndDismiss writes those fields
 * back through PrefUtils.saveBeautySettings before dismissing. The fields are the only state
 * shared between the handlers and the save step.
 */
package com.evnozo.Interlocution.fragement;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;

/**
 * 直播美颜设置弹窗
 */
public class LiveBeautyDialog extends BottomDialog {
    /**
     * Package-private, so only types in com.evnozo.Interlocution.fragement can implement it and be
     * passed to setListener.
     */
    interface OnBeautyChangeListener {
        /**
         * viewId is the id of the seek bar that moved. progress is that bar's integer progress
         * divided by 100, so 50 arrives as 0.5f.
         */
        void onBeautyValueChanged(int viewId, float progress);
        /**
         * This class always passes 0 for styleType. level is 0, 1 or 2 for the low, middle and
         * high tab, matching selectedStyle.
         */
        void onStyleSelected(int styleType, int level);
        void onSwitchChanged(boolean isOn);
    }
    
    /**
     * May be null, and every call site checks for that. The restore callbacks made inside
     * setupViews reach it only if setListener was called before the views were set up.
     */
    private OnBeautyChangeListener listener;
    
    public void setListener(OnBeautyChangeListener listener) {
        this.listener = listener;
    }
    
    public static LiveBeautyDialog newInstance() {
        return new LiveBeautyDialog();
    }
    
    private SeekBar seekLightening;
    private SeekBar seekSmoothness;
    private SeekBar seekRedness;
    private TextView tvLighteningValue;
    private TextView tvSmoothnessValue;
    private TextView tvRednessValue;
    private ImageView ivClose;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * These five tabs are package-private, unlike the other view fields. Each click handler reads
     * them after setupViews has assigned all of them.
     */
    TextView tvOn;
    TextView tvOff;
    TextView tvLow;
    TextView tvMiddle;
    TextView tvHigh;
    /**
     * Each level holds the slider progress divided by 100. These three values, with selectedStyle
     * and isNaturalOn, are what saveAndDismiss persists.
     */
    private float lighteningLevel = 0f;
    private float smoothnessLevel = 0f;
    private float rednessLevel = 0f;
    /**
     * 0, 1 or 2 for the low, middle or high tab. It is set by the tab clicks and by the restored
     * preference.
     */
    private int selectedStyle = 0;
    private boolean isNaturalOn = false;
    
    @Override
    public int getLayoutResId() {
        return R.layout.dialog_live_beauty;
    }
    
    @Override
    public void setupViews(View view) {
        // One listener instance is shared by all three seek bars and branches on the bar's id. An
        // id outside the three cases falls through the switch and does nothing.
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                
                switch (seekBar.getId()) {
                    case R.id.seek_lightening:
                        // Example: progress 50 gives 0.5f. The label, the field and then the
                        // listener all get this same value, whether the change came from the user
                        // or from setProgress.
                        float lighteningProgress = progress * 1.0f / 100;
                        tvLighteningValue.setText(StringUtils.formatFloat(lighteningProgress));
                        lighteningLevel = lighteningProgress;
                        // 通知外部进度变化
                        if (listener != null) {
                            listener.onBeautyValueChanged(R.id.seek_lightening, lighteningProgress);
                        }
                        break;
                    case R.id.seek_smoothness:
                        float smoothnessProgress = progress * 1.0f / 100;
                        tvSmoothnessValue.setText(StringUtils.formatFloat(smoothnessProgress));
                        smoothnessLevel = smoothnessProgress;
                        // 通知外部进度变化
                        if (listener != null) {
                            listener.onBeautyValueChanged(R.id.seek_smoothness, smoothnessProgress);
                        }
                        break;
                    case R.id.seek_redness:
                        float rednessProgress = progress * 1.0f / 100;
                        tvRednessValue.setText(StringUtils.formatFloat(rednessProgress));
                        rednessLevel = rednessProgress;
                        // 通知外部进度变化
                        if (listener != null) {
                            listener.onBeautyValueChanged(R.id.seek_redness, rednessProgress);
                        }
                        break;
                }
            }
            
            // Intentionally empty; only the progress callback affects the stored values.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            @Instrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only forwards the event to the instrumentation agent. It does not touch the
                // beauty values.
                VdsAgent.onStopTrackingTouch(this, seekBar);
            }
        };
        
        ivClose = view.findViewById(R.id.iv_close);
        // This is the only path in this class that persists the settings. Slider, switch and tab
        // handlers change only the in-memory fields.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 关闭时保存数据
                saveAndDismiss();
            }
        });
        seekLightening = view.findViewById(R.id.seek_lightening);
        seekSmoothness = view.findViewById(R.id.seek_smoothness);
        seekRedness = view.findViewById(R.id.seek_redness);
        tvLighteningValue = view.findViewById(R.id.lightening_value);
        tvSmoothnessValue = view.findViewById(R.id.smoothness_value);
        tvRednessValue = view.findViewById(R.id.redness_value);
        
        // The listener is attached before the saved levels are restored further down. That way the
        // restoring setProgress calls go through onProgressChanged and refresh the value labels.
        seekLightening.setOnSeekBarChangeListener(seekBarListener);
        seekSmoothness.setOnSeekBarChangeListener(seekBarListener);
        seekRedness.setOnSeekBarChangeListener(seekBarListener);
        
        // 美颜开关
        tvOn = view.findViewById(R.id.tv_on);
        // The handler uses tvOff, which is assigned a few lines later. This works because a click
        // can only arrive after setupViews has returned.
        tvOn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                tvOn.setTextColor(getResources().getColor(R.color.white));
                tvOn.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_left_on));
                tvOff.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_right));
                tvOff.setTextColor(getResources().getColor(R.color.blue_anni));
                if (listener != null) {
                    listener.onSwitchChanged(true);
                }
                isNaturalOn = true;
            }
        });
        tvOff = view.findViewById(R.id.tv_off);
        tvOff.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                tvOff.setTextColor(getResources().getColor(R.color.white));
                tvOff.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_right_on));
                tvOn.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_left));
                tvOn.setTextColor(getResources().getColor(R.color.blue_anni));
                if (listener != null) {
                    listener.onSwitchChanged(false);
                }
                isNaturalOn = false;
            }
        });
        
        tvLow = view.findViewById(R.id.tv_low);
        tvLow.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // All three tabs are cleared first, so exactly one tab ends up highlighted after
                // each click.
                resetStyleTabs();
                tvLow.setTextColor(getResources().getColor(R.color.white));
                tvLow.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_left_on));
                if (listener != null) {
                    listener.onStyleSelected(0, 0);
                }
                selectedStyle = 0;
            }
        });
        tvMiddle = view.findViewById(R.id.tv_middle);
        tvMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                resetStyleTabs();
                tvMiddle.setTextColor(getResources().getColor(R.color.white));
                tvMiddle.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_middle_on));
                if (listener != null) {
                    listener.onStyleSelected(0, 1);
                }
                selectedStyle = 1;
            }
        });
        tvHigh = view.findViewById(R.id.tv_high);
        tvHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                resetStyleTabs();
                tvHigh.setTextColor(getResources().getColor(R.color.white));
                tvHigh.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_right_on));
                if (listener != null) {
                    listener.onStyleSelected(0, 2);
                }
                selectedStyle = 2;
            }
        });

        // These calls overwrite the field defaults with the saved state before any of it is shown.
        isNaturalOn = PrefUtils.isBeautyOn();
        selectedStyle = PrefUtils.getBeautyStyle();
        lighteningLevel = PrefUtils.getLighteningLevel();
        smoothnessLevel = PrefUtils.getSmoothnessLevel();
        rednessLevel = PrefUtils.getRednessLevel();

        // 设置美颜样式选中状态
        switch (selectedStyle) {
            case 0:
                // 低档
                resetStyleTabs();
                tvLow.setTextColor(getResources().getColor(R.color.white));
                tvLow.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_left_on));
                if (listener != null) {
                    listener.onStyleSelected(0, 0);
                }
                break;
            case 1:
                // 中档
                resetStyleTabs();
                tvMiddle.setTextColor(getResources().getColor(R.color.white));
                tvMiddle.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_middle_on));
                if (listener != null) {
                    listener.onStyleSelected(0, 1);
                }
                break;
            case 2:
                // 高档
                resetStyleTabs();
                tvHigh.setTextColor(getResources().getColor(R.color.white));
                tvHigh.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_right_on));
                if (listener != null) {
                    listener.onStyleSelected(0, 2);
                }
                break;
        }

        // 设置美颜参数滑块值
        seekLightening.setProgress((int)(lighteningLevel * 100));
        seekRedness.setProgress((int)(rednessLevel * 100));
        seekSmoothness.setProgress((int)(smoothnessLevel * 100));

        // 设置美颜开关状态
        if (isNaturalOn) {
            tvOn.setTextColor(getResources().getColor(R.color.white));
            tvOn.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_left_on));
            tvOff.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_right));
            tvOff.setTextColor(getResources().getColor(R.color.blue_anni));
        } else {
            tvOff.setTextColor(getResources().getColor(R.color.white));
            tvOff.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_right_on));
            tvOn.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_left));
            tvOn.setTextColor(getResources().getColor(R.color.blue_anni));
        }

        // 通知监听器当前开关状态
        if (listener != null) {
            listener.onSwitchChanged(isNaturalOn);
        }
    }
    
    /**
     * Applies the unselected background and text color to all three tabs. Callers then highlight
     * the chosen tab.
     */
    private void resetStyleTabs() {
        // 重置所有美颜样式标签到未选中状态
        tvLow.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_left));
        tvLow.setTextColor(getResources().getColor(R.color.blue_anni));
        
        tvMiddle.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_middle));
        tvMiddle.setTextColor(getResources().getColor(R.color.blue_anni));
        
        tvHigh.setBackground(getResources().getDrawable(R.drawable.round_live_switcher_right));
        tvHigh.setTextColor(getResources().getColor(R.color.blue_anni));
    }
    
    /**
     * 保存数据并关闭弹窗
     */
    private void saveAndDismiss() {
        // 保存当前美颜数据
        PrefUtils.saveBeautySettings(lighteningLevel, smoothnessLevel, rednessLevel, selectedStyle, isNaturalOn);
        
        // 关闭弹窗
        dismiss();
    }
}
