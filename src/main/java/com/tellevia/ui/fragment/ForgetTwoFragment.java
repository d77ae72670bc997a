/*
 * Shows the second password-reset step: it displays the phone number handed over from the first
 * step and collects the new password twice. newInstance stores the number in the arguments, and
 * onCreateView copies it into the label. The presenter validates the two password fields, reading
 * them through the ILoginView getters. A valid save hands the password to the hosting activity
 * through onStepTwo, and back calls onStepTwoBack. The hosting activity must implement ForgetTwo,
 * since onAttach casts it.
 */
package com.tellevia.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tellevia.global.BaseFragment;
import com.tellevia.ui.presenter.LoginPresenter;
import com.tellevia.ui.view.ILoginView;
import com.tellevia.util.ILog;
import com.zstax.android.R;

public class ForgetTwoFragment extends BaseFragment implements ILoginView {
    private ForgetTwo mCallback;
    @InjectView(R.id.etTelehone)
    TextView etTelehone;
    @InjectView(R.id.etPwd)
    EditText etPwd;
    @InjectView(R.id.reEtPwd)
    EditText reEtPwd;

    LoginPresenter presenter;
    private Context context;

    public interface  ForgetTwo{
        public void onStepTwo(String passWord);
        public void onStepTwoBack();
    }

    /**
     * The number travels in the arguments Bundle so it is available to onCreateView, which reads
     * it back under the same key.
     */
    public static ForgetTwoFragment newInstance(String cellphone) {
        ForgetTwoFragment fragment = new ForgetTwoFragment();
        Bundle args = new Bundle();
        ILog.e("devuser", "cellphone==>" + cellphone);
        args.putString("cellphone",cellphone);
        fragment.setArguments(args);

        return fragment;
    }

    public ForgetTwoFragment() {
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
        View view = inflater.inflate(R.layout.fragment_forget_two, container, false);
        ButterKnife.inject(this, view);
        presenter=new LoginPresenter(this);
        // Arguments are only filled by newInstance, so the fragment must be created through it for
        // getArguments to be non-null here.
        etTelehone.setText(getArguments().getString("cellphone"));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback=(ForgetTwo) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback=null;
    }

    @Override
    public String getPhonenumber() {
        return null;
    }

    /**
     * getPassword and getRePassword are the only getters with values here, and they are all that
     * checkTwo reads.
     */
    @Override
    public String getPassword() {
        return etPwd.getText().toString();
    }

    @Override
    public String getInvitationPin() {
        return null;
    }

    @Override
    public String getRePassword() {
        return reEtPwd.getText().toString();
    }

    @Override
    public void setPin(String pin) {

    }

    @Override
    public String getPin() {
        return null;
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

    @OnClick({R.id.forgetsave,R.id.back})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forgetsave:
                // checkTwo reports the first failing rule itself; for example, 'abcde' entered
                // twice fails the six-character minimum before equality is compared.
                if (presenter.checkTwo()){
                    mCallback.onStepTwo(getPassword());
                }
                break;
            case R.id.back:
                mCallback.onStepTwoBack();
                break;
        }
    }


}
