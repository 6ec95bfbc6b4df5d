package com.example.sellassist.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.example.sellassist.R

/**
 * Circle that grows and fades as the finger drags above the view's vertical centre, and snaps back
 * on release.
 */
class CustomCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val initialRadiusDp = 30f
    private val maxRadiusDp = 50f
    private val borderWidthDp = 2f
    private val shadowRadiusDp = 4f

    /**
     * Pixel sizes are worked out once, at construction, from the display density.
     */
    private val initialRadius = dpToPx(initialRadiusDp)
    private val maxRadius = dpToPx(maxRadiusDp)
    private val borderWidth = dpToPx(borderWidthDp)
    private val shadowRadius = dpToPx(shadowRadiusDp)

    private var circleRadius = initialRadius
    private var circleAlpha = 255

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.white)
        isAntiAlias = true
    }


    private val borderPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.phone_border)
        style = Paint.Style.STROKE
        isAntiAlias = true
        setShadowLayer(shadowRadius, 0f, 0f, ContextCompat.getColor(context, R.color.phone_border))
    }

    // Listener interface
    interface OnMaxRadiusReachedListener {
        fun onMaxRadiusReached()
    }

    var listener: OnMaxRadiusReachedListener? = null
    var maxRadiusReached = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the border
        borderPaint.strokeWidth = borderWidth
        // A ring drawn first, just outside the circle drawn next, so a fading fill never shows
        // the border colour through it.
        canvas.drawCircle(
            width / 2f,
            height / 2f,
            circleRadius + borderWidth / 2,
            borderPaint
        )

        // Draw the circle
        paint.alpha = circleAlpha
        canvas.drawCircle(width / 2f, height / 2f, circleRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Calculate new circle radius based on finger position
                val dragDistance = height / 2 - event.y
                // A finger at or below the centre leaves the last radius and alpha as they are.
                if(dragDistance > 0) {
                    // The radius grows by half the drag, kept between the two limits. For example,
                    // a 40 px drag adds 20 px to the starting radius.
                    circleRadius = (initialRadius + dragDistance / 2).coerceIn(initialRadius, maxRadius)

                    // Calculate new circle alpha based on finger position
                    circleAlpha = (255 - dragDistance / 2).toInt().coerceIn(0, 255)

                    // Fires once per gesture, 10 px (not dp) short of the maximum. ACTION_UP or
                    // ACTION_CANCEL clears the flag so the next drag can fire again.
                    if (circleRadius >= maxRadius-10 && !maxRadiusReached) {
                        maxRadiusReached = true
                        listener?.onMaxRadiusReached()
                    }

                    invalidate() // Redraw
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Reset circle radius and alpha
                circleRadius = initialRadius
                circleAlpha = 255
                maxRadiusReached = false
                invalidate() // Redraw
            }
        }
        // Returning true keeps MOVE and UP events coming for the rest of the gesture.
        return true
    }

    // Use this function to convert dp to px
    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }
}
