/*
 * Copies each R.id value into a static final int of the same name, so screens can refer to their
 * views through this class. For example, WebTabFragment looks up ViewIds.webView through
 * findCachedViewById. The odd spellings match the R.id names, so renaming a constant here breaks
 * nothing, but renaming the layout id does.
 */
package app;

import com.meltatec.crm.R;

/**
 * View ids under the names the screens use: each constant is the R.id value of the same name.
 */
public final class ViewIds {
    public static final int aw_tv_right = R.id.aw_tv_right;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_image_right = R.id.btn_image_right;
    public static final int contentTv = R.id.contentTv;
    public static final int fl_location = R.id.fl_location;
    public static final int fl_seach = R.id.fl_seach;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_back2 = R.id.iv_back2;
    public static final int iv_zoom_in = R.id.iv_zoom_in;
    public static final int iv_zoom_out = R.id.iv_zoom_out;
    /**
     * WebTabFragment casts this view to LinearLayout, so the layout must declare it as one; it
     * covers the page while there is no connection.
     */
    public static final int ll_not_network = R.id.ll_not_network;
    public static final int mapView = R.id.mapView;
    public static final int new_pass_et = R.id.new_pass_et;
    public static final int new_pass_et_con = R.id.new_pass_et_con;
    public static final int new_pass_remove = R.id.new_pass_remove;
    public static final int new_pass_remove_con = R.id.new_pass_remove_con;
    public static final int okBtn = R.id.okBtn;
    public static final int point_title = R.id.point_title;
    public static final int point_view = R.id.point_view;
    public static final int qr_login_cancel = R.id.qr_login_cancel;
    public static final int qr_login_confirm = R.id.qr_login_confirm;
    public static final int qr_login_exit = R.id.qr_login_exit;
    public static final int rs_iv_back = R.id.rs_iv_back;
    public static final int rs_iv_logo = R.id.rs_iv_logo;
    public static final int rs_iv_remove_phone = R.id.rs_iv_remove_phone;
    public static final int rs_iv_user = R.id.rs_iv_user;
    public static final int rs_select_phone_number = R.id.rs_select_phone_number;
    public static final int rs_select_pic = R.id.rs_select_pic;
    public static final int rs_stb_next = R.id.rs_stb_next;
    public static final int rs_tv_error = R.id.rs_tv_error;
    public static final int stb_done = R.id.stb_done;
    public static final int stb_now = R.id.stb_now;
    /**
     * In WebTabFragment a tap on this view reloads the web view's current page.
     */
    public static final int stb_retry = R.id.stb_retry;
    public static final int stb_skip = R.id.stb_skip;
    public static final int stb_skip1 = R.id.stb_skip1;
    public static final int stb_skip2 = R.id.stb_skip2;
    public static final int stb_skip3 = R.id.stb_skip3;
    public static final int stb_skip4 = R.id.stb_skip4;
    public static final int timeTv = R.id.timeTv;
    public static final int tv_address = R.id.tv_address;
    public static final int tv_adname = R.id.tv_adname;
    public static final int tv_login_agree_register = R.id.tv_login_agree_register;
    public static final int tv_regist_agree_selectr = R.id.tv_regist_agree_selectr;
    public static final int tv_search = R.id.tv_search;
    /**
     * WebTabFragment casts this to TextView and sets its top drawable to the no-network or 404
     * image.
     */
    public static final int tv_state = R.id.tv_state;
    public static final int tv_submit = R.id.tv_submit;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_title_right = R.id.tv_title_right;
    public static final int tv_title_right_out = R.id.tv_title_right_out;
    public static final int uploadProgressBar = R.id.uploadProgressBar;
    public static final int view3 = R.id.view3;
    public static final int view4 = R.id.view4;
    public static final int viewPager = R.id.viewPager;
    /**
     * Every lookup of this id in WebTabFragment is cast to X5WebView, so fragment_message must
     * declare that type under it.
     */
    public static final int webView = R.id.webView;
}
