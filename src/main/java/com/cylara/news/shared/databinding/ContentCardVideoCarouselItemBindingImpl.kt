/*
 * Binds an Article and a NewsFeedAdapter.OnItemClickListener to a video carousel card's views.
 * setVariable stores either variable, sets a dirty bit and requests a rebind. executeBindings
 * later takes and clears those bits under the object's lock, derives texts, colors, visibilities
 * and image URLs from the article, and writes them into the views. Two OnClickListener instances
 * route clicks back into onClick with source id 1 for the card container and 2 for the event tag;
 * onClick then passes the current item to the stored click listener. Bit 0x1 marks clickListener,
 * 0x2 marks item and 0x4 marks a full invalidation.
 */
package com.cylara.news.shared.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.databinding.adapters.ViewBindingAdapter
import com.cylara.news.adapter.NewsFeedAdapter
import com.cylara.news.core.binding.setTextColorRes
import com.cylara.news.core.binding.setTextOrResource
import com.cylara.news.core.binding.setThumbnailUrl
import com.cylara.news.model.Article
import com.cylara.news.shared.generated.callback.OnClickListener
import com.cylara.news.ui.view.ThumbnailView
import com.nbcuni.nbcots.nbcdfw.android.R

class ContentCardVideoCarouselItemBindingImpl : ContentCardVideoCarouselItemBinding, OnClickListener.Listener {
    /**
     * Pending-change bits. The value starts at -1 so every bit counts as dirty until the
     * constructor's invalidateAll replaces it with 4.
     */
    var dirtyFlags: Long = -1L
    /**
     * Source id 2, attached to the eventTag view in executeBindings.
     */
    val secondClickListener: OnClickListener
    /**
     * Source id 1, attached to cardContainer only on a full invalidation.
     */
    val firstClickListener: OnClickListener

    /**
     * Maps 11 slots from root. Slots 9 and 10 come from viewIdToIndex and are not passed to the
     * superclass.
     */
    constructor(bindingComponent: DataBindingComponent, root: View) :
        this(
            bindingComponent,
            root,
            ViewDataBinding.mapBindings(bindingComponent, root, 11, null, viewIdToIndex),
        )

    private constructor(
        component: DataBindingComponent,
        root: View,
        bindings: Array<Any>,
    ) : super(
        component,
        root,
        bindings[0] as ConstraintLayout,
        bindings[1] as ThumbnailView,
        bindings[4] as TextView,
        bindings[7] as TextView,
        bindings[5] as TextView,
        bindings[3] as ImageView,
        bindings[6] as TextView,
        bindings[2] as ThumbnailView,
        bindings[8] as TextView,
    ) {
        // The views' tags are only needed while mapBindings locates them, so each one is reset to
        // null here.
        cardContainer.tag = null
        thumbnail.tag = null
        subtitle.tag = null
        eventLabel.tag = null
        indicator.tag = null
        mediaIcon.tag = null
        eventTag.tag = null
        secondaryThumbnail.tag = null
        title.tag = null
        // Attaches this binding to the root view so it can be found from the view later.
        setRootTag(root)
        // Both listeners must exist before invalidateAll, because the rebind it requests attaches
        // them to views.
        this.secondClickListener = OnClickListener(this, 2)
        this.firstClickListener = OnClickListener(this, 1)
        invalidateAll()
    }

    /**
     * Stays true until executeBindings clears the bits.
     */
    override fun hasPendingBindings(): Boolean = synchronized(this) { dirtyFlags != 0L }

