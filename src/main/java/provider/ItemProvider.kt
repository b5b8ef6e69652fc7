/*
 * Base for one row type in a BaseProviderMultiAdapter. A subclass names its item type and layout,
 * and convert fills the inflated holder with an item of type T. createViewHolder inflates the
 * layout into a BaseViewHolder. The open hooks for payload binding, clicks, long clicks, attach
 * and detach do nothing by default, and the long-click hooks return false. The context must be
 * assigned before any code reads it.
 */
package provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import inflater.inflate
import java.lang.ref.WeakReference

abstract class ItemProvider<T> {

    /**
     * Adapter
     */
    private var adapterRef: WeakReference<BaseProviderMultiAdapter<T>>? = null

    /**
     * Context
     */
    lateinit var context: Context

    /**
     * Created on first access without synchronization, so these lists are meant for one thread.
     * obtainTypeIds and obtainChildIds hand out the live lists for callers to fill.
     */
    private val typeIds by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }

    private val childIds by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }

    fun obtainTypeIds(): ArrayList<Int> {
        return typeIds
    }

    fun obtainChildIds(): ArrayList<Int> {
        return childIds
    }

    /**
     * view type
     *
     * @return viewType
     */
    abstract fun getItemType(): Int

    /**
     * layout id
     *
     * @return layoutId
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * convert
     */
    abstract fun convert(helper: BaseViewHolder, item: T)

    /**
     * convert with payloads
     */
    open fun convertWithPayloads(helper: BaseViewHolder, item: T, payloads: List<Any>) {}

    open fun createViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(parent.inflate(getLayoutId()))
    }

    /**
     * item click
     */
    open fun onItemClick(helper: BaseViewHolder, view: View, data: T, position: Int) {}

    /**
     * item long click
     */
    open fun onItemLongClick(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        return false
    }

    /**
     * item child click
     */
    open fun onItemChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {}

    /**
     * item child long click
     */
    open fun onItemChildLongClick(
        helper: BaseViewHolder,
        view: View,
        data: T,
        position: Int
    ): Boolean {
        return false
    }

    open fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {}

    open fun onViewAttached(holder: BaseViewHolder) {}

    open fun onViewDetached(holder: BaseViewHolder) {}

    /**
     * Kept weakly so the provider does not hold its adapter alive.
     */
    fun attachAdapter(adapter: BaseProviderMultiAdapter<T>) {
        adapterRef = WeakReference(adapter)
    }

}
