/*
 * Builds a View's background from RoundTextView XML attributes. The constructor copies each
 * colour, radius, stroke and flag into public fields once, and updateBackground turns those fields
 * into a StateListDrawable or a RippleDrawable and sets it on the view. Every rebuild restyles the
 * same two GradientDrawable fields and the shared cornerRadii array rather than creating new
 * shapes. Pressed, ripple and text colours of Integer.MAX_VALUE mean unset, and gradient mode
 * needs both gradient colours non-zero. Fields may be changed and updateBackground called again;
 * setCornerRadiusDp does that for the radius.
 */
package app.anim.round;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cytaria.all.accounting.R;

/**
 * RoundViewHelper 负责在运行时动态为关联的 View（TextView 或普通 View）
 * 创建并设置带圆角、渐变、描边和波纹点击反馈的背景。
 *
 * 支持以下能力：
 *  - 正常态与按下态的渐变或纯色填充
 *  - 可配置的圆角半径/单独角半径
 *  - 描边宽度、颜色、虚线效果 (dashWidth, dashGap)
 *  - 波纹（Ripple）效果
 *  - 按下状态下 TextView 的文字颜色变化
 *
 * 使用方式：
 * <pre>
 * RoundViewHelper helper = new RoundViewHelper(myView, context, attrs);
 * helper.updateBackground();
 * </pre>
 */
public class RoundViewHelper {
    /** 关联的 View 实例 */
    public View view;
    /** 上下文，用于获取资源等 */
    public Context context;

    /** 背景纯色 */
    public int backgroundColor;
    /** 渐变起始色 */
    public int gradientStartColor;
    /** 渐变结束色 */
    public int gradientEndColor;

    /** 圆角半径 (像素) */
    public int cornerRadius;
    /** 四个角独立半径 */
    public int topLeftRadius;
    /**
     * If any of the four corner radii is above zero, cornerRadius is ignored and every corner left
     * at 0 is drawn square.
     */
    public int topRightRadius;
    public int bottomLeftRadius;
    public int bottomRightRadius;

    /** 描边宽度 (像素) */
    public int strokeWidth;
    /** 描边颜色 */
    public int strokeColor;
    /** 按下态描边颜色 */
    public int pressedStrokeColor;

    /** 虚线描边的线段长度 */
    public int dashWidth;
    /** 虚线描边的间隔长度 */
    public int dashGap;

    /** 波纹（Ripple）颜色 */
    public int rippleColor;
    /** 为 true 时纯色背景使用波纹效果 */
    public boolean stateEnabled;
    /** 半圆角开关 */
    public boolean roundedHalf;
    /** 可选中开关 */
    public boolean selectable;

    /** 按下态渐变起始色 */
    public int pressedGradientStart;
    /** 按下态渐变结束色 */
    public int pressedGradientEnd;

    /** TextView 在按下态下的文字颜色 */
    public int pressedTextColor;

    /** 正常态背景样式绘制对象 */
    public GradientDrawable normalDrawable = new GradientDrawable();
    /** 按下态背景样式绘制对象 */
    public GradientDrawable pressedDrawable = new GradientDrawable();

    /** 存放四角半径的数组，用于 setCornerRadii(float[]) */
    public float[] cornerRadii = new float[8];

