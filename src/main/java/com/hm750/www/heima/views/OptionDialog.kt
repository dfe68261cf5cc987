/*
 * Shows a modal choice panel inside the host activity's own window rather than a separate dialog
 * window. The constructor builds a full-screen overlay holding a centered white box with a title
 * and a horizontal row of buttons, all sized through ParamsUtil, and chained setters fill them in.
 * show() adds the overlay to the decor view and makes this object the window callback, so keys and
 * touches pass through it first. Button clicks, overlay taps, back or escape, and unconsumed
 * touches all end in hideOverlay, which gives the callback back to the activity and removes the
 * overlay on a later UI-thread pass.
 */
package com.hm750.www.heima.views

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.AppCompatTextView
import android.util.TypedValue
import android.view.ActionMode
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.hm750.www.heima.util.CommonUtils2
import com.hm750.www.heima.util.ParamsUtil

/**
 * 仿IOS风格对话框
 */
@SuppressLint("ClickableViewAccessibility")
class OptionDialog(private val mActivity: Activity) : KeyEvent.Callback, Window.Callback {

    /**参数工具类*/
    private val paramsUtil : ParamsUtil= ParamsUtil.instance

    /**选择按钮间的间隔*/
    private var dividerWidth = 10f
    /**有多个按钮的时候，按钮的宽度*/
    private var multiItemWidth : Int
    /**只有一个按钮的时候，按钮的宽度*/
    private var singleItemWidth : Int

    /**
     * Window of mActivity; show() points its callback at this dialog, and hideOverlay points it
     * back at the activity.
     */
    private var window: Window

    /**
     * Parent that the overlay is added to and removed from; dispatchKeyEvent also uses its
     * keyDispatcherState for key tracking.
     */
    private var decorView: ViewGroup

    /**
     * Full-screen layer that covers the activity content while the dialog is shown; its tap
     * listener is the cancel path.
     */
    private var overlayView: RelativeLayout

    private var dialogView : LinearLayout

    private var titleView : AppCompatTextView

    private var buttonContainer: LinearLayout

    private var itemClickListener: ItemClickListener? = null

    private var cancelListener: CancelListener? = null

    /**
     * Initialized false but set to true at the end of init, so a new dialog is cancelable until
     * setCancelable(false) is called.
     */
    private var cancelable: Boolean = false
    /**
     * Set in show() and cleared only when the posted removal runs, so it stays true while a
     * dismissal is pending.
     */
    private var shown: Boolean = false
    /**
     * True between a hideOverlay call and its posted removal; it stops repeated hides from posting
     * more removals.
     */
    private var dismissing: Boolean = false


    /**对话框选择按钮的显示文字*/
    private var itemTexts: List<String>? = null
    /**选择按钮的显示类型，0代表蓝底白字，1代表白底蓝字，默认0*/
    private var itemLayoutTypes: List<Int>? = null

