/*
 * Binds a nullable list of image strings to RecyclerView rows that are ImageViews. Each row is
 * loaded through Glide, centre-cropped, with colour placeholders for loading and error, and a tap
 * is reported to the listener by row index. A null list is treated as empty.
 */
package com.solrafen.norranex.presentation.templatedetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norranex.forms.R
import com.solrafen.norranex.imageloader.GlideRequests

class ScreenshotAdapter(
    private val glide: GlideRequests,
    private val data: List<String>?,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder>() {

    override fun getItemCount(): Int {
        // Null data counts as zero rows, so nothing is shown.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ScreenshotViewHolder, position: Int) {
        if (data != null) {
            // The cast relies on onCreateViewHolder inflating an ImageView root. waitForLayout
            // sizes the request from the laid-out view, and clearOnDetach cancels the load when
            // the view detaches, so recycled rows don't keep old requests.
            glide
                .load(data[position])
                .centerCrop()
                .placeholder(R.color.placeholder_color)
                .error(R.color.error_color)
                .into(holder.itemView as ImageView)
                .waitForLayout()
                .clearOnDetach()
        }
        // The listener receives the position captured when this row was last bound.
        holder.itemView.setOnClickListener {
            listener.onItemClicked(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenshotViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.template_screenshot_view, parent, false) as ImageView
        return ScreenshotViewHolder(view)
    }

    class ScreenshotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    interface OnItemClickListener {
        fun onItemClicked(position: Int)
    }
}
