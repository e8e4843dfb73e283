/*
 * RxJava Observer base that passes each emitted value to onSuccess and each error to onFailure,
 * showing a short toast for most error kinds. onSubscribe first checks connectivity: when offline
 * it shows a toast and calls onComplete. It then adds the Disposable to the optional
 * CompositeDisposable so the owner can dispose it. onError sorts the Throwable into an
 * ExceptionReason, and showReason maps that reason to a string resource for the toast before
 * onFailure gets a message. HTTP 400 and 401 responses skip the toast and send the raw error body
 * to onFailure instead.
 */
package com.meltatec.crm.networks;

import com.google.gson.JsonParseException;
import com.meltatec.crm.R;
import com.meltatec.crm.utlis.NetworkUtils;

import app.util.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<T> {

    /**
     * Null when the no-argument constructor is used.
     */
    public CompositeDisposable disposable;

    public BaseObserver() {
    }

    public BaseObserver(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onSubscribe(Disposable d) {

        if (!NetworkUtils.isConnected()) {

            // The Disposable is not disposed here, so the upstream subscription is not cancelled.
            // onComplete is empty unless a subclass overrides it.
            onComplete();
            ToastUtils.showShort(R.string.please_open_the_network);

        }
        // Without a CompositeDisposable passed to the constructor, the Disposable is not kept anywhere.
        if (disposable != null) {
            disposable.add(d);
        }
    }


    @Override
    public void onNext(T s) {
        onSuccess(s);
    }


    @Override
    public void onError(Throwable throwable) {

        ExceptionReason reason;
        if (throwable instanceof HttpException) {

            // For 400 and 401, the error body text goes to onFailure and the method returns. No
            // toast is shown, and the generic onFailure call at the end is skipped.
            if (((HttpException) throwable).code() == 401 || ((HttpException) throwable).code() == 400) {

                try {


                    onFailure(((HttpException) throwable).response().errorBody().string());
                    return;
                } catch (IOException e) {
                    // If reading the error body fails, it is handled as a bad network below.
                    e.printStackTrace();
                }

            }

            reason = ExceptionReason.BAD_NETWORK;
            showReason(reason);


        } else if (throwable instanceof ConnectException
                || throwable instanceof UnknownHostException) {

            // A toast is shown only when the device reports a connection. When offline, onFailure
            // below still runs, but with no toast.
            if (NetworkUtils.isConnected()) {
                reason = ExceptionReason.CONNECT_ERROR;
                showReason(reason);
            }


        } else if (throwable instanceof InterruptedIOException) {

            // SocketTimeoutException is a subclass of InterruptedIOException, so socket timeouts
            // land here.
            reason = ExceptionReason.CONNECT_TIMEOUT;
            showReason(reason);

        } else if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof ParseException) {

            reason = ExceptionReason.PARSE_ERROR;
            showReason(reason);


        } else if (throwable instanceof ServerResponseException) {
            // no toast for server response errors; only the failure callback below


        } else {

            reason = ExceptionReason.UNKNOWN_ERROR;
            showReason(reason);


        }

        // Every path that did not return above reaches this line. A null message is passed as "".
        onFailure(throwable.getMessage() != null ? throwable.getMessage() : "");


    }


    @Override
    public void onComplete() {
    }


    public void showReason(ExceptionReason reason) {
        int stringId;

        // Each reason maps to one string resource, and any value not listed falls back to the
        // unknown-error text.
        switch (reason) {
            case CONNECT_ERROR:
                stringId = R.string.connect_error;
                break;

            case CONNECT_TIMEOUT:
                stringId = R.string.connect_timeout;
                break;

            case BAD_NETWORK:
                stringId = R.string.bad_network;
                break;

            case PARSE_ERROR:
                stringId = R.string.parse_error;
                break;

            case UNKNOWN_ERROR:
            default:
                stringId = R.string.unknown_error;
                break;
        }

        ToastUtils.showShort(stringId);
    }


    public enum ExceptionReason {

        PARSE_ERROR,

        BAD_NETWORK,

        CONNECT_ERROR,

        CONNECT_TIMEOUT,

        UNKNOWN_ERROR,
    }

    /**
     * onSuccess
     *
     * @param t 请求的相关信息
     */
    public abstract void onSuccess(T t);

    /**
     * Receives either the HTTP 400/401 error body or the Throwable's message.
     */
    public abstract void onFailure(String msg);
}