    init{
        val map = HashMap<Int, Int>()
        // Button widths in pixels for the multi-button and single-button cases, converted from 180
        // and 300 design units.
        multiItemWidth = paramsUtil.designWidthToPxInt(180f)

        singleItemWidth = paramsUtil.designWidthToPxInt(300f)

        // Replaces the 10f initial value; this converted width becomes the transparent gap between
        // buttons.
        dividerWidth = paramsUtil.designWidthToPx(40f)

        /**
         * 遮罩添加在DecorView根部
         */
        window = mActivity.window
        // The cast throws ClassCastException if the decor view is not a ViewGroup.
        decorView = mActivity.window.decorView as ViewGroup
        overlayView = RelativeLayout(mActivity)
        overlayView.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        overlayView.setBackgroundColor(0xffebedf2.toInt())
        // Because the overlay is clickable, it consumes taps that miss the dialog box, so they
        // reach its own listener instead of the activity content below.
        overlayView.isClickable = true
        overlayView.isFocusable = true
        /**主容器*/
        dialogView = LinearLayout(mActivity)
        dialogView.id = dialogView.hashCode()
        dialogView.isFocusable = true
        // Clickable so that taps inside the box stop here and do not trigger the overlay listener,
        // which would cancel the dialog.
        dialogView.isClickable = true

        map[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE
        // The box is 590 design units wide with wrap-content height and is centered in the
        // overlay; layoutRelativeRules empties map after applying the rule.
        paramsUtil.layoutRelativeRules(dialogView, paramsUtil.designWidthToPxInt(590f), paramsUtil.getWrapContent(), map)
        dialogView.orientation = LinearLayout.VERTICAL
        dialogView.gravity = Gravity.CENTER
        val dialogBg = GradientDrawable()
        dialogBg.setColor(Color.WHITE)

        dialogBg.cornerRadius = paramsUtil.designWidthToPx(12f)
        dialogView.background = dialogBg
        overlayView.addView(dialogView)

        /**标题*/
        titleView = AppCompatTextView(mActivity)
        titleView.id = titleView.hashCode()
        // The title wraps its content, with 30 width units on each side and 60 height units above
        // and below.
        paramsUtil.layoutByTypeWithMargins(paramsUtil.getTypeLinear(), titleView, paramsUtil.getWrapContent(), paramsUtil.getWrapContent(),
            paramsUtil.designWidthToPxInt(30f), paramsUtil.designHeightToPxInt(60f),
            paramsUtil.designWidthToPxInt(30f), paramsUtil.designHeightToPxInt(60f))
        // The size is given in raw pixels, so it follows the same design-unit scaling as the
        // layout and not the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paramsUtil.designHeightToPx(34f))
        titleView.setTextColor(0xff505050.toInt())
        dialogView.addView(titleView)

        /**选择按钮容器*/
        val dividerDrawable = GradientDrawable()
        dividerDrawable.setColor(Color.TRANSPARENT)
        // LinearLayout uses the drawable's intrinsic size as the divider spacing: dividerWidth
        // wide and 68 height units tall.
        dividerDrawable.setSize(dividerWidth.toInt(), paramsUtil.designHeightToPxInt(68f))

        buttonContainer = LinearLayout(mActivity)
        buttonContainer.id = buttonContainer.hashCode()
        buttonContainer.orientation = LinearLayout.HORIZONTAL
        // Only the bottom margin is set, to 60 height units; the other sides stay at 0.
        paramsUtil.layoutByTypeWithMargins(paramsUtil.getTypeLinear(), buttonContainer, paramsUtil.getWrapContent(), paramsUtil.getWrapContent(),
            paramsUtil.getUnset(), paramsUtil.getUnset(), paramsUtil.getUnset(), paramsUtil.designHeightToPxInt(60f))
        buttonContainer.dividerDrawable = dividerDrawable
        // Middle dividers appear only between children, so one button gets no gap and n buttons
        // get n minus 1 gaps.
        buttonContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        dialogView.addView(buttonContainer)

        setOverlayClickListener()

        cancelable = true
    }

    /**设置遮罩颜色*/
    fun setOverlayColor(color: Int): OptionDialog {
        overlayView.setBackgroundColor(color)
        return this
    }

    fun setCancelable(cancelable: Boolean): OptionDialog{
        this.cancelable = cancelable
        return this
    }

    /**
     * 设置标题
     * @param content 标题内容
     */
    fun setTitle(content: String): OptionDialog{
        titleView.text = content
        return this
    }

    /**
     * 设置标题文字对齐方式
     */
    fun setTitleGravity(gravity: Int): OptionDialog{
        titleView.gravity = gravity
        return this
    }

    /**
     * 添加选择项
     * @param texts 选择文字
     * @param types 该选择按钮的布局的类型，0代表蓝底白字，其他代表白底蓝字，默认0
     */
    fun setItems(texts: List<String>?, types: List<Int>?): OptionDialog {
        // Stores texts even when it is null. itemLayoutTypes is rebuilt only for a non-empty list;
        // otherwise the earlier value is kept and no buttons are added. New buttons are appended
        // to whatever buttonContainer already holds.
        this.itemTexts = texts

        if(texts != null && !texts.isEmpty()){
            if(types != null){
                // Types are fitted to the number of texts: 3 texts with types [1] give [1, 0, 0],
                // and with types [1, 0, 1, 1] give the first three, [1, 0, 1].
                if(types.size == texts.size){
                    itemLayoutTypes = types
                }else if(types.size > texts.size){
                    // subList returns a view of the caller's list, not a copy.
                    itemLayoutTypes = types.subList(0, texts.size)
                }else{
                    val lackSize = texts.size - types.size
                    val filledTypes = ArrayList<Int>()
                    this.itemLayoutTypes = filledTypes
                    filledTypes.addAll(types)
                    for(i in 0 until lackSize){
                        filledTypes.add(0)
                    }
                }
            }else{
                // When no types are given, every button defaults to type 0.
                val types = ArrayList<Int>()
                this.itemLayoutTypes = types
                for(i in texts.indices){
                    types.add(0)
                }
            }

        }

        if(itemTexts != null && !itemTexts!!.isEmpty()){
            // A single button uses singleItemWidth and sits alone in the row, which the dialog's
            // CENTER gravity centers.
            if(itemTexts!!.size == 1){
                //如果只有一个选项按钮,居中显示
                val text = itemTexts!![0]
                buttonContainer.addView(createItemButton(text, itemLayoutTypes!![0], singleItemWidth))
            }else{
                val iterator = itemTexts!!.iterator()
                val itemTypeIterator = itemLayoutTypes!!.iterator()
                // After fitting, both lists have the same length, so every text gets a button, in
                // list order.
                while(iterator.hasNext() && itemTypeIterator.hasNext()){
                    val text = iterator.next()
                    buttonContainer.addView(createItemButton(text, itemTypeIterator.next(), multiItemWidth))
                }
            }
        }
        return this
    }

    /**
     * 创建选择按钮
     */
    private fun createItemButton(text: String, layoutType: Int, width : Int): AppCompatTextView {
        val buttonDrawable: Drawable
        // Type 0 gives a filled selector from CommonUtils2 with white text; any other value gives
        // a white selector with a stroke and colored text.
        val textColor : Int  = when(layoutType){
            0 -> {
                buttonDrawable = CommonUtils2.createPressedSelector(0xff868fbf.toInt(), 0xff868faa.toInt(), paramsUtil.designWidthToPx(8f))
                Color.WHITE
            }
            else -> {
                buttonDrawable = CommonUtils2.createPressedSelectorWithStroke(Color.WHITE, 0xfff1f1f1.toInt(),
                    paramsUtil.designWidthToPx(8f), paramsUtil.designWidthToPxInt(2f), 0xff868fbf.toInt(), 0xff868faa.toInt())
                0xff868fbf.toInt()
            }
        }

        val buttonTitle = AppCompatTextView(mActivity)
        // The height is 68 design units converted by the width ratio; unset margins leave all four
        // margins at zero.
        paramsUtil.layoutByType(paramsUtil.getTypeLinear(), buttonTitle, width, paramsUtil.designWidthToPxInt(68f),
            paramsUtil.getUnset(), paramsUtil.getUnset())
        // Keeps the label to one line so long text cannot grow the fixed-height button.
        buttonTitle.setSingleLine()
        buttonTitle.maxLines=1
        buttonTitle.gravity = Gravity.CENTER

        buttonTitle.setTextColor(textColor)
        buttonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, paramsUtil.designHeightToPx(34f))
        buttonTitle.text = text
        buttonTitle.background = buttonDrawable
        buttonTitle.setOnClickListener {
            // A click is acted on only when CommonUtils2.isRapidClick(500) returns false. The
            // listener runs before hideOverlay and receives the dialog, and an item click
            // dismisses the dialog even when cancelable is false.
            if (!CommonUtils2.isRapidClick(500)) {
                (itemClickListener)?.onItemClick(buttonTitle, text, this)
                hideOverlay()
            }
        }
        return buttonTitle
    }

