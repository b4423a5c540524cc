/*
 * Lists AppConfig's section groups in one RecyclerView, flattening each group into its title
 * string followed by its SectionTopic rows. An anonymous adapter binds both kinds into the same
 * system list item and tells them apart by type. Titles are bold and do nothing when tapped, while
 * topics are plain and open through openSectionTopic.
 */
package com.callavia.android.sections.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.appsetup.config.AppConfig
import com.callavia.android.databinding.FragmentListBinding
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.utilities.openSectionTopic

/** The main config's section groups: each group's title (bold), then its topics. */
class SectionsFragment : Fragment(R.layout.fragment_list) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Example: group A with topics t1 and t2 and group B with t3 give the rows "A", t1, t2,
        // "B", t3. The list is fixed when the view is created.
        val rows = AppConfig.getSectionGroups().flatMap { listOf<Any>(it.title) + it.topics }
        FragmentListBinding.bind(view).rvList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val row = rows[position]
                    val title = holder.itemView as TextView
                    title.text = (row as? SectionTopic)?.title ?: row.toString()
                    // The typeface is set on every bind, because a recycled view may still be bold
                    // from a title.
                    title.setTypeface(null, if (row is SectionTopic) Typeface.NORMAL else Typeface.BOLD)
                    // Title rows also get a listener, one that does nothing, so a recycled view
                    // never keeps a topic's click action.
                    title.setOnClickListener { if (row is SectionTopic) openSectionTopic(row, requireContext()) }
                }

                override fun getItemCount() = rows.size
            }
        }
    }
}
