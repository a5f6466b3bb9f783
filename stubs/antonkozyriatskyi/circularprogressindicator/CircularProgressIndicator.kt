// Stand-in for the CircularProgressIndicator view library, which isn't served here: a ring whose
// arc shows the current progress on a 10-point scale.
package antonkozyriatskyi.circularprogressindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** The last value given to setCurrentProgress. */
    var progress: Double = 0.0
        private set

    private val ringWidth = 3f * resources.displayMetrics.density
    private val trackPaint = ringPaint(Color.LTGRAY)
    private val progressPaint = ringPaint(Color.DKGRAY)
    private val bounds = RectF()

    fun setCurrentProgress(current: Double) {
        progress = current
        invalidate()
    }

    /**
     * Draws only the grey track and arc, ignoring any colour or width set in the layout, and
     * writes no progress text in the middle, unlike the library's indicator.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = ringWidth / 2
        bounds.set(
            paddingLeft + half, paddingTop + half,
            width - paddingRight - half, height - paddingBottom - half
        )
        if (bounds.width() <= 0f || bounds.height() <= 0f) return
        val fraction = (progress / MAX).coerceIn(0.0, 1.0).toFloat()
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint)
        canvas.drawArc(bounds, -90f, 360f * fraction, false, progressPaint)
    }

    private fun ringPaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
    }

    private companion object {
        const val MAX = 10.0
    }
}
