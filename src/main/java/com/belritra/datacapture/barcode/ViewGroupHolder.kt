package com.belritra.datacapture.barcode

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * The group that a set of buttons is placed in, once attached. Without a group nothing is added,
 * removed from view or posted.
 */
internal class ViewGroupHolder {

    private var group: ViewGroup? = null

    fun attach(group: ViewGroup) {
        this.group = group
    }

    /** Takes the group out of its parent and forgets it. */
    fun detach() {
        group?.let { (it.parent as? ViewGroup)?.removeView(it) }
        group = null
    }

    fun group(): ViewGroup? = group

    /** Adds the view, created with the group's context when null, unless the group holds it. */
    fun <T : View> addIfNeeded(view: T?, create: (Context) -> T) {
        val target = group ?: return
        val child = view ?: create(target.context)
        if (child.parent !== target) {
            (child.parent as? ViewGroup)?.removeView(child)
            target.addView(child)
        }
    }

    /** Removes the view from the group and then runs onRemoved; nothing when the view is null. */
    fun removeIfPresent(view: View?, onRemoved: () -> Unit) {
        if (view == null) return
        group?.removeView(view)
        onRemoved()
    }

    fun post(task: Runnable) {
        group?.post(task)
    }
}
