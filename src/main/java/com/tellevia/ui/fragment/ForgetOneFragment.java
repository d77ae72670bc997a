/*
 * Shows the first step of a password reset: the user enters a phone number, asks for a
 * verification code, and then passes number and code on to the hosting activity. onCreateView
 * inflates the layout, injects the views and creates a LoginPresenter that reads this fragment
 * back through the ILoginView getters. Clicks go to onClick, which asks the presenter to validate
 * and then either requests a code or calls the activity's onStepOne. The hosting activity must
 * implement ForgetOne, because onAttach casts it.
 */
package com.tellevia.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tellevia.global.BaseFragment;
import com.tellevia.ui.presenter.LoginPresenter;
import com.tellevia.ui.view.ILoginView;
import com.tellevia.widget.CountDownButton;
import com.zstax.android.R;

public class ForgetOneFragment extends BaseFragment implements ILoginView {
    @InjectView(R.id.etTelehone)
    EditText etTelehone;
    @InjectView(R.id.tvPinSend)
    CountDownButton tvPinSend;
    @InjectView(R.id.etPin)
    EditText etPin;


    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private ForgetOne mCallback;


    LoginPresenter presenter;
    private Context context;

    public interface  ForgetOne{
        public void onStepOne(String mob,String verifyCode);
    }

    public static ForgetOneFragment newInstance() {
        ForgetOneFragment fragment = new ForgetOneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public ForgetOneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forget_one, container, false);
        ButterKnife.inject(this, view);
        // Created after inject, because the presenter's checks read etTelehone and etPin through
        // this fragment.
        presenter=new LoginPresenter(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback=(ForgetOne) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback=null;
    }

    @Override
    public String getPhonenumber() {
        return etTelehone.getText().toString();
    }

    /**
     * Only the phone and pin getters return field text here; checkPhone, checkForgetone and
     * getForgetPin use just those two.
     */
    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getInvitationPin() {
        return null;
    }

    @Override
    public String getRePassword() {
        return null;
    }

    @Override
    public void setPin(String pin) {

    }

    @Override
    public String getPin() {
        return etPin.getText().toString();
    }

    @Override
    public void setToken(String token) {

    }

    @Override
    public void setActionSuccess() {

    }

    @Override
    public void showMessage(String str) {
        toastTool.showMessage("" + str);
    }

    @Override
    public void loginTimeout() {

    }

    @OnClick({R.id.tvPinSend,R.id.forgetone,R.id.back})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvPinSend:
                // checkPhone shows its own message on failure, so nothing more is done here.
                if(presenter.checkPhone())
                {
                    Log.i("devuser=====", "222tvPinSend");
                    // isFinish blocks a second request while the countdown from the first is still
                    // running; the countdown starts before the request is queued.
                    if(tvPinSend.isFinish()) {
                        tvPinSend.start();
                        presenter.getForgetPin();
                    }
                }
                break;
            case R.id.forgetone:
                if(presenter.checkForgetone()) {
                    mCallback.onStepOne(getPhonenumber(),getPin());
                }
                break;
            case R.id.back:
                getActivity().finish();
                break;

        }
    }


}
