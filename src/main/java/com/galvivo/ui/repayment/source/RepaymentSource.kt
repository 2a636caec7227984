/*
 * Holds repayment items for several markets and builds sortedList, where the selected market's
 * items come first, followed by one Require placeholder for each other market. sortedList is
 * rebuilt only at construction and in setTo, so changing itemList or selectedMarketId directly
 * leaves it stale.
 */
package com.galvivo.ui.repayment.source

import com.galvivo.ui.repayment.model.RepaymentItem
import com.galvivo.ui.repayment.model.RepaymentState

class RepaymentSource(
    var selectedMarketId: Int = 0,
    var inquiryUrl: String = "",
    var csCode: String = "",
    var itemList: List<RepaymentItem> = ArrayList(),
    var guideTitle: String = "",
    var guideContent: String = "",
) {
    /**
     * Selected-market entries here are the same objects as in itemList, but placeholders are new
     * instances.
     */
    val sortedList: MutableList<RepaymentItem> = mutableListOf()

    private fun sortData() {
        // items of the selected market first, then one Require placeholder per other market
        sortedList.clear()
        val firstList = itemList.filter { it.marketId == selectedMarketId }
        sortedList.addAll(firstList)
        // Seeded with the selected market so that market gets no placeholder; markets [2,1,2,3]
        // with 1 selected give [item of 1, placeholder 2, placeholder 3].
        val containsIds = mutableSetOf(selectedMarketId)
        itemList.forEach { item ->
            if (!containsIds.contains(item.marketId)) {
                sortedList.add(
                    RepaymentItem(
                        refundIndex = 0,
                        marketId = item.marketId,
                        marketName = item.marketName,
                        marketPid = "",
                        title = "",
                        displayPrice = "",
                        refundTime = "",
                        state = RepaymentState.Require
                    )
                )
                containsIds.add(item.marketId)
            }
        }
    }

    /**
     * Searches itemList, not sortedList, and returns the first selected-market item with this pid
     * still in Require, or null.
     */
    fun getRequireItem(pid: String): RepaymentItem? {
        itemList.forEach {
            if (selectedMarketId == it.marketId && pid == it.marketPid
                && it.state == RepaymentState.Require)
                return it
        }
        return null
    }

    fun changeItemState(item: RepaymentItem, changeState: RepaymentState) {
        // Both lists are updated because placeholders are separate objects; find takes the first
        // match, and every placeholder has refundIndex 0.
        val innerItem = itemList.find { it.refundIndex == item.refundIndex }
        innerItem?.state = changeState
        val listItem = sortedList.find { it.refundIndex == item.refundIndex }
        listItem?.state = changeState
    }

    fun getRemainCount(marketId: Int): Int {
        return itemList.filter { it.state != RepaymentState.Complete && it.marketId == marketId }.size
    }

    fun getFullCount(): Int {
        return itemList.size
    }

    fun getCompleteCount(): Int {
        return itemList.filter { it.state == RepaymentState.Complete }.size
    }

    fun getMarketCount(): Int {
        val marketIds = mutableSetOf<Int>()
        itemList.forEach { marketIds.add(it.marketId) }
        return marketIds.size
    }

    /**
     * Compares with data-class equality over all fields, state included, and returns the stored
     * instance.
     */
    fun getItem(item: RepaymentItem?): RepaymentItem? {
        if (item == null)
            return null

        itemList.forEach { innerItem ->
            if (item == innerItem)
                return innerItem
        }
        return null
    }

    /**
     * True when itemList is empty.
     */
    fun isFullComplete(): Boolean = itemList.all { it.state == RepaymentState.Complete }

    fun setTo(source: RepaymentSource) {
        selectedMarketId = source.selectedMarketId
        inquiryUrl = source.inquiryUrl
        csCode = source.csCode
        itemList = source.itemList
        guideTitle = source.guideTitle
        guideContent = source.guideContent
        sortData()
    }

    /**
     * sortedList is already initialised here because Kotlin runs initializers in declaration
     * order.
     */
    init {
        sortData()
    }
}
