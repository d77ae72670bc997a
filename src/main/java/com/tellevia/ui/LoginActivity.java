/*
 * Login screen acting as the ILoginView for LoginPresenter: the presenter reads the phone and
 * password from it, checks them and logs in, then calls back setActionSuccess or showMessage. On
 * success, the current user from App is copied into an Account and saved, an asynchronous IM login
 * is started, and MainActivity opens at once. The register and forgot-password buttons open their
 * own screens.
 */
package com.tellevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tellevia.global.App;
import com.tellevia.global.BaseActivity;
import com.tellevia.im.account.Account;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.im.account.AccountSetting;
import com.tellevia.ui.bean.User;
import com.tellevia.ui.presenter.LoginPresenter;
import com.tellevia.ui.view.ILoginView;
import com.tellevia.util.ILog;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.zstax.android.R;

public class LoginActivity extends BaseActivity implements ILoginView{
    @InjectView(R.id.etTelehone)
    EditText etTelehone;
    @InjectView(R.id.etPwd)
    EditText etPwd;
    @InjectView(R.id.tvLogin)
    TextView tvLogin;
    @InjectView(R.id.tvRegister)
    TextView tvRegister;
    @InjectView(R.id.tvforgetpassword)
    TextView tvforgetpassword;
    LoginPresenter presenter;

    AccountHandler accountHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);
        // The presenter receives this view so it can read the inputs and call back into the
        // methods below.
        presenter = new LoginPresenter(this);
        setTitle("登录");
    }

    @OnClick({R.id.tvLogin,
              R.id.tvRegister,
              R.id.tvforgetpassword})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.tvLogin:
                // login runs only when checkLogin returns true; otherwise this tap does nothing
                // further here.
                if (presenter.checkLogin()) {
                    presenter.login();
                }
                break;
            case R.id.tvRegister:
                Intent reIntent = new Intent(this, RegisterActivity.class);
                startActivity(reIntent);
                break;
            case  R.id.tvforgetpassword:
                Intent forgetIntent = new Intent(this, ForgetPassActivity.class);
                startActivity(forgetIntent);
                break;
        }
    }


    @Override
    public String getPhonenumber() {
        // Returned as typed, without trimming.
        return etTelehone.getText().toString();
    }

    @Override
    public String getInvitationPin() {
        // The login form has no invitation pin, repeated password or pin field. These getters
        // return null, and the setPin and setToken setters ignore their values.
        return null;
    }

    @Override
    public String getPassword() {
        return etPwd.getText().toString();
    }

    @Override
    public String getRePassword() {
        return null;
    }

    @Override
    public String getPin() {
        return null;
    }

    @Override
    public void setPin(String pin) {

    }

    @Override
    public void setToken(String token) {

    }

    @Override
    public void setActionSuccess() {
        accountHandler = new AccountHandler(this);
        // The account is built from whatever user App holds when the presenter reports success.
        User user = App.getInstance().getCurrentUser();
        final Account account = new Account();

        // Spaces are removed from the vid, so "12 34" becomes "1234". This cleaned value is used
        // for the IM login and for MessageEvent.vid.
        account.setVid(user.getVid().replaceAll(" ", ""));
        account.setProtrait(user.getPortrait());
        account.setNickname(user.getNickname());
        account.setUsername(user.getUsername());
        account.setUsersig(user.getUsersig());
        // The account is saved now with the current time, then saved again with a fresh time once
        // the IM login succeeds.
        account.setLasttime(System.currentTimeMillis());

        accountHandler.saveAccount(account);

        ILog.e("http", "登录. vid: " + account.getVid());

        // The IM login is asynchronous, so its callback runs after the code below has already
        // opened MainActivity and finished this activity.
        LoginBusiness.loginIm("" + account.getVid(), account.getUsersig(), new TIMCallBack() {
            @Override
            public void onSuccess() {
                ILog.e("http", "登录成功");

                account.setLasttime(System.currentTimeMillis());

                accountHandler.saveAccount(account);

                // After the IM login succeeds, these steps run in order: update the account
                // settings, set up message events, record the vid on MessageEvent, sync chat
                // messages, and register the push token.
                AccountSetting.updateSelfAccount(account);
                App.getInstance().initMessageEvent();
                MessageEvent.vid = account.getVid();

                AccountSetting.sysChatMsg(LoginActivity.this);

                App.getInstance().setPushToken();
            }

            @Override
            public void onError(int errCode, String errmsg) {
                // A failure is only logged; the user has already been sent to the main screen.
                ILog.e("http", "登录失败. code: " + errCode + " errmsg: " + errmsg);
            }
        });

        // Starts the main screen without waiting for the IM callback. Calling finish keeps Back
        // from returning to the login form.
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    public void showMessage(String msg) {
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null to the toast.
        toastTool.showMessage("" +  msg);
    }
}
