/*
 * Fills three view fields of ChatMessageActivity by id from source. findRequiredViewAsType fails
 * at once if a view is missing or has the wrong type. unbind nulls those fields and drops the
 * target.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChatMessageActivity_ViewBinding implements Unbinder {
  private ChatMessageActivity target;

  public ChatMessageActivity_ViewBinding(ChatMessageActivity target, View source) {
    this.target = target;

    target.historyLayout = Utils.findRequiredViewAsType(source, R.id.historyLayout, "field 'historyLayout'", LinearLayout.class);
    target.avatarLayout = Utils.findRequiredViewAsType(source, R.id.avatarLayout, "field 'avatarLayout'", LinearLayout.class);
    target.tvChatTitle = Utils.findRequiredViewAsType(source, R.id.tv_chatTitle, "field 'tvChatTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatMessageActivity target = this.target;
    // A second unbind throws, because the target was already set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyLayout = null;
    target.avatarLayout = null;
    target.tvChatTitle = null;
  }
}
