/*
 * Inflates each order and transport layout and checks that every listed id is present and of the
 * listed widget type. LAYOUTS flattens each layout into one Object[]: its layout id, then the ids
 * of a loading layout and its retry button (both 0 for rows and popups), then type markers, each
 * followed by the ids it applies to. The test walks each entry left to right and switches the
 * expected type whenever it meets a Class. The static imports of R.id and R.layout let the table
 * name ids and layouts bare.
 */
package com.obveren.ldy.module.business.order;

import static com.obveren.ldy.R.id.*;
import static com.obveren.ldy.R.layout.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.loadinglayout.LoadingLayout;
import com.obveren.ldy.widget.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The layouts of the transport and order screens (all but TOrderOnTransportActivity's), their rows
 * and contact popups hold every view their classes look up, of the type each class casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderLayoutsTest {

    /**
     * One- and two-letter aliases keep the table short; V only asks that the id exist, since every
     * view is a View. Button extends TextView, so T also accepts a Button, while B accepts only
     * Buttons and their subclasses.
     */
    private static final Class<?> T = TextView.class, B = Button.class, I = ImageView.class,
            L = MyListView.class, LL = LinearLayout.class, V = View.class;

    /** A screen: its layout, its LoadingLayout and the retry button of its error view, then each type and its ids. */
    private static Object[] screen(int layout, int loading, int retry, Object... typesAndIds) {
        // Three slots come before the varargs: screen(x, y, z, B, a, b) gives [x, y, z, B, a, b].
        Object[] entry = new Object[typesAndIds.length + 3];
        entry[0] = layout;
        entry[1] = loading;
        entry[2] = retry;
        System.arraycopy(typesAndIds, 0, entry, 3, typesAndIds.length);
        return entry;
    }

    /** A row or popup: its layout, then each type and its ids. */
    private static Object[] part(int layout, Object... typesAndIds) {
        // A zero in the loading slot tells the test to skip the loading and retry checks; 0 is
        // never a generated resource id.
        return screen(layout, 0, 0, typesAndIds);
    }

    /**
     * Entries are grouped by screen family, each screen followed by its rows and popup. The same
     * id name in several layouts is one R.id constant, checked separately in each layout because
     * every entry is inflated alone. Within an entry a marker holds until the next one, so in the
     * first entry back and confirm are Buttons, call is an ImageView, order_list a MyListView and
     * the rest TextViews.
     */
    private static final Object[][] LAYOUTS = {
        // t
        screen(activity_d_order_v3, loading_view, retry, B, back, confirm, I, call, L, order_list, T, title,
                transport_code, address_label, date_label, send_time, seals, send_site, send_people, send_phone,
                send_addr, remark, fee_total),
        part(item_d_order_wait_confirm, T, num, depart_date, transport_code, address, send_people, send_phone,
                total_fee, send_time, cargo, V, item_call, wrapper),
        screen(activity_t_order_wait_to_start, loadingLayout, error_retry, B, btn_back, btn_start, I, iv_phone,
                L, listView, T, tv_title, tv_transport_code, tv_address_label, tv_date_label, tv_time, tv_seals,
                tv_start_station, tv_start_people, tv_start_phone, tv_start_address, tv_transport_remark,
                tv_transport_fee),
        part(item_t_order, T, tv_item_index, tv_item_date_label, tv_transport_code, tv_address, tv_start_people,
                tv_start_phone, tv_fee, tv_time, tv_tag, V, rl_contacts, ll_container),
        screen(activity_complete_order_details, loadingLayout, btn_reload, B, bt_back, I, img_btn_call,
                L, lv_goods_details, T, tv_title, text_transport_code, text_location, text_date, text_send_time,
                text_seals, text_site_name, text_send_people, text_phone, text_use_address, text_send_remark,
                text_status, text_fee),
        part(item_send_orders, T, text_order_number, text_send_date, btn_current_order, text_order_address,
                text_transport_code, text_send_people, text_phone, text_price, text_send_time, text_goods_details,
                I, img_btn_status, V, line, img_btn_call2),
        // s
        screen(activity_order_wait_confirm, loading_layout, btn_retry, B, btn_back, btn_confirm,
                L, goods_listview, fee_listview, T, tv_title, tv_transport_code, tv_send_time, tv_goods_number,
                tv_station, tv_people, tv_phone, tv_address, tv_insure_value, tv_insure_rate, tv_paytype,
                tv_receipt_copies, tv_delivery_notice, tv_receipt_number, tv_remark, tv_time_label, tv_info_label,
                tv_unit_label, tv_unit, tv_address_label),
        part(item_order_goods, T, tv_goods_name, tv_goods_package, tv_goods_weight, tv_goods_volume, tv_goods_num),
        part(item_order_fee, T, tv_fee_name, tv_fee_amount, V, layout_fee_root),
        part(popup_contact, T, tv_contact, LL, layout_contact),
        screen(activity_s_order_on_transport, s_order_transport_loading, btn_reload, B, s_order_transport_delivered,
                s_order_transport_return, common_title_bar_back_btn, common_title_bar_more_btn,
                L, s_order_transport_goods_list, s_order_transport_fee_list, T, common_title_bar_title,
                s_order_transport_order_number, s_order_transport_send_time, s_order_transport_goods_number,
                s_order_transport_receive_stie_name, s_order_transport_contact_name, s_order_transport_phone,
                s_order_transport_address, s_order_transport_goods_insure_value, s_order_transport_goods_insure_rate,
                s_order_transport_pay_type, s_order_transport_receipt_copies, s_order_transport_delivery_notification,
                s_order_transport_receipt_number, s_order_transport_remark, s_order_transport_send_time_label,
                s_order_transport_receive_info, s_order_transport_receive_stie_name_label,
                s_order_transport_receive_info_title, s_order_transport_address_label),
        part(item_goods_transport_good_s, T, goods_last_name, goods_last_packing_type, goods_last_weight,
                goods_last_volume, goods_last_number),
        part(item_trans_fee_s, T, fee_last_name, fee_last_value, V, fee_last_layout),
        part(pop_layout, T, contact, LL, cancel_btn),
        screen(ldy_s_order_on_transport, loading_layout, btn_back, B, btn_s_order_on_transport_complete_alt,
                btn_s_order_on_transport_complete, btn_base_toolbar_close, btn_base_toolbar_contact,
                L, lv_s_order_on_transport_goods, lv_s_order_on_transport_fee_info, T, tv_base_toolbar_title,
                tv_s_order_on_transport_code, tv_s_order_on_transport_time, tv_s_order_on_transport_number,
                tv_s_order_on_transport_receive_station, tv_s_order_on_transport_send_people,
                tv_s_order_on_transport_send_phone, tv_s_order_on_transport_send_addr, tv_s_order_on_insure_value,
                tv_s_order_on_insure_rate, tv_s_order_on_transport_pay_type, tv_s_order_on_transport_copies,
                tv_s_order_on_transport_notification, tv_s_order_on_transport_receipt_number,
                tv_s_order_on_transport_remark, tv_s_order_on_transport_time_label, tv_s_order_on_transport_info,
                tv_s_order_on_transport_unit, tv_s_order_on_transport_company, tv_s_order_on_transport_send_addr_label),
        part(ldy_item_order_details_goods, T, tv_item_order_details_goods_name, tv_item_order_details_goods_type,
                tv_item_order_details_goods_weight, tv_item_order_details_goods_bulk,
                tv_item_order_details_goods_package_num),
        part(ldy_item_order_details_fee_detail, T, tv_item_order_details_fee_name, tv_item_order_details_fee_value,
                V, ll_item_order_details_fee_detail),
        part(ldy_popup_view_contact, T, tv_popup_contact, LL, ll_popup_contact),
        screen(activity_order_complete, loadingLayout, retryButton, B, btn_left, btn_right,
                L, goodsListView, feeListView, T, tv_title, transportCodeText, sendTimeText, goodsNumberText,
                stationText, contactNameText, contactPhoneText, addressText, insureValueText, insureRateText,
                payTypeText, receiptCopiesText, notificationText, receiptNumberText, remarkText, statusText,
                timeLabelText, infoTitleText, unitLabelText, unitText, addressLabelText),
        part(list_item_order_goods, T, goodsNameText, packingText, weightText, volumeText, numberText),
        part(list_item_order_fee, T, feeNameText, feeText, V, linearLayout),
        part(popup_phone, T, popupPhoneText, LL, popupCallLayout),
        // trunk line
        screen(activity_complete_truck_line, loading_container, btn_retry, B, btn_back,
                I, img_send_call_phone, img_receive_call_phone, L, list_order_info, list_fee_info,
                T, txt_title_name, txt_order_code, txt_send_time, txt_receive_time, txt_seals, txt_send_station,
                txt_send_people, txt_send_phone, txt_send_addr, txt_receive_station, txt_receive_people,
                txt_receive_phone, txt_receive_addr, txt_remark, txt_pay_type),
        part(item_detail_order, T, order_info_num, txt_order_code, txt_goods, V, img_more),
        part(item_detail_fee, T, txt_fee_name, txt_fee_num, V, layout_detail_fee),
        screen(activity_truck_line_on_transport_layout, loading_layout, reload_button, B, back_button,
                truck_line_on_transport_confirm_button, I, send_phone_button, receive_phone_button,
                L, truck_line_on_transport_order_list, truck_line_on_transport_fee_list, T, title_text,
                truck_line_on_transport_code_text, truck_line_on_transport_time_text,
                truck_line_on_transport_signTime_text, truck_line_on_transport_seal_text,
                truck_line_on_transport_start_site_text, truck_line_on_transport_start_send_text,
                truck_line_on_transport_start_phone_text, truck_line_on_transport_start_addr_text,
                truck_line_on_transport_end_site_text, truck_line_on_transport_end_send_text,
                truck_line_on_transport_end_phone_text, truck_line_on_transport_end_addr_text,
                truck_line_on_transport_remark_text, truck_line_on_transport_pay_type_text),
        part(truck_line_on_transport_list_item_layout, T, truck_line_on_transport_item_count_text,
                truck_line_on_transport_code_text, truck_line_on_transport_order_list_item_name_text,
                V, truck_line_on_transport_order_item_details_text),
        part(fee_info_list_item_layout, T, fee_info_list_item_fee_name_text, fee_info_list_item_fee_value_text,
                V, fee_info_item_layout),
        screen(activity_truck_line_order_ensure, load, retry, B, bt_top_bar_back, bt_truck_line_confirm_order,
                I, iv_send_call_phone, iv_receive_call_phone, L, lv_truck_line_order_list, lv_truck_line_fee_list,
                T, tv_center_title, tv_pick_up_code, tv_send_time, tv_truck_line_receive_time, tv_truck_line_seals,
                tv_send_centre, tv_send_man_name, tv_send_man_phone, tv_send_address, tv_receive_centre,
                tv_receive_man_name, tv_receive_man_phone, tv_receive_address, tv_remark, tv_pay_type),
        part(item_truck_lines, T, tv_single_number, tv_pick_up_code, tv_goods_name, V, ll_pick_up_list_item),
        part(item_fee_info, T, tv_fee_name, tv_fee_number, tv_fee_value, V, ll_fee_info_item, rl_fee_info_item,
                rl_fee_info),
        screen(activity_t_order_wait_to_start_truck_line, loadinglayout, loading_retry_button, B,
                toolbar_back_button, wait_to_start_confirm_button, I, wait_to_start_send_phone_button,
                wait_to_start_receive_button, L, wait_to_start_order_list_view, wait_to_start_price_list_view,
                T, toolbar_title, transport_code, truck_info_send_time, wait_to_start_receive_time,
                wait_to_start_seals, wait_to_sale_send_site, wait_to_start_send_people, wait_to_start_send_phone,
                wait_to_start_send_addr, wait_to_sale_receive_site, wait_to_start_receive_people,
                wait_to_start_receive_phone, wait_to_start_receive_addr, wait_to_start_remark,
                wait_to_start_pay_type_text),
        part(item_t_order_truck_order_wait_to_start_list_view, T, item_t_order_truck_order_number, transport_code,
                order_goods_detail, V, order_detail_look),
        part(item_t_order_truck_line_price_list_view, T, price_type, price_money, V, price_layout),
        screen(activity_zhifa_order_detail, loading_layout, btn_retry, B, btn_back, L, list_goods,
                T, tv_title, tv_cargo_code, tv_total_goods_number, tv_receipt_num, tv_should_delivery,
                tv_receipt_number, tv_remark),
        part(item_goods, T, tv_good_name, tv_packaging, tv_weight, tv_volume, tv_num),
        // zhifa
        screen(activity_zhifa_order_wait_to_confirm, loadinglayout_wait_confirm, btn_retry, B, tv_back,
                confirm_receipt_btn, I, img_send_phone_in_wait_to_confirm, img_receive_phone_in_wait_to_confirm,
                L, lv_display_goods_in_wait_to_confirm, lv_display_fees_in_wait_to_confirm, T, tv_title,
                tv_transport_code_in_wait_to_confirm, tv_send_time_in_wait_to_comfirm,
                tv_receive_time_in_wait_to_confirm, tv_goods_number_in_wait_to_confirm,
                tv_send_station_in_wait_to_confirm, tv_send_people_in_wait_to_confirm,
                tv_send_phone_in_wait_to_confirm, tv_send_address_in_wait_to_confirm,
                tv_receive_station_in_wait_to_confirm, tv_receive_people_in_wait_to_confirm,
                tv_receive_phone_in_wait_to_confirm, tv_receive_address_in_wait_to_confirm,
                tv_remark_in_wait_to_confirm, tv_extra_remark_in_wait_to_confirm, tv_paytype_in_wait_to_confirm,
                tv_receive_copies_in_wait_to_confirm, tv_deliver_notify_in_wait_to_confirm,
                tv_receipt_number_in_wait_to_confirm),
        part(item_transport_goods, T, tv_goods_name_in_item, tv_packaging_in_item, tv_goods_weight_in_item,
                tv_goods_mxj_in_item, tv_goods_number_in_item),
        part(item_transport_fees, T, tv_fee_name, tv_fee, V, rl_item_fee),
        screen(activity_zhi_fa_order_wait_to_start, loading_layout, bt_retry, B, bt_back, bt_complete,
                bt_start_transport, I, iv_send_phone_icon, iv_receive_phone_icon, L, ls_goods, ls_fee_info,
                T, tv_title, tv_transport_code, tv_send_time, tv_receive_time, tv_goods_number, tv_send_stie_name,
                tv_send_people, tv_send_phone, tv_send_addr, tv_receive_stie_name, tv_receive_people,
                tv_receive_phone, tv_receive_addr, tv_remark, tv_order_label, tv_pay_type, tv_receipt_copies,
                tv_delivery_notification, tv_receipt_number),
        part(item_goods_operation, T, tv_goods_name, tv_pack_type, tv_goods_weight, tv_goods_volume, tv_goods_num),
        screen(activity_zhi_fa_order_on_transport, loadingLayout, btn_refresh, B, btn_set, btn_update_status,
                btn_update_lng_lat, I, send_phone_button, receive_phone_button, L, goods_list, fee_list,
                T, tv_header_title, transportCode, sendTime, receiveTime, goodsNumber, sendStieName, sendPeople,
                sendPhone, sendAddr, receiveStieName, receivePeople, receivePhone, receiveAddr, remark, header,
                payType, receipt_copies, delivery_notification, receipt_number),
        part(goods_item, T, goods_name, pack_type, weight, volume, num),
        part(fee_item, T, fee_name, fee_price, V, item),
        screen(activity_zhifa_complete, loading_layout, btn_retry, B, btn_back, I, iv_call, iv_call_receive,
                L, list_goods, list_fee, T, tv_title, tv_cargo_code, tv_send_time, tv_real_receive_time,
                tv_total_goods_number, tv_send_city, tv_sender_name, tv_sender_phone, tv_sender_addr,
                tv_receive_city, tv_receiver_name, tv_receiver_phone, tv_receiver_addr, tv_remark,
                tv_receipt_title, tv_pay_type, tv_receipt_num, tv_should_delivery, tv_receipt_number),
    };

    /**
     * One test covers all entries, so a failure stops at the first broken layout, and its message
     * names that layout.
     */
    @Test
    public void eachLayoutHoldsTheViewsItsClassLooksUp() {
        // The Robolectric application supplies both the resources and the inflater's context.
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object[] entry : LAYOUTS) {
            // The layout's resource name, for example activity_d_order_v3, begins every failure
            // message.
            String layout = context.getResources().getResourceEntryName((Integer) entry[0]);
            // A FrameLayout parent that is not attached to lets the root's layout_ attributes be
            // read into FrameLayout params; the root itself is returned, not the parent.
            View root = inflater.inflate((Integer) entry[0], new FrameLayout(context), false);
            // The slot holds an Integer boxed by the varargs, so it is unboxed before the
            // comparison with 0.
            if ((Integer) entry[1] != 0) {
                // The content is the loading layout's first child, the error view with its retry button its second.
                View loading = root.findViewById((Integer) entry[1]);
                // instanceof is false for null, so a missing id fails here just as a view of
                // another type does.
                assertTrue(layout, loading instanceof LoadingLayout);
                // Child 1 is the error view, and the retry id is looked for only inside it, so a
                // view with that id elsewhere does not count. With fewer than two children
                // getChildAt returns null and this line throws.
                View retryView = ((ViewGroup) loading).getChildAt(1).findViewById((Integer) entry[2]);
                assertTrue(layout + " retry", retryView instanceof Button);
            }
            // Ids before any marker would only need to exist; every entry in the table starts with
            // a marker.
            Class<?> type = View.class;
            // Starts at 3, past the layout, loading and retry slots.
            for (int i = 3; i < entry.length; i++) {
                // A Class switches the expected type for the ids after it; anything else is an id.
                if (entry[i] instanceof Class) {
                    type = (Class<?>) entry[i];
                    continue;
                }
                // Null when the layout lacks the id, which the assertion after the next line
                // reports.
                View view = root.findViewById((Integer) entry[i]);
                // Names a failure by layout and id, for example activity_d_order_v3/call.
                String name = layout + "/" + context.getResources().getResourceEntryName((Integer) entry[i]);
                assertNotNull(name, view);
                // isInstance accepts subclasses; the message gives the actual class, so it reads
                // "…/call is a TextView" when an ImageView was expected.
                assertTrue(name + " is a " + view.getClass().getSimpleName(), type.isInstance(view));
            }
        }
    }
}
