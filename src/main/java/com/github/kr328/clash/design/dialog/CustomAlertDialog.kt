/*
 * Builds a themed confirmation or alert dialog from one inflated layout, with a title, either a
 * text message or a caller-supplied view, and one or two buttons. Callers set options on Builder,
 * then call create or show. create inflates the layout, applies the stored options to its views
 * and wraps the resulting Dialog in CustomAlertDialog, whose constructor only Builder can call.
 * After that, the wrapper only forwards show, dismiss and isShowing to the underlying Dialog.
 */
package com.github.kr328.clash.design.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.github.kr328.clash.design.R

/**
 * 自定义弹框构建库
 * 特点：
 * - 支持传入标题、文字信息（message）、自定义View内容
 * - 支持底部确定/取消按钮，按钮显示文案可通过参数传入
 * - 提供确定/取消的回调
 * - 支持可取消性配置
 */
class CustomAlertDialog private constructor(
    context: Context,
    private val dialog: Dialog,
    private val titleView: TextView,
    private val messageView: TextView,
    private val positiveButton: TextView,
    private val negativeButton: TextView
) {
    
    /**
     * Shortcuts that chain Builder calls and show the dialog at once, returning the wrapper so the
     * caller can dismiss it later.
     */
    companion object {
        /**
         * 快速创建一个确认对话框（带文字内容）
         */
        fun showConfirm(
            context: Context,
            title: CharSequence,
            message: CharSequence,
            positiveButtonText: String = "确定",
            negativeButtonText: String = "取消",
            onPositiveClick: (() -> Unit)? = null,
            onNegativeClick: (() -> Unit)? = null,
            cancelable: Boolean = true
        ): CustomAlertDialog {
            // Calling setNegativeButton here makes the second button visible, so a confirm dialog
            // always shows both buttons.
            return Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, onPositiveClick)
                .setNegativeButton(negativeButtonText, onNegativeClick)
                .setCancelable(cancelable)
                .show()
        }
        
        /**
         * 快速创建一个 alertDialog（带文字内容）
         */
        fun showAlert(
            context: Context,
            title: CharSequence,
            message: CharSequence,
            positiveButtonText: String = "知道了",
            onPositiveClick: (() -> Unit)? = null
        ): CustomAlertDialog {
            // setNegativeButton is never called, so showNegativeButton stays false and only the
            // positive button appears.
            return Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, onPositiveClick)
                .setCancelable(true)
                .show()
        }
    }
    
    /**
     * Builder 类，用于构建和配置 CustomAlertDialog
     */
    class Builder(private val context: Context) {
        /**
         * Null means the title view is hidden rather than shown empty.
         */
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        /**
         * When this is set, create ignores message, even if setMessage was also called.
         */
        private var customView: View? = null
        /**
         * Used when setPositiveButton is never called. The positive button is always visible, so
         * it shows this text.
         */
        private var positiveButtonText: String = "确认"
        private var negativeButtonText: String = "取消"
        private var positiveButtonClickListener: (() -> Unit)? = null
        private var negativeButtonClickListener: (() -> Unit)? = null
        private var cancelable: Boolean = true
        /**
         * Only the setNegativeButton overloads set this, so the second button stays hidden unless
         * one of them is called.
         */
        private var showNegativeButton: Boolean = false
        
        /**
         * 设置标题
         */
        fun setTitle(title: CharSequence): Builder {
            this.title = title
            return this
        }
        
        /**
         * 设置标题
         */
        fun setTitle(titleId: Int): Builder {
            // The resource is resolved when this is called, not in create. Each setter overwrites
            // the previous value, so the last call wins.
            this.title = context.getString(titleId)
            return this
        }
        
        /**
         * 设置消息内容（纯文本）
         */
        fun setMessage(message: CharSequence): Builder {
            this.message = message
            return this
        }
        
        /**
         * 设置消息内容（纯文本）
         */
        fun setMessage(messageId: Int): Builder {
            this.message = context.getString(messageId)
            return this
        }
        
        /**
         * 设置自定义 View（优先级高于 message）
         */
        fun setView(view: View): Builder {
            this.customView = view
            return this
        }
        
        /**
         * 设置确定按钮文案和点击事件
         */
        fun setPositiveButton(
            text: String,
            listener: (() -> Unit)? = null
        ): Builder {
            this.positiveButtonText = text
            this.positiveButtonClickListener = listener
            return this
        }
        
        /**
         * 设置确定按钮文案和点击事件（使用资源ID）
         */
        fun setPositiveButton(
            textId: Int,
            listener: (() -> Unit)?
        ): Builder {
            this.positiveButtonText = context.getString(textId)
            this.positiveButtonClickListener = listener
            return this
        }
        
        /**
         * 设置取消按钮文案和点击事件
         */
        fun setNegativeButton(
            text: String,
            listener: (() -> Unit)? = null
        ): Builder {
            this.negativeButtonText = text
            this.negativeButtonClickListener = listener
            this.showNegativeButton = true
            return this
        }
        
        /**
         * 设置取消按钮文案和点击事件（使用资源ID）
         */
        fun setNegativeButton(
            textId: Int,
            listener: (() -> Unit)? = null
        ): Builder {
            this.negativeButtonText = context.getString(textId)
            this.negativeButtonClickListener = listener
            this.showNegativeButton = true
            return this
        }
        
        /**
         * 设置是否可以通过点击外部或返回键取消
         */
        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }
        
        /**
         * 创建并配置 Dialog，但不显示
         */
        fun create(): CustomAlertDialog {
            // Each call makes a new Dialog and a new inflated view tree, so one Builder can
            // produce several independent dialogs.
            val dialog = Dialog(context)
            val inflater = LayoutInflater.from(context)
            // A null root means the layout's own root layout params are not applied against any
            // parent before setContentView.
            val dialogView = inflater.inflate(R.layout.dialog_custom_alert, null)
            
            dialog.setContentView(dialogView)
            // Replaces the window's default background with a transparent one, so only what the
            // inflated layout draws is visible.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(cancelable)
            
            val titleView = dialogView.findViewById<TextView>(R.id.dialog_title)
            val messageView = dialogView.findViewById<TextView>(R.id.dialog_message)
            val positiveButton = dialogView.findViewById<TextView>(R.id.dialog_positive_button)
            val negativeButton = dialogView.findViewById<TextView>(R.id.dialog_negative_button)
            
            // 设置标题
            title?.let {
                titleView.text = it
                titleView.visibility = View.VISIBLE
            } ?: run {
                titleView.visibility = View.GONE
            }
            
            // 设置消息内容或自定义View
            if (customView != null) {
                // 如果有自定义View，隐藏 messageView，并将自定义View添加到 content_container
                messageView.visibility = View.GONE
                // No other branch touches this container, so a message-only dialog leaves it
                // unchanged.
                val contentContainer = dialogView.findViewById<LinearLayout>(R.id.dialog_content_container)
                customView?.let { view ->
                    // 移除之前的父容器（如果有）
                    (view.parent as? ViewGroup)?.removeView(view)
                    // 添加到内容容器的索引 1 处
                    contentContainer.addView(view, 1)
                }
            } else {
                message?.let {
                    messageView.text = it
                    messageView.visibility = View.VISIBLE
                } ?: run {
                    messageView.visibility = View.GONE
                }
            }
            
            // 设置确定按钮
            positiveButton.text = positiveButtonText
            // The listener runs before dismiss, so it can still read the dialog's views. A null
            // listener just closes the dialog.
            positiveButton.setOnClickListener {
                positiveButtonClickListener?.invoke()
                dialog.dismiss()
            }
            
            // 设置取消按钮
            negativeButton.text = negativeButtonText
            // The click listener below is attached even when the button is hidden, which does no
            // harm because a GONE view receives no clicks.
            negativeButton.visibility = if (showNegativeButton) View.VISIBLE else View.GONE
            negativeButton.setOnClickListener {
                negativeButtonClickListener?.invoke()
                dialog.dismiss()
            }
            
            // Only the dialog reference is used by the wrapper's methods. The view references are
            // just kept alongside it.
            return CustomAlertDialog(context, dialog, titleView, messageView, positiveButton, negativeButton)
        }
        
        /**
         * 创建并显示 Dialog
         */
        fun show(): CustomAlertDialog {
            // Builds a fresh dialog on every call. Calling show twice on one Builder therefore
            // opens two separate dialogs.
            val dialog = create()
            dialog.show()
            return dialog
        }
    }
    
    /**
     * 显示对话框
     */
    fun show() {
        // Can re-open a dialog that was dismissed, because dismiss hides the Dialog without
        // discarding its views.
        dialog.show()
    }
    
    /**
     * 关闭对话框
     */
    fun dismiss() {
        dialog.dismiss()
    }
    
    /**
     * 对话框是否正在显示
     */
    fun isShowing(): Boolean {
        // Reports the Dialog's current state, so it is false after either button is clicked,
        // because both buttons dismiss.
        return dialog.isShowing
    }
    
}
