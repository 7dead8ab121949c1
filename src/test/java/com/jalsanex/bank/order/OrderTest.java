package com.jalsanex.bank.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.value.Token;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class OrderTest extends ServerTest {
    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    public static class Heard {
        boolean reload;

        public void onEvent(MyOrderActivity.MyOrderEvent event) {
            reload = true;
        }
    }

    @After
    public void unpaid() {
        PayTask.answerForTest(UNPAID);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myOrdersListTheUsersOrdersAndOpenOne() throws Exception {
        signIn("13800000001", "123456");
        MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View row = bind(rv, 1).itemView;
        assertEquals("订单号:202612100002", text(row, R.id.tv0));
        assertEquals("报考级别:中级银行从业资格", text(row, R.id.tv5));
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("未支付", detail.getStringExtra("orderstate"));
        assertEquals("1280.00", detail.getStringExtra("price"));
        Token.setToken(app, "expired");
        EventBus.getDefault().post(new MyOrderActivity.MyOrderEvent());
        waitFor(list::isFinishing);
        assertEquals("-1", Token.getToken(app));
    }

    private OrderDetailActivity detail(String state) {
        Intent intent = new Intent().putExtra("orderid", "202612100002").putExtra("overbookingtime", "2026-12-10 09:30")
                .putExtra("paytime", "").putExtra("payway", "").putExtra("price", "1280.00")
                .putExtra("product", "中级银行从业资格").putExtra("orderstate", state);
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    @Test
    public void alipayOnTheDetailAnswersUnpaidUnlessPaid() throws Exception {
        signIn("13800000001", "123456");
        assertEquals(View.GONE, detail("已支付").findViewById(R.id.bt).getVisibility());
        OrderDetailActivity activity = detail("未支付");
        activity.te(null);
        waitForToast("支付失败6001");
        PayTask.answerForTest("resultStatus={8000};memo={};result={}");
        activity.te(null);
        waitForToast("支付结果确认中");
        PayTask.answerForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        activity.te(null);
        waitFor(() -> heard.reload);
        assertEquals("已支付", text(activity.getWindow().getDecorView(), R.id.tv5));
        assertEquals("中级银行从业资格", text(activity.getWindow().getDecorView(), R.id.tv6));
        assertEquals(View.GONE, activity.findViewById(R.id.bt).getVisibility());
    }

    @Test
    public void payWayChecksTheCardThenConfirmingPaysThroughTheServer() throws Exception {
        signIn("13800000001", "123456");
        OrderPayWayActivity way = Robolectric.buildActivity(OrderPayWayActivity.class, new Intent().putExtra("phone", "13800000001")).setup().get();
        waitFor(() -> "980.00".equals(text(way.getWindow().getDecorView(), R.id.price)));
        way.submit(null);
        waitForToast("请输入卡号");
        ((EditText) way.findViewById(R.id.card)).setText("6222000011112222");
        way.submit(null);
        waitForToast("请输入密码");
        ((EditText) way.findViewById(R.id.cpwd)).setText("123456");
        way.submit(null);
        Intent card = shadowOf(way).getNextStartedActivity();
        assertEquals("0", card.getStringExtra("cardOrZhiFuBao"));
        assertEquals("6222000011112222", card.getStringExtra("card"));
        assertEquals("13800000001", card.getStringExtra("token"));
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, card).setup().get();
        assertEquals("学员卡支付", text(pay.getWindow().getDecorView(), R.id.way));
        pay.pay(null);
        waitForToast("学员卡支付未开通,订单未支付");
        assertEquals(false, pay.isFinishing());

        way.findViewById(R.id.ali_card).performClick();
        waitFor(() -> way.findViewById(R.id.id_root).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View payRow = (View) way.findViewById(R.id.ali_card).getParent();
        int[] row = new int[2], button = new int[2];
        payRow.getLocationInWindow(row);
        way.findViewById(R.id.anim).getLocationInWindow(button);
        assertEquals(row[1] + payRow.getHeight(), button[1]);
        way.findViewById(R.id.stu_card).performClick();
        way.findViewById(R.id.ali_card).performClick();
        way.findViewById(R.id.stu_card).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, way.findViewById(R.id.id_root).getVisibility());
        way.findViewById(R.id.ali_card).performClick();
        way.submit(null);
        Intent ali = shadowOf(way).getNextStartedActivity();
        assertEquals("1", ali.getStringExtra("cardOrZhiFuBao"));
        OrderPayActivity alipay = Robolectric.buildActivity(OrderPayActivity.class, ali).setup().get();
        PayTask.answerForTest("resultStatus={9000};memo={};result={}");
        alipay.pay(null);
        waitFor(() -> alipay.isFinishing() && way.isFinishing());
    }
}
