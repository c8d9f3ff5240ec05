/*
 * Keeps the user's ordered list of selected channel ids, loading it from preferences when attached
 * to the app and writing it back after each change. Channel lists come from the api on an io
 * thread and arrive on the main thread, with errors or empty results turned into an empty list.
 * getSortedChannels narrows the full list to the selected ids in selection order.
 */
package se.belralio

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import se.valreria.app.DeviceInfo
import se.valreria.app.channel.Channel
import se.valreria.core.AppHolder

class ChannelStore : AppHolder() {

    private val storeName = "ChannelStore"
    val selectedIds = ArrayList<Int>()
    private val savedIds = ArrayList<Int>()

    // Restores the saved channel ids from the preferences
    override fun onAppAttached() {
        super.onAppAttached()
        val prefs = DeviceInfo.getPreferences("setting_channels")
        // A missing preference falls back to the built-in default list; trailing empty pieces
        // after the split are dropped.
        val strings = prefs.getString("channel_ids", "1,2,3,4,6,7,13,9,938258,22,20,16,19,558829,47,45,59,11,21,53,42,368041,10,12,14,38,33,557230")!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        // Observable.from with no scheduler emits synchronously, so selectedIds is filled before
        // this method returns; ids are appended without a duplicate check.
        Observable.from(strings.toTypedArray()).filter { it != "" && it != null }.map { it.toInt() }.subscribe({
            (selectedIds.add(it))
        })

    }

    /**
     * Lazy builds the chain once, but each subscription still sends its own request, and take(1)
     * gives each subscriber at most one list.
     */
    private val channels by lazy {
        app.api.getChannels().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).defaultIfEmpty(ChannelList()).onErrorReturn { ChannelList() }.take(1)
                .map { it -> it.channels }
    }
    fun getAllChannels(): Observable<ArrayList<Channel>> {
        return channels
    }

    /**
     * Built anew per call for the given ids string, with the same fallback to an empty list.
     */
    fun fetchChannels(ids:String): Observable<ArrayList<Channel>> {
        return app.api.getChannelsByPackage(ids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).defaultIfEmpty(ChannelList()).onErrorReturn { ChannelList() }.take(1)
                .map { it -> it.channels }
    }

    fun addChannel(channel: Channel) {
        if (!selectedIds.contains(channel.id)) {
            selectedIds.add(channel.id)
            saveChannelIds()
        }
    }

    /**
     * Ids already selected, or repeated in the input, are skipped; preferences are written once,
     * only if something was added.
     */
    fun addChannels(channels: List<Channel>) {
        var added = false
        channels.forEach {
            if (!selectedIds.contains(it.id)) {
                selectedIds.add(it.id)
                added = true
            }
        }
        if (added) saveChannelIds()
    }

    // Removes the channel and saves the remaining ids
    fun removeChannel(channel: Channel) {
        selectedIds.remove(channel.id)
        saveChannelIds()
    }

    private fun saveChannelIds() {
        val edit = DeviceInfo.getPreferences("setting_channels").edit()
        edit.putString("channel_ids", joinMyChannelIds())
        edit.apply()
    }

    /**
     * Example: selected ids 3 and 1 give "3,1" with the default separator.
     */
    fun joinMyChannelIds(separator: String = ","): String {
        return selectedIds.joinToString(separator)
    }

    /**
     * An empty input is ignored, so this never clears the selection; the input order becomes the
     * selection order.
     */
    fun setChannels(channels: List<Channel>) {
        if (channels.isNotEmpty()) {
            selectedIds.clear()
            channels.forEach { selectedIds.add(it.id) }
            saveChannelIds()
        }
    }

    fun setChannelIds(channels: List<Int>) {
        if (channels.isNotEmpty()) {
            selectedIds.clear()
            channels.forEach { selectedIds.add(it) }
            saveChannelIds()
        }
    }

    // Selected channels, ordered as in the selected ids
    fun getSortedChannels(): Observable<List<Channel>> {
        // Unselected channels are dropped, then sorted by position in selectedIds; e.g. selected
        // 5,2 and channels 2,5,7 give 5,2.
        return channels.flatMap {
            Observable.from(it).filter { selectedIds.contains(it.id) }
                    .toSortedList { t1, t2 -> selectedIds.indexOf(t1.id).compareTo(selectedIds.indexOf(t2.id)) }
        }
    }
}
