package com.welvaza.agent.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welvaza.agent.event.WeiXin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    public static class Receiver {
        final List<WeiXin> events = new ArrayList<>();

        @Subscribe
        public void onEvent(WeiXin event) {
            events.add(event);
        }
    }

    private final Receiver receiver = new Receiver();

    @Before
    public void register() {
        EventBus.getDefault().register(receiver);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(receiver);
    }

    private WeiXin reply(int wechatErrCode, String code) {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = wechatErrCode;
        resp.code = code;
        activity.onResp(resp);
        assertTrue(activity.isFinishing());
        return receiver.events.get(receiver.events.size() - 1);
    }

    @Test
    public void loginReplyBecomesTheWeiXinEventLoginActivityWaitsFor() {
        WeiXin ok = reply(BaseResp.ErrCode.ERR_OK, "auth-code");
        assertEquals(1, ok.getType());
        assertEquals(1, ok.getErrCode());
        assertEquals("auth-code", ok.getCode());

        assertEquals(2, reply(BaseResp.ErrCode.ERR_USER_CANCEL, null).getErrCode());
        assertEquals(3, reply(BaseResp.ErrCode.ERR_AUTH_DENIED, null).getErrCode());
    }
}
