/*
 * Shows a picture named by the path value inside the frame, with an optional caption. setValue
 * keeps the path, drops the old picture and calls load, which needs the container's context, so
 * attachTo loads a path that was set earlier. Resource ids and local files are decoded at once;
 * http paths arrive later through Glide and are kept only if the path is still current.
 */
package com.norranex.library.pdf.overlay

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.norranex.library.pdf.Pdf
import com.norranex.library.pdf.PdfFormView

/**
 * An image field: the picture at the value's path ("drawable://<id>", a local file or an http(s)
 * URL) fitted into the frame, with the optional description written under it.
 */
open class ImagePdfOverlay : PdfOverlay() {
    private var path: String? = null
    private var image: Drawable? = null
    var description: String? = null
        set(value) {
            field = value
            redraw()
        }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Pdf.LABEL_COLOR }

    /** Whether the field frame is drawn around the image. */
    protected open val drawFrame = true

    override fun getValue(): String? = path

    /**
     * Only a String or null is accepted. An equal path returns early, so the picture is not loaded
     * again.
     */
    override fun setValue(value: Any?) {
        val newPath = value as String?
        if (newPath == path) return
        path = newPath
        image = null
        load(newPath)
        redraw()
    }

    private fun load(path: String?) {
        // Without a container there is no context, so the picture stays empty until attachTo calls
        // load.
        val context = container?.context ?: return
        when {
            path == null -> image = null
            // A suffix that is not a number gives no picture.
            path.startsWith(DRAWABLE_PREFIX) ->
                image = path.removePrefix(DRAWABLE_PREFIX).toIntOrNull()?.let { ContextCompat.getDrawable(context, it) }
            // Any path starting with http, https included, loads through Glide with the
            // application context, and the picture arrives later.
            path.startsWith("http") ->
                Glide.with(context.applicationContext).load(path).into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // A later value may have replaced this one while it loaded.
                        if (path == this@ImagePdfOverlay.path) {
                            image = resource
                            redraw()
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            else -> image = BitmapFactory.decodeFile(path)?.let { BitmapDrawable(context.resources, it) }
        }
    }

    override fun attachTo(container: PdfFormView, binder: com.norranex.library.pdf.PdfOverlayBinder?) {
        super.attachTo(container, binder)
        // A value set before the overlay had a container is loaded now.
        if (image == null) load(path)
    }

    override fun draw(canvas: Canvas, pdf: PdfFormView) {
        if (!initialized || !visible) return
        if (drawFrame) drawDefaultRectangle(canvas, pdf)
        val rect = pdf.getScaledAndMovedRect(defaultRect)
        var imageBottom = rect.bottom
        val text = description
        if (!text.isNullOrEmpty()) {
            // The caption size is 8 page units scaled like the frame: a fit of 2.5 and a user zoom
            // of 1.2 give 24 px text.
            textPaint.textSize = DESCRIPTION_SIZE * pdf.zoom * pdf.pdfView.zoom
            // The caption keeps 1.3 text heights at the bottom of the frame, which is 31.2 px for
            // 24 px text, and the picture is fitted above it.
            imageBottom = rect.bottom - textPaint.textSize * 1.3f
            canvas.save()
            canvas.clipRect(rect)
            canvas.drawText(text, rect.left + textPaint.textSize * 0.3f, rect.bottom - textPaint.textSize * 0.3f, textPaint)
            canvas.restore()
        }
        // While no picture is loaded, only the frame and the caption are shown.
        val drawable = image ?: return
        val width = rect.width()
        val height = imageBottom - rect.top
        val iw = drawable.intrinsicWidth
        val ih = drawable.intrinsicHeight
        // Fitted into the frame keeping its proportions, centred; no size known: fills the frame.
        val scale = if (iw > 0 && ih > 0) Math.min(width / iw, height / ih) else 0f
        // A 200 x 100 picture in a 100 x 100 area gets a scale of 0.5, so it is drawn 100 x 50,
        // starting 25 px below the top.
        val dw = if (scale > 0) iw * scale else width
        val dh = if (scale > 0) ih * scale else height
        val left = rect.left + (width - dw) / 2
        val top = rect.top + (height - dh) / 2
        drawable.bounds = Rect(left.toInt(), top.toInt(), (left + dw).toInt(), (top + dh).toInt())
        drawable.draw(canvas)
    }

    companion object {
        const val DRAWABLE_PREFIX = "drawable://"
        private const val DESCRIPTION_SIZE = 8f
    }
}
