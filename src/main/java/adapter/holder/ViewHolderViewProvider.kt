/*
 * Supplies the views a ViewProvider asks for: the header, footer, empty and loading views are each
 * fetched from a BaseViewHolder by a fixed id in the library's R class, and inflateView passes the
 * parent and R.layout.a to a_2.a and returns its result.
 */
package adapter.holder

import android.view.View
import android.view.ViewGroup

import com.chad.library.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import n1.a_2

class ViewHolderViewProvider : ViewProvider() {
    override fun getHeaderView(viewHolder: BaseViewHolder): View {
        return viewHolder.getView(R.id.d)
    }

    override fun getFooterView(viewHolder: BaseViewHolder): View {
        return viewHolder.getView(R.id.e)
    }

    override fun getEmptyView(viewHolder: BaseViewHolder): View {
        return viewHolder.getView(R.id.f)
    }

    override fun getLoadingView(viewHolder: BaseViewHolder): View {
        return viewHolder.getView(R.id.g)
    }

    override fun inflateView(parent: ViewGroup): View {
        return a_2.a(parent, R.layout.a)
    }
}