    /**
     * This assigns the bits rather than ORing them. Bit 4 makes executeBindings refresh the card
     * listener and, through the 6 mask, every article-derived view.
     */
    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 4L
        }
        requestRebind()
    }

    /**
     * Returns false for unknown ids so the caller knows the variable does not belong to this
     * layout.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        when (variableId) {
            11 -> {
                // Id 11 only sets bit 0x1, and executeBindings updates no view for it, because
                // onClick reads clickListener at click time.
                clickListener = value as NewsFeedAdapter.OnItemClickListener?
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x1L
                }
                notifyPropertyChanged(11)
                requestRebind()
                return true
            }
            3 -> {
                // Id 3 sets bit 0x2, which falls inside the 6 mask and refreshes every
                // article-derived view.
                item = value as Article?
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x2L
                }
                notifyPropertyChanged(3)
                requestRebind()
                return true
            }
            else -> return false
        }
    }

    /**
     * No observable fields are bound, so a field change never triggers a rebind.
     */
    override fun onFieldChange(localFieldId: Int, field: Any?, fieldId: Int): Boolean = false

    override fun executeBindings() {
        val eventLabel: String?
        val eventTagColorRes: Int
        val eventTagClickable: Boolean
        val title: String?
        val eventTagVisibility: Int
        val eventTag: String?
        val subtitle: String?
        val secondaryThumbnailUrl: String?
        val eventIconVisibility: Int
        val thumbnailUrl: String?
        val subtitleVisibility: Int

        // The bits are taken and zeroed in one locked step. A setVariable that arrives mid-bind
        // therefore sets a fresh bit and gets its own rebind instead of being lost.
        val flags: Long
        synchronized(this) {
            flags = this.dirtyFlags
            this.dirtyFlags = 0L
        }

        val article = item
        // Nonzero when the item changed (2) or everything was invalidated (4). For example, flags
        // 1 gives 6 and 1 = 0, so a listener-only change skips the view updates.
        val type = 6L and flags
        if (type != 0L && article != null) {
            eventLabel = article.eventLabel
            eventTagColorRes = article.eventTagColorRes
            eventTagClickable = article.isEventTagClickable()
            // Passes the title TextView, not the local string of the same name.
            title = article.formatTitle(this.title)
            eventTagVisibility = if (article.showIndicator) View.VISIBLE else View.GONE
            eventTag = article.eventTag
            subtitleVisibility = article.subtitleVisibility()
            subtitle = article.subtitle()
            secondaryThumbnailUrl = article.secondaryThumbnailUrl
            // Only an exact match on one of the two type strings shows the media icon; any other
            // or null contentType hides it.
            eventIconVisibility = if (article.contentType == "VIDEO" || article.contentType == "GALLERY") View.VISIBLE else View.GONE
            thumbnailUrl = article.thumbnailUrl
        } else {
            eventLabel = null
            eventTagColorRes = 0
            eventTagClickable = false
            title = null
            eventTagVisibility = 0
            eventTag = null
            subtitleVisibility = 0
            subtitle = null
            secondaryThumbnailUrl = null
            eventIconVisibility = 0
            thumbnailUrl = null
        }

        // The card listener never changes, so it is attached only on a full invalidation.
        if ((flags and 0x4L) != 0L) {
            this.cardContainer.setOnClickListener(this.firstClickListener)
        }
        if (type != 0L) {
            this.thumbnail.setThumbnailUrl(thumbnailUrl)
            TextViewBindingAdapter.setText(this.subtitle, subtitle)
            this.subtitle.setVisibility(subtitleVisibility)
            TextViewBindingAdapter.setText(this.eventLabel, eventLabel)
            this.indicator.setVisibility(eventTagVisibility)
            this.mediaIcon.setVisibility(eventIconVisibility)
            this.eventTag.setTextOrResource(eventTag)
            this.eventTag.setTextColorRes(eventTagColorRes)
            // Sets secondClickListener and the clickable state together, so the tag reacts to
            // clicks only when the article reports it clickable.
            ViewBindingAdapter.setOnClick(this.eventTag, this.secondClickListener, eventTagClickable)
            this.secondaryThumbnail.setThumbnailUrl(secondaryThumbnailUrl)
            TextViewBindingAdapter.setText(this.title, title)
        }
    }

    /**
     * Both branches read clickListener and item at click time. A null listener drops the click,
     * and a null item is passed on as null.
     */
    override fun onClick(sourceId: Int) {
        if (sourceId == 1) {
            val handler = this.clickListener
            val article = this.item
            handler?.onItemClick(article)
            return
        }
        if (sourceId == 2) {
            val handler = this.clickListener
            val article = this.item
            handler?.onEventTagClick(article)
        }
    }

    companion object {
        /**
         * Views that have ids but no binding expressions, placed in slots 9 and 10 of the bindings
         * array.
         */
        val viewIdToIndex: SparseIntArray = SparseIntArray().apply {
            put(R.id.guidelineStart, 9)
            put(R.id.guidelineEnd, 10)
        }
    }
}
