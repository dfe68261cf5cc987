/*
 * Converts sizes given in design units into pixels and builds LayoutParams for a view from those
 * sizes and sentinel codes. A single lazily created instance holds the screen size, which
 * initScreenSize reads on the first conversion through DeviceUtils and BaseApplication.appContext.
 * layoutByType and layoutByTypeWithMargins pick a builder from a container type code. Each builder
 * maps the matchParent and wrapContent sentinels to the platform constants, skips margins equal to
 * unset, and replaces the view's layoutParams with a new object.
 */
package com.hm750.www.heima.util

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.hm750.www.heima.BaseApplication
import kotlin.LazyThreadSafetyMode

/**
 * 布局参数工具类，按设计图尺寸换算成屏幕像素
 * 用法示例：
 *     ParamsUtil.instance.designWidthToPxInt(150f)
 *     常用设备宽高获取
 * 建议：
 * 1.当给view设置长宽时，有3个选择：
 * 获取当前长宽（设计图中的长宽） 基本上都是使用这个
 * WrapContent、 MatchParent
 * 界面上只有一个文字，或者只有两个文字，又不想算长宽的情况下可以使用WrapContent、 MatchParent
 */
class ParamsUtil private constructor(){

    //默认的 代表在代码里面直接了当设置
    private var typeDefault: Int = 0
    /**
     * Container type codes accepted by layoutByType and layoutByTypeWithMargins; any other value
     * makes both methods do nothing.
     */
    private var typeFrame: Int = 1
    private var typeLinear: Int = 2
    private var typeRelative: Int = 3

    /**
     * Size sentinels, not pixel counts: every builder turns a width or height of exactly 10000 or
     * 10001 into MATCH_PARENT or WRAP_CONTENT, so those two values can never be used as literal
     * pixel sizes.
     */
    private  var matchParent: Int = 10000
    private var wrapContent: Int = 10001

    /**
     * Margin sentinel: a margin argument equal to this leaves that side at the zero default of the
     * freshly created params.
     */
    private  var unset: Int = -10000

