package com.obveren.ldy.module.business.order.trunkline;

import android.content.Context;
import android.graphics.Color;

import com.obveren.ldy.R;
import com.obveren.ldy.model.truckline.TruckLine;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;

import java.util.List;

/**
 * Fee rows: name and value on a background that alternates by position.
 */
class TruckLineCompleteActivity$5 extends CommonAdapter<TruckLine.DataEntity.FeeInfoEntity>
{
    TruckLineCompleteActivity$5(TruckLineCompleteActivity activity, Context context, int layoutId, List<TruckLine.DataEntity.FeeInfoEntity> list)
    {
        super(context, layoutId, list);
    }

    @Override
    protected void convert(ViewHolder holder, TruckLine.DataEntity.FeeInfoEntity feeInfoEntity)
    {
        // alternating row background
        if (holder.getPosition() % 2 == 0)
        {
            // Even positions (0, 2, 4, …) are grey and odd ones are white. Both branches set the
            // colour because recycled rows keep their previous background.
            holder.setBackgroundColor(R.id.layout_detail_fee, Color.parseColor("#F6F6F7"));
        }
        else
        {
            holder.setBackgroundColor(R.id.layout_detail_fee, Color.parseColor("#FFFFFF"));
        }
        holder.setText(R.id.txt_fee_name, feeInfoEntity.getName());
        // The "" + prefix turns the value into a string, whatever its type.
        holder.setText(R.id.txt_fee_num, "" + feeInfoEntity.getValue());
    }
}
