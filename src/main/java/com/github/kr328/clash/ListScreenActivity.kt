/*
 * Base for the simple list screens. onCreate sets up the toolbar with the constructor's title,
 * then calls reload, which runs the subclass's load in a coroutine tied to the activity's
 * lifecycle. load fills the screen by calling show and, if it wants a button, setAction. An
 * exception from load becomes an empty list whose empty text carries the error.
 */
package com.github.kr328.clash

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.data.remote.panelMessage
import kotlinx.coroutines.launch

/** A screen with a toolbar, an optional action button and a list; a failed load shows its message. */
abstract class ListScreenActivity(private val screenTitle: String) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = screenTitle
        toolbar.setNavigationOnClickListener { finish() }
        // Reload runs only after the layout is set, because show and setAction look their views up
        // in it.
        reload()
    }

    protected abstract suspend fun load()

    /**
     * Each call starts a new coroutine; a load that is still running is not stopped first.
     */
    fun reload() {
        lifecycleScope.launch {
            try {
                load()
            } catch (e: Exception) {
                show(emptyList(), "加载失败: ${e.panelMessage()}")
            }
        }
    }

    /**
     * Replaces the adapter and the click listener on every call, and a null onClick makes taps do
     * nothing. The empty text is visible only when items is empty: an empty list shows it, a
     * one-item list hides it.
     */
    protected fun show(items: List<String>, emptyText: String, onClick: ((Int) -> Unit)? = null) {
        val list = findViewById<ListView>(R.id.list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items)
        list.setOnItemClickListener { _, _, position, _ -> onClick?.invoke(position) }
        findViewById<TextView>(R.id.empty).apply {
            text = emptyText
            visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    protected fun setAction(text: String, onClick: () -> Unit) {
        findViewById<Button>(R.id.action).apply {
            this.text = text
            // The button becomes visible from the first call on, and each later call replaces its
            // text and listener.
            visibility = View.VISIBLE
            setOnClickListener { onClick() }
        }
    }
}
