/*
 * Runs a two-step password reset. The first fragment returns a phone number and code through
 * onStepOne, which stores them and swaps in the second fragment; that fragment returns the new
 * password through onStepTwo, and the presenter submits all three. A successful call to
 * setActionSuccess finishes the activity. The ILoginView getters return null because data arrives
 * through the fields.
 */
package com.tellevia.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.tellevia.global.BaseFragment;
import com.tellevia.ui.fragment.ForgetOneFragment;
import com.tellevia.ui.fragment.ForgetTwoFragment;
import com.tellevia.ui.presenter.LoginPresenter;
import com.tellevia.ui.view.ILoginView;
import com.tellevia.util.ToastTool;
import com.zstax.android.R;

public class ForgetPassActivity extends FragmentActivity implements ForgetOneFragment.ForgetOne,
        ForgetTwoFragment.ForgetTwo, ILoginView {
    
    LoginPresenter presenter;
    FragmentManager fm;
    String phone;
    String verifyCode;
    public ToastTool toastTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        ButterKnife.inject(this);
        toastTool = ToastTool.getToast(this);
        presenter = new LoginPresenter(this);
        fm = getSupportFragmentManager();
        goStep(1);
    }
    
    /**
     * Only steps 1 and 2 are handled; step 2 uses the stored phone, so onStepOne must run first.
     * replace adds nothing to the back stack, which is why onStepTwoBack rebuilds step 1.
     */
    private void goStep(int step){
        BaseFragment current = null;
        switch (step) {
        case 1:
            current = ForgetOneFragment.newInstance();
            break;
        case 2:
            current = ForgetTwoFragment.newInstance(phone);
            break;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_container, current);
        ft.commit();
    }

    @Override
    public void onStepTwo(String password) {
        // Relies on phone and verifyCode from onStepOne; both are null if step two is reached any
        // other way.
        presenter.saveForgetPass(phone, verifyCode, password);
    }

    @Override
    public void onStepOne(String phone, String code) {
        this.phone = phone;
        this.verifyCode = code;
        goStep(2);
    }

    @Override
    public void onStepTwoBack() {
        goStep(1);
    }

    @Override
    public String getPhonenumber() {
        return null;
    }

    @Override
    public String getInvitationPin() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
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
        finish();
    }


    @Override
    public void showMessage(String msg) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // on.
        toastTool.showMessage(""+msg);
    }

    @Override
    public void loginTimeout() {
    }
    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling runs.
        finish();
        super.onBackPressed();
    }
    
}
