// Stand-in for the Airship push SDK, which no registry serves: a channel that keeps its tags on the device; it never
// registers with a push service, so it has no channel id and no named user.
package com.urbanairship

import java.util.Collections

class UAirship private constructor() {
    val channel = AirshipChannel()
    val contact = Contact()

    companion object {
        private val instance by lazy { UAirship() }

        @JvmStatic
        fun shared(): UAirship = instance
    }
}

class AirshipChannel {
    val id: String? = null
    /**
     * Tags are kept in memory only and are lost when the process ends; the real channel persists
     * them.
     */
    val tags: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    fun editTags() = TagEditor(this)
}

class TagEditor(private val channel: AirshipChannel) {
    private val added = mutableSetOf<String>()

    fun addTags(tags: Set<String>): TagEditor {
        added.addAll(tags)
        return this
    }

    fun apply() {
        channel.tags.addAll(added)
    }
}

class Contact {
    val namedUserId: String? = null
}
