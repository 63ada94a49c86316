/*
 * Backs a RecyclerView with the accounts that match a search. filter rebuilds the filtered list
 * from accounts, refreshes the view and reports the match count, and the bind callbacks read only
 * that list. Assigning accounts does not refilter, so filter has to be called afterwards; until
 * then the list is empty and no rows show.
 */
package app.autofill

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.model.Account
import passwatch.co.R

/**
 * The autofill screen's account list: the cached accounts, narrowed by the search query.
 */
class AccountAdapter : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>() {
    var accounts: Array<Account> = arrayOf()
    val filtered: MutableList<Account> = ArrayList()
    var query: String = ""
    var domainSearch: String? = null
    var visibilityListener: ((Int) -> Unit)? = null
    var accountClickListener: ((Account) -> Unit)? = null

    /**
     * Keeps the accounts whose url, title or username contains the query, ignoring case; an empty
     * query keeps them all. The visibility listener gets the number kept.
     */
    fun filter(query: String) {
        // Surrounding spaces are dropped, so "  git " matches the url github.com. An empty needle
        // matches every account, because every string contains "".
        val needle = query.trim()
        filtered.clear()
        accounts.filterTo(filtered) {
            it.url.contains(needle, true) || it.title.contains(needle, true) || it.username.contains(needle, true)
        }
        // The rows are refreshed before the listener hears the count, which is 0 when nothing
        // matches.
        notifyDataSetChanged()
        visibilityListener?.invoke(filtered.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AccountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account, parent, false))

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account = filtered[position]
        holder.title.text = account.title
        holder.username.text = account.username
        // Each bind sets a new listener for the account this row now shows. A recycled row's old
        // listener is replaced, so a tap never reports the account the row showed before.
        holder.itemView.setOnClickListener(AccountClickListener(this, account))
    }

    override fun getItemCount() = filtered.size

    class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.account_title)
        val username: TextView = view.findViewById(R.id.account_username)
    }
}