    /**
     * 构造方法，解析 XML 中的自定义属性并初始化各参数。
     *
     * @param view    关联的 View 或 TextView
     * @param context 上下文，用于资源获取
     * @param attrs   自定义属性集合（RoundTextView）
     */
    public RoundViewHelper(View view, Context context, AttributeSet attrs) {
        // Styled attributes are read through the RoundTextView styleable's index constants.
        this.view = view;
        this.context = context;

        // 解析自定义属性定义于 R.styleable.RoundTextView
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        // 正常态背景色（默认透明）
        backgroundColor = array.getColor(R.styleable.RoundTextView_rtv_backgroundColor, 0);
        // 渐变起始/结束色
        gradientStartColor = array.getColor(R.styleable.RoundTextView_rtv_gradientStartColor, 0);
        // A colour of 0 in either gradient field switches updateBackground to the solid path, so
        // an explicitly transparent gradient colour reads as no gradient.
        gradientEndColor = array.getColor(R.styleable.RoundTextView_rtv_gradientEndColor, 0);
        // 波纹颜色（默认无效色）
        rippleColor = array.getColor(R.styleable.RoundTextView_rtv_rippleColor, Integer.MAX_VALUE);
        // 按下态渐变颜色（默认无效色）
        pressedGradientStart = array.getColor(R.styleable.RoundTextView_rtv_pressedGradientStartColor, Integer.MAX_VALUE);
        // Integer.MAX_VALUE is the unset marker for all pressed colours, the ripple and the
        // pressed text; an XML colour equal to it is treated as unset.
        pressedGradientEnd = array.getColor(R.styleable.RoundTextView_rtv_pressedGradientEndColor, Integer.MAX_VALUE);
        // 圆角半径及四角半径（默认0）
        cornerRadius = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_cornerRadius, 0);
        // getDimensionPixelSize converts the dimension to whole pixels, rounding, so radii and
        // stroke sizes are stored as ints.
        topLeftRadius = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_topLeftRadius, 0);
        topRightRadius = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_topRightRadius, 0);
        bottomLeftRadius = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_bottomLeftRadius, 0);
        bottomRightRadius = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_bottomRightRadius, 0);
        // 描边属性
        strokeWidth = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_strokeWidth, 0);
        // The default 0 is a fully transparent colour.
        strokeColor = array.getColor(R.styleable.RoundTextView_rtv_strokeColor, 0);
        pressedStrokeColor = array.getColor(R.styleable.RoundTextView_rtv_pressedStrokeColor, Integer.MAX_VALUE);
        // 虚线描边间隔
        dashGap = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_dashGap, 0);
        dashWidth = array.getDimensionPixelSize(R.styleable.RoundTextView_rtv_dashWidth, 0);
        // 按下态文字颜色
        pressedTextColor = array.getColor(R.styleable.RoundTextView_rtv_pressedTextColor, Integer.MAX_VALUE);
        // 开关属性
        roundedHalf = array.getBoolean(R.styleable.RoundTextView_rtv_roundedHalf, false);
        selectable = array.getBoolean(R.styleable.RoundTextView_rtv_selectable, false);
        // Defaults to true, so without this attribute a solid background becomes a RippleDrawable.
        stateEnabled = array.getBoolean(R.styleable.RoundTextView_rtv_stateEnabled, true);

        // Every value has been copied into fields above, so the TypedArray can be recycled here
        // and is not read again.
        array.recycle();
    }

    /**
     * 更新背景：根据是否开启状态机、是否有渐变色、是否启用波纹等条件，
     * 动态构建 Drawable 并通过 setBackground() 应用到 View，
     * 同时在 TextView 上根据状态变更文字颜色。
     */
    @SuppressLint("ObsoleteSdkInt")
    public void updateBackground() {
        // A fresh StateListDrawable each call, but its entries are the reused normalDrawable and
        // pressedDrawable fields.
        StateListDrawable stateDrawable = new StateListDrawable();

        // With a gradient, both branches build the same normal/pressed StateListDrawable;
        // stateEnabled only changes the solid-colour case, ripple versus a pressed fill.
        if (stateEnabled) {
            // 1. 判断是否要使用渐变
            if (gradientStartColor != 0 && gradientEndColor != 0) {
                // 渐变 + 状态机
                applyGradientStyle(normalDrawable, gradientStartColor, gradientEndColor, strokeColor);
                // 正常态
                stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

                // 按下态渐变或描边
                if (!(pressedGradientStart == Integer.MAX_VALUE || pressedGradientEnd == Integer.MAX_VALUE)
                        || pressedStrokeColor != Integer.MAX_VALUE) {
                    // Any pressed colour left unset falls back to its normal colour.
                    applyGradientStyle(pressedDrawable,
                            pressedGradientStart == Integer.MAX_VALUE ? gradientStartColor : pressedGradientStart,
                            pressedGradientEnd == Integer.MAX_VALUE ? gradientEndColor : pressedGradientEnd,
                            pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor);
                    // Example: with only rtv_pressedStrokeColor set, the pressed shape keeps
                    // gradientStartColor and gradientEndColor and differs only in stroke; one
                    // pressed gradient colour set alone, without a pressed stroke, adds no pressed
                    // entry.
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }

                // The ripple branch below sets its own background instead of stateDrawable.
                view.setBackground(stateDrawable);
            } else {
                // 2. 纯色 + 波纹效果
                applySolidStyle(normalDrawable, backgroundColor, strokeColor);
                int normalColor = backgroundColor;

                // 构建波纹颜色状态列表
                int[][] states = {
                        {android.R.attr.state_pressed},
                        {android.R.attr.state_focused},
                        {android.R.attr.state_activated},
                        new int[]{}  // 默认状态
                };
                // ColorStateList picks the first row whose states match, so the empty last row
                // takes every state not listed above it.
                int[] colors = {
                        rippleColor,
                        rippleColor,
                        rippleColor,
                        normalColor
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);

                // With a null mask the ripple is masked against its content, normalDrawable, so it
                // follows the same rounded corners.
                RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, normalDrawable, null);
                view.setBackground(rippleDrawable);
            }
        } else {
            // 状态机禁用时，直接使用 normalDrawable / pressedDrawable
            if (gradientStartColor != 0 && gradientEndColor != 0) {
                applyGradientStyle(normalDrawable, gradientStartColor, gradientEndColor, strokeColor);
                stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

                if (!(pressedGradientStart == Integer.MAX_VALUE || pressedGradientEnd == Integer.MAX_VALUE)
                        || pressedStrokeColor != Integer.MAX_VALUE) {
                    applyGradientStyle(pressedDrawable,
                            pressedGradientStart == Integer.MAX_VALUE ? gradientStartColor : pressedGradientStart,
                            pressedGradientEnd == Integer.MAX_VALUE ? gradientEndColor : pressedGradientEnd,
                            pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor);
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
            } else {
                // Without state mode, a solid background gets a plain pressed swap instead of a
                // ripple.
                applySolidStyle(normalDrawable, backgroundColor, strokeColor);
                stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

                // Here rippleColor becomes the pressed fill: white background with a grey
                // rtv_rippleColor shows grey while pressed; with only a pressed stroke set, the
                // fill stays backgroundColor.
                if (rippleColor != Integer.MAX_VALUE || pressedStrokeColor != Integer.MAX_VALUE) {
                    applySolidStyle(pressedDrawable,
                            rippleColor == Integer.MAX_VALUE ? backgroundColor : rippleColor,
                            pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor);
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
            }

            // Covers both the gradient and solid cases of the non-state branch.
            view.setBackground(stateDrawable);
        }

        // 若是 TextView 并设置了按下时文字颜色，则更新文字颜色状态列表
        if (view instanceof TextView && pressedTextColor != Integer.MAX_VALUE) {
            TextView textView = (TextView) view;
            // getDefaultColor gives one colour, so any other states in the original list collapse
            // into the not-pressed entry.
            ColorStateList originalList = textView.getTextColors();
            // Not-pressed and pressed between them cover every state, so neither row needs an
            // empty fallback.
            int[][] textStates = {
                    {-android.R.attr.state_pressed},
                    {android.R.attr.state_pressed},
            };
            int[] textColors = {
                    originalList.getDefaultColor(),
                    pressedTextColor
            };
            ColorStateList textColorStateList = new ColorStateList(textStates, textColors);
            textView.setTextColor(textColorStateList);
        }
    }

    /**
     * 将 dp 转为 px，并更新圆角半径后刷新背景。
     *
     * @param cornerRadiusDp 圆角大小（dp 单位）
     */
    public void setCornerRadiusDp(final int cornerRadiusDp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 5dp at density 1.5 is 7.5,
        // plus 0.5 gives 8 px.
        int cornerRadiusPx = (int) (cornerRadiusDp * scale + 0.5f);
        // Has a visible effect only while all four per-corner radii are 0; otherwise the style
        // methods use cornerRadii.
        this.cornerRadius = cornerRadiusPx;
        // Rebuilds the whole background so the new radius reaches both shapes.
        updateBackground();
    }

    /**
     * 初始化纯色样式的 GradientDrawable。
     *
     * @param drawable 要填充的 GradientDrawable
     * @param color    填充色
     * @param stroke   描边色
     */
    public final void applySolidStyle(GradientDrawable drawable, int color, int stroke) {
        drawable.setColor(color);
        // 配置圆角：四角独立或统一
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            // setCornerRadii takes x/y pairs clockwise from top-left to bottom-left, so each
            // radius is written twice for circular corners.
            cornerRadii[0] = topLeftRadius;
            cornerRadii[1] = topLeftRadius;
            cornerRadii[2] = topRightRadius;
            cornerRadii[3] = topRightRadius;
            cornerRadii[4] = bottomRightRadius;
            cornerRadii[5] = bottomRightRadius;
            cornerRadii[6] = bottomLeftRadius;
            cornerRadii[7] = bottomLeftRadius;
            drawable.setCornerRadii(cornerRadii);
        } else {
            // A cornerRadius of 0 gives square corners.
            drawable.setCornerRadius(cornerRadius);
        }
        // A dashWidth of 0 draws a solid stroke; dashWidth above 0 with dashGap makes it dashed.
        drawable.setStroke(strokeWidth, stroke, dashWidth, dashGap);
    }

    /**
     * 初始化渐变样式的 GradientDrawable。
     *
     * @param drawable   要填充的 GradientDrawable
     * @param startColor 渐变起始颜色
     * @param endColor   渐变结束颜色
     * @param stroke     描边色
     */
    public final void applyGradientStyle(GradientDrawable drawable, int startColor, int endColor, int stroke) {
        // The gradient runs horizontally, with startColor at the left edge and endColor at the
        // right.
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(new int[]{startColor, endColor});
        // Same corner rule as applySolidStyle; keep the two in step so solid and gradient shapes
        // match.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomRightRadius > 0 || bottomLeftRadius > 0) {
            cornerRadii[0] = topLeftRadius;
            cornerRadii[1] = topLeftRadius;
            cornerRadii[2] = topRightRadius;
            cornerRadii[3] = topRightRadius;
            cornerRadii[4] = bottomRightRadius;
            cornerRadii[5] = bottomRightRadius;
            cornerRadii[6] = bottomLeftRadius;
            cornerRadii[7] = bottomLeftRadius;
            drawable.setCornerRadii(cornerRadii);
        } else {
            drawable.setCornerRadius(cornerRadius);
        }
        // Uses the same strokeWidth and dash settings as the solid style; only the stroke colour
        // differs per state.
        drawable.setStroke(strokeWidth, stroke, dashWidth, dashGap);
    }
}
