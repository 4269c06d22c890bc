// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat app is present, so every request (login, payment) is answered "cancelled by the user" unless a test sets another answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /** BaseResp.ErrCode.ERR_USER_CANCEL. */
    private static final int ERR_USER_CANCEL = -2;

    private static volatile int answerErrCode = ERR_USER_CANCEL;
    private static volatile String answerOpenId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    /**
     * For tests only: the errCode later requests are answered with (0 = done, -2 = cancelled,
     * other negative values = failed). The default is -2.
     */
    public static void setAnswerForTest(int errCode) {
        setAnswerForTest(errCode, null);
    }

    /** For tests only: as above, and a done answer carries this WeChat user's openId. */
    public static void setAnswerForTest(int errCode, String openId) {
        answerErrCode = errCode;
        answerOpenId = openId;
    }

    private static final class StandInWXAPI implements IWXAPI {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String appId;
        private IWXAPIEventHandler handler;

        StandInWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        /** Remembers the handler that answers go to; no WeChat intent ever arrives, so false. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            this.handler = handler;
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        /** Answers the request on the main thread through the handler given to handleIntent. */
        @Override
        public boolean sendReq(final BaseReq req) {
            // Unlike the SDK, which opens WeChat and delivers its answer later through
            // handleIntent, this stub answers itself, and only to a handler already passed to
            // handleIntent; without one it returns false.
            final IWXAPIEventHandler target = handler;
            if (req == null || target == null) {
                return false;
            }
            final int errCode = answerErrCode;
            final String openId = errCode == 0 ? answerOpenId : null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BaseResp resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return req.getType();
                        }
                    };
                    resp.errCode = errCode;
                    resp.errStr = errCode == ERR_USER_CANCEL ? "user cancelled" : null;
                    resp.openId = openId;
                    target.onResp(resp);
                }
            });
            return true;
        }
    }
}
