/*
 * Logs a user in through AppApi.login and turns the server result into local state. On data it
 * stores the uid, marks the user logged in, posts a LoginStatusEvent and saves the mobile and
 * password. On failure or error it marks the user logged out. The caller's LoginCallback, which
 * may be null, is told of success or failure.
 */
package com.zenlaria.android.login;

import android.content.Context;

import com.zenlaria.android.api.AppApi;
import com.zenlaria.android.entity.LoginEntity;
import com.zenlaria.android.entity.event.LoginStatusEvent;
import com.zenlaria.android.framelibrary.callback.ResultCallback;
import com.zenlaria.android.framelibrary.util.PrefsHelper;
import com.zenlaria.android.framelibrary.entity.User;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录判断工具类
 */
public class LoginHelper {
    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    public static void login(final Context context, final String mobile, final String password, final LoginCallback callback) {
        AppApi.login(context, mobile, password, new ResultCallback<LoginEntity>() {
            @Override
            public void onDataLoaded(LoginEntity data) {
                super.onDataLoaded(data);
                // A null body counts as failure but, unlike onFail and onError, leaves the stored
                // login flag unchanged.
                if (data != null) {
                    User.getInstance().setUid(context,data.getUid());
                    User.getInstance().setLogin(context, true);
                    EventBus.getDefault().post(new LoginStatusEvent());
                    // The callback runs before the credentials are saved, so code in onSuccess
                    // cannot yet read them from PrefsHelper.
                    if (callback != null) {
                        callback.onSuccess();
                    }

                    //保存手机号码和密码（只存散列）
                    PrefsHelper.saveMobile(context, mobile);
                    PrefsHelper.savePsw(context, password);
                } else if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFail(String errorCode, String erroeMessage) {
                super.onFail(errorCode, erroeMessage);
                User.getInstance().setLogin(context, false);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(String errorCode, String erroeMessage) {
                super.onError(errorCode, erroeMessage);
                User.getInstance().setLogin(context, false);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
