/*
 * The e-edition calls: the editions, a page list per edition, one page's detail and a single
 * asset, each suspending until the server answers.
 */
package com.callavia.android.eedition.repository

import com.callavia.android.eedition.model.EEditionAsset
import com.callavia.android.eedition.model.Edition
import com.callavia.android.eedition.model.Page
import com.callavia.android.eedition.model.PageDetail

interface EEditionRepository {
    suspend fun getEditions(): List<Edition>
    suspend fun getPages(editionId: String): List<Page>
    suspend fun getPageDetail(pageId: String): PageDetail
    suspend fun getAsset(id: String): EEditionAsset
}