    /**选择按钮被点击的回调监听器*/
    fun setItemClickListener(listener: ItemClickListener): OptionDialog {
        this.itemClickListener = listener
        return this
    }


    /**
     * Called with the clicked button view, its text and this dialog.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, text: String, optionDialog: OptionDialog)
    }

    private fun isShowing(): Boolean {
        // True from show() until the posted removal runs, so a second show() during that time is
        // ignored and the overlay is never added twice.
        return overlayView.parent != null || shown
    }

    fun show() {
        if (isShowing()) {
            return
        }
        shown = true
        // Order matters: the overlay must be attached before requestFocus can give it focus, and
        // the callback swap then routes key events to onKeyDown and onKeyUp here.
        decorView.addView(overlayView)
        overlayView.requestFocus()
        window.callback = this
    }

    /**设置遮罩点击事件*/
    private fun setOverlayClickListener() {
        // Overlay taps do nothing when cancelable is false; otherwise the overlay is hidden first
        // and onCancel fires after that.
        overlayView.setOnClickListener {
            if (cancelable) {
                hideOverlay()
                if (cancelListener != null) {
                    cancelListener!!.onCancel()
                }
            }
        }
    }

    private fun hideOverlay() {
        // Returning early on a second call keeps only one removal queued.
        if (dismissing) return
        // The removal is posted to the decor view's queue, so it runs after the current event
        // dispatch ends instead of detaching the view that is handling the touch. Both flags are
        // reset there, which lets show() work again.
        decorView.post {
            decorView.removeView(overlayView)
            shown = false
            dismissing = false
        }
        dismissing = true
        // The activity gets its callback back at once, before the view is removed, so later events
        // no longer pass through this dialog.
        window.setCallback(mActivity)

    }

    /**
     * Dismissal by back or escape follows the same cancelable rule and order as an overlay tap.
     */
    private fun dismissOnBack() {
        if (cancelable) {
            hideOverlay()
            if (cancelListener != null) {
                cancelListener!!.onCancel()
            }
        }
    }

    /**
     * These empty overrides satisfy Window.Callback; while this object is the callback, such
     * window events are dropped rather than passed to the activity.
     */
    override fun onAttachedToWindow() { }

