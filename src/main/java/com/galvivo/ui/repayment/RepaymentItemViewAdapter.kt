package com.galvivo.ui.repayment

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.ui.R
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.repayment.model.RepaymentItem
import com.galvivo.ui.repayment.model.RepaymentListener
import com.galvivo.ui.repayment.model.RepaymentState
import com.galvivo.ui.repayment.source.RepaymentSource

/**
 * [TextView] 을 사용하여 결제 항목을 표시하는 어뎁터입니다.
 */
class RepaymentItemViewAdapter(
    private val activity: Activity,
    private val dataSource: RepaymentSource,
    val listener: RepaymentListener?
) : RecyclerView.Adapter<RepaymentItemViewAdapter.RepaymentItemViewHolder>() {
    /**
     * [TextView] 을 관리는 ViewHolder 입니다.
     */
    inner class RepaymentItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 결제 항목 제목을 표시하는 TextView 입니다.
        val title: TextView = itemView.findViewById(R.id.hive_repayment_rectangle_2_item_title)

        // 결제 항목 환불 가능 시간을 표시하는 TextView 입니다.
        val refundTime: TextView = itemView.findViewById(R.id.hive_repayment_rectangle_2_item_refund_time)

        // 결제 항목 결제 버튼 및 결제 가격을 표시하는 Button(TextView) 입니다.
        val button: TextView = itemView.findViewById<TextView>(R.id.hive_repayment_rectangle_2_item_button).apply {
            // 터치 피드백 적용
            setTouchEffect {
                // listener 에 이 ViewHolder 와 연관된 결제 항목 정보를 전달 하기 위해서임.
                item?.also {
                    // 결제 처리를 위해 listener 를 호출 합니다.
                    listener?.onRepayment(it)
                }
            }
        }

        // 이 ViewHolder 와 연관된 결제 항목 정보를 저장합니다.
        var item: RepaymentItem? = null
    }

    override fun getItemCount(): Int {
        // The count comes from the same sorted list that onBindViewHolder indexes by position. If
        // that list changes without a notify call, a bind can index past its end.
        return dataSource.sortedList.size
    }

    /**
     * 아래와 같은 조건으로 각 [TextView] 별 속성값을 설정 합니다.
     *
     * dataSource 의 selectedMarketId 와 ViewHolder 의 sortedList[position] 의 marketId 가 일치하면
     *   - holder 의 결제 대기 목록 노출하기 위한 제목과 환불 가능 시간 Text 표시
     *   - RepaymentState 에 따라서 결제 버튼 또는 결제 가격/결제 및 결제 상태 표시
     *
     * dataSource 의 selectedMarketId 와 ViewHolder 의 sortedList[position] 의 marketId 가 일치하지 않으면
     *   - holder 의 제목 및 환불 가능 시간은 숨기고 구매 버튼(Text)에는 결제 플랫폼 및 대기중인 결제 건수를 표시
     *
     */
    override fun onBindViewHolder(holder: RepaymentItemViewHolder, position: Int) {
        // ViewHolder[position] 가 선택된 결제 플랫폼의 정보인 경우
        if (dataSource.sortedList[position].marketId == dataSource.selectedMarketId) {
            // 선택된 결제 플랫폼의 결제 대기 목록의 제목 설정
            val strTitle = dataSource.sortedList[position].title
            // 선택된 결제 플랫폼의 결제 대기 목록의 환불 가능 시간 표시 Text 설정
            val strDuration = dataSource.sortedList[position].refundTime
            // 선택된 결제 플랫폼의 결제 대기 목록 제목 및 환불 가능 시간 Text 표시 설정
            holder.title.visibility = View.VISIBLE
            // VISIBLE is set explicitly because this holder may last have been bound in the
            // unselected branch, which sets GONE.
            holder.title.text = strTitle
            holder.refundTime.visibility = View.VISIBLE
            holder.refundTime.text = strDuration

            // 선택된 결제 플랫폼의 결제 대기 목록 Text 에 적용할 [RepaymentState] 정보 저장
            val repaymentState: RepaymentState =  dataSource.sortedList[position].state
            // [RepaymentState] 에 따라 버튼 표시를 설정 합니다.
            when (repaymentState) {
                // 선택된 결제 대기 목록의 [RepaymentState] 가 결제대기 인 경우 결제 버튼으로 표시 합니다.
                RepaymentState.Require -> {
                    // 해당 결제 항목은 선택 가능 하도록 활성화 설정 합니다.
                    holder.button.setEnabled(true)
                    // 결제 대기 목록의 결제 버튼 모양을 변경 합니다.
                    holder.button.background = ContextCompat.getDrawable(activity, TypedValue().apply {
                        // With resolveRefs true, resourceId holds the referenced drawable. If the
                        // theme lacks the attribute, resourceId stays 0 and getDrawable throws
                        // Resources.NotFoundException.
                        activity.theme.resolveAttribute(R.attr.hiveDefaultPopupMainButton, this, true)
                    }.resourceId)
                    // 결제 대기 목록명 표시 Text 의 색상을 변경 합니다.
                    holder.button.setTextColor(
                        ContextCompat.getColor(activity, TypedValue().apply {
                            // The attribute must resolve to a color resource. A 0 resourceId makes
                            // getColor throw.
                            activity.theme.resolveAttribute(R.attr.commonWhite, this, true)
                        }.resourceId)
                    )
                    // button[position] 에 결제 가격 과 결제 가능 상태 표시
                    val strButton =
                        "${dataSource.sortedList[position].displayPrice}\n${activity.getString(R.string.hive_repayment_repayment)}"
                    // This gives a two-line label with the price above the repay word, e.g.
                    // "$0.99" then the repay string.
                    holder.button.text = strButton
                }
                // 선택된 결제 대기 목록의 [RepaymentState] 가 결제 완료 인 경우 완료 상태로 표시 합니다.
                RepaymentState.Complete -> {
                    // 해당 결제 항목은 선택할 수 없도록 비활성화 설정 합니다.
                    holder.button.setEnabled(false)
                    // 결제 대기 목록의 결제 버튼 모양을 변경 합니다.
                    holder.button.background = ContextCompat.getDrawable(activity, TypedValue().apply {
                        // Complete and Impossible share the disabled background and differ only in
                        // text color and text.
                        activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, this, true)
                    }.resourceId)
                    // 결제 대기 목록명 표시 Text 의 색상을 변경 합니다.
                    holder.button.setTextColor(
                        ContextCompat.getColor(activity, TypedValue().apply {
                            activity.theme.resolveAttribute(R.attr.fontPopupSub, this, true)
                        }.resourceId)
                    )
                    // button[position] 에 결제 완료 문구 표시
                    holder.button.text = activity.getString(R.string.hive_repayment_repayment_complete)
                }
                // 선택된 결제 대기 목록의 [RepaymentState] 가 결제 불가능 상태인 경우 처리
                RepaymentState.Impossible -> {
                    // Every branch sets enabled, background, text color and text, so nothing from
                    // a previous bind survives on a recycled button. Only Require enables it.
                    holder.button.setEnabled(false)
                    // 결제 대기 목록의 결제 버튼 모양을 변경 합니다.
                    holder.button.background = ContextCompat.getDrawable(activity, TypedValue().apply {
                        activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, this, true)
                    }.resourceId)
                    // 결제 대기 목록명 표시 Text 의 색상을 변경 합니다.
                    holder.button.setTextColor(
                        ContextCompat.getColor(activity, TypedValue().apply {
                            // This color attribute is only used for non-payable items. It must
                            // also be defined in the active theme.
                            activity.theme.resolveAttribute(R.attr.com_galvivo_repayment_item_non_payable_product_font, this, true)
                        }.resourceId)
                    )
                    // 구매 불가 상품임을 표시
                    holder.button.text = activity.getString(R.string.hive_repayment_non_payable_product)
                }
            }
        }
        // ViewHolder[position] 가 선택된 결제 플랫폼의 정보가 아닌 경우
        else {
            // 결제 대기 목록의 제목 및 환불 가능 시간은 숨김.
            holder.title.visibility = View.GONE
            // Holders are recycled, so a row from the selected market may be reused here. Hiding
            // both views is required, and the selected branch must set them back to VISIBLE.
            holder.refundTime.visibility = View.GONE

            // 선택되지 않은 결제 플랫폼을 대표하는 Button(TextView) 을 설정 합니다.
            holder.button.setEnabled(false)
            // 결제 대기 목록의 결제 버튼 모양을 변경 합니다.
            holder.button.background = ContextCompat.getDrawable(activity, TypedValue().apply {
                // Rows of unselected markets always show the disabled style, whatever the state of
                // their items.
                activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, this, true)
            }.resourceId)
            // 결제 대기 목록명 표시 Text 의 색상을 변경 합니다.
            holder.button.setTextColor(
                ContextCompat.getColor(activity, TypedValue().apply {
                    activity.theme.resolveAttribute(R.attr.fontPopupMain, this, true)
                }.resourceId)
            )

            // 결제 플랫폼 및 대기중인 결제 건수를 표시
            val strButton =
                "${dataSource.sortedList[position].marketName} (${dataSource.getRemainCount(dataSource.sortedList[position].marketId)} ${
                    activity.getString(R.string.hive_repayment_cases)
                })"
            // The label reads like "marketName (3 cases)". The count comes from getRemainCount for
            // that row's marketId, not from the row itself.
            holder.button.text = strButton
        }

        // 이 ViewHolder 에 결제 대기 목록의 정보 저장
        holder.item = dataSource.sortedList[position]
    }

    /**
     * Only one view type is used, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RepaymentItemViewAdapter.RepaymentItemViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself. Passing parent
        // still lets the layout params from the XML apply.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.hive_repayment_rectangle_2_item, parent, false)
        // item starts as null. The click handler sends nothing until onBindViewHolder sets it, and
        // after rebinding it sends the item bound at tap time.
        return RepaymentItemViewHolder(view)
    }
}
