/*
 * Holds one gift as a Serializable record and draws it into a paged grid cell. GiftListParser
 * fills the id, name, cost, image and animation addresses; the grid calls title, loadImage and
 * bindView; GiftQueueManager reads count and imageUrl when it shows a gift banner. selected only
 * changes how bindView colors the cell.
 */
package com.evnozo.Interlocution.MVP.liveGift.model

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.evnozo.Interlocution.api.PageCallback
import com.evnozo.Interlocution.utils.text.HtmlFormatter
import com.evnozo.Interlocution.view.PageGridView
import java.io.Serializable

class GiftItem : PageCallback, PageGridView.GridItem, Serializable {
    /**
     * Nothing is loaded when view is null; Glide crops the image to the view and skips its fade.
     */
    override fun loadImage(context: Context, view: ImageView?) {
        if (view != null) {
            Glide.with(context).load(this.imageUrl).centerCrop().dontAnimate().into(view)
        }
    }

    var id: Int = 0
    var name: String = ""
    /**
     * Holds hundredths of the shown diamond amount: bindView divides by 100, so 1500.0 shows as
     * "15.0💎".
     */
    var cost: Double = 0.0
    var imageUrl: String = ""
    var cartoonUrl: String = ""
    var selected: Boolean = false
    /**
     * GiftListParser does not set this, so it stays 0 unless a caller sets it; GiftQueueManager
     * prints it as the banner count.
     */
    var count:Int=0

    override fun title(): String {
        // Name and id are joined with no separator before formatting, e.g. "Rose" and 12 give
        // "Rose12".
        return HtmlFormatter.format(name + id)
    }

    override fun bindView(view: View?) {
        if (view != null) {
            val tvItemName =
                view.findViewById<TextView?>(com.evnozo.Interlocution.R.id.tv_item_name)
            tvItemName?.setText(HtmlFormatter.format(this.name))
        }

        if (view != null) {
            view.findViewById<TextView?>(com.evnozo.Interlocution.R.id.tv_price)
                ?.setText(((this.cost / 100.0)).toString() + "💎")
        }

        // Both branches set both the background and the price color, so a cell always ends in one
        // of the two styles: pink with red for selected, white with black otherwise.
        if (this.selected) {
            view?.setBackgroundColor(ContextCompat.getColor(view.context, com.evnozo.Interlocution.R.color.pink_FFECEC))
            view?.findViewById<TextView?>(com.evnozo.Interlocution.R.id.tv_price)
                ?.setTextColor(ContextCompat.getColor(view.context, com.evnozo.Interlocution.R.color.red))
        } else {
            view?.setBackgroundColor(ContextCompat.getColor(view.context, com.evnozo.Interlocution.R.color.white))
            view?.findViewById<TextView?>(com.evnozo.Interlocution.R.id.tv_price)
                ?.setTextColor(ContextCompat.getColor(view.context, com.evnozo.Interlocution.R.color.black))
        }
    }
}
