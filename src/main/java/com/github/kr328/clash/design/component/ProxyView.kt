/*
 * A custom-drawn row for one proxy: a circle marker, with a check mark when selected, a large
 * title above a smaller subtitle, and right-aligned delay text. All content comes from the state
 * field, and with no state the view measures and draws like a plain View. onMeasure derives the
 * height from the config paddings and one text line's height. draw asks state.update(false) and
 * posts another redraw when it returns true. onDraw lays out and paints everything with the shared
 * state.paint and state.rect, resetting the paint between sections.
 */
package com.github.kr328.clash.design.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View

import com.github.kr328.clash.common.compat.getDrawableCompat

@SuppressLint("ViewConstructor")
class ProxyView(context: Context, config: ProxyViewConfig) : View(context) {
    var state: ProxyViewState? = null

    init {
        // The background drawable is a resource id taken from config, loaded once when the view is
        // built.
        background = context.getDrawableCompat(config.clickableBackground)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val state = state

        if (state == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            return
        }

        // AT_MOST and EXACTLY both take the spec size as the width, and UNSPECIFIED falls back to
        // the full screen width.
        val width = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.AT_MOST -> {
                MeasureSpec.getSize(widthMeasureSpec)
            }
            MeasureSpec.UNSPECIFIED -> {
                resources.displayMetrics.widthPixels
            }
            MeasureSpec.EXACTLY -> {
                MeasureSpec.getSize(widthMeasureSpec)
            }
            else -> {
                throw IllegalArgumentException("invalid measure spec")
            }
        }

        state.paint.reset()
        state.paint.textSize = state.config.textSize
        // Only the first character is measured, and its bounds in state.rect give the line height
        // used below.
        state.paint.getTextBounds("Stub!", 0, 1, state.rect)

        // Example: layoutPadding 8, contentPadding 4, a line height of 20 and textMargin 6 give 16
        // + 8 + 40 + 6 = 70px.
        var height =
            (2 * state.config.layoutPadding + 2 * state.config.contentPadding + 2 * state.rect.height() + state.config.textMargin).toInt()

