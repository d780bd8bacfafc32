/*
 * Backs a list widget of diamond packs. Each row shows the pack count, the dollar price and the
 * icon, and tapping a row opens InterlocutionPayDialogActivity for that product. products is a
 * public list that the owner fills or replaces, and the row count follows its size. Positions past
 * the end yield a blank product from getItem or an unfilled row from getView.
 */
package com.evnozo.Interlocution.MVP.PayPal.View

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.evnozo.Interlocution.InterlocutionPayDialogActivity
import com.evnozo.Interlocution.MVP.PayPal.Model.DiamondProduct
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.utils.DensityUtils

class DiamondAdapter(val context: Activity) : BaseAdapter() {
    var products = ArrayList<DiamondProduct>()
    override fun getCount(): Int {
        return products.size
    }

    override fun getItem(position: Int): Any {
        if (position >= products.size) return DiamondProduct()
        return products[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Read when a row is clicked, so changing it also affects rows that are already shown.
     */
    var requestCode = 2;

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Each call inflates a fresh row, and convertView is ignored.
        val view = LayoutInflater.from(context).inflate(R.layout.item_diamond, null)
        if (position >= products.size) {
            return view
        }
        var params = view.findViewById<RelativeLayout>(R.id.priceLayout).layoutParams
        // Three cells share the screen width minus 60dp. On a 1080px screen where dp2px returns
        // 180, each cell is (1080 - 180) / 3 = 300px wide.
        params.width = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 60.0F)) / 3
        view.findViewById<RelativeLayout>(R.id.priceLayout).layoutParams = params

        view.findViewById<TextView>(R.id.tv_num).text = "x${products[position].quantity}"
        view.findViewById<TextView>(R.id.tv_yuan).text = "\$${DensityUtils.formatPrice(products[position].dollarPrice)}"
        if (!context.isFinishing) {
            Glide.with(context).load(products[position].imageUrl).asBitmap().dontAnimate().fitCenter().into(view.findViewById<ImageView>(R.id.iv))
        }

        view.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                // Opens the pay dialog for this row's product, passing "wallet" and requestCode along.
                InterlocutionPayDialogActivity.startWithProduct(context, "wallet", false, "", requestCode, products[position])
            }
        })
        return view
    }
}
