/*
 * Feeds a ViewPager one page per string in images. Each page is a freshly inflated ImageView that
 * Glide loads into, showing a placeholder colour while loading and an error colour on failure.
 */
package com.solrafen.norranex.presentation.templatedetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.RequestManager
import com.norranex.forms.R

/**
 * The pages of ScreenshotActivity: one screenshot per page, whole and fitted to the screen.
 */
class ScreenshotGalleryAdapter(
    private val inflater: LayoutInflater,
    private val glide: RequestManager,
    private val images: List<String>
) : PagerAdapter() {

    override fun getCount() = images.size

    /**
     * The page object is the ImageView itself, as instantiateItem returns it.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = inflater.inflate(R.layout.screenshot_gallery_item, container, false) as ImageView
        glide.load(images[position])
            .placeholder(R.color.placeholder_color)
            .error(R.color.error_color)
            .into(imageView)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val imageView = item as ImageView
        // Clearing the request before removal keeps a late load from landing in a page that is
        // gone.
        glide.clear(imageView)
        container.removeView(imageView)
    }
}
