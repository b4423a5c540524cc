/*
 * Lets the user draw over an image. While drawing is allowed, touches are drawn as line segments
 * into an overlay bitmap, which onDraw paints over the image. All strokes share one Paint for the
 * brush settings. Eraser mode sets a CLEAR transfer mode, so strokes wipe the overlay back to the
 * image.
 */
package com.callavia.android.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that, while drawing is allowed, draws touched strokes over its image on an
 * overlay; in eraser mode the strokes clear the overlay.
 */
class DrawingImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var drawingAllowed = false
    private var eraserMode = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 10f
    }
    private var overlay: Bitmap? = null
    private var lastX = 0f
    private var lastY = 0f

    fun allowDrawing(allow: Boolean) {
        drawingAllowed = allow
    }

    fun isDrawingAllowed() = drawingAllowed

    fun setBrushColor(color: Int) {
        paint.color = color
    }

    fun setBrushAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    fun getBrushSize() = paint.strokeWidth

    fun increaseBrushSize() {
        paint.strokeWidth += 5f
    }

    fun decreaseBrushSize() {
        // Never below 5: starting from 10, two decreases give 5, and it stays there.
        paint.strokeWidth = maxOf(5f, paint.strokeWidth - 5f)
    }

    fun setEraserMode(on: Boolean) {
        eraserMode = on
        // CLEAR makes the overlay's pixels transparent along the stroke, uncovering the image
        // beneath.
        paint.xfermode = if (on) PorterDuffXfermode(PorterDuff.Mode.CLEAR) else null
    }

    fun toggleEraseMode() = setEraserMode(!eraserMode)

    fun getIsEraserMode() = eraserMode

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When drawing is not allowed, touches get the normal image view handling.
        if (!drawingAllowed) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_MOVE) {
            // Created on the first move at the view's current size, when width and height are
            // known.
            val bitmap = overlay ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { overlay = it }
            Canvas(bitmap).drawLine(lastX, lastY, event.x, event.y, paint)
            invalidate()
        }
        lastX = event.x
        lastY = event.y
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        overlay?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }
}
