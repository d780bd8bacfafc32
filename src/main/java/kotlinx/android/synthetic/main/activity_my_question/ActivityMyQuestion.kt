// Stand-in for the Kotlin Android Extensions plugin: the views of layout activity_my_question,
// looked up by id on an Activity or a Fragment's view, as the plugin generated them.
package kotlinx.android.synthetic.main.activity_my_question

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.aspsine.irecyclerview.IRecyclerView
import com.evnozo.Interlocution.R

val Activity.listQuestion: IRecyclerView get() = findViewById(R.id.listQuestion)
val Activity.tvAsk: TextView get() = findViewById(R.id.tvAsk)
val Activity.emptyLayout: LinearLayout get() = findViewById(R.id.emptyLayout)

val Fragment.listQuestion: IRecyclerView get() = view!!.findViewById(R.id.listQuestion)
val Fragment.tvAsk: TextView get() = view!!.findViewById(R.id.tvAsk)
val Fragment.emptyLayout: LinearLayout get() = view!!.findViewById(R.id.emptyLayout)
