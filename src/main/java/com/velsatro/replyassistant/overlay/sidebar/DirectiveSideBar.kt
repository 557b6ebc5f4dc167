/*
 * Shows drawn handles at the left and/or right screen edge in overlay windows and turns a
 * horizontal drag on one into an action request for the app underneath. For each enabled side,
 * show() adds a small touchable drag window and a tall non-touchable window that draws the capsule
 * outline, the bulging highlight and the flash icon. A drag runs through setupSelection on down,
 * updateBarProgress on each move and onRelease on up. These steps share side, touchX/touchY,
 * topRect/bottomRect and iconReady, so setupSelection must run before a progress update draws for
 * a side. A long enough release analyzes the page off the main thread and sends either a reply
 * request or a window-only request.
 */
package com.velsatro.replyassistant.overlay.sidebar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import app.accessibility.RpaManager
import app.account.AppGroupSuggester
import app.resources.ActionDispatcher
import app.resources.ActionRequest
import com.velsatro.base.overlay.BaseOverlay
import com.velsatro.cupid.R
import com.velsatro.replyassistant.ReplyAccessibilityService
import device.support.DragHelper
import device.support.DrawableConverter
import java.lang.ref.WeakReference
import overlay.OverlayLifecycle
import parser.ParserContext
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class DirectiveSideBar(context: Context) : BaseOverlay(context) {
    /**
     * Idle capsule drawn on every side not being dragged; initOutline builds it once per
     * createViews.
     */
    private var outlinePath: Path? = null
    /**
     * Highlight shape for the dragged side, rebuilt on each progress update and drawn with
     * barPaint.
     */
    private var barPath: Path? = null
    private var selectPath: Path? = null
    /**
     * Vertical extent of the configured bar after trimming innerPadding from both ends.
     * setupSelection clamps the highlight to it.
     */
    private var barTop: Float = 0f
    private var barHeight: Float = 0f
    /**
     * Part of the bar around the touch point, set in setupSelection.
     */
    private var highlightTop: Float = 0f
    private var highlightHeight: Float = 0f
    /**
     * Rounded ends of the highlight, each 2 × indicatorPadding square. They are lateinit and first
     * assigned in setupSelection, so only code that runs for side 1 or 2 reads them.
     */
    private lateinit var topRect: RectF
    private lateinit var bottomRect: RectF

    // Left
    private var leftContainer: ViewGroup? = null
    /**
     * Small drag window placed at config.top with config.height, its x offset equal to minus half
     * its width.
     */
    private var leftParams: WindowManager.LayoutParams? = null
    /**
     * Tall drawing window for the left edge, spanning the real display height.
     */
    private var leftTouchContainer: ViewGroup? = null
    private var leftTouchParams: WindowManager.LayoutParams? = null
    private var leftTouchView: View? = null

    // Right
    private var rightContainer: ViewGroup? = null
    private var rightParams: WindowManager.LayoutParams? = null
    private var rightTouchContainer: ViewGroup? = null
    private var rightTouchParams: WindowManager.LayoutParams? = null
    private var rightTouchView: View? = null

    private var actionDispatcher = ActionDispatcher(context)
    /**
     * Not reassigned in this class, so config.top, height, colors and barStatus stay as loaded
     * here for the whole instance.
     */
    private var config = SideBarConfig.load(context)

    /**
     * Main-thread handler used for auto-close and to bring fallback requests back from the page
     * analysis callback.
     */
    private var handler = Handler(Looper.getMainLooper())

    /**
     * 0 means no drag; 1 is left and 2 is right, matching barStatus bits 1 and 2.
     */
    private var side = 0
    private var flashIcon: Bitmap? = null
    /**
     * Becomes true only when drag progress reaches 1, so the flash icon appears only on a full
     * drag.
     */
    private var iconReady = false

    @Volatile private var showing = false
    private var dragging = false
    /**
     * Raw screen coordinates of the drag start. The drawing code uses touchY directly as a Y
     * inside the tall windows.
     */
    private var touchX = 0f
    private var touchY = 0f
    private var iconX = 0f
    private var iconY = 0f

    private var closeReason: String? = null

    private var outlinePaint = Paint()
    private var barPaint = Paint()

    /**
     * Pixel sizes. flingDistance is both the drag that gives full progress and the release
     * threshold for sending a request.
     */
    private val handleWidth = dpToPx(20f)
    private val handleHeight = dpToPx(150f)
    private val handleMargin = dpToPx(60f)
    private val flingDistance = dpToPx(44f)
    private val innerPadding = dpToPx(4f)
    private val barInset = dpToPx(12f)
    private val indicatorPadding = dpToPx(4f)

    private var iconPaint = Paint()

    private var overlayLifecycle = OverlayLifecycle(context)

    private var appGroupSuggester = AppGroupSuggester(context)

    /**
     * Posted by show when showTime is positive and removed in onPrepare.
     */
    private val autoCloseRunnable = Runnable {
        closeWithReason("auto_close")
    }

    /**
     * Always true, so both send methods always dispatch.
     */
    fun isOverlayEnabled(): Boolean {
        return true
    }

    /**
     * Wires one side's drag window to progress updates; each side gets its own listener and its
     * own running totalMove.
     */
    fun attachDragListener(container: ViewGroup?, side: Int) {
        if (container == null) {
            return
        }
        val dragHelper = DragHelper()
        dragHelper.setTarget(container)
        dragHelper.setDragListener(object : DragHelper.DragListener {
            private var totalMove = 0f

            // Example: if flingDistance is 88 px and the left handle has moved 44 px right,
            // progress is 0.5; moving away from the center keeps it at 0.
            override fun onMove(dx: Float, dy: Float): Boolean {
                // Drag toward the screen center, normalized by the fling distance
                totalMove += if (side == 1) dx else -dx
                var progress = totalMove / flingDistance
                if (progress < 0f) {
                    progress = 0f
                } else if (progress > 1f) {
                    progress = 1f
                }
                // Always returns true after redrawing.
                updateBarProgress(progress)
                return true
            }

            // Records the raw touch point before setupSelection, because setupSelection reads
            // touchY to place the highlight and icon.
            override fun onDown(event: MotionEvent) {
                dragging = true
                totalMove = 0f
                touchX = event.rawX
                touchY = event.rawY
                Log.e("DirectiveSideBar", "rawY: ${event.rawY} y: ${event.y}")
                setupSelection(side)
            }

            // Passes the unclamped totalMove, so a release only counts when the drag went past
            // flingDistance, not just to full progress.
            override fun onUp() {
                dragging = false
                onRelease(totalMove, side)
            }
        })
    }

    private fun attachDragListeners() {
        attachDragListener(leftContainer, 1)
        attachDragListener(rightContainer, 2)
    }

    /**
     * These getters read config on every access.
     */
    private val activeColor: Int get() = config.activeColor

    private val sideHeight: Int get() = config.height

    private val barTopY: Int get() = config.top

    /**
     * Bit mask: bit 1 enables the left handle and bit 2 the right one, so 3 shows both.
     */
    private val barStatus: Int get() = config.barStatus

    /**
     * Interpolates each ARGB channel linearly from activeColor at 0 to a fixed green at 1.
     * Example: a red channel going from 16 to 39 at 0.5 gives 16 + (23 × 0.5).toInt() = 27. toInt
     * truncates toward zero.
     */
    private fun blendColor(progress: Float): Int {
        val startColor = activeColor
        val endColor = Color.parseColor("#27C393")
        val alphaDiff = Color.alpha(endColor) - Color.alpha(startColor)
        val rDiff = Color.red(endColor) - Color.red(startColor)
        val gDiff = Color.green(endColor) - Color.green(startColor)
        val bDiff = Color.blue(endColor) - Color.blue(startColor)
        return Color.argb(
            Color.alpha(startColor) + (alphaDiff * progress).toInt(),
            Color.red(startColor) + (rDiff * progress).toInt(),
            Color.green(startColor) + (gDiff * progress).toInt(),
            Color.blue(startColor) + (bDiff * progress).toInt()
        )
    }

    /**
     * Returns the id of the first focused window reported by the accessibility service. It returns
     * 0 when the service or its window list is missing, when no window is focused, or when the
     * lookup throws.
     */
    private val focusedWindowId: Int get() {
        try {
            ReplyAccessibilityService.get()?.windows?.forEach { window ->
                if (window.isFocused) {
                    return window.id
                }
            }
        } catch (e: Exception) {
            Log.e("DirectiveSideBar", "get window id fail", e)
        }
        return 0
    }

    /**
     * Builds a vertical capsule from a top semicircle, the right side, a bottom semicircle and the
     * left side. Its x range runs from barInset + handleWidth to that plus 2 × indicatorPadding,
     * that is 32 dp to 40 dp. This is centered on the 72 dp wide drawing window.
     */
    private fun initOutline() {
        try {
            outlinePaint.style = Paint.Style.FILL_AND_STROKE
            outlinePaint.color = blendColor(0f)
            outlinePaint.setShadowLayer(4f, 0f, 0f, Color.parseColor("#1a000000"))
            barTop = barTopY + innerPadding.toFloat()
            barHeight = sideHeight - 2 * innerPadding.toFloat()
            val outerLeft = (barInset + handleWidth).toFloat()
            val outerRight = (barInset + handleWidth + indicatorPadding * 2).toFloat()
            val retangleTop = RectF(outerLeft, barTop, outerRight, barTop + indicatorPadding * 2)
            val retangleBottom = RectF(outerLeft, barTop + barHeight - indicatorPadding * 2, outerRight, barTop + barHeight)
            outlinePath = Path().also {
                it.addArc(retangleTop, -180f, 180f)
                it.lineTo(retangleBottom.right, retangleBottom.centerY())
                it.addArc(retangleBottom, 0f, 180f)
                it.lineTo(retangleTop.left, retangleTop.centerY())
            }
        } catch (e: Exception) {
            Log.e("DirectiveSideBar", "init sidebar paint fail", e)
        }
    }

    /**
     * Creates fresh views and params for each side enabled in barStatus but does not attach them;
     * show adds them afterwards.
     */
    private fun createViews() {
        AppCompatResources.getDrawable(context, R.drawable.ic_sidebar_flash)?.apply {
            flashIcon = DrawableConverter.toBitmap(this)
        }
        barPaint.style = Paint.Style.FILL_AND_STROKE
        barPaint.setShadowLayer(4f, 0f, 0f, Color.parseColor("#1a000000"))
        val displayMetrics = DisplayMetrics()
        // The real display height gives the drawing windows their full height.
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        if ((barStatus and 1) > 0) {
            leftContainer = FrameLayout(context)
            leftParams = createLayoutParams().also { params ->
                params.y = barTopY
                params.x = -barInset - indicatorPadding
                params.width = (barInset + indicatorPadding) * 2
                params.height = sideHeight
            }
            leftTouchParams = createLayoutParams().also { params ->
                params.flags = params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                params.x = -barInset - indicatorPadding - handleWidth
                params.y = 0
                params.height = displayMetrics.heightPixels
                params.width = (barInset + indicatorPadding + handleWidth) * 2
            }
            leftTouchContainer = FrameLayout(context)
            leftTouchView = object : View(context) {
                override fun onDraw(canvas: Canvas) {
                    drawOutline(canvas, 1)
                    // The bar and icon are drawn only on the side being dragged; drawOutline hides
                    // the outline there.
                    if (side == 1) {
                        drawBarAndIcon(canvas)
                    }
                }
            }
            leftTouchContainer?.addView(leftTouchView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            leftTouchView?.elevation = dpToPx(6f).toFloat()
        }
        if ((barStatus and 2) > 0) {
            rightContainer = FrameLayout(context)
            rightParams = createLayoutParams().also { params ->
                params.y = barTopY
                params.x = -barInset - indicatorPadding
                params.width = (barInset + indicatorPadding) * 2
                params.height = sideHeight
                // With right gravity, x counts from the right edge, so the same negative offset
                // mirrors the left layout.
                params.gravity = Gravity.TOP or Gravity.RIGHT
            }
            rightTouchParams = createLayoutParams().also { params ->
                params.gravity = Gravity.TOP or Gravity.RIGHT
                params.flags = params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                params.x = -barInset - indicatorPadding - handleWidth
                params.y = 0
                params.height = displayMetrics.heightPixels
                params.width = (barInset + indicatorPadding + handleWidth) * 2
            }
            rightTouchContainer = FrameLayout(context)
            rightTouchView = object : View(context) {
                override fun onDraw(canvas: Canvas) {
                    drawOutline(canvas, 2)
                    if (side == 2) {
                        drawBarAndIcon(canvas)
                    }
                }
            }
            rightTouchContainer?.addView(rightTouchView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // initOutline must run first because it sets barTop and barHeight, which setupSelection
        // clamps against. The following progress update runs with side 0, so it touches neither
        // rect.
        initOutline()
        updateBarProgress(0f)
        attachDragListeners()
    }

    fun isShowing(): Boolean {
        return showing
    }

    /**
     * Resets the bar and reads the focused window at release. The later request then names the
     * window focused when the drag ended, even though the analysis finishes afterwards.
     */
    private fun onRelease(flingLength: Float, side: Int) {
        updateBarProgress(0f)
        val windowId = focusedWindowId
        // App import runs on every release, whether or not the drag was long enough.
        if (RpaManager.isServiceEnabled(context)) {
            RpaManager.getService()?.currentPackageName?.let {
                appGroupSuggester.importApps(it)
            }
        }
        // Only a drag past the fling distance analyzes the page and requests a reply
        if (flingLength > flingDistance) {
            val pageAnalyzer = ParserContext.getInstance()
            if (pageAnalyzer == null) {
                sendWindowRequest(windowId)
            } else {
                // This callback runs on whichever thread completes the analysis. sendReplyRequest
                // is called on that thread, and only the fallback requests are posted to the main
                // handler.
                pageAnalyzer.analyzeAsync().thenAccept { result: JsonObject ->
                    Log.e("DirectiveSideBar", GsonBuilder().setPrettyPrinting().create().toJson(result))
                    // A missing packageName, or a missing contactName or messages on a chat page,
                    // throws here. The chained stage then completes exceptionally, so the
                    // exceptionally branch sends the window-only request.
                    val packageName = result.get("packageName").asString
                    val page = result.get("page")?.asString
                    val inputText = if (result.get("inputText") != null) result.get("inputText").asString else ""
                    val appVersion = if (result.get("appVersion") != null) result.get("appVersion").asString else ""
                    val isGroup = result.get("isGroup") != null && result.get("isGroup").asBoolean
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(page)) {
                        // Only pages ending in ".chat" get a reply request. A page such as
                        // "x.list", or an empty page or package, falls through to the window-only
                        // request.
                        if (page!!.endsWith(".chat")) {
                            val contactName = result.get("contactName").asString
                            val messages = result.get("messages").asJsonArray
                            sendReplyRequest(
                                packageName,
                                appVersion,
                                page,
                                contactName,
                                inputText,
                                isGroup,
                                messages,
                                windowId)
                            return@thenAccept
                        }
                    }
                    handler.post {
                        sendWindowRequest(windowId)
                    }
                }.exceptionally {
                    Log.e("DirectiveSideBar", "analyze page fail", it)
                    handler.post {
                        sendWindowRequest(windowId)
                    }
                    null
                }
            }
        }
        // Clears the selection right away, even while analysis is pending, so the next draw shows
        // only the outlines and no icon.
        this.side = 0
        iconReady = false
    }

    /**
     * The highlight spans touchY ± (handleHeight/2 + indicatorPadding), clamped to the bar.
     * Example: with a bar from 200 to 800, a half-span of 100 and touchY 250, it covers 200 to
     * 350, so it is 150 high. The icon is centered on the touch, right of the capsule on the left
     * side and left of it on the right side.
     */
    private fun setupSelection(side: Int) {
        this.side = side
        iconReady = false
        selectPath = Path()
        highlightTop = (touchY - handleHeight / 2f - indicatorPadding).coerceAtLeast(barTop)
        highlightHeight = (barTop + barHeight).coerceAtMost(touchY + handleHeight / 2f + indicatorPadding) - highlightTop
        topRect = RectF((barInset + handleWidth).toFloat(), highlightTop, (barInset + handleWidth + indicatorPadding * 2).toFloat(), highlightTop + indicatorPadding * 2)
        bottomRect = RectF(topRect.left, highlightTop + highlightHeight - indicatorPadding * 2, topRect.right, highlightTop + highlightHeight)
        // Requires the flash icon loaded in createViews.
        iconY = touchY - flashIcon!!.height / 2f
        if (this.side == 1) {
            iconX = (barInset + handleWidth + indicatorPadding * 2).toFloat() + dpToPx(1f)
        } else if (this.side == 2) {
            iconX = (barInset + handleWidth - flashIcon!!.width).toFloat() - dpToPx(1f)
        }
    }

    /**
     * Adds two cubic curves from (startX, startY) to (startX, endY) that bulge to startX +
     * pathLength at the vertical middle, with control points at quarter heights. A negative
     * pathLength bulges left, and 0 gives a straight line.
     */
    private fun addCurvedEdge(path: Path, startX: Float, startY: Float, endY: Float, pathLength: Float, close: Boolean) {
        path.moveTo(startX, startY)
        val controlYLength = (endY - startY) / 4f
        path.cubicTo(startX, startY + controlYLength, startX + pathLength, (startY + controlYLength), startX + pathLength, (startY + endY) / 2)
        path.cubicTo(startX + pathLength, endY - controlYLength, startX, endY - controlYLength, startX, endY)
        if (close) {
            path.close()
        }
    }

    /**
     * Packs the analysis result into extras; messages travel as a JSON string, or an empty string
     * when null.
     */
    private fun sendReplyRequest(packageName: String, appVersion: String, page: String, contactName: String, inputText: String, isGroup: Boolean, messages: JsonArray?, windowId: Int) {
        if (!isOverlayEnabled()) return
        val extra = Bundle()
        extra.putString("package_name", packageName)
        extra.putString("page", page)
        extra.putString("app_version", appVersion)
        extra.putString("contact_name", contactName)
        extra.putString("input_text", inputText)
        extra.putBoolean("is_group", isGroup)
        extra.putString("messages", messages?.toString() ?: "")
        extra.putInt("app_window_id", windowId)
        // The same type and priority as the window-only request; the two differ only in their
        // extras.
        val request = ActionRequest().setType(4L).setPriority(0)
        actionDispatcher.dispatch(context, null, request, extra, null)
    }

    /**
     * Fallback request that names only the target window.
     */
    private fun sendWindowRequest(windowId: Int) {
        if (!isOverlayEnabled()) return
        val extra = Bundle()
        extra.putInt("app_window_id", windowId)
        val request = ActionRequest().setType(4L).setPriority(0)
        actionDispatcher.dispatch(context, null, request, extra, null)
    }

    /**
     * Stores the reason and then dismisses; auto-close passes "auto_close".
     */
    fun closeWithReason(reason: String) {
        closeReason = reason
        dismiss()
    }

    /**
     * The showing guard makes repeated calls no-ops. All four windows are removed, and windows
     * that were never attached are skipped.
     */
    override fun dismiss() {
        if (!showing) {
            return
        }
        showing = false
        removeViewSafely(leftContainer)
        removeViewSafely(rightContainer)
        removeViewSafely(leftTouchContainer)
        removeViewSafely(rightTouchContainer)
        super.dismiss()
    }

    private fun removeViewSafely(view: View?) {
        try {
            if (view != null && view.isAttachedToWindow) {
                windowManager.removeView(view)
            }
        } catch (e: Exception) {
            Log.e("DirectiveSideBar", "remove view fail", e)
        }
    }

    /**
     * showing is set before the views are built, so a second call during setup returns early. Each
     * show replaces the previous views and params with new ones.
     */
    fun show() {
        if (showing) {
            return
        }
        showing = true
        createViews()
        if (leftContainer != null && leftParams != null) {
            windowManager.addView(leftContainer, leftParams)
            windowManager.addView(leftTouchContainer, leftTouchParams)
        }
        if (rightContainer != null && rightParams != null) {
            windowManager.addView(rightContainer, rightParams)
            windowManager.addView(rightTouchContainer, rightTouchParams)
        }
        // The stack reuses, hides and shows the sidebar through its first window.
        view = leftContainer ?: rightContainer
        if (config.showTime > 0) {
            // Enforces at least one second; a showTime of 300 ms still closes after 1000 ms.
            handler.postDelayed(autoCloseRunnable, config.showTime.coerceAtLeast(1000L))
        }
        // Lets getInstance return this overlay until onPrepare clears it.
        instance = WeakReference(this)
        overlayLifecycle.show(null)
    }

    /**
     * The overlay stack shows the sidebar it launches or brings back.
     */
    override fun showView() {
        // show returns early when the sidebar is already showing, so only the base class step
        // repeats.
        show()
        super.showView()
    }

    /**
     * With side 0, both edges draw their outline.
     */
    private fun drawOutline(canvas: Canvas, side: Int) {
        if (side == this@DirectiveSideBar.side) {
            return
        }
        outlinePath?.apply {
            canvas.drawPath(this, outlinePaint)
        }
    }

    /**
     * iconX starts at 0, so the icon is skipped until a selection has placed it.
     */
    private fun drawBarAndIcon(canvas: Canvas) {
        barPath?.apply {
            canvas.drawPath(this, barPaint)
        }
        if (iconReady && flashIcon != null && iconX > 0) {
            canvas.drawBitmap(flashIcon!!, iconX, iconY, iconPaint)
        }
    }

    /**
     * Recolors the bar and rebuilds its shape for the current side. For the left side, it traces
     * the bottom and top rounded ends, then a curve between touchY ± handleHeight/2 that bulges
     * right by handleWidth × progress. The right side traces the mirror image with a leftward
     * bulge. Errors are logged so that a failed redraw does not reach the drag listener.
     */
    private fun updateBarProgress(progress: Float) {
        try {
            val color = blendColor(progress)
            // Drawing checks this, so the icon appears only on a full drag.
            iconReady = progress >= 1
            barPaint.color = color
            if (barPath == null) {
                barPath = Path()
            } else {
                barPath!!.reset()
            }
            val top = touchY - handleHeight / 2f
            val bottom = touchY + handleHeight / 2f
            if (side == 1) {
                barPath!!.arcTo(bottomRect, 0f, 180f)
                barPath!!.lineTo(topRect.left, topRect.centerY())
                barPath!!.arcTo(topRect, -180f, 180f)
                barPath!!.lineTo(topRect.right, top)
                addCurvedEdge(barPath!!, topRect.right, top, bottom, handleWidth * progress, false)
                barPath!!.lineTo(bottomRect.right, bottomRect.centerY())
                leftTouchView!!.invalidate()
            } else if (side == 2) {
                addCurvedEdge(barPath!!, topRect.left, top, bottom, -handleWidth * progress, false)
                barPath!!.lineTo(bottomRect.left, bottomRect.centerY())
                barPath!!.arcTo(bottomRect, 180f, -180f)
                barPath!!.lineTo(topRect.right, topRect.centerY())
                barPath!!.arcTo(topRect, 0f, -180f)
                barPath!!.lineTo(bottomRect.left, top)
                rightTouchView!!.invalidate()
            }
        } catch (e: Exception) {
            Log.e("DirectiveSideBar", "update bar color fail", e)
        }
    }

    /**
     * Cancels a pending auto-close, clears the singleton and reports the overlay hidden; the
     * windows stay attached until dismiss.
     */
    override fun onPrepare() {
        super.onPrepare()
        handler.removeCallbacks(autoCloseRunnable)
        instance.clear()
        overlayLifecycle.hide(null)
    }

    companion object {
        /**
         * Held weakly, so this reference does not keep a closed overlay alive.
         */
        private var instance: WeakReference<DirectiveSideBar> = WeakReference(null)
        fun getInstance(): DirectiveSideBar? = instance.get()
    }
}