    /**
     * The private constructor makes this the only instance, so the cached screen size below is
     * shared by every caller.
     */
    companion object {
        /**保证实例只创建一次*/
        // 代替双重检查锁
        val instance: ParamsUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED){ ParamsUtil() }
    }


    /**获取组件线性的效果*/
    fun getTypeLinear(): Int {
        return typeLinear
    }


    /**获取自适应的效果*/
    fun getWrapContent(): Int {
        return wrapContent
    }

    /**获取不设置的效果*/
    fun getUnset(): Int {
        return unset
    }



    /**
     * @param type  eg:ParamsUtil.instance.getTypeLinear()
     */
    fun layoutByType(type: Int, v: View, width: Int, height: Int, leftMargin: Int, topMargin: Int) {
        // Passes unset for right and bottom, so only the left and top margins can be set through
        // this method; the default type goes to setSize instead.
        if (type == typeDefault) {
            setSize(v, width, height, leftMargin, topMargin)
        } else if (type == typeFrame) {
            layoutInFrame(v, width, height, leftMargin, topMargin, unset, unset)
        } else if (type == typeLinear) {
            layoutInLinear(v, width, height, leftMargin, topMargin, unset, unset)
        } else if (type == typeRelative) {
            layoutInRelative(v, width, height, leftMargin, topMargin, unset, unset)
        }
    }

    /**
     * @param type  eg:ParamsUtil.instance.getTypeLinear()
     */
    fun layoutByTypeWithMargins(
        type: Int,
        v: View,
        width: Int,
        height: Int,
        leftMargin: Int,
        topMargin: Int,
        rightMargin: Int,
        bottomMargin: Int
    ) {
        // Same dispatch as layoutByType but forwards all four margins; for the default type
        // rightMargin and bottomMargin are dropped.
        if (type == typeDefault) {
            setSize(v, width, height, leftMargin, topMargin)
        } else if (type == typeFrame) {
            // layoutInFrame
            layoutInFrame(v, width, height, leftMargin, topMargin, rightMargin, bottomMargin)
        } else if (type == typeLinear) {
            // layoutInLinear
            layoutInLinear(v, width, height, leftMargin, topMargin, rightMargin, bottomMargin)
        } else if (type == typeRelative) {
            // layoutInRelative
            layoutInRelative(v, width, height, leftMargin, topMargin, rightMargin, bottomMargin)
        }
    }

    /**
     * Builds plain ViewGroup.LayoutParams, which carry no margins, so leftMargin and topMargin do
     * not affect the view here. Because a new object replaces v.layoutParams, everything the
     * previous params held is lost.
     */
    fun setSize(v: View, width: Int, height: Int, leftMargin: Int, topMargin: Int) {
        // The 0 by 0 constructor values are placeholders that both when blocks below always
        // overwrite.
        @SuppressLint("WrongConstant") val params = ViewGroup.LayoutParams(0, 0)
        // Example: width 10001 becomes WRAP_CONTENT, while width 300 is kept as 300 pixels.
        when (width) {
            matchParent -> {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            wrapContent -> params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.width = width
        }
        when (height) {
            matchParent -> params.height =
                ViewGroup.LayoutParams.MATCH_PARENT
            wrapContent -> params.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.height = height
        }
        v.layoutParams = params
    }

    fun layoutInFrame(
        v: View,
        width: Int,
        height: Int,
        leftMargin: Int,
        topMargin: Int,
        rightMargin: Int,
        bottomMargin: Int
    ) {
        // FrameLayout.LayoutParams supports margins, so unlike setSize all four margin arguments
        // can take effect; gravity stays at the params default.
        @SuppressLint("WrongConstant") val params = FrameLayout.LayoutParams(0, 0)
        when (width) {
            matchParent -> {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            wrapContent -> params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.width = width
        }
        when (height) {
            matchParent -> params.height =
                ViewGroup.LayoutParams.MATCH_PARENT
            wrapContent -> params.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.height = height
        }
        // Each side is checked separately; for example, margins (20, unset, unset, 60) set left to
        // 20 and bottom to 60 and leave top and right at 0.
        if (leftMargin != unset) {
            params.leftMargin = leftMargin
        }
        if (topMargin != unset) {
            params.topMargin = topMargin
        }
        if (rightMargin != unset) {
            params.rightMargin = rightMargin
        }
        if (bottomMargin != unset) {
            params.bottomMargin = bottomMargin
        }
        // Assigning new params discards what the view had before, such as weight or gravity, and
        // requests a new layout of the view.
        v.layoutParams = params
    }

    fun layoutInLinear(
        v: View,
        width: Int,
        height: Int,
        leftMargin: Int,
        topMargin: Int,
        rightMargin: Int,
        bottomMargin: Int
    ) {
        // Same mapping as layoutInFrame; weight and gravity keep their LinearLayout defaults, so
        // the view is sized only by the width and height given.
        @SuppressLint("WrongConstant") val params = LinearLayout.LayoutParams(0, 0)
        when (width) {
            matchParent -> {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            wrapContent -> params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.width = width
        }
        when (height) {
            matchParent -> params.height =
                ViewGroup.LayoutParams.MATCH_PARENT
            wrapContent -> params.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.height = height
        }
        if (leftMargin != unset) {
            params.leftMargin = leftMargin
        }
        if (topMargin != unset) {
            params.topMargin = topMargin
        }
        if (rightMargin != unset) {
            params.rightMargin = rightMargin
        }
        if (bottomMargin != unset) {
            params.bottomMargin = bottomMargin
        }
        v.layoutParams = params
    }

    fun layoutInRelative(
        v: View,
        width: Int,
        height: Int,
        leftMargin: Int,
        topMargin: Int,
        rightMargin: Int,
        bottomMargin: Int
    ) {
        // Same mapping again, but no RelativeLayout rules are added, so the view sits at the
        // parent's top left plus its margins unless layoutRelativeRules is used instead.
        @SuppressLint("WrongConstant") val params = RelativeLayout.LayoutParams(0, 0)
        when (width) {
            matchParent -> {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            wrapContent -> params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.width = width
        }
        when (height) {
            matchParent -> params.height =
                ViewGroup.LayoutParams.MATCH_PARENT
            wrapContent -> params.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.height = height
        }
        if (leftMargin != unset) {
            params.leftMargin = leftMargin
        }
        if (topMargin != unset) {
            params.topMargin = topMargin
        }
        if (rightMargin != unset) {
            params.rightMargin = rightMargin
        }
        if (bottomMargin != unset) {
            params.bottomMargin = bottomMargin
        }
        v.layoutParams = params
    }

    /**
     * Builds RelativeLayout params from a size and a map of rule verb to anchor value, with no
     * margins. The caller's map is emptied afterwards, so it must be refilled before it is used
     * for another view.
     */
    fun layoutRelativeRules(
        v: View,
        width: Int,
        height: Int,
        map: HashMap<Int, Int>
    ) {
        @SuppressLint("WrongConstant") val params = RelativeLayout.LayoutParams(0, 0)
        when (width) {
            matchParent -> {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            wrapContent -> params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.width = width
        }
        when (height) {
            matchParent -> params.height =
                ViewGroup.LayoutParams.MATCH_PARENT
            wrapContent -> params.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            else -> params.height = height
        }
        if (map.size > 0) {
            // Each entry becomes one addRule call; for example, CENTER_IN_PARENT mapped to
            // RelativeLayout.TRUE centers the view. Because map keys are unique, a verb can appear
            // only once.
            for ((verb, anchor) in map) {
                params.addRule(verb, anchor)
            }
        }
        // Cleared even when it was already empty.
        map.clear()

        v.layoutParams = params
    }


    /**
     * 屏幕宽高，单位px，用来计算比例尺寸
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * Selects the conversion path in the four design methods; it starts false, so they begin on
     * the AppConfig.proportion path.
     */
    private var isDp2PxConvert: Boolean = false

    fun initScreenSize() {
        // Reads the screen size again whenever either stored dimension is still zero or negative,
        // so a failed read is retried on the next conversion. Once both are positive, the values
        // are kept and are not read again.
        if (this.screenWidth <= 0 || this.screenHeight <= 0) {
            this.screenWidth = DeviceUtils.getScreenWidth(BaseApplication.appContext)
            this.screenHeight = DeviceUtils.getScreenHeight(BaseApplication.appContext)
        }
    }

    /**
     * Either divides the value by dpScale and passes it to CommonUtils.dpToPx, or passes the
     * value, the 750 design width and the screen width to AppConfig.proportion. For example, 150f
     * reaches dpToPx as 75f on the first path.
     */
    fun designWidthToPx(value: Float): Float {
        initScreenSize()
        return if (isDp2PxConvert)
            CommonUtils.dpToPx(BaseApplication.appContext,value / dpScale).toFloat()
        else
            AppConfig.proportion(value, designWidth, screenWidth.toFloat())

    }
    /**
     * Int form of designWidthToPx; toInt() truncates the proportion result toward zero, so 89.9
     * becomes 89.
     */
    fun designWidthToPxInt(value: Float): Int {
        initScreenSize()
        return if (isDp2PxConvert)
            CommonUtils.dpToPx(BaseApplication.appContext,value / dpScale)
        else
            AppConfig.proportion(value, designWidth, screenWidth.toFloat()).toInt()
    }

    /**
     * Height counterpart: the proportion path uses the 1334 design height and the screen height,
     * while the dpToPx path is the same as in the width methods.
     */
    fun designHeightToPx(value: Float): Float {
        initScreenSize()
        return if (isDp2PxConvert)
            CommonUtils.dpToPx(BaseApplication.appContext,value / dpScale).toFloat()
        else
            AppConfig.proportion(value, designHeight, screenHeight.toFloat())
    }
    fun designHeightToPxInt(value: Float): Int {
        initScreenSize()
        return if (isDp2PxConvert)
            CommonUtils.dpToPx(BaseApplication.appContext,value / dpScale)
        else
            AppConfig.proportion(value, designHeight, screenHeight.toFloat()).toInt()
    }

   /**
    * Design canvas size in design units for the proportion path; widths scale against 750 and
    * heights against 1334.
    */
   private val designWidth = 750f
   private val designHeight = 1334f
   /**设计图尺寸相对dp的倍数*/
   private val dpScale = 2

}
