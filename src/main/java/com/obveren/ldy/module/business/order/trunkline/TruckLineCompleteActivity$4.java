package com.obveren.ldy.module.business.order.trunkline;

import android.content.Context;
import android.text.TextUtils;

import com.obveren.ldy.R;
import com.obveren.ldy.model.truckline.TruckLine;
import com.library.adapter.CommonAdapter;
import com.library.adapter.ViewHolder;

import java.util.List;

/**
 * Builds one row per order: a two-digit index, the order code, and a summary of its goods.
 */
class TruckLineCompleteActivity$4 extends CommonAdapter<TruckLine.DataEntity.OrderListEntity>
{
    final TruckLineCompleteActivity activity;

    TruckLineCompleteActivity$4(TruckLineCompleteActivity activity, Context context, int layoutId, List<TruckLine.DataEntity.OrderListEntity> list)
    {
        super(context, layoutId, list);
        this.activity = activity;
    }

    /**
     * For example, position 0 shows "01", position 8 shows "09" and position 9 shows "10". From
     * 100 rows on, the number has three digits.
     */
    @Override
    protected void convert(ViewHolder holder, TruckLine.DataEntity.OrderListEntity entity)
    {
        // one-based item number, zero-padded to two digits
        if (0x9 > holder.getPosition())
            holder.setText(R.id.order_info_num, "0" + (1 + holder.getPosition()));
        else
            holder.setText(R.id.order_info_num, "" + (1 + holder.getPosition()));
        holder.setText(R.id.txt_order_code, entity.getOrderCode());
        List<TruckLine.DataEntity.OrderListEntity.GoodsEntity> goodsEntityList = entity.getGoods();
        // A null or empty goods list leaves the goods text blank.
        if (goodsEntityList != null && !goodsEntityList.isEmpty())
        {
            // Only the first goods item is summarised. Rows with more than one item get the "等..."
            // suffix.
            TruckLine.DataEntity.OrderListEntity.GoodsEntity goodsEntity = goodsEntityList.get(0);
            String goodsName = goodsEntity.getName() == null ? "" : goodsEntity.getName();
            // With no packing name packName stays empty, so the "无包装" branches below are taken.
            String packName = TextUtils.isEmpty(goodsEntity.getPackingName()) ? "" : goodsEntity.getPackingName() + "包装";
            String num = goodsEntity.getNum() + "件";
            if (goodsEntityList.size() == 1)
            {
                if (TextUtils.isEmpty(packName))
                {
                    if ((!TextUtils.isEmpty(goodsName)) && (goodsName != null))
                    {
                        // Names of up to 4 characters are shown whole. A 6-character name is cut
                        // to its first 4.
                        if (goodsName.length() <= 4)
                        {
                            holder.setText(R.id.txt_goods, goodsName + " 无包装 " + num);
                        }
                        else
                        {
                            holder.setText(R.id.txt_goods, goodsName.substring(0, 4) + " 无包装 " + num);
                        }
                    }
                    else
                    {
                        holder.setText(R.id.txt_goods, goodsName + " 无包装 " + num);
                    }
                }
                else if ((!TextUtils.isEmpty(goodsName)) && (goodsName != null))
                {
                    if (goodsName.length() <= 4)
                    {
                        holder.setText(R.id.txt_goods, goodsName + " " + packName + " " + num);
                    }
                    else
                    {
                        holder.setText(R.id.txt_goods, goodsName.substring(0, 4) + " " + packName + " " + num);
                    }
                }
                else
                {
                    holder.setText(R.id.txt_goods, goodsName + " " + packName + " " + num);
                }
            }
            else if (TextUtils.isEmpty(packName))
            {
                if ((!TextUtils.isEmpty(goodsName)) && (goodsName != null))
                {
                    if (goodsName.length() <= 4)
                    {
                        holder.setText(R.id.txt_goods, goodsName + " 无包装 " + num + "等...");
                    }
                    else
                    {
                        holder.setText(R.id.txt_goods, goodsName.substring(0, 4) + " 无包装 " + num + "等...");
                    }
                }
                else
                {
                    holder.setText(R.id.txt_goods, goodsName + " 无包装 " + num + "等...");
                }
            }
            else if ((!TextUtils.isEmpty(goodsName)) && (goodsName != null))
            {
                if (goodsName.length() <= 4)
                {
                    holder.setText(R.id.txt_goods, goodsName + " " + packName + " " + num + "等...");
                }
                else
                {
                    holder.setText(R.id.txt_goods, goodsName.substring(0, 4) + " " + packName + " " + num + "等...");
                }
            }
            else
            {
                holder.setText(R.id.txt_goods, goodsName + " " + packName + " " + num + "等...");
            }
        }
        else
        {
            holder.setText(R.id.txt_goods, "");
        }

        // The more icon on each row opens that order's detail through the router.
        holder.setOnClickListener(R.id.img_more, new TruckLineCompleteActivity$4$1(this, entity));
    }
}
