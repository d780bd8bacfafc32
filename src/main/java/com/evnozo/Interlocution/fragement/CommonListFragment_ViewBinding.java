package com.evnozo.Interlocution.fragement;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.R;

public class CommonListFragment_ViewBinding implements Unbinder {
    private CommonListFragment target;

    /**
     * Requires all three views to exist in the given view under these ids.
     */
    public CommonListFragment_ViewBinding(CommonListFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", IRecyclerView.class);
        target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.noInternetLayout, "field 'noInternetLayout'", LinearLayout.class);
        target.nothingLayout = Utils.findRequiredViewAsType(source, R.id.rl_nothing, "field 'nothingLayout'", LinearLayout.class);
    }

    /**
     * Can run only once; target is nulled first, so a second call throws. Only the three bound
     * fields are cleared.
     */
    @Override
    public void unbind() {
        CommonListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.noInternetLayout = null;
        target.nothingLayout = null;
    }
}
