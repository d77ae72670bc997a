/*
 * Collects phone, PIN and password for registration and leaves every check and network call to
 * LoginPresenter. The presenter reads the inputs back through the ILoginView getters and reports
 * back through setPin, showMessage and setActionSuccess. The PIN button is a countdown that starts
 * only when the phone check passes and no countdown is running. It is cancelled when the PIN
 * field's editor action fires or when the presenter returns an empty PIN, and a successful
 * registration closes the screen.
 */
package com.tellevia.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tellevia.global.BaseActivity;
import com.tellevia.ui.presenter.LoginPresenter;
import com.tellevia.ui.view.ILoginView;
import com.tellevia.util.ILog;
import com.tellevia.widget.CountDownButton;
import com.zstax.android.R;

public class RegisterActivity extends BaseActivity implements ILoginView {
    @InjectView(R.id.etTelehone)
    EditText etTelehone;
    @InjectView(R.id.etPin)
    EditText etPin;
    @InjectView(R.id.tvPinSend)
    CountDownButton tvPinSend;
    @InjectView(R.id.etPwd)
    EditText etPwd;
    @InjectView(R.id.tvRegister)
    TextView tvRegister;
    @InjectView(R.id.agreement)
    TextView agreement;
    @InjectView(R.id.private_policy)
    TextView private_policy;
    LoginPresenter presenter;
    @InjectView(R.id.back)
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);
        presenter = new LoginPresenter(this);
        setTitle("账号注册");
        // Underlines the agreement and policy text, since both act as links to BrowserActivity.
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        private_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        etPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ILog.e("Http", "输入结束");
                tvPinSend.cancel();
                return false;
            }
        });
    }

    @OnClick({R.id.tvRegister, R.id.tvPinSend, R.id.private_policy, R.id.agreement, R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegister:
                // register is called only after checkRegister accepts the inputs.
                if (presenter.checkRegister()) {
                    presenter.register();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tvPinSend:
                // isFinish keeps a running countdown from restarting and from requesting another
                // PIN before it ends.
                if (presenter.checkPhone() && tvPinSend.isFinish()) {
                    tvPinSend.start();
                    presenter.getPin();
                }
                break;
            case R.id.agreement:
                //用户协议
                Intent agreeIntent = new Intent(this, BrowserActivity.class);
                // Both entries open BrowserActivity with the same "url" extra.
                agreeIntent.putExtra("url","http://www.runoob.com/w3cnote/onreadystatechange-attribute-learn.html");
                startActivity(agreeIntent);
                break;
            case R.id.private_policy:
                //隐私政策
                Intent policyIntent = new Intent(this, BrowserActivity.class);
                policyIntent.putExtra("url","http://www.runoob.com/w3cnote/onreadystatechange-attribute-learn.html");
                startActivity(policyIntent);
                break;

        }
    }


    @Override
    public String getPhonenumber() {
        return etTelehone.getText().toString();
    }

    @Override
    public String getPassword() {
        return etPwd.getText().toString();
    }

    @Override
    public String getRePassword() {
        // This screen has no repeat-password or invitation field, so both getters return null.
        return null;
    }

    @Override
    public String getInvitationPin() {
        return null;
    }

    @Override
    public void setToken(String token) {

    }

    @Override
    public void setActionSuccess() {
        finish();
    }

    @Override
    public String getPin() {
        return etPin.getText().toString();
    }

    @Override
    public void setPin(String pin) {
        // An empty PIN from the presenter counts as a failed request, so the countdown stops and
        // the user can ask again. A non-empty PIN is not written into etPin.
        if (TextUtils.isEmpty(pin)) tvPinSend.cancel();
    }

    @Override
    public void showMessage(String msg) {
        // Concatenating with "" turns a null message into the text "null" rather than passing null
        // to the toast.
        toastTool.showMessage("" + msg);
    }
}
