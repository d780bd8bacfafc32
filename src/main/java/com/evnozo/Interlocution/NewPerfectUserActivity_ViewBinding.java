/*
 * Connects NewPerfectUserActivity's view fields to the views under a root, and its click handlers
 * for the avatar and birthday views. The constructor looks up each id with the required-view
 * helpers, which throw if a view is missing or of the wrong type. The avatar and birthday views
 * are kept so unbind can remove their listeners after clearing every field.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evnozo.Interlocution.view.HintTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class NewPerfectUserActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private NewPerfectUserActivity target;
    private View avatarView;
    private View tvBirthView;

    public NewPerfectUserActivity_ViewBinding(NewPerfectUserActivity target, View view) {
        this.target = target;
        target.tvSave = Utils.findRequiredViewAsType(view, R.id.tv_save, "field 'tvSave'", TextView.class);
        View avatar = Utils.findRequiredView(view, com.netease.nim.uikit.R.id.avatar, "field 'avatar' and method 'chooseAvatar'");
        target.avatar = Utils.castView(avatar, com.netease.nim.uikit.R.id.avatar, "field 'avatar'", CircleImageView.class);
        this.avatarView = avatar;
        // The debouncing listener drops rapid repeat taps, so one tap opens the avatar dialog
        // once.
        avatar.setOnClickListener(new DebouncingOnClickListener()
        
        {
            @Override
            public void doClick(View v) {
                target.chooseAvatar();
            }
        });
        target.etName = Utils.findRequiredViewAsType(view, R.id.etName, "field 'etName'", EditText.class);
        target.maleRadio = Utils.findRequiredViewAsType(view, R.id.male, "field 'maleRadio'", RadioButton.class);
        target.femaleRadio = Utils.findRequiredViewAsType(view, R.id.female, "field 'femaleRadio'", RadioButton.class);
        target.genderGroup = Utils.findRequiredViewAsType(view, R.id.genderGroup, "field 'genderGroup'", RadioGroup.class);
        View tvBirth = Utils.findRequiredView(view, R.id.tvBirth, "field 'tvBirth' and method 'setBirth'");
        target.tvBirth = Utils.castView(tvBirth, R.id.tvBirth, "field 'tvBirth'", HintTextView.class);
        this.tvBirthView = tvBirth;
        // A view holds a single click listener, so the listener initViews later sets on tvBirth
        // replaces this one.
        tvBirth.setOnClickListener(new DebouncingOnClickListener()
        
        {
            @Override
            public void doClick(View v) {
                target.setBirth();
            }
        });
        target.ivCertifyState = Utils.findRequiredViewAsType(view, R.id.iv_certifyState, "field 'ivCertifyState'", ImageView.class);
        target.natantView = Utils.findRequiredView(view, R.id.natantView, "field 'natantView'");
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        NewPerfectUserActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tvSave = null;
            target.avatar = null;
            target.etName = null;
            target.maleRadio = null;
            target.femaleRadio = null;
            target.genderGroup = null;
            target.tvBirth = null;
            target.ivCertifyState = null;
            target.natantView = null;
            target.tvTitle = null;
            this.avatarView.setOnClickListener(null);
            this.avatarView = null;
            this.tvBirthView.setOnClickListener(null);
            this.tvBirthView = null;
        }
    }
}