    override fun onDetachedFromWindow() { }

    private fun consumeTouchAndHide(): Boolean {
        // Hides without checking cancelable and reports the touch as handled, so an unconsumed
        // touch always closes the dialog.
        hideOverlay()
        return true
    }

    private fun consumeKeyShortcut(): Boolean {
        return false
    }

    private fun consumeTrackball(): Boolean {
        return false
    }

    private fun consumeGenericMotion(): Boolean {
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // startTracking marks the down event so that the matching up event reports isTracking;
            // event is force-unwrapped, so a null event would throw.
            event!!.startTracking()
            return true
        }
        return false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            // Only a tracked, uncancelled release dismisses the dialog. When cancelable is false,
            // dismissOnBack does nothing but true is still returned, so the back key never reaches
            // the activity while the dialog is up.
            if (event!!.isTracking && !event.isCanceled) {
                dismissOnBack()
                return true
            }
        }
        return false
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onContentChanged() { }



    override fun onMenuItemSelected(featureId: Int, pMenuItem: MenuItem): Boolean {
        return false
    }



    override fun onPanelClosed(featureId: Int, pMenu: Menu) { }

    override fun onWindowFocusChanged(hasFocus: Boolean) { }

    override fun onWindowAttributesChanged(pLayoutParams: WindowManager.LayoutParams) { }

    override fun onCreatePanelView(featureId: Int): View? {
        return null
    }

    override fun onCreatePanelMenu(featureId: Int, pMenu: Menu): Boolean {
        return false
    }

    override fun onPreparePanel(featureId: Int, pView: View?, pMenu: Menu): Boolean {
        return false
    }

    override fun onMenuOpened(featureId: Int, pMenu: Menu): Boolean {
        return false
    }

    override fun onSearchRequested(): Boolean {
        return false
    }

    override fun onSearchRequested(pSearchEvent: SearchEvent): Boolean {
        return false
    }



    override fun onWindowStartingActionMode(pCallback: ActionMode.Callback): ActionMode? {
        return null
    }

    override fun onWindowStartingActionMode(pCallback: ActionMode.Callback, type: Int): ActionMode? {
        return null
    }

    override fun onActionModeStarted(pActionMode: ActionMode) { }

    override fun onActionModeFinished(pActionMode: ActionMode) { }

    //先交给窗口分发，未处理的按键由本对话框处理
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // When the view hierarchy does not take the key, event.dispatch calls onKeyDown or onKeyUp
        // on this object with the decor view's dispatcher state, which is where startTracking and
        // isTracking are recorded.
        return if (window.superDispatchKeyEvent(event)) {
            true
        } else event.dispatch(this, decorView.keyDispatcherState, this)
    }

    override fun dispatchKeyShortcutEvent(pKeyEvent: KeyEvent): Boolean {
        // Shortcut keys that the views do not take are reported as unhandled.
        return if (window.superDispatchKeyShortcutEvent(pKeyEvent)) {
            true
        } else consumeKeyShortcut()
    }

    //窗口未消费的触摸事件会关闭对话框
    override fun dispatchTouchEvent(pMotionEvent: MotionEvent): Boolean {
        return if (window.superDispatchTouchEvent(pMotionEvent)) {
            true
        } else consumeTouchAndHide()
    }

    override fun dispatchTrackballEvent(pMotionEvent: MotionEvent): Boolean {
        // Trackball events that the views do not take are reported as unhandled.
        return if (window.superDispatchTrackballEvent(pMotionEvent)) {
            true
        } else consumeTrackball()
    }

    override fun dispatchGenericMotionEvent(pMotionEvent: MotionEvent): Boolean {
        // Generic motion events that the views do not take are reported as unhandled.
        return if (window.superDispatchGenericMotionEvent(pMotionEvent)) {
            true
        } else consumeGenericMotion()
    }

    override fun dispatchPopulateAccessibilityEvent(pAccessibilityEvent: AccessibilityEvent): Boolean {
        // Fills the event with this class name and the activity's package, adds no text, and
        // returns false.
        pAccessibilityEvent.className = javaClass.name
        pAccessibilityEvent.packageName = mActivity.packageName

        val params = window.attributes
        // The window counts as full screen only when both its width and height are MATCH_PARENT.
        val isFullScreen = params.width == WindowManager.LayoutParams.MATCH_PARENT && params.height == WindowManager.LayoutParams.MATCH_PARENT
        pAccessibilityEvent.isFullScreen = isFullScreen

        return false
    }

    /**
     * Invoked after an overlay tap or the back key dismisses a cancelable dialog.
     */
    interface CancelListener {
        fun onCancel()
    }
}
