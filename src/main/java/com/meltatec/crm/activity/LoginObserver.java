/*
 * Handles the reply to the QR login request. Every outcome resets NetworkConfig.loginType to 0 and
 * shows a toast. Only a reply with code 200 shows the success message. Every other code, and each
 * error path, shows the failure message. Only onSuccess closes the QR login screen; on the other
 * paths it stays open for another try.
 */
package com.meltatec.crm.activity;

import com.meltatec.crm.R;
import com.meltatec.crm.model.BaseModels;
import com.meltatec.crm.networks.BaseObserver;

import app.network.NetworkConfig;
import app.util.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

public final class LoginObserver extends BaseObserver<BaseModels<Object>> {

    @Override
    public void onSuccess(BaseModels<Object> data){
        // Undoes the 1 that QRLoginActivity.login sets before it sends the request.
        NetworkConfig.loginType = 0;
        if (data.getCode() == 200){
            ToastUtils.showShortFormatted(activity.getResources().getString(R.string.login_success));
        }else {
            ToastUtils.showShortFormatted(activity.getResources().getString(R.string.login_failure));
        }
        // Runs for any reply that arrives, whether its code is 200 or not.
        QRLoginActivity.onCancelClick(this.activity);
    }

    @Override
    public void showReason(BaseObserver.ExceptionReason reason){
        NetworkConfig.loginType = 0;
        ToastUtils.showShortFormatted(activity.getResources().getString(R.string.login_failure));
    }

    @Override
    public void onFailure(String message){
        NetworkConfig.loginType = 0;
        ToastUtils.showShortFormatted(activity.getResources().getString(R.string.login_failure));
    }

    @Override
    public void onError(Throwable e){
        NetworkConfig.loginType = 0;
        ToastUtils.showShortFormatted(activity.getResources().getString(R.string.login_failure));
    }

    public LoginObserver(CompositeDisposable disposable, QRLoginActivity activity){
        super(disposable);
        this.activity = activity;
    }

    /**
     * The screen that sent the request; it supplies resources for the toasts and is the screen
     * that gets closed.
     */
    public final QRLoginActivity activity;
}