        // In both bounded modes the computed height is capped at the spec size, never enlarged to
        // it.
        height = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST -> {
                height.coerceAtMost(MeasureSpec.getSize(heightMeasureSpec))
            }
            MeasureSpec.UNSPECIFIED -> {
                height
            }
            MeasureSpec.EXACTLY -> {
                height.coerceAtMost(MeasureSpec.getSize(heightMeasureSpec))
            }
            else -> {
                throw IllegalArgumentException("invalid measure spec")
            }
        }

        setMeasuredDimension(width, height)
    }

    override fun draw(canvas: Canvas) {
        val state = state

        if (state == null) {
            super.draw(canvas)

            return
        }

        // The update happens before super.draw, and a true result queues another frame so the
        // changed values get painted.
        if (state.update(false)) { // 不强制更新，只检查是否需要更新
            postInvalidate()
        }

        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val state = state ?: return

        val displayWidth = width.toFloat()
        val displayHeight = height.toFloat()
        // Example: textSize 40, layoutPadding 8 and contentPadding 4 give radius 32 and a circle
        // centre x of 32 + 8 + 4 + 24 = 68. The centre y is the middle of the height inside
        // layoutPadding.
        val controlRadius = state.config.textSize * 0.8f
        val controlCenter = controlRadius + state.config.layoutPadding + state.config.contentPadding + 24f
        val controlMiddle = state.config.layoutPadding + (displayHeight - state.config.layoutPadding * 2) / 2

        state.paint.reset()
        state.paint.isAntiAlias = true
        state.paint.style = Paint.Style.STROKE
        state.paint.strokeWidth = 2f
        state.paint.color = state.controls
        
        // 绘制圆形指示器
        canvas.drawCircle(controlCenter, controlMiddle, controlRadius, state.paint)
        
        // 如果选中，绘制勾选标记
        if (state.selected) {
            // 设置勾选标记颜色
            state.paint.style = Paint.Style.FILL
            state.paint.color = state.config.selectedControl // 使用主题蓝色
            
            // 绘制勾选标记
            val checkPath = Path().apply {
                val checkSize = controlRadius * 1.9f
                moveTo(controlCenter - checkSize * 0.4f, controlMiddle)
                lineTo(controlCenter - checkSize * 0.1f, controlMiddle + checkSize * 0.3f)
                lineTo(controlCenter + checkSize * 0.4f, controlMiddle - checkSize * 0.3f)
            }
            
            state.paint.style = Paint.Style.STROKE
            state.paint.strokeWidth = 4f
            state.paint.strokeCap = Paint.Cap.ROUND
            state.paint.strokeJoin = Paint.Join.ROUND
            canvas.drawPath(checkPath, state.paint)
        }

        // Text starts 28px right of the circle's edge; with the example above that is 68 + 32 + 28
        // = 128.
        val contentsCenter = controlCenter + controlRadius + 28f
        val contentsWidth = displayWidth - contentsCenter

        // 先计算延迟文本的宽度，为文本预留足够空间
        state.paint.reset()
        state.paint.textSize = state.config.textSize
        state.paint.isAntiAlias = true
        // The delay text is cut to the characters that fit in the content width. Its measured
        // width is then reserved on the right so the title and subtitle do not overlap it.
        val delayTextLength = state.paint.breakText(
            state.delayText,
            false,
            (contentsWidth - state.config.layoutPadding - state.config.contentPadding - state.config.textMargin).coerceAtLeast(0f),
            null
        )
        state.paint.getTextBounds(state.delayText, 0, delayTextLength, state.rect)
        val delayTextWidth = state.rect.width().toFloat()
        
        // 标题和副标题可用宽度需扣除延迟文本占用的空间
        val availableWidth = (contentsWidth - state.config.layoutPadding - state.config.contentPadding - delayTextWidth - state.config.textMargin * 0.5f).coerceAtLeast(0f)
        
        // 计算标题的实际显示长度
        val titleTextSize = 1.3f * state.config.textSize  // 标题文字较大
        state.paint.textSize = titleTextSize
        val primaryTextLength = state.paint.breakText(state.title, false, availableWidth, null)
        
        // 计算副标题的实际显示长度
        val secondaryTextSize = 0.85f * state.config.textSize
        state.paint.textSize = secondaryTextSize
        val secondaryTextLength = state.paint.breakText(state.subtitle, false, availableWidth, null)

        state.paint.reset()
        state.paint.isAntiAlias = true

        // 选中时文本使用主题蓝色
        val delayColor = if (state.selected) {
            state.config.selectedControl // 使用与勾选标记相同的主题蓝色
        } else {
            state.controls
        }
        state.paint.color = delayColor
        state.paint.textSize = state.config.textSize
        // ascent is negative, so subtracting half of descent + ascent from the baseline centres
        // the text on the given y.
        val textHeight = state.paint.descent() + state.paint.ascent()
        
        // 绘制延迟文本，确保有足够空间
        canvas.drawText(
            state.delayText,
            0,
            delayTextLength,
            displayWidth - state.config.layoutPadding - state.config.contentPadding - delayTextWidth,
            displayHeight / 2f - textHeight / 2,
            state.paint
        )

        state.paint.color = delayColor
        
        // 绘制主要文本（服务器名称）
        state.paint.alpha = 255  // 确保完全不透明
        state.paint.textSize = titleTextSize
        val primaryTextHeight = state.paint.descent() + state.paint.ascent()
        // The title's baseline is centred on one third of the inner height, and the subtitle's on
        // two thirds.
        canvas.drawText(
            state.title,
            0,
            primaryTextLength,
            contentsCenter,
            state.config.layoutPadding + (displayHeight - state.config.layoutPadding * 2) / 3 - primaryTextHeight / 2,
            state.paint
        )

        state.paint.color = delayColor
        // 使用固定的透明度
        state.paint.alpha = 180
        
        // 绘制副要文本（网络类型）
        state.paint.textSize = secondaryTextSize
        val secondaryTextHeight = state.paint.descent() + state.paint.ascent()
        canvas.drawText(
            state.subtitle,
            0,
            secondaryTextLength,
            contentsCenter,
            state.config.layoutPadding + (displayHeight - state.config.layoutPadding * 2) / 3 * 2 - secondaryTextHeight / 2,
            state.paint
        )
    }
}
