package com.obveren.ldy.module.business.order.trunkline;

import android.view.View;

import com.obveren.ldy.model.truckline.TruckLine;
import com.library.router.Router;
import com.library.router.request.RouteRequest;

class TruckLineCompleteActivity$4$1 implements View.OnClickListener
{
    final TruckLineCompleteActivity$4 adapter;
    final TruckLine.DataEntity.OrderListEntity entity;

    TruckLineCompleteActivity$4$1(TruckLineCompleteActivity$4 adapter, TruckLine.DataEntity.OrderListEntity entity)
    {
        this.adapter = adapter;
        this.entity = entity;
    }

    /**
     * Opens the detail of one order in this transport. The numeric order id is turned into a
     * string with "" +, and "t_id" carries the parent transport id.
     */
    public void onClick(View view)
    {
        RouteRequest route = (RouteRequest) Router.build("activity://t_order_complete_truck_line_s");
        route.putExtra("order_id", "" + entity.getOrderId());
        route.putExtra("t_id", adapter.activity.orderId);
        route.start();
    }
}
