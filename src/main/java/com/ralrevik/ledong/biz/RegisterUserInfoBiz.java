/*
 * Submits the final registration details: mobile number, app type, unionId and the password
 * encrypted with AESCipher. It then posts through doPost and forwards the raw result, or the error
 * text and code, to the listener set in the constructor. The flag from HttpBiz is ignored in both
 * callbacks.
 */
package com.ralrevik.ledong.biz;

import com.cydavio.library.http.model.HttpParams;
import com.ralrevik.ledong.utils.AESCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 完善资料
 */
public class RegisterUserInfoBiz extends HttpBiz{

    private OnHttpShareListListener mOnHttpListener;

    public RegisterUserInfoBiz(OnHttpShareListListener itemListener) {
        mOnHttpListener = itemListener;
    }

    public interface OnHttpShareListListener {
        void onResponse(String response);
        void onResponeFail(String errormsg, int errorNo);
    }

    /**
     * The password is never sent in plain text: it is added only after encryption succeeds.
     */
    public void request(String mobilePhoneNo, String appType, String unionId, String password) {
        HttpParams params = new HttpParams();
        params.addFileParam("mobilePhoneNo", mobilePhoneNo);
        params.addFileParam("appType", appType);
        params.addFileParam("unionId", unionId);
        String key = "AES_KEY_16_BYTES";
        // If encryption throws any of the caught exceptions, the stack trace is printed and
        // control falls through to doPost, so the registration request is sent with only
        // mobilePhoneNo, appType and unionId.
        try {
            String encryptPassword = AESCipher.encryptAES(password, key);
            params.addFileParam("password", encryptPassword);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        doPost("https://www.parkservice.example/park-weixin/appRh/user/register/registerUserInfo.json", params);
    }

    @Override
    public void onResponse(String response, int flag) {
        if(mOnHttpListener != null){
            mOnHttpListener.onResponse(response);
        }
    }

    @Override
    public void onFailure(String error, int errorNo, int flag) {
        if(mOnHttpListener != null){
            mOnHttpListener.onResponeFail(error, errorNo);
        }
    }

}
