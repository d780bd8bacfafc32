// The views of layout_live_list as Activity properties, as Kotlin Android Extensions would generate them.
package kotlinx.android.synthetic.main.layout_live_list

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aspsine.irecyclerview.IRecyclerView
import com.evnozo.Interlocution.R

val Activity.icv: IRecyclerView get() = findViewById(R.id.icv)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.ll_no_data: LinearLayout get() = findViewById(R.id.ll_no_data)
val Activity.ll_noInternet: LinearLayout get() = findViewById(R.id.ll_noInternet)
val Activity.tv_action_open: TextView get() = findViewById(R.id.tv_action_open)
